/*
 * Layout-free loader. It reads four credentials from the CPINFO bundle and initialises the SDK
 * with them; when init completes it notifies the shared CallbackHolder.loadInitListener, if one is
 * set, and finishes. A missing bundle makes it finish at once, with no init and no callback.
 */
package com.dorrevik.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dorrevik.Dorrevik;
import com.dorrevik.InitListener;
import com.dorrevik.util.CallbackHolder;

/**
 * 由 Dorrevik.initDorrevik 启动：读取 CPINFO 中的参数初始化SDK，
 * 完成后通知 CallbackHolder.loadInitListener 并关闭自己。
 */
public class SdkLoadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getBundleExtra("CPINFO");
		if (b == null) {
			finish();
			return;
		}
		Dorrevik.getInstance(this, b.getString("MERCHANT_ID"), b.getString("APP_ID"),
				b.getString("SERVER_SEQ_NUM"), b.getString("APP_KEY"), new InitListener() {

					@Override
					public void onInitComplete() {
						if (CallbackHolder.loadInitListener != null) {
							CallbackHolder.loadInitListener.onInitComplete();
						}
						finish();
					}
				});
	}
}
