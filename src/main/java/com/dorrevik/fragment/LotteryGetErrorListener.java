/*
 * On a network error from the accept request, reports 10004, shows the reward-failed toast and
 * dismisses the loading dialog.
 */
package com.dorrevik.fragment;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.util.ResourceIds.MessageRes;

final class LotteryGetErrorListener implements Response.ErrorListener {
  final BaseLotteryFragment fragment;

  LotteryGetErrorListener(BaseLotteryFragment lotteryfragment) {
    fragment = lotteryfragment;
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
    fragment.onLotteryResult(10004, "");
    Toast.makeText(fragment.appContext,
        fragment.getResources().getString(MessageRes.lottery_reward_failed), Toast.LENGTH_LONG).show();
    fragment.dismissDialog();
  }
}
