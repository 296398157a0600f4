/*
 * Handles the prize accept reply: it dismisses the loading dialog, then a result code of 1 gives a
 * success toast and onLotteryResult 10001, while a null reply or any other code gives a failure
 * toast and 10004.
 */
package com.dorrevik.fragment;

import android.widget.Toast;

import com.android.volley.Response;
import com.dorrevik.data.to.LotteryGetTO;
import com.dorrevik.util.ResourceIds.MessageRes;

final class LotteryGetCallback implements Response.Listener<LotteryGetTO> {
  final BaseLotteryFragment fragment;

  LotteryGetCallback(BaseLotteryFragment lotteryfragment) {
    fragment = lotteryfragment;
  }

  @Override
  public final void onResponse(LotteryGetTO response) {
    fragment.dismissDialog();
    if (response == null || response.getResultCode() != 1) {
      Toast.makeText(fragment.appContext,
          fragment.getResources().getString(MessageRes.lottery_reward_failed), Toast.LENGTH_LONG).show();
      fragment.onLotteryResult(10004, "");
      return;
    }
    Toast.makeText(fragment.appContext,
        fragment.getResources().getString(MessageRes.lottery_reward_success), Toast.LENGTH_LONG).show();
    fragment.onLotteryResult(10001, "");
  }
}
