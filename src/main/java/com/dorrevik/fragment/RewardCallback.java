/*
 * Handles the draw reply. It clears rewarding first, then checks in order: a null reply, a message
 * asking the user to bind a phone (10005), a message equal to lottery_need_action (10004 plus the
 * confirm dialog when reward info is present), and a result code other than 1 (10004). Only a
 * reply passing all of these sets rewardInfo and calls onRewardReady.
 */
package com.dorrevik.fragment;

import com.android.volley.Response;
import com.dorrevik.data.to.LotteryRewardTO;
import com.dorrevik.util.ResourceIds.MessageRes;

final class RewardCallback implements Response.Listener<LotteryRewardTO> {
  final BaseLotteryFragment fragment;

  RewardCallback(BaseLotteryFragment lotteryfragment) {
    fragment = lotteryfragment;
  }

  @Override
  public final void onResponse(LotteryRewardTO response) {

    fragment.rewarding = false;
    if (response == null) {
      fragment.onLotteryResult(10004, "服务端异常！");
      return;
    }
    if (response.getMessage().equalsIgnoreCase("请先绑定手机再参与活动")) {
      fragment.onLotteryResult(10005, response.getMessage());
      return;
    }
    if (response.getMessage().equals(
        fragment.getResources().getString(MessageRes.lottery_need_action))) {
      fragment.onLotteryResult(10004, response.getMessage());
      if (response.getRewardInfo() != null) {
        fragment.showConfirmDialog(response.getRewardInfo().getFirstUrl(),
            response.getRewardInfo().getSecondUrl());
      }
      return;
    }
    if (response == null || response.getResultCode() != 1) {
      fragment.onLotteryResult(10004, response.getMessage());
      return;
    } else {
      fragment.rewardInfo = response.getRewardInfo();
      fragment.onRewardReady();
    }
  }
}
