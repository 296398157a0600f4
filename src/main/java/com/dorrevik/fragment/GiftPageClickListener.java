/*
 * Opens a fixed gift record page through the fragment's openLink when the history dialog's more
 * button is tapped.
 */
package com.dorrevik.fragment;

import android.view.View;

final class GiftPageClickListener implements View.OnClickListener {
  final HistoryCallback callback;

  GiftPageClickListener(HistoryCallback historycallback) {
    callback = historycallback;
  }

  @Override
  public void onClick(View v) {
    callback.fragment.openLink("http://gift.portal.example/my/index.html?record=3");
  }
}
