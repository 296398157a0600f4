/*
 * Turns the win history reply into a dialog. It first dismisses the loading dialog, then shows a
 * toast with the server message when the reply is null or its result code is not 1. Otherwise it
 * fills a dialog with a title, an HTML hint, a more button and a HistoryAdapter list.
 */
package com.dorrevik.fragment;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dorrevik.data.to.LotteryHistoryItemTO;
import com.dorrevik.data.to.LotteryHistoryTO;
import com.dorrevik.ui.DialogHelper;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;
import com.dorrevik.util.ResourceIds.MessageRes;

import java.util.List;

final class HistoryCallback implements Response.Listener<LotteryHistoryTO> {
  final BaseLotteryFragment fragment;

  HistoryCallback(BaseLotteryFragment lotteryfragment) {
    fragment = lotteryfragment;
  }

  private void showHistoryDialog(LotteryHistoryTO response) {
    fragment.dismissDialog();
    if (response == null || response.getResultCode() != 1) {
      Toast.makeText(fragment.appContext,
          "获取中奖记录失败：" + (response == null ? "" : response.getMessage()), Toast.LENGTH_LONG).show();
      return;
    }

    LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
    View contentView = inflater.inflate(LayoutRes.dialog_lottery_history, null);
    ((TextView) contentView.findViewById(IdRes.dialog_title)).setText("我的中奖记录");
    ((TextView) contentView.findViewById(IdRes.lottery_history_hint)).setText(Html
        .fromHtml(fragment.getString(MessageRes.lottery_history_hint)));
    ((Button) contentView.findViewById(IdRes.lottery_history_more))
        .setOnClickListener(new GiftPageClickListener(this));
    List<LotteryHistoryItemTO> items = response.getData().getItems();
    ListView listView = (ListView) contentView.findViewById(IdRes.lottery_history_list);
    // An empty list hides the header and keeps the empty view; a non-empty one hides the empty
    // view instead.
    if (items.size() == 0) {
      contentView.findViewById(IdRes.lottery_history_header).setVisibility(View.INVISIBLE);
    } else {
        contentView.findViewById(IdRes.lottery_history_empty).setVisibility(View.GONE);

    }
    listView.setAdapter(new HistoryAdapter(this, items));
    DialogHelper.showDialog(fragment.getActivity(), contentView, false);
  }

  @Override
  public void onResponse(LotteryHistoryTO response) {
    showHistoryDialog(response);
  }
}
