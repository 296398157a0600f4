/*
 * Opens the win detail page for one history item, with the item's id appended as a query
 * parameter, through the fragment's openLink.
 */
package com.dorrevik.fragment;

import android.view.View;

import com.dorrevik.data.to.LotteryHistoryItemTO;

final class WinDetailClickListener implements View.OnClickListener {
  private final LotteryHistoryItemTO item;
  final HistoryAdapter adapter;

  WinDetailClickListener(HistoryAdapter historyadapter, LotteryHistoryItemTO lotteryhistoryitemto) {
    adapter = historyadapter;
    item = lotteryhistoryitemto;
  }

  @Override
  public final void onClick(View v) {
    String url = "http://gift.portal.example/cj/goldLottery/winDetails.html?winnerResultId="
        + item.getId();
    adapter.callback.fragment.openLink(url);
  }
}
