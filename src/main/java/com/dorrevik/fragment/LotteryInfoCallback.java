package com.dorrevik.fragment;

import android.view.View;

import com.android.volley.Response;
import com.dorrevik.data.to.LotteryTO;
import com.dorrevik.util.ResourceIds.MessageRes;

/**
 * Validates the lottery info response, then fills the fragment fields in the order the later steps
 * need them.
 */
final class LotteryInfoCallback implements Response.Listener {
  final BaseLotteryFragment fragment;

  LotteryInfoCallback(BaseLotteryFragment lotteryfragment) {
    fragment = lotteryfragment;
  }

  @Override
  public final void onResponse(Object obj) {
    LotteryTO s = (LotteryTO) obj;
    // Closed before any check, so every outcome dismisses the loading dialog.
    fragment.dismissDialog();
    // The product count checks run first and report a config error with 10004.
    if (fragment.isGridStyle() && !fragment.isValidEightProducts(s)) {
      fragment.onLotteryResult(10004,
          fragment.getResources().getString(MessageRes.lottery_config_error));
      return;
    }
    if (fragment.isWheelStyle() && !fragment.isValidProductCount(s)) {
      fragment.onLotteryResult(10004,
          fragment.getResources().getString(MessageRes.lottery_config_error));
      return;
    }
    if (s == null || s.getResultCode() != 1 || s.getLotteryInfo().getInfo() == null) {
      fragment.onLotteryResult(10004, s == null ? "" : s.getMessage());
      return;
    }

    fragment.contentView.setVisibility(View.VISIBLE);
    fragment.productInfo = s.getLotteryInfo().getInfo();
    fragment.productCount = s.getLotteryInfo().getInfo().getProducts()
        .size();
    fragment.participantCount = s.getLotteryInfo().getParticipantCount();
    fragment.remainingCount = s.getLotteryInfo().getInfo()
        .getRemainingCount();
    // Placeholders must be marked before images load, because loadProductImages depends on
    // placeholderCount and TEMP_PIC_KEY.
    fragment.showSizedDialogLocal();
    fragment.prizeCount = fragment.productCount - fragment.placeholderCount;
    fragment.loadProductImages();
    fragment.onDataLoaded();
    fragment.showRecords(s.getLotteryInfo().getRecords());
  }
}
