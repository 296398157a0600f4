/*
 * Shows a dialog-like panel over the host where the user browses membership levels, sees progress
 * toward the next one and pages through the privileges of the shown level. onCreateView reads the
 * cached user, level info and privilege lists, builds the views once, and renders through
 * refreshLevel. refreshLevel picks the shown level's privileges, sets backgrounds, rebuilds the
 * privilege pager and updates the progress bar and tip. The arrow buttons move selectedLevel
 * within 0..maxLevel and render again. A network fetch runs only when no privilege list is cached,
 * and it renders again on success. Users whose vip type is not 1 get the SVIP assets, cache key
 * and level cap throughout.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.InitVipPrivilegeTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.VipDetailTO;
import com.dorrevik.data.to.VipInfoTO;
import com.dorrevik.data.to.VipPrivilegeTO;
import com.dorrevik.util.ImageUtil;
import com.dorrevik.util.EventTracker;
import com.dorrevik.util.ResourceFinder;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.UserHashUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.ArrowButton;
import com.dorrevik.widget.IndexView;
import com.dorrevik.widget.LineSelectView;
import com.dorrevik.widget.vollyextend.CircleRoundImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的特权 页面
 * 
 */
public class VipFragment extends DialogHostFragment {

	/**
	 * Prefix of the per-user cache key; the user's hash is appended, so each account keeps its own
	 * level info.
	 */
	public static final String VIP_BASE_INFO_KEY = "dj_PREF_VIP_BASE_INFO";

	/**
	 * Panel size in dp; showSizedDialogLocal converts both values to pixels and centres the panel
	 * with them.
	 */
	public static final int DIALOG_WIDTH_DP = 260;
	public static final int DIALOG_HEIGHT_DP = 320;

	/** 等级UI相关 begin */
	private ViewGroup rootView;

	/**
	 * Panel width in pixels, recomputed by each showSizedDialogLocal call.
	 */
	private int panelWidth;

	private RelativeLayout panelLayout;

	private Button closeButton;

	/**
	 * 读取缓存的VIP信息
	 */
	public static VipInfoTO loadVipInfo(Context context, UserTO userTO) {

		// The anonymous TypeToken subclass captures the generic type, so the cache helper can
		// rebuild the stored object as a VipInfoTO.
		Type type = new TypeToken<VipInfoTO>() {
		}.getType();

		// onCreateView calls getLevel on the result directly, so an entry must already be cached
		// under this user-specific key.
		return (VipInfoTO) Util.getObject(context, VIP_BASE_INFO_KEY
				+ UserHashUtil.hash(userTO), type);

	}

	/**
	 * 保存我的Vip信息
	 * 
	 * @param context
	 * @param userTO
	 * @param vipinfo
	 */
	public static void saveVipInfo(Context context, UserTO userTO,
			VipInfoTO vipinfo) {//在用户注销的情况下不保存

		// A response carrying the fixed logged-out message is not written, so the info cached
		// before the logout stays in place. A null vipinfo passes this check and goes on to
		// saveObject.
		if (vipinfo != null && !TextUtils.isEmpty(vipinfo.getMessage())
				&& vipinfo.getMessage().equals("登录已失效")) {
			return;
		}
		Util.saveObject(context, VIP_BASE_INFO_KEY + UserHashUtil.hash(userTO),
				vipinfo);
	}

	private ImageView leftIcon;
	private ImageView currentIcon;
	private ImageView rightIcon;

	private View levelBackground;
	private View ticketBackground;

	private ImageView prevButton;
	private ImageView nextButton;
	/**
	 * Current user, read from the app context in onCreateView; isVip, the charge URL and the cache
	 * keys all depend on it.
	 */
	UserTO user;
	/**
	 * Besides the tip, its tag holds the amount still needed, as a string; the upgrade button
	 * parses it to fill in the charge page.
	 */
	TextView tipText;

	/**
	 * Highest selectable level. onCreateView sets it to 6 for vip type 1 and to 8 otherwise.
	 * selectLevel, the arrow icons, setLevelIcon and the full-level check all read it.
	 */
	private int maxLevel = 8;

	/** VIP等级相关 end */

	/** 特权相关 begin */

	private Button upgradeButton;
	private View instructionView;
	private ViewPager privilegePager;
	private IndexView pageIndicator;
	private DrogueMenuTo menu;
	private VipInfoTO vipInfo;
	/**
	 * Privileges of the level currently rendered; refreshLevel replaces it, and the pager binders
	 * index into it in groups of three.
	 */
	private List<VipPrivilegeTO> privileges;
	/**
	 * Level shown in the panel, starting at the user's own level; the arrow listeners step it by
	 * one.
	 */
	int selectedLevel = 0;
	/** 特权相关 end */

	private Handler mainHandler = null;
	/**
	 * Per-level privilege lists for the user's membership type, from the cache or from the fetch;
	 * null until one of them supplies it.
	 */
	List<VipDetailTO> details;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Handler on the main looper, used to delay the panel re-layout after a configuration
		// change.
		mainHandler = new Handler(getAppContext().getMainLooper());

		user = Util.getUserTO(getAppContext());
		if(isVip()){
			maxLevel = 6;
		}else{
			maxLevel = 8;
		}
		// getArguments must be non-null here; the menu comes in under the key menu.
		menu = (DrogueMenuTo) getArguments().getParcelable("menu");
		vipInfo = loadVipInfo(appContext, user);
		Type type = new TypeToken<List<VipDetailTO>>() {
		}.getType();
		// Non-VIP users read the SVIP list and VIP users the VIP list; applyPrivilegeInfo writes
		// both keys together.
		if(!isVip()){
			details = (List<VipDetailTO>)Util.getObject(getAppContext(), "dj_key_svip_privilege_info", type);
		}else{
			details = (List<VipDetailTO>)Util.getObject(getAppContext(), "dj_key_vip_privilege_info", type);
		}
		// Only a cache miss starts the request; a cached list is used as it is and is not
		// refreshed here.
		if(details == null){
			fetchPrivilegeInfo();
		}
		selectedLevel = vipInfo.getLevel();
		// The view tree is built only once and kept in rootView, so a later onCreateView reuses
		// the same views and their state instead of inflating again.
		if (rootView == null) {
			rootView = (ViewGroup) inflater.inflate(
					ResourceIds.LayoutRes.vip_privilege_dialog, null);

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView
					.getLayoutParams();
			if (lp == null) {
				lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
			}
			rootView.setLayoutParams(lp);

			// 根据Host区域的大小动态设置弹出面板的位置
			panelLayout = (RelativeLayout) rootView
					.findViewById(ResourceIds.IdRes.vip_panel);

			// 关闭按钮
			closeButton = (Button) rootView
					.findViewById(ResourceIds.IdRes.close_button);

			// Needs panelLayout, found just above, and a non-null host, because it reads the
			// sidebar width and margin from the host.
			showSizedDialogLocal();

			// 转换为黑白图片，作为左右两边的图标
			ColorMatrix cm = new ColorMatrix();
			// Saturation 0 makes the icons greyscale; only the two side icons get this filter, so
			// the current level keeps its colour.
			cm.setSaturation(0);
			ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
			leftIcon = (ImageView) rootView
					.findViewById(ResourceIds.IdRes.level_icon_left);
			currentIcon = (ImageView) rootView
					.findViewById(ResourceIds.IdRes.level_icon_current);
			rightIcon = (ImageView) rootView
					.findViewById(ResourceIds.IdRes.level_icon_right);
			levelBackground = rootView.findViewById(ResourceIds.IdRes.level_background);

			ticketBackground = rootView.findViewById(ResourceIds.IdRes.ticket_background);
			// 两侧图标转为黑白
			leftIcon.setColorFilter(cmcf);
			rightIcon.setColorFilter(cmcf);

			prevButton = (ImageView) rootView
					.findViewById(ResourceIds.IdRes.prev_level_button);
			nextButton = (ImageView) rootView
					.findViewById(ResourceIds.IdRes.next_level_button);
			// selectLevel drops steps that fall out of range, so pressing below level 0 or past
			// maxLevel does nothing.
			prevButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 上一个等级
					selectLevel(selectedLevel - 1);

				}
			});
			nextButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 下一个等级
					selectLevel(selectedLevel + 1);
				}
			});
			updateLevelIcons(vipInfo.getLevel());
			currentExpText = (TextView) rootView
					.findViewById(ResourceIds.IdRes.current_exp_text);
			nextExpText = (TextView) rootView
					.findViewById(ResourceIds.IdRes.next_exp_text);
			// The progress bar, tip text and upgrade button must be found before refreshLevel
			// below, because updateProgress writes to all three.
			progressBar = (ProgressBar) rootView
					.findViewById(ResourceIds.IdRes.exp_progress);
			tipText = (TextView) rootView
					.findViewById(ResourceIds.IdRes.upgrade_tip_text);
			upgradeButton = (Button) rootView
					.findViewById(ResourceIds.IdRes.upgrade_button);
			upgradeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Falls back to 0 when the tag is missing or not a number, for example at full
					// level, where updateProgress never sets it. The exception is only printed.
					int needVipCoin = 0;
					try {
						needVipCoin = Integer.parseInt((String)tipText.getTag());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 跳转到充值页面
					String url = UrlBuilder.buildChargeUrl(appContext, user.getUserId(), user
							.getToken(), needVipCoin, user.getUserName());
					DrogueMenuTo linkMenu = new DrogueMenuTo();
					linkMenu.setLink(url);
					
					// Navigation happens only when a host exists: the activity closes first with
					// no transition, then the host shows the charge page as a web menu. The event
					// is logged in both cases.
					if (host != null) {
						finishActivity();
						getActivity().overridePendingTransition(0, 0);
						host.switchFragment(ServiceMenuFragment.TYPE_WEB, linkMenu);
					}
					EventTracker.onEvent(appContext, "VIP003");
				}
			});

			instructionView = rootView
					.findViewById(ResourceIds.IdRes.level_instruction);
			// Unlike the upgrade button, this closes the activity before checking the host, so
			// without a host the panel just closes.
			instructionView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 等级说明
					finishActivity();
					getActivity().overridePendingTransition(0, 0);
					DrogueMenuTo linkMenu = new DrogueMenuTo();
					linkMenu.setLink("http://portal.example/vipLevelInstruction.html?_f=sdk");
					if (host != null) {
						host.switchFragment(ServiceMenuFragment.TYPE_WEB, linkMenu);
					}

				}

			});

			// The first render uses the user's own level, which equals selectedLevel at this
			// point.
			refreshLevel(vipInfo.getLevel());

			rootView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// do nothing, just in case...
				}
			});

			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finishWithExitAnimation();

				}

			});
			
			// Runs last because it needs ticketBackground, upgradeButton and progressBar to be
			// assigned.
			applyThemeDrawables();

		}

		// clean parent, or IllegalStateException will happen

		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A reused rootView can still be attached to the container from an earlier call; detaching
		// it lets the framework add it again.
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;

	}

	/**
	 * 拉取VIP特权信息
	 */
	private void fetchPrivilegeInfo() {

        String url = UrlBuilder.buildPrivilegeUrl(appContext);
        // The response is parsed as InitVipPrivilegeTO and handed to applyPrivilegeInfo. The error
        // listener does nothing, so on failure details stays null and refreshLevel keeps showing
        // the empty view.
        ApiRequest<InitVipPrivilegeTO> request = new ApiRequest<InitVipPrivilegeTO>(Request.Method.POST, url, new Response.Listener<InitVipPrivilegeTO>() {

            @Override
            public void onResponse(InitVipPrivilegeTO response) {
                applyPrivilegeInfo(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }, null, InitVipPrivilegeTO.class);
        
        RequestQueueHelper.add(appContext, request);
	}
	
	/**
	 * Only responses with code 2000 are stored. Both lists are cached, whichever type the user
	 * has, together with the time of the update, and the selected level is shown again with them.
	 */
	private void applyPrivilegeInfo(InitVipPrivilegeTO response) {
		if (response != null && response.getCode() == 2000) {
			Util.saveObject(appContext,
					"dj_key_vip_privilege_info", response.getVipPrivileges());
			Util.saveObject(appContext,
					"dj_key_svip_privilege_info", response.getSvipPrivileges());
			// 记录特权信息更新时间
			Util.sharedPreferencesSave(
					"dj_key_vip_privilege_last_update_time",
					System.currentTimeMillis(), appContext);
			// Same choice as in onCreateView, so details matches the cache key that onCreateView
			// reads for this user.
			if(!isVip()){
				details = response.getSvipPrivileges();
			}else{
				details = response.getVipPrivileges();
			}
			// Renders again the level the user has moved to, not the user's own level.
			refreshLevel(selectedLevel);
		}
	} 
	/**
	 * Repeats the setup of onCreateView's first-inflate branch against the current rootView; it
	 * needs rootView already inflated and vipInfo loaded.
	 */
	private void initViews() {

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView
				.getLayoutParams();
		if (lp == null) {
			lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
		}
		rootView.setLayoutParams(lp);

		// 根据Host区域的大小动态设置弹出面板的位置
		panelLayout = (RelativeLayout) rootView
				.findViewById(ResourceIds.IdRes.vip_panel);

		// 关闭按钮
		closeButton = (Button) rootView
				.findViewById(ResourceIds.IdRes.close_button);

		showSizedDialogLocal();

		// 转换为黑白图片，作为左右两边的图标
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
		leftIcon = (ImageView) rootView
				.findViewById(ResourceIds.IdRes.level_icon_left);
		currentIcon = (ImageView) rootView
				.findViewById(ResourceIds.IdRes.level_icon_current);
		rightIcon = (ImageView) rootView
				.findViewById(ResourceIds.IdRes.level_icon_right);
		levelBackground = rootView.findViewById(ResourceIds.IdRes.level_background);

		ticketBackground = rootView.findViewById(ResourceIds.IdRes.ticket_background);
		// 两侧图标转为黑白
		leftIcon.setColorFilter(cmcf);
		rightIcon.setColorFilter(cmcf);

		prevButton = (ImageView) rootView
				.findViewById(ResourceIds.IdRes.prev_level_button);
		nextButton = (ImageView) rootView
				.findViewById(ResourceIds.IdRes.next_level_button);
		prevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上一个等级
				selectLevel(selectedLevel - 1);

			}
		});
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 下一个等级
				selectLevel(selectedLevel + 1);
			}
		});
		updateLevelIcons(vipInfo.getLevel());
		currentExpText = (TextView) rootView
				.findViewById(ResourceIds.IdRes.current_exp_text);
		nextExpText = (TextView) rootView
				.findViewById(ResourceIds.IdRes.next_exp_text);
		progressBar = (ProgressBar) rootView
				.findViewById(ResourceIds.IdRes.exp_progress);
		tipText = (TextView) rootView
				.findViewById(ResourceIds.IdRes.upgrade_tip_text);
		upgradeButton = (Button) rootView
				.findViewById(ResourceIds.IdRes.upgrade_button);
		upgradeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int needVipCoin = 0;
				try {
					needVipCoin = Integer.parseInt((String)tipText.getTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 跳转到充值页面
				String url = UrlBuilder.buildChargeUrl(appContext, user.getUserId(), user
						.getToken(), needVipCoin, user.getUserName());
				DrogueMenuTo linkMenu = new DrogueMenuTo();
				linkMenu.setLink(url);
				
				if (host != null) {
					finishActivity();
					getActivity().overridePendingTransition(0, 0);
					host.switchFragment(ServiceMenuFragment.TYPE_WEB, linkMenu);
				}
				EventTracker.onEvent(appContext, "VIP003");
			}
		});

		instructionView = rootView
				.findViewById(ResourceIds.IdRes.level_instruction);
		instructionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 等级说明
				finishActivity();
				getActivity().overridePendingTransition(0, 0);
				DrogueMenuTo linkMenu = new DrogueMenuTo();
				linkMenu.setLink("http://portal.example/vipLevelInstruction.html?_f=sdk");
				if (host != null) {
					host.switchFragment(ServiceMenuFragment.TYPE_WEB, linkMenu);
				}

			}

		});

		refreshLevel(vipInfo.getLevel());

		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// do nothing, just in case...
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithExitAnimation();

			}

		});
		
		applyThemeDrawables();

	}

	/**
	 * Picks the SVIP or VIP ticket background, upgrade button background and progress drawable;
	 * the level-specific backgrounds are set in refreshLevel instead.
	 */
	private void applyThemeDrawables() {
		if(!isVip()){
			ticketBackground.setBackgroundResource(ResourceIds.DrawableIds.svip_ticket_bg);
			upgradeButton.setBackgroundResource(ResourceIds.DrawableIds.svip_upgrade_button_bg);
			Drawable drawable= getResources().getDrawable(ResourceIds.DrawableIds.svip_progress); 
			progressBar.setProgressDrawable(drawable);
		}else{
			ticketBackground.setBackgroundResource(ResourceIds.DrawableIds.vip_ticket_bg);
			upgradeButton.setBackgroundResource(ResourceIds.DrawableIds.vip_upgrade_button_bg);
			Drawable drawable= getResources().getDrawable(ResourceIds.DrawableIds.vip_progress); 
			progressBar.setProgressDrawable(drawable);
		}
		
	}

	/**
	 * 选择指定等级
	 * 
	 * @param level
	 */
	public final void selectLevel(int level) {
		// Both bounds are inclusive, so levels 0 through maxLevel are valid. With maxLevel 6,
		// selectLevel(7) changes nothing.
		if (level < 0 || level > maxLevel) {
			return;
		}
		selectedLevel = level;
		updateLevelIcons(selectedLevel);
		refreshLevel(selectedLevel);
	}

	/**
	 * 刷新页面：显示对应等级的特权信息；
	 * 
	 * 
	 */
	private void refreshLevel(int level) {
		ViewPager pager = (ViewPager) rootView.findViewById(ResourceIds.IdRes.privilege_pager);
		View empty =  rootView.findViewById(ResourceIds.IdRes.privilege_empty);
		List<VipDetailTO> detailsList = details; 
		// Level 0 and a missing list both show the empty view. With no list the method stops here
		// and leaves backgrounds, pager and progress as they were. Level 0 with a list goes on, so
		// progress and tip still update behind the empty view.
		if (level == 0 || detailsList == null) {
			privileges = new ArrayList<VipPrivilegeTO>();
			pager.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			if (detailsList == null) {
				return;
			}
		} else {
			pager.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		}
		//  更新特权列表
		int expected = 0;
		// Scans every entry, and when several share the level the last one wins. When none
		// matches, privileges is left as it was and expected stays 0.
		for (VipDetailTO d : detailsList) {
			if (d.getLevel() == level) {
				privileges = d.getPrivileges();
				expected = d.getUpgradeAmount();
			}
		}

		// 根据（服务端传来的）VIP等级信息、（选中的）特权信息、特权页码信息更新UI
		if(!isVip()){
			if (vipInfo.getLevel() < level) {
				levelBackground.setBackgroundResource(ResourceIds.DrawableIds.level_bg_locked);
			} else if (vipInfo.getLevel() == level) {
				levelBackground.setBackgroundResource(ResourceIds.DrawableIds.svip_level_bg_current);
			} else if (vipInfo.getLevel() > level) {
				levelBackground.setBackgroundResource(ResourceIds.DrawableIds.svip_level_bg_reached);
			}
		}else{
			if (vipInfo.getLevel() < level) {
				levelBackground.setBackgroundResource(ResourceIds.DrawableIds.level_bg_locked);
			} else if (vipInfo.getLevel() == level) {
				levelBackground.setBackgroundResource(ResourceIds.DrawableIds.vip_level_bg_current);
			} else if (vipInfo.getLevel() > level) {
				levelBackground.setBackgroundResource(ResourceIds.DrawableIds.vip_level_bg_reached);
			}
		}
		
		// Rebuilds the pager from the privileges just chosen; expected feeds the progress for
		// levels above the user's own.
		setupPager(level);

		updateProgress(level, expected);
		if(!isVip()){
			// Logs a view event for each rendered level, with a different event id for SVIP and
			// VIP.
			EventTracker.onEvent(appContext, "VAL", String.valueOf(level));
		}else{
			EventTracker.onEvent(appContext, "VBL", String.valueOf(level));
		}
	}

	/**
	 * 刷新等级信息
	 * 
	 * @param selectLevel
	 * @param targetExp
	 */
	private void updateProgress(int selectLevel, int targetExp) {
		int percent; // 数值范围0-100
		if (vipInfo.getNextLevelAmount() == 0) {
			percent = 100;// 如果当前满级啦，就不要计算啦
		} else if (selectLevel > vipInfo.getLevel()) {
			// Above the user's level, progress is measured against that level's upgrade amount:
			// 300 spent toward 3000 gives 10. Otherwise it uses the next level's amount: 300 of
			// 1000 gives 30. Both results are capped at 100.
			percent = vipInfo.getCurrentAmount() * 100 / targetExp;
			if (percent > 100) {
				percent = 100;
			}
		} else {
			percent = vipInfo.getCurrentAmount() * 100 / vipInfo
					.getNextLevelAmount();
			if (percent > 100) {
				percent = 100;
			}
		}

		// 进度条百分比
		int gold = vipInfo.getCurrentAmount();// 服务器返回的当前等级对应的数值.

		// For the user's own level or any lower one, the tip and right-hand figure refer to the
		// level after the user's real one. A level-2 user viewing level 1 sees the amount left to
		// reach level 3.
		if (vipInfo.getLevel() >= selectLevel) {
			selectLevel = vipInfo.getLevel() + 1;
			targetExp = vipInfo.getNextLevelAmount();
		}

		// 设置等级和 进度条 数值
		progressBar.setProgress(percent);
		// 当为满级时，剩余升级值一项隐藏
		if (vipInfo.getLevel() >= maxLevel) {
			tipText.setText("   恭喜达成满级   ");
			upgradeButton.setVisibility(View.GONE);
		} else {
			String level = isVip() ? "VIP" : "SVIP";
			// The tag holds the raw difference as a string; the upgrade button parses it back into
			// an int.
			tipText.setTag(targetExp - gold + "");
			tipText.setText(Html.fromHtml("再消费<font color='#FA9734'>"
					+ (targetExp - gold) + "</font>元升级" + level + selectLevel));
		}

		currentExpText
				.setText(dropZeroAndW(gold + ""));
		// Both figures go through dropZeroAndW, so 123456 shows as 12.3W. The current figure's
		// label is then moved right by percent of a 120 dp track: 30 percent moves it 36 dp. This
		// needs the label to sit in a LinearLayout.
		nextExpText.setText(dropZeroAndW(targetExp + ""));

		((LinearLayout.LayoutParams) currentExpText.getLayoutParams()).leftMargin = (Util
				.dip2px(appContext, 120) * percent) / 100;
	}

	/**
	 * Progress views found during setup; only updateProgress and applyThemeDrawables write to
	 * them.
	 */
	private ProgressBar progressBar;
	private TextView currentExpText;
	private TextView nextExpText;

	/**
	 * 设置VIP特权的面板（使用ViewPager）
	 * 
	 * @param selectLevel
	 */
	private void setupPager(int selectLevel) {
		privilegePager = (ViewPager) rootView
				.findViewById(ResourceIds.IdRes.privilege_pager);
		pageIndicator = (IndexView) rootView
				.findViewById(ResourceIds.IdRes.privilege_indicator);

		TextView titleText = (TextView) rootView
				.findViewById(ResourceIds.IdRes.privilege_title);
		String title = "";
		// On the user's own level the title is the fixed own-privileges text; any other level gets
		// the type prefix plus the level number.
		if (vipInfo.getLevel() == selectLevel) {
			title = "我的特权";
		} else {
			title = isVip() ? "VIP" + selectLevel + "特权" : "SVIP"
					+ selectLevel + "特权";
		}
		titleText.setText(title);
		LayoutInflater inflater = LayoutInflater.from(appContext);
		List<View> views = new ArrayList<View>();
		// Three privileges per page, rounded up. 7 privileges give 7/3 = 2 pages plus 1 for the
		// remainder, 3 in all; 0 privileges give no pages at all.
		int pageCount = privileges.size() / 3;
		if (privileges.size() % 3 > 0) {
			pageCount++;
		}
		// A single page needs no dots, so the indicator is hidden below two pages.
		if (pageCount < 2) {
			pageIndicator.setVisibility(View.GONE);
		} else {
			pageIndicator.setVisibility(View.VISIBLE);
			pageIndicator.setPageCount(pageCount);
		}
		pageIndicator.dotPadding = Util.dip2px(appContext, 6);
		pageIndicator.setNormalDotResource(ResourceIds.DrawableIds.indicator_dot_normal);
		pageIndicator.setSelectedDotResource(ResourceIds.DrawableIds.indicator_dot_selected);
		// Each rebuild sets a new listener that replaces the previous one, keeping the dots in
		// step with swipes.
		privilegePager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageScrollStateChanged(int state) {
					}

					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					public void onPageSelected(int position) {
						pageIndicator.setCurrentPage(position);
					}
				});

		for (int i = 0; i < pageCount; i++) {
			final View pageView = inflater.inflate(ResourceIds.LayoutRes.vip_privilege_page,
					privilegePager, false);
			views.add(pageView);
			final LineSelectView lineSelectView = (LineSelectView) pageView
					.findViewById(ResourceIds.IdRes.privilege_line_select);

			final CircleRoundImageView icon1 = (CircleRoundImageView) pageView
					.findViewById(ResourceIds.IdRes.privilege_icon_1);
			final CircleRoundImageView icon2 = (CircleRoundImageView) pageView
					.findViewById(ResourceIds.IdRes.privilege_icon_2);
			final CircleRoundImageView icon3 = (CircleRoundImageView) pageView
					.findViewById(ResourceIds.IdRes.privilege_icon_3);

			final TextView name1 = (TextView) pageView
					.findViewById(ResourceIds.IdRes.privilege_name_1);
			final TextView name2 = (TextView) pageView
					.findViewById(ResourceIds.IdRes.privilege_name_2);
			final TextView name3 = (TextView) pageView
					.findViewById(ResourceIds.IdRes.privilege_name_3);
			// Index in privileges of this page's first slot; slots two and three use baseIndex+1
			// and +2, so page 1 covers indices 3 to 5.
			final int baseIndex = i * 3;
			// Each tab tap recolours the names, shows that privilege's text, slides the underline
			// to the tab's x (25, 100 or 175 dp) and binds the arrow button again.
			icon1.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					highlightTab(pageView, 0);
					bindPrivilegeText(pageView, baseIndex);
					lineSelectView.moveTo(Util
							.dip2px(appContext, 25));
					bindPrivilegeButton(pageView, baseIndex);
				}
			});
			icon2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					highlightTab(pageView, 1);
					bindPrivilegeText(pageView, baseIndex + 1);
					lineSelectView.moveTo(Util
							.dip2px(appContext, 100));
					bindPrivilegeButton(pageView, baseIndex + 1);
				}
			});
			icon3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					highlightTab(pageView, 2);
					bindPrivilegeText(pageView, baseIndex + 2);
					lineSelectView.moveTo(Util
							.dip2px(appContext, 175));
					bindPrivilegeButton(pageView, baseIndex + 2);
				}
			});

			// Slots past the end of privileges get their icon's parent hidden, so a last page with
			// one privilege shows one tab.
			bindPrivilegeItem(baseIndex, icon1, name1);
			bindPrivilegeItem(baseIndex + 1, icon2, name2);
			bindPrivilegeItem(baseIndex + 2, icon3, name3);

			// 绑定默认选中的特权
			highlightTab(pageView, 0);
			bindPrivilegeText(pageView, baseIndex);
			lineSelectView.moveTo(Util.dip2px(
					appContext, 25));
			bindPrivilegeButton(pageView, baseIndex);

		}
		// The adapter takes the freshly inflated pages as its full, fixed page list.
		PrivilegePagerAdapter pagerAdapter = new PrivilegePagerAdapter(views, appContext);
		privilegePager.setAdapter(pagerAdapter);

	}

	/**
	 * 特权无链接时隐藏按钮
	 * 
	 * @param pageView
	 * @param i
	 */
	private void bindPrivilegeButton(View pageView, int i) {
		if (i >= privileges.size()) {
			// 没有对应信息, 不更新
			return;
		}
		final VipPrivilegeTO privilege = privileges.get(i);
		// 箭头颜色及尺寸
		int color = Color.parseColor("#CC9638");
		int space = 5;
		int length = 10;
		ArrowButton ab = (ArrowButton) pageView
				.findViewById(ResourceIds.IdRes.privilege_arrow_button);
		ab.setArrowStyle(color, Util.dip2px(appContext, space),
				Util.dip2px(appContext, length));
		if (TextUtils.isEmpty(privilege.getLinkUrl())) {
			// 在隐藏时，不要绑定点击事件
			ab.setVisibility(View.GONE);
			return;
		}
		ab.setVisibility(View.VISIBLE);
		// The listener captures this privilege and replaces the one bound for the previously
		// selected tab on the same page.
		ab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转特权链接，统计数据（VPL）
				DrogueMenuTo drogueMenuTo = new DrogueMenuTo();
				drogueMenuTo.setLink(privilege.getLinkUrl());
				if (host != null) {
					finishActivity();
					getActivity().overridePendingTransition(0, 0);
					host.switchFragment(ServiceMenuFragment.TYPE_WEB, drogueMenuTo);
				}
				EventTracker.onEvent(appContext,
						"VPL", privilege.getPrivilegeName());
			}
		});

	}

	/**
	 * 绑定特权图标和名称
	 * 
	 * @param i
	 * @param ic
	 * @param nm
	 */
	private void bindPrivilegeItem(int i, NetworkImageView ic, TextView nm) {
		// Hides the icon's parent rather than the icon, so the page layout must keep each icon and
		// its name in a shared container.
		if (i >= privileges.size()) {
			// 没有对应信息, 隐藏
			((View) ic.getParent()).setVisibility(View.GONE);
			return;
		}
		VipPrivilegeTO privilege = privileges.get(i);
		String iconUrl = privilege.getIconUrl();
		// Loads the icon from its URL, with the default privilege drawable used by the image
		// helper.
		ImageUtil.loadImage(appContext, ic, iconUrl, ResourceIds.DrawableIds.privilege_icon_default, false);
		nm.setText(privilege.getTitle());
	}

	/**
	 * 绑定特权说明
	 * 
	 * @param pageView
	 * @param offset
	 */
	private void bindPrivilegeText(View pageView, int offset) {
		if (offset >= privileges.size()) {
			// 没有对应信息, 不更新
			return;
		}
		VipPrivilegeTO privilege = privileges.get(offset);
		TextView textview = (TextView) pageView.findViewById(ResourceIds.IdRes.privilege_description);
		// Scrolling movement lets long descriptions scroll inside the text view; the description
		// is parsed as HTML.
		textview.setMovementMethod(ScrollingMovementMethod.getInstance());  
		textview.setText(Html.fromHtml(privilege.getDescription()));
		// Every page binds its first privilege while it is being built, so this event fires once
		// per page on each render, not only on taps.
		EventTracker.onEvent(appContext, "VPI",
				privilege.getPrivilegeName());

	}

	/**
	 * Sets all three names to the default colour, then colours the chosen one; an index outside
	 * 0..2 leaves none selected.
	 */
	private static void highlightTab(View pageView, int tabIndex) {
		TextView name1 = (TextView) pageView.findViewById(ResourceIds.IdRes.privilege_name_1);
		TextView name2 = (TextView) pageView.findViewById(ResourceIds.IdRes.privilege_name_2);
		TextView name3 = (TextView) pageView.findViewById(ResourceIds.IdRes.privilege_name_3);
		int defaultColorVal = Color.parseColor("#333333");
		int selectedColorVal = Color.parseColor("#CC9638");
		name1.setTextColor(defaultColorVal);
		name2.setTextColor(defaultColorVal);
		name3.setTextColor(defaultColorVal);
		switch (tabIndex) {
		case 0:
			name1.setTextColor(selectedColorVal);
			break;
		case 1:
			name2.setTextColor(selectedColorVal);
			break;
		case 2:
			name3.setTextColor(selectedColorVal);
			break;
		default:
			break;
		}
	}

	/**
	 * Sizes the panel to 260 by 320 dp. It centres the panel across the host's sidebar width,
	 * offset by the host margin, and vertically on the screen. A 1000 px sidebar and a 780 px
	 * panel give a left of 110 px plus the margin.
	 */
	public final void showSizedDialogLocal() {
		// Returns before any inflate has happened, because panelLayout comes from rootView.
		if (rootView == null) {
			return;
		}
		panelWidth = Util.dip2px(appContext, DIALOG_WIDTH_DP);// px
		int panelLeft = (host.getSidebarWidth() - panelWidth) / 2
				+ host.getMarginPx();
		int panelTop = (Util.getScreenHeight(appContext) - Util.dip2px(
				appContext, DIALOG_HEIGHT_DP)) / 2;
		FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
				panelWidth, Util.dip2px(appContext,
						DIALOG_HEIGHT_DP));
		rlp.leftMargin = panelLeft;
		rlp.topMargin = panelTop;
		panelLayout.setLayoutParams(rlp);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getActivity() != null) {
			// Centres the panel again 200 ms after the change, on the main thread, and only while
			// attached to an activity.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showSizedDialogLocal();
				}
			}, 200L);
		}
	}

	/**
	 * 更新页面上方箭头的状态和相关等级的图标
	 * 
	 * @param level
	 */
	private void updateLevelIcons(int level) {
		// Arrows show enabled artwork only where a step is possible: previous above 0, next below
		// maxLevel.
		if(!isVip()){
			if (level > 0) {
				prevButton.setImageResource(ResourceIds.DrawableIds.svip_prev_enabled);
			} else {
				prevButton.setImageResource(ResourceIds.DrawableIds.prev_disabled);
			}
			if (level < maxLevel) {
				nextButton.setImageResource(ResourceIds.DrawableIds.svip_next_enabled);
			} else {
				nextButton.setImageResource(ResourceIds.DrawableIds.next_disabled);
			}
		}else{
			if (level > 0) {
				prevButton.setImageResource(ResourceIds.DrawableIds.vip_prev_enabled);
			} else {
				prevButton.setImageResource(ResourceIds.DrawableIds.prev_disabled);
			}
			if (level < maxLevel) {
				nextButton.setImageResource(ResourceIds.DrawableIds.vip_next_enabled);
			} else {
				nextButton.setImageResource(ResourceIds.DrawableIds.next_disabled);
			}
		}

		// Neighbours can fall outside 0..maxLevel and setLevelIcon makes those invisible; at level
		// 0 the left icon disappears.
		setLevelIcon(leftIcon, level - 1);
		setLevelIcon(currentIcon, level);
		setLevelIcon(rightIcon, level + 1);

	}

	private void setLevelIcon(ImageView imageView, int level) {
		if (level < 0 || level > maxLevel) {
			// 跳过
			imageView.setVisibility(View.INVISIBLE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			// Builds the drawable name from type and level, so level 3 gives dcn_vip3 or
			// dcn_svip3. A zero id leaves the current image in place.
			String iconName = isVip() ? "dcn_vip" + level : "dcn_svip"
					+ level;
			int iconId = ResourceFinder.getDrawableId(appContext, iconName);
			if (iconId != 0) {
				imageView.setImageResource(iconId);
			}

		}
	}

	/**
	 * Serves a fixed list of prebuilt page views. instantiateItem adds the view at a position to
	 * the pager and returns it as its key, destroyItem removes it, and isViewFromObject matches by
	 * identity.
	 */
	public final class PrivilegePagerAdapter extends PagerAdapter {

		private List<View> views = new ArrayList<View>();
		private Context context;
		private int count;

		public PrivilegePagerAdapter(List<View> views, Context context) {
			this.views = views;
			count = views.size();
			this.context = context;
		}

		/**
		 * Uses the View-based callbacks. Pages stay in views, so a removed page keeps its state
		 * and can be added back.
		 */
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView(views.get(position));
		}

		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			if (view == object) {
				return true;
			}
			return false;
		}

		/**
		 * No state is saved or restored; setupPager rebuilds the pages instead.
		 */
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {

		}

	}

	/**
	 * Closes the host activity with no enter animation and the dialog exit animation; does nothing
	 * once detached.
	 */
	public final void finishWithExitAnimation() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
			activity.overridePendingTransition(0, ResourceIds.AnimRes.dialog_exit);
		}
	}

	/**
	 * Back always closes the panel and reports the press as handled.
	 */
	@Override
	public final boolean isBackPressHandled() {
		finishWithExitAnimation();
		return true;
	}

	/**
	 * Shortens amounts longer than four digits to units of ten thousand with one truncated
	 * decimal. 123456 gives head 12 and digit 3, so 12.3W. 50000 gives 5W because the digit is 0,
	 * and 9999 comes back unchanged. An empty string becomes 0.
	 */
	private static String dropZeroAndW(String amount) {
		String ret;
		if (TextUtils.isEmpty(amount)) {
			ret = "0";
		} else if (amount.length() > 4) {
			String headString = amount.substring(0, amount.length() - 4);
			char tailChar = amount.charAt(amount.length() - 4);
			if (tailChar != '0') {
				headString += "." + tailChar;
			}
			ret = headString + "W";
		} else {
			ret = amount;
		}
		return ret;
	}

	/**
	 * True only for vip type 1; a null user or any other type takes the SVIP branch everywhere in
	 * this class.
	 */
	final boolean isVip() {
		return user != null && user.getVipType() == 1;
	}
}
