/*
 * Runs the game's initialization request and stores what it returns. start posts a request built
 * from the channel and device ID. A reply with code 2000 has its lists saved to the database, and
 * its message types and float title image saved to preferences. Every reply and every error then
 * goes through complete, which starts message polling for a saved login and calls the init
 * listener, so the game hears back even when the old configuration is kept.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.FloatMenuItemTO;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.ThirdRegistTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.service.PollingService;
import com.dorrevik.util.AppKeyProvider;
import com.dorrevik.util.CallbackHolder;
import com.dorrevik.util.ServiceController;
import com.dorrevik.util.Util;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏初始化：从服务器取得配置（第三方登录/注册方式、广告、菜单按钮、消息类型），
 * 保存到数据库和SharedPreferences，然后通知 CallbackHolder.initListener。
 * 请求失败时沿用上次保存的配置，同样通知。
 */
public class InitManager {

	/** 初始化配置的应答 */
	public static class InitTO extends BaseTO {

		/**
		 * Field names follow the JSON keys of the reply, and a list missing from it stays null.
		 */
		@SerializedName("thirdLogins")
		List<ThirdLoginTO> thirdLogins;

		@SerializedName("thirdRegists")
		List<ThirdRegistTO> thirdRegists;

		@SerializedName("adverts")
		List<AdvTO> adverts;

		@SerializedName("menuItems")
		List<FloatMenuItemTO> menuItems;

		@SerializedName("msgTypes")
		List<MsgTypeTo> msgTypes;

		@SerializedName("floatTitlePicUrl")
		String floatTitlePicUrl;
	}

	private final Context mContext;

	public InitManager(Activity activity) {
		mContext = activity.getApplicationContext();
	}

	public void start() {
		String url = UrlBuilder.buildInitUrl(mContext, Util.getPackageChannel(mContext),
				AppKeyProvider.getDeviceId(mContext)).toString();
		ApiRequest<InitTO> request = new ApiRequest<InitTO>(Request.Method.POST, url, new Response.Listener<InitTO>() {

			@Override
			public void onResponse(InitTO response) {
				// A null or different code does not match 2000 and keeps the previous
				// configuration.
				if (Long.valueOf(2000L).equals(response.getCode())) {
					save(response);
				}
				complete();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				complete();
			}
		}, null, InitTO.class);
		RequestQueueHelper.add(mContext, request);
	}

	private void save(InitTO config) {
		DatabaseUtil db = DatabaseUtil.getInstance(mContext);
		// Each save empties its table first, so a list missing from a successful reply leaves that
		// table empty.
		db.saveThirdLogins(config.thirdLogins);
		db.saveThirdRegists(config.thirdRegists);
		db.saveAdverts(config.adverts);
		db.saveMenuItems(config.menuItems);
		// Message types are saved only when present, otherwise the earlier ones stay.
		if (config.msgTypes != null) {
			Util.saveObject(mContext, "dj_KEY_MSG_TYPES", config.msgTypes);
		}
		Util.sharedPreferencesSave("dj_float_title_pic_url", config.floatTitlePicUrl, mContext);
	}

	private void complete() {
		// A user saved by an earlier session is still logged in: poll for messages.
		if (Util.isLogined(mContext)) {
			ServiceController.startService(mContext, PollingService.class, PollingService.ACTION);
		}
		if (CallbackHolder.initListener != null) {
			CallbackHolder.initListener.onInitComplete();
		}
	}
}
