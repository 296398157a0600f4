/*
 * Validates the lottery info reply and hands its data to the fragment. Grid styles need exactly
 * eight products and wheel styles an even count from 4 to 10, otherwise the config-error message
 * is reported with 10004. A null reply, a result code other than 1 or missing info then also
 * reports 10004.
 */
package com.dorrevik.fragment;

import android.view.View;

import com.android.volley.Response;
import com.dorrevik.data.to.LotteryTO;
import com.dorrevik.util.ResourceIds.MessageRes;

final class LotteryInfoCallback implements Response.Listener<LotteryTO> {
  final BaseLotteryFragment fragment;

  LotteryInfoCallback(BaseLotteryFragment lotteryfragment) {
    fragment = lotteryfragment;
  }

  @Override
  public final void onResponse(LotteryTO response) {
    fragment.dismissDialog();
    if (fragment.isGridStyle() && !fragment.isValidEightProducts(response)) {
      fragment.onLotteryResult(10004,
          fragment.getResources().getString(MessageRes.lottery_config_error));
      return;
    }
    if (fragment.isWheelStyle() && !fragment.isValidProductCount(response)) {
      fragment.onLotteryResult(10004,
          fragment.getResources().getString(MessageRes.lottery_config_error));
      return;
    }
    if (response == null || response.getResultCode() != 1 || response.getLotteryInfo().getInfo() == null) {
      fragment.onLotteryResult(10004, response == null ? "" : response.getMessage());
      return;
    }

    // Content becomes visible only after every check has passed.
    fragment.contentView.setVisibility(View.VISIBLE);
    fragment.productInfo = response.getLotteryInfo().getInfo();
    fragment.productCount = response.getLotteryInfo().getInfo().getProducts()
        .size();
    fragment.participantCount = response.getLotteryInfo().getParticipantCount();
    fragment.remainingCount = response.getLotteryInfo().getInfo()
        .getRemainingCount();
    // Must come before prizeCount and loadProductImages: it raises placeholderCount and turns
    // empty URLs into the key those steps expect.
    fragment.markPlaceholderImages();
    fragment.prizeCount = fragment.productCount - fragment.placeholderCount;
    fragment.loadProductImages();
    fragment.onDataLoaded();
    fragment.showRecords(response.getLotteryInfo().getRecords());
  }
}
