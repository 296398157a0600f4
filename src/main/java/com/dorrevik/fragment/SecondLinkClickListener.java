/*
 * Opens the second URL of the confirm dialog in SdkActivity at position 5 with the web theme when
 * tapped; a null or empty URL makes the tap do nothing.
 */
package com.dorrevik.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.util.ResourceIds.StyleIds;

final class SecondLinkClickListener implements View.OnClickListener {
  private final String link;
  final BaseLotteryFragment fragment;

  SecondLinkClickListener(BaseLotteryFragment lotteryfragment, String url) {
    fragment = lotteryfragment;
    link = url;
  }

  @Override
  public final void onClick(View v) {
    if (!TextUtils.isEmpty(link)) {
      Intent intent = new Intent(fragment.getActivity(), SdkActivity.class);

      intent.putExtra("KEY_LINK", link);
      intent.putExtra("KEY_POSITION", 5);
      intent.putExtra("KEY_THEME", StyleIds.web_theme);
      fragment.startActivity(intent);
    }
  }
}
