/*
 * Handles a mission-reward reply for the mission at position. The dialog is dismissed in every
 * case. A null reply or any code other than 2000 shows a failure toast, and success updates that
 * mission's data and row.
 */
package com.dorrevik.fragment;

import android.widget.Toast;

import com.android.volley.Response;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.util.ResourceIds.MessageRes;

final class MissionRewardListener implements Response.Listener<BaseTO> {
    final WelFareFragment fragment;
    private final int position;

    MissionRewardListener(WelFareFragment fragment, int position) {
    	this.fragment = fragment;
        this.position = position;
    }

	@Override
	public void onResponse(BaseTO response) {
		fragment.dismissDialog();
		if (response == null
				|| response.getCode() != 2000) {
			Toast.makeText(fragment.appContext, fragment.getResources().getString(MessageRes.mission_reward_failed), Toast.LENGTH_LONG)
			.show();
			return;
		}

		// On success the mission description is shown as HTML, and the mission is marked claimed and
		// its item pending.
		fragment.showHtmlDialog(fragment.welfareData.getModules().getMission().getMissions().get(position).getDescription());
		// position is read against the missions list again after the reply, so it must still index
		// the mission the claim was made for.
		fragment.welfareData.getModules().getMission().getMissions().get(position).markActivated();
		fragment.missionView.showPendingItem(position);
	}
    
}
