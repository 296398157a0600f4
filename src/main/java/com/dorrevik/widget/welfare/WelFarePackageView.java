/*
 * Renders one welfare item: a title, an optional "more gifts" notice and up to two gift rows, each
 * styled by the gift's type. Callers first call bind, which fills the rows, stores the activity
 * and wires each row button to a GiftClickListener. A click may lead to requestGift, which posts
 * to the server. The reply goes to GiftResponseListener, which calls back into updateGiftState,
 * showResultDialog and updateStatus to redraw the clicked row in place. The result dialog is kept
 * in a field so the copy buttons inside it can dismiss it after copying a code.
 */
package com.dorrevik.widget.welfare;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.PackageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.WelFareGiftModelTO;
import com.dorrevik.data.to.WelFareGiftTO;
import com.dorrevik.fragment.ServiceMenuFragment;
import com.dorrevik.ui.DialogHelper;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.widget.GiftProgressBar;

import java.math.BigDecimal;

/**
 * <p>
 * Description:礼包以及礼包列表的Item
 * </p>
 */
public class WelFarePackageView extends LinearLayout {
	private TextView tvTitle;
	private TextView tvNotice;
	private TextView tvFirstName;
	private TextView tvSecondName;
	TextView tvFirstStatus;
	TextView tvSecondStatus;
	private LinearLayout llFirstGift;
	private LinearLayout llSecondGift;
	LinearLayout llFirstProgress;
	LinearLayout llSecondProgress;
	private TextView tvFirstProgressText;
	private TextView tvSecondProgressText;
	private ImageView ivEmpty;
	private LinearLayout llGifts;
	private GiftProgressBar firstProgressBar;
	private GiftProgressBar secondProgressBar;
	TextView tvFirstQuantity;
	TextView tvSecondQuantity;
	TextView tvFirstUsage;
	TextView tvSecondUsage;
	TextView tvFirstButton;
	TextView tvSecondButton;
	private TextView tvTag;

	/**
	 * context is set by the constructor, but activity and fragment are set only by bind after it
	 * has found gifts. showResultDialog reads activity, so it depends on bind having got that far.
	 */
	Context context;
	Activity activity;
	ServiceMenuFragment fragment;
	/**
	 * Holds the most recent result dialog so CopyClickListener can close it after a copy.
	 */
	Dialog dialog;

	public WelFarePackageView(Context context) {
		this(context, null);
	}

	public WelFarePackageView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public WelFarePackageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflates the item layout with this view as parent, so initViews can look up every child
		// by id straight afterwards.
		LayoutInflater.from(context).inflate(ResourceIds.layout.dcn_item_welfare, this);
		initViews();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(ResourceIds.id.dcn_tv_package_title);
		tvNotice = (TextView) findViewById(ResourceIds.id.dcn_tv_package_notice);
		tvFirstName = (TextView) findViewById(ResourceIds.id.dcn_tv_first_name);
		tvSecondName = (TextView) findViewById(ResourceIds.id.dcn_tv_second_name);
		tvFirstStatus = (TextView) findViewById(ResourceIds.id.dcn_tv_first_status);
		tvSecondStatus = (TextView) findViewById(ResourceIds.id.dcn_tv_second_status);
		llFirstGift = (LinearLayout) findViewById(ResourceIds.id.dcn_layout_first_gift_info);
		llSecondGift = (LinearLayout) findViewById(ResourceIds.id.dcn_layout_second_gift_info);
		llFirstProgress = (LinearLayout) findViewById(ResourceIds.id.dcn_layout_first_progress);
		llSecondProgress = (LinearLayout) findViewById(ResourceIds.id.dcn_layout_second_progress);
		tvFirstProgressText = (TextView) findViewById(ResourceIds.id.dcn_tv_first_progress_text);
		tvSecondProgressText = (TextView) findViewById(ResourceIds.id.dcn_tv_second_progress_text);
		firstProgressBar = (GiftProgressBar) findViewById(ResourceIds.id.dcn_progress_bar_first);
		secondProgressBar = (GiftProgressBar) findViewById(ResourceIds.id.dcn_progress_bar_second);
		tvFirstQuantity = (TextView) findViewById(ResourceIds.id.dcn_tv_first_quantity);
		tvSecondQuantity = (TextView) findViewById(ResourceIds.id.dcn_tv_second_quantity);
		tvFirstUsage = (TextView) findViewById(ResourceIds.id.dcn_tv_first_usage);
		tvSecondUsage = (TextView) findViewById(ResourceIds.id.dcn_tv_second_usage);
		tvFirstButton = (TextView) findViewById(ResourceIds.id.dcn_tv_first_button);
		tvSecondButton = (TextView) findViewById(ResourceIds.id.dcn_tv_second_button);
		tvTag = (TextView) findViewById(ResourceIds.id.dcn_tv_welfare_tag);
		ivEmpty = (ImageView) findViewById(ResourceIds.id.dcn_iv_no_package_tip);
		llGifts = (LinearLayout) findViewById(ResourceIds.id.dcn_layout_package_gifts);
	}

	/**
	 * Shows at most the first two entries of the gift list. getGiftCount is used only for the
	 * notice text and for deciding whether the notice is shown.
	 */
	public final void bind(Activity activity, ServiceMenuFragment fragment,
			WelFareGiftModelTO to) {
		// 状态为1时显示标签，没有礼包时显示空提示；其他状态没有礼包时隐藏整个Item
		if (to.getStatus() == 1) {
			tvTag.setVisibility(View.VISIBLE);
			if (to.getGifts() == null || to.getGifts().size() == 0) {
				ivEmpty.setVisibility(View.VISIBLE);
				tvNotice.setVisibility(View.GONE);
				llGifts.setVisibility(View.GONE);
				return;
			} else {
				ivEmpty.setVisibility(View.GONE);
				llGifts.setVisibility(View.VISIBLE);
			}
		} else {
			tvTag.setVisibility(View.GONE);
			if (to.getGifts() == null || to.getGifts().size() == 0) {
				// Without gifts and without status 1 the whole item is hidden. Listeners and the
				// activity are not set in this case either.
				this.setVisibility(View.GONE);
				return;
			} else {
				ivEmpty.setVisibility(View.GONE);
				llGifts.setVisibility(View.VISIBLE);
			}
		}

		// These are stored before bindClickListeners, because the click and reply paths need
		// activity to show dialogs.
		this.activity = activity;
		this.fragment = fragment;
		bindClickListeners(to);
		tvTitle.setText(to.getTitle());
		// The notice is a format string filled with the total gift count and parsed as HTML; it
		// stays visible only when there are more than two gifts.
		tvNotice.setText(Html.fromHtml(String.format(
				getResources().getString(ResourceIds.string.dcn_other_gifts),
				to.getGiftCount())));
		// 礼包个数大于2才显示更多礼包提示
		if (to.getGiftCount() <= 2) {
			tvNotice.setVisibility(View.GONE);
		}
		// The first row is always bound. The second row is hidden when the list has exactly one
		// gift, and otherwise bound the same way.
		bindGift(to.getGifts().get(0), tvFirstName, tvFirstQuantity,
				tvFirstUsage, tvFirstStatus, llFirstProgress,
				tvFirstProgressText, firstProgressBar, tvFirstButton);
		if (to.getGifts().size() == 1) {
			llSecondGift.setVisibility(View.GONE);
		} else {
			bindGift(to.getGifts().get(1), tvSecondName, tvSecondQuantity,
					tvSecondUsage, tvSecondStatus, llSecondProgress,
					tvSecondProgressText, secondProgressBar, tvSecondButton);
		}
	}

	/**
	 * One shared listener serves the tag, the notice and both gift rows. The action buttons inside
	 * each row get their own per-gift listeners from bindClickListeners.
	 */
	public final void setClickListener(OnClickListener l) {
		tvTag.setOnClickListener(l);
		tvNotice.setOnClickListener(l);
		llFirstGift.setOnClickListener(l);
		llSecondGift.setOnClickListener(l);
	}

	/**
	 * Fills one row from a gift; the row's views are passed in so the same code serves both rows.
	 * Types other than 1 to 6 leave the row as it was inflated, apart from the name and content.
	 */
	private void bindGift(WelFareGiftTO to, TextView tvName,
			TextView tvQuantity, TextView tvUsage, TextView tvStatus,
			LinearLayout llProgress, TextView tvProgressText,
			GiftProgressBar progressBar, TextView tvButton) {
		tvName.setText(to.getTitle());
		tvQuantity.setText(Html.fromHtml(to.getContent()));
		switch (to.getType()) {
		case 1:// 可抢礼包
			tvStatus.setVisibility(View.GONE);
			llProgress.setVisibility(View.VISIBLE);
			Integer totalCount = to.getTotalCount();
			Integer surplusCount = to.getSurplusCount();
			// 用BigDecimal做精确除法，得到剩余比例
			Double percentD = WelFarePackageView.divide(surplusCount, totalCount);
			// The ratio has two decimals, so the percent is a whole number. Example: 37 left of
			// 120 gives 0.31, so 31; 1 of 200 gives 0.005, rounded half up to 0.01, so 1.
			int percent = (int) Math.round(percentD * 100.0);
			tvProgressText.setText(String.format(
					getResources().getString(ResourceIds.string.dcn_surplus_percent),
					percent)
					+ "%");
			progressBar.setPercent(percent);
			tvButton.setText(getResources()
					.getString(ResourceIds.string.dcn_gift_snatch));
			WelFarePackageView.setTagColor(tvButton, "#F76A09");
			break;
		case 2:// 可预订礼包
			tvStatus.setVisibility(View.VISIBLE);
			llProgress.setVisibility(View.GONE);
			tvStatus.setTextColor(Color.parseColor("#E50006"));
			tvStatus.setText(String.format(
					getResources().getString(ResourceIds.string.dcn_gift_has_reserved),
					to.getReserveCount()));
			tvButton.setText(getResources().getString(
					ResourceIds.string.dcn_gift_already_reserve));
			WelFarePackageView.setTagColor(tvButton, "#F00075");
			break;
		case 3:// 已预订礼包
			tvStatus.setVisibility(View.VISIBLE);
			llProgress.setVisibility(View.GONE);
			tvStatus.setTextColor(Color.parseColor("#E50006"));
			tvStatus.setText(String.format(
					getResources().getString(ResourceIds.string.dcn_gift_has_reserved),
					to.getReserveCount()));
			tvButton.setText(getResources().getString(ResourceIds.string.dcn_gift_get));
			WelFarePackageView.setTagColor(tvButton, "#A7A8A9");
			break;
		case 5:// 可兑换礼包
			tvStatus.setVisibility(View.VISIBLE);
			llProgress.setVisibility(View.GONE);
			tvStatus.setTextColor(Color.parseColor("#E50006"));
			tvStatus.setText(String.format(
					getResources().getString(ResourceIds.string.dcn_gift_exchange_success_text),
					to.getExchangeCount()));
			tvButton.setText(getResources().getString(
					ResourceIds.string.dcn_gift_exchange));
			WelFarePackageView.setTagColor(tvButton, "#118FFC");
			break;
		case 4:// 已领取礼包
			tvStatus.setVisibility(View.VISIBLE);
			// A claimed gift swaps the quantity text for its gift code. The usage line appears
			// only when the gift has non-empty usage text.
			tvQuantity.setVisibility(View.GONE);
			llProgress.setVisibility(View.GONE);
			tvStatus.setText(String.format(
					getResources().getString(ResourceIds.string.dcn_code_is), to.getGiftCode()));
			tvButton.setText(getResources().getString(ResourceIds.string.dcn_gift_copy));
			WelFarePackageView.setTagColor(tvButton, "#59A01D");
			if (!TextUtils.isEmpty(to.getUseText())) {
				tvUsage.setVisibility(View.VISIBLE);
				tvUsage.setText("使用方法：" + to.getUseText());
			}
			break;
		case 6:// 已抢完礼包
			tvStatus.setVisibility(View.VISIBLE);
			llProgress.setVisibility(View.GONE);
			tvStatus.setTextColor(Color.parseColor("#A7A8A9"));
			tvStatus.setText(getResources().getString(
					ResourceIds.string.dcn_gift_used_up_message));
			WelFarePackageView.setTagColor(tvButton, "#A7A8A9");
			tvButton.setText(getResources().getString(
					ResourceIds.string.dcn_gift_button_snatched));
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * Description:设置礼包小标签文本框的背景颜色
	 * </p>
	 * 
	 * @param tv
	 * @param color
	 */
	private static void setTagColor(TextView tv, String color) {
		// mutate gives this view its own drawable state, so recoloring one button does not change
		// other views that share the same background resource. The background must be a
		// GradientDrawable or the cast fails.
		GradientDrawable drawable = (GradientDrawable) tv.getBackground().mutate();
		drawable.setColor(Color.parseColor(color));
		tv.setBackgroundDrawable(drawable);
	}

	/**
	 * <p>
	 * Description:绑定礼包Item按钮监听器
	 * </p>
	 * 
	 * @param to
	 */
	private void bindClickListeners(WelFareGiftModelTO to) {
		// Each listener captures the gift object and its row index. The reply handler later
		// changes that same object's type, so the next click acts on the new type.
		if (to != null & to.getGifts() != null && to.getGifts().size() > 0) {
			if (to.getGifts().size() == 1) {
				tvFirstButton
						.setOnClickListener(new GiftClickListener(to.getGifts()
								.get(0), 0));
			}
			if (to.getGifts().size() >= 2) {
				tvFirstButton
						.setOnClickListener(new GiftClickListener(to.getGifts()
								.get(0), 0));
				tvSecondButton
						.setOnClickListener(new GiftClickListener(to.getGifts()
								.get(1), 1));
			}
		}
	}

	private final class GiftClickListener implements OnClickListener {
		WelFareGiftTO gift; // 每个礼包Item的数据对象
		int index; // 每个礼包在List中的位置

		GiftClickListener(WelFareGiftTO gift, int index) {
			this.gift = gift;
			this.index = index;
		}

		@Override
		public final void onClick(View v) {
			// 按礼包类型发起抢号(1)、预订(2)、淘号(3)请求，已领取的复制礼包码
			switch (gift.getType()) {
			case 1:
				requestGift(gift, 1, index);
				break;
			case 2:
				requestGift(gift, 2, index);
				break;
			case 3:
				break;
			case 5:
				requestGift(gift, 3, index);
				break;
			case 4:
				Util.copyToClipboard(context, gift.getGiftCode());
				Toast.makeText(context,
						getResources().getString(ResourceIds.string.dcn_copy_ok), Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

	}

	/**
	 * Builds a POST URL from the gift id, the logged-in user's token and the receive type, then
	 * queues the request. Success replies go to GiftResponseListener with this view, the gift and
	 * the row index; errors go to GiftErrorListener.
	 */
	void requestGift(WelFareGiftTO gift, int receiveType, int index) {
		UserTO to = Util.getUserTO(context);
		ApiRequest<PackageTO> request = new ApiRequest<PackageTO>(
				Request.Method.POST, UrlBuilder.buildGetPackageUrl(context,
						gift.getGiftId(), to.getToken(), receiveType).toString(),
				new GiftResponseListener(this, gift, receiveType, index),
				new GiftErrorListener(this), null, PackageTO.class);
		RequestQueueHelper.add(context, request);
	}

	/** 领取成功后更新礼包类型 */
	static void updateGiftState(WelFareGiftTO gift, int receiveType) {
		if (receiveType == 1) {
			gift.setType(4);
		}
		if (receiveType == 2) {
			gift.setType(3);
		}
		if (receiveType == 5) {
			gift.setType(6);
		}
	}

	/**
	 * Redraws only the row given by index, 0 or 1, using the counts and code from the reply rather
	 * than from the stored gift.
	 */
	void updateStatus(PackageTO to, int index, int receiveType) {
		switch (receiveType) {
		// Mirrors the type 4 branch of bindGift, but reads the code and usage text from the reply.
		case 1:// 抢号成功
			if (index == 0) {
				tvFirstStatus.setVisibility(View.VISIBLE);
				tvFirstQuantity.setVisibility(View.GONE);
				llFirstProgress.setVisibility(View.GONE);
				tvFirstStatus.setText(String.format(
						getResources().getString(ResourceIds.string.dcn_code_is),
						to.getGiftCode()));
				tvFirstButton.setText(getResources().getString(
						ResourceIds.string.dcn_gift_copy));
				WelFarePackageView.setTagColor(tvFirstButton, "#59A01D");
				if (!TextUtils.isEmpty(to.getUseText())) { // 设置使用方法
					tvFirstUsage.setVisibility(View.VISIBLE);
					tvFirstUsage.setText("使用方法：" + to.getUseText());
				}
			}
			if (index == 1) {
				tvSecondStatus.setVisibility(View.VISIBLE);
				tvSecondQuantity.setVisibility(View.GONE);
				llSecondProgress.setVisibility(View.GONE);
				tvSecondStatus.setText(String.format(
						getResources().getString(ResourceIds.string.dcn_code_is),
						to.getGiftCode()));
				tvSecondButton.setText(getResources().getString(
						ResourceIds.string.dcn_gift_copy));
				WelFarePackageView.setTagColor(tvSecondButton, "#59A01D");
				if (!TextUtils.isEmpty(to.getUseText())) { // 设置使用方法
					tvSecondUsage.setVisibility(View.VISIBLE);
					tvSecondUsage.setText("使用方法：" + to.getUseText());
				}
			}
			break;
		// Only the status text and button change. The status view is already visible because
		// bindGift showed it for type 2.
		case 2:// 预订成功
			if (index == 0) {
				tvFirstStatus.setText(String.format(
						getResources().getString(ResourceIds.string.dcn_gift_has_reserved),
						to.getReserveCount()));
				tvFirstButton.setText(getResources().getString(
						ResourceIds.string.dcn_gift_get));
				WelFarePackageView.setTagColor(tvFirstButton, "#A7A8A9");
			}
			if (index == 1) {
				tvSecondStatus.setText(String.format(
						getResources().getString(ResourceIds.string.dcn_gift_has_reserved),
						to.getReserveCount()));
				tvSecondButton.setText(getResources().getString(
						ResourceIds.string.dcn_gift_get));
				WelFarePackageView.setTagColor(tvSecondButton, "#A7A8A9");
			}
			break;
		// Only the exchange count text is refreshed; the button label and color stay as bindGift
		// set them.
		case 3:// 兑换成功
			if (index == 0) {
				tvFirstStatus.setText(String
						.format(getResources()
								.getString(
										ResourceIds.string.dcn_gift_exchange_success_text),
								to.getExchangeCount()));
			}
			if (index == 1) {
				tvSecondStatus.setText(String
						.format(getResources()
								.getString(
										ResourceIds.string.dcn_gift_exchange_success_text),
								to.getExchangeCount()));
			}
			break;
		}
	}

	/**
	 * One layout holds four alternative sections, and receiveType picks which one to make visible
	 * and fill. Types 1 to 3 follow a success reply; type 4 comes from reply code 6075.
	 */
	void showResultDialog(int receiveType, PackageTO to, String giftContent) {
		// A finishing activity cannot host a new dialog, so nothing is shown then.
		if (activity.isFinishing()) {
			return;
		}
		View v = activity.getLayoutInflater().inflate(
				ResourceIds.layout.dcn_layout_receive_result, null);

		View patchedView = v.findViewById(ResourceIds.id.dcn_layout_get_patched);
		View bindPhoneNewView = v.findViewById(ResourceIds.id.dcn_layout_has_binded_new);
		View hasBookedView = v.findViewById(ResourceIds.id.dcn_layout_has_booked);
		View hasReservedView = v.findViewById(ResourceIds.id.dcn_layout_has_reserved);

		switch (receiveType) {

		case 1:
			patchedView.setVisibility(View.VISIBLE);
			TextView tvTitleSnatched = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_title);
			TextView tvNoticeSnatched = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_notice);
			TextView tvCode = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_gift_code);
			TextView tvUsageSnatched = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_gift_usage);
			TextView tvContent = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_gift_content);
			Button btnCopy = (Button) v
					.findViewById(ResourceIds.id.dcn_btn_copy_gift_code);
			tvTitleSnatched.setText("抢号成功");
			tvNoticeSnatched.setText(Html.fromHtml(activity
					.getString(ResourceIds.string.dcn_notice_receive_success)));
			tvCode.setText(to.getGiftCode());
			tvUsageSnatched.setText(Html.fromHtml("<font color=\"#FF731E\">使用方法："
					+ "</font>" + to.getUseText()));
			tvContent.setText(Html.fromHtml("<font color=\"#FF731E\">礼包内容："
					+ "</font>" + giftContent));
			// The copy button captures the code text as it is now, trimmed, so later changes to
			// the view do not affect what gets copied.
			btnCopy.setOnClickListener(new CopyClickListener(tvCode.getText()
					.toString().trim()));
			break;

		case 2:
			hasBookedView.setVisibility(View.VISIBLE);
			TextView tvTitleBooked = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_title);
			tvTitleBooked.setText("预订成功");
			break;

		case 3:
			hasReservedView.setVisibility(View.VISIBLE);
			TextView tvTitleReserved = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_title);
			TextView tvNoticeExchange = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_reserved_notice);
			TextView tvUsage = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_reserved_usage);
			tvTitleReserved.setText("淘号成功");
			tvNoticeExchange.setText(Html.fromHtml(activity
					.getString(ResourceIds.string.dcn_notice_reserve_success)));
			tvUsage.setText(Html.fromHtml("<font color=\"#FF731E\">使用方法："
					+ "</font>" + to.getUseText()));
			TextView tvFirstCode = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_previous_code);
			TextView btnFirstCopy = (TextView) v
					.findViewById(ResourceIds.id.dcn_btn_previous_copy_button);
			TextView tvSecondCode = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_middle_code);
			TextView btnSecondCopy = (TextView) v
					.findViewById(ResourceIds.id.dcn_btn_middle_copy_button);
			TextView tvThirdCode = (TextView) v
					.findViewById(ResourceIds.id.dcn_tv_latter_code);
			TextView btnThirdCopy = (TextView) v
					.findViewById(ResourceIds.id.dcn_btn_latter_copy_button);
			// This section shows three codes from the reply. Each copy button captures its own
			// code text untrimmed, at the moment the dialog is built.
			tvFirstCode.setText(to.getFirstCode());
			tvSecondCode.setText(to.getSecondCode());
			tvThirdCode.setText(to.getThirdCode());

			btnFirstCopy.setOnClickListener(new CopyClickListener(tvFirstCode
					.getText().toString()));
			btnSecondCopy.setOnClickListener(new CopyClickListener(tvSecondCode
					.getText().toString()));
			btnThirdCopy.setOnClickListener(new CopyClickListener(tvThirdCode
					.getText().toString()));
			break;

		case 4:
			bindPhoneNewView.setVisibility(View.VISIBLE);
			TextView tvTitle = (TextView) v.findViewById(ResourceIds.id.dcn_tv_title);
			tvTitle.setText("绑定手机");
			Button btnBindPhone = (Button) v
					.findViewById(ResourceIds.id.dcn_btn_bind_phone);
			// The bind-phone handler receives this view, which gives it access to the activity and
			// the dialog fields.
			btnBindPhone.setOnClickListener(new BindPhoneClickListener(this));
			break;
		}
		// Replaces any earlier dialog reference, so copy buttons always dismiss the latest dialog.
		dialog = DialogHelper.showDialog(activity, v, true);
	}

	/**
	 * Copies a fixed string, shows the "copied" toast and closes the current result dialog. It is
	 * used for codes shown in the result dialog.
	 */
	private final class CopyClickListener implements OnClickListener {
		String text;

		CopyClickListener(String content) {
			text = content;
		}

		@Override
		public final void onClick(View v) {
			// If copyText fails, the exception is printed and ignored, and the toast below is
			// still shown.
			copyText(text);
			Toast.makeText(context, getContext().getString(ResourceIds.string.dcn_copy_ok), Toast.LENGTH_LONG)
					.show();
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();		
		}

		private void copyText(String str) {
			try {
				// Uses the application context to get the clipboard service, so the lookup does
				// not depend on the activity.
				ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 绑定手机页面地址
	static final String BIND_PHONE_URL = "http://account.example/security/phone/goBind.html";

	/** 相除方法 */
	private static Double divide(Object dividend, Object... divisors) {
		// A null dividend returns null, and the Double result is then unboxed by the caller.
		if (dividend == null) {
			return null;
		}
		BigDecimal quotient = new BigDecimal(dividend.toString());
		// The loop runs only for i = 0, so only the first divisor is used; a null divisor leaves
		// the quotient equal to the dividend.
		for (int i = 0; i <= 0; i++) {
			Object divisor = divisors[i];
			if (divisor != null) {
				BigDecimal divisorValue = new BigDecimal(divisor.toString());
				// Rounds to two decimals, half up. Example: 2 / 3 gives 0.67, and 1 / 8 (0.125)
				// gives 0.13.
				quotient = quotient.divide(divisorValue, 2, BigDecimal.ROUND_HALF_UP);
			}
		}
		return quotient.doubleValue();
	}
}
