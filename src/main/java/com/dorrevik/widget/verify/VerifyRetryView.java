/*
 * Shows a retry bar after a captcha load fails, with a retry control and a close control that
 * share one click handler. Retry clicks are counted and forwarded to the listener from
 * setRetryListener until the limit. At the limit the message changes and retry is disabled; close
 * hides the view. Becoming visible restores the hint and re-enables retry, and any non-visible
 * state resets the count.
 */
package com.dorrevik.widget.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrevik.util.ResourceIds;

/**
 * 验证码图片加载失败重试界面
 *
 */
public class VerifyRetryView extends FrameLayout {
	/** 重试图标 */
	private TextView retryButton;
	/** 加载失败提示文字 */
	private TextView hintText;
	/** 重试提示信息 */
	private TextView messageText;
	/** 重试次数 */
	private int retryCount = 0;
	/** 重试监听器 */
	private OnClickListener retryListener;
	
	/**
	 * Each constructor inflates the layout into this frame before the find calls, so the child
	 * views exist when they are looked up.
	 */
	private VerifyRetryView(Context context) {
		super(context);
		initView(context);
	}
	
	public VerifyRetryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public VerifyRetryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(ResourceIds.layout.verifyRetryView, this);
		retryButton = (TextView) findViewById(ResourceIds.id.retryButton);
		messageText = (TextView) findViewById(ResourceIds.id.retryMessage);
		
		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == ResourceIds.id.retryButton) {
					retryCount ++;
					// 计数在比较前已加一，因此第11次点击时停用
					if (retryCount == 11) {
						messageText.setText(ResourceIds.string.retryLimitReached);
						retryButton.setEnabled(false);
					}else if (retryListener != null) {
						retryListener.onClick(retryButton);
					}
				}else if (id == ResourceIds.id.retryClose) {
					setVisibility(View.GONE);
				}
			}
		};
		final View closeButton = findViewById(ResourceIds.id.retryClose);
		closeButton.setOnClickListener(listener);
		retryButton.setOnClickListener(listener);
	}
	/**
	 * 设置重试监听器
	 * @param listener
	 */
	public final void setRetryListener(OnClickListener listener){
		this.retryListener = listener;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The count resets here, so hiding the bar through close or after a successful load gives
		// ten fresh tries the next time a request fails.
		if (visibility != View.VISIBLE) {
			retryCount = 0;
		}else {
			messageText.setText(ResourceIds.string.retryHint);
			retryButton.setEnabled(true);
		}
	}
}
