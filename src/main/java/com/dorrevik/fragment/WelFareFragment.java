/*
 * Builds a welfare panel inside a dialog-hosting fragment. It fetches the user's welfare data,
 * binds each module that came back to its own reusable view, and stacks those views in
 * contentLayout by each module's sort value. For a user with a positive balance, the first reply
 * starts a second request whose modules are added below and whose data is merged with the cached
 * first reply. Clicks, mission and coupon claims and the fullscreen checkbox all route back here;
 * this fragment opens links through host or posts requests whose replies the small listener
 * classes handle. rootView and the module views survive view recreation, so later onCreateView
 * calls only resize content.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.UrlBuilder;
import com.dorrevik.data.request.ApiRequest;
import com.dorrevik.data.request.RequestQueueHelper;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.WelFareModelTO;
import com.dorrevik.data.to.WelFareTO;
import com.dorrevik.ui.DialogHelper;
import com.dorrevik.util.AdvertClickHandler;
import com.dorrevik.util.EventTracker;
import com.dorrevik.util.ResourceIds.AnimRes;
import com.dorrevik.util.ResourceIds.DrawableIds;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;
import com.dorrevik.util.ResourceIds.MessageRes;
import com.dorrevik.util.Util;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.widget.welfare.WelFareActionView;
import com.dorrevik.widget.welfare.WelFareCoinView;
import com.dorrevik.widget.welfare.WelFareCouponView;
import com.dorrevik.widget.welfare.WelFareEverydayView;
import com.dorrevik.widget.welfare.WelFareGameFundView;
import com.dorrevik.widget.welfare.WelFareMissionView;
import com.dorrevik.widget.welfare.WelFareOperationView;
import com.dorrevik.widget.welfare.WelFarePackageView;
import com.dorrevik.widget.welfare.WelFareVIPView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能：福利
 * 
 */
public final class WelFareFragment extends DialogHostFragment implements View.OnClickListener, 
WelFareActionView.ActionListener, WelFareCouponView.CouponListener, WelFareMissionView.MissionListener{

	/**
	 * Header bar; applyTitleBackground may replace its background with a stored image.
	 */
	private LinearLayout headerLayout;
	/**
	 * Receives operationView first, then module views in sorted order; WelFareResponseListener
	 * adds to it directly.
	 */
	LinearLayout contentLayout;
	private ImageView closeImage;
	private TextView titleText;
	/**
	 * Holds the fullscreen state. Checking it hands fullscreen to host after a delay, and its
	 * value also decides the close-button path and the width updateLayout uses.
	 */
	private CheckBox floatCheckBox;
	
	/**
	 * Kept across onCreateView calls, so inflation, initViews and the first data load run once per
	 * fragment instance.
	 */
	private View rootView;
	/**
	 * Latest successful full reply, with cachedData modules merged in after a second pass. onClick
	 * and the module callbacks read it and assume it is set.
	 */
	WelFareTO welfareData;
	/**
	 * First-pass reply held while the merging second request runs; mergeCachedData reads it.
	 */
	WelFareTO cachedData;

	WelFareOperationView operationView;
	WelFareMissionView missionView;
	WelFareEverydayView everydayView;
	WelFareVIPView vipView;
	WelFareActionView actionView;
	WelFareCouponView couponView;
	WelFareCoinView coinView;
	WelFarePackageView packageView;
	WelFareGameFundView gameFundView;
	
	/**
	 * True when the stored user's balance is above zero. It picks the request type and decides
	 * whether a second request follows.
	 */
	boolean hasBalance;
	UserTO userInfo;
	
	/**
	 * View-type tags: assignViewTypes writes one into each module and addViewsToLayout maps it
	 * back to a view, so the eight values must stay distinct.
	 */
	private static final int TYPE_ACTION = 100001;
	private static final int TYPE_GAME_FUND = 100002;
	private static final int TYPE_COIN = 100003;
	private static final int TYPE_MISSION = 100004;
	private static final int TYPE_PACKAGE = 100005;
	private static final int TYPE_VIP = 100006;
	private static final int TYPE_EVERYDAY = 100007;
	private static final int TYPE_COUPON = 100008;
	
	/**
	 * Modules of the current pass in sort order. collectModels appends without clearing, so the
	 * reply listener clears the list between the two passes.
	 */
	List<WelFareModelTO> modelList = new ArrayList<WelFareModelTO>();
	
	/**
	 * Set after the first reply for a balance user starts the second request; while false, each
	 * successful full reply adds and binds operationView.
	 */
	boolean isInitialized = false;

	/**
	 * Created by createHandler in the first onCreateView and used only for the delayed fullscreen
	 * switch; onDestroyView clears its queue.
	 */
	private Handler mainHandler = null;
	/**
	 * Pixel width passed to module views, set by calcContentWidth and updateLayout; it must be set
	 * before bindViews runs.
	 */
	int contentWidth = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On first creation, initViews has to run before loadWelfareData, because the reply
		// listener adds to contentLayout and binds the module views built there. showSizedDialog
		// opens the dialog that the reply listeners dismiss.
		if(rootView == null){
			rootView = inflater.inflate(LayoutRes.welfare_fragment, container, false);
			showSizedDialog();
			initViews();
			createHandler();
			loadWelfareData();
		} else {
			// Recreation keeps the old tree and only refreshes widths and images for the current
			// checkbox state; with no reply stored yet this does nothing.
			updateLayout(floatCheckBox.isChecked());
		}

		// A reused rootView can still be attached to its previous container, and a view with a
		// parent cannot be added to another, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}
	
	/**
	 * Sidebar width minus twice Util.dip2px(appContext, 15): a 600 sidebar with a 30 margin gives
	 * 540. updateLayout uses the same margin outside fullscreen.
	 */
	private void calcContentWidth() {
		contentWidth = host.getSidebarWidth() - Util.dip2px(appContext, 15) * 2;
	}
	/**
	 * userInfo is set here, before onResume's reloadWelfare and the claim requests read its token.
	 * A balance above zero asks for type 4, otherwise type 8, both at offset 1 without merging.
	 */
	private void loadWelfareData(){
		userInfo = Util.getUserTO(appContext);
		calcContentWidth();
		
		if(userInfo.getBalance() > 0){
			hasBalance = true;
			requestWelfare(appContext, userInfo, 4, 1, false);
		} else {
			hasBalance = false;
			requestWelfare(appContext, userInfo, 8, 1, false);
		}
	}
	
	/**
	 * Uses the activity's main looper when attached, otherwise the calling thread's looper.
	 */
	private void createHandler() {
		if (this.getActivity() != null) {
			mainHandler = new Handler(this.getActivity().getMainLooper());
		} else {
			mainHandler = new Handler(Looper.myLooper());
		}
	}
	
	/**
	 * Applies a fullscreen toggle after a 1500 ms delay behind the showSizedDialog dialog, then
	 * resizes content and swaps the close icon to match.
	 */
	private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									final boolean isChecked) {
			// Without a host nothing else happens, and the checkbox keeps its new state.
			if(host == null) {
				return;
			}

			showSizedDialog();

		    // Each change posts its own runnable with its own isChecked, so quick toggles are
		    // applied in order; onDestroyView drops any still pending.
		    mainHandler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	dismissDialog();

        			host.setFullscreen(isChecked);

        			updateLayout(isChecked);

		        	if (isChecked) {
		        		closeImage.setImageResource(DrawableIds.close_fullscreen);
		        	} else {
		        		closeImage.setImageResource(DrawableIds.close_normal);
		        	}
		        	
		        }
		    }, 1500);
		}
	}

	/**
	 * Posts a full welfare request for the given type and offset with the user's token. The reply
	 * goes to WelFareResponseListener with merge, and a failure only dismisses the dialog.
	 */
	final void requestWelfare(Context context, UserTO user, int type, int offset, boolean merge) {
		Uri uri = UrlBuilder.buildWelfareDataUrl(
				context, 
				user.getToken(),
				type, 
				offset);

		
		ApiRequest<WelFareTO> request = new ApiRequest<WelFareTO>(Request.Method.POST,
				uri.toString(),
				new WelFareResponseListener(this, merge),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
					}
				}, null, WelFareTO.class);
		RequestQueueHelper.add(appContext, request);
	}
	/**
	 * Routes the operation area's buttons to onClick, which handles the operation_* ids.
	 */
	void bindOperationView() {
		operationView.setButtonsClickListener(this);
	}
	
	/**
	 * Copies each non-null cachedData module over welfareData's, so cached modules win. If the
	 * first reply had mission and coupon and the second only vip, welfareData ends with all three.
	 * Needs cachedData and both modules objects set.
	 */
	void mergeCachedData(){
		if(cachedData.getModules().getMission() != null){
			welfareData.getModules().setMission(cachedData.getModules().getMission());
		}
		if(cachedData.getModules().getAction() != null){
			welfareData.getModules().setAction(cachedData.getModules().getAction());
		}
		if(cachedData.getModules().getGameFund() != null){
			welfareData.getModules().setGameFund(cachedData.getModules().getGameFund());
		}
		if(cachedData.getModules().getCoin() != null){
			welfareData.getModules().setCoin(cachedData.getModules().getCoin());
		}
		if(cachedData.getModules().getPackage() != null){
			welfareData.getModules().setPackage(cachedData.getModules().getPackage());
		}
		if(cachedData.getModules().getVip() != null){
			welfareData.getModules().setVip(cachedData.getModules().getVip());
		}
		if(cachedData.getModules().getEveryday() != null){
			welfareData.getModules().setEveryday(cachedData.getModules().getEveryday());
		}
		if(cachedData.getModules().getCoupon() != null){
			welfareData.getModules().setCoupon(cachedData.getModules().getCoupon());
		}
	}
	/**
	 * Tags each present module with its TYPE_ value; this must run before addViewsToLayout, which
	 * finds views only by these tags.
	 */
	void assignViewTypes(){
		if(welfareData.getModules().getAction() != null){
			welfareData.getModules().getAction().setViewType(TYPE_ACTION);
		}
		if(welfareData.getModules().getGameFund() != null){
			welfareData.getModules().getGameFund().setViewType(TYPE_GAME_FUND);
		}
		if(welfareData.getModules().getCoin() != null){
			welfareData.getModules().getCoin().setViewType(TYPE_COIN);
		}
		if(welfareData.getModules().getMission() != null){
			welfareData.getModules().getMission().setViewType(TYPE_MISSION);
		}
		if(welfareData.getModules().getPackage() != null){
			welfareData.getModules().getPackage().setViewType(TYPE_PACKAGE);
		}
		if(welfareData.getModules().getVip() != null){
			welfareData.getModules().getVip().setViewType(TYPE_VIP);
		}
		if(welfareData.getModules().getEveryday() != null){
			welfareData.getModules().getEveryday().setViewType(TYPE_EVERYDAY);
		}
		if(welfareData.getModules().getCoupon() != null){
			welfareData.getModules().getCoupon().setViewType(TYPE_COUPON);
		}
	}
	/**
	 * Binds each present module to its view and routes its clicks and claim callbacks to this
	 * fragment; absent modules leave their view unbound. The everyday, vip, action, coin and
	 * gameFund views also take contentWidth, while packageView takes the activity and host.
	 */
	void bindViews() {

		if(welfareData.getModules().getMission() != null){
			missionView.bind(welfareData.getModules().getMission());
			missionView.setMissionListener(this);
			missionView.setDescClickListener(this);
		}
		
		if(welfareData.getModules().getEveryday() != null){
			everydayView.bind(welfareData.getModules().getEveryday(),
					contentWidth
					);
			everydayView.setClickListener(this);
		}
		if(welfareData.getModules().getVip() != null){
			vipView.bind(welfareData.getModules().getVip(),
					contentWidth
					);
			vipView.setClickListener(this);
		}
		if(welfareData.getModules().getAction() != null){
			actionView.bind(welfareData.getModules().getAction(),
					contentWidth
					);
			actionView.setActionListener(this);
			actionView.setClickListener(this);
		}
		if(welfareData.getModules().getCoupon() != null){
			couponView.bind(welfareData.getModules().getCoupon());
			couponView.setClickListener(this);
			couponView.setCouponListener(this);
			
		}
		
		if(welfareData.getModules().getCoin() != null){
			coinView.bind(welfareData.getModules().getCoin(),contentWidth);
			coinView.setClickListener(this);
		}
		
		if(welfareData.getModules().getGameFund() != null){
			gameFundView.loadImage(welfareData.getModules().getGameFund(), contentWidth);
			gameFundView.setClickListener(this);
		}
		
		if(welfareData.getModules().getPackage() != null){
			packageView.bind(getActivity(), 
					host, 
					welfareData.getModules().getPackage());
			packageView.setClickListener(this);
		}
	}
	
	/**
	 * Finds and wires the header controls and creates the module views once per rootView; later
	 * replies and recreations reuse all of them.
	 */
	private void initViews() {
		contentLayout = (LinearLayout) rootView.findViewById(IdRes.welfare_content);
		closeImage = (ImageView) rootView.findViewById(IdRes.close_image);
		closeImage.setOnClickListener(this);
		titleText = (TextView) rootView.findViewById(IdRes.title_text);
		
		floatCheckBox = (CheckBox) rootView.findViewById(IdRes.float_checkbox);
		floatCheckBox.setOnCheckedChangeListener(new CheckChangeListener());
		
		View rightButton = rootView.findViewById(IdRes.float_toggle);
		rightButton.setOnClickListener(this);
		
		headerLayout = (LinearLayout) rootView.findViewById(IdRes.header_layout);
		applyTitleBackground();
		
		titleText.setOnClickListener(this);
		rootView.setOnClickListener(new RootClickListener(this));

		// One view per module kind plus operationView; replies bind data into these same
		// instances.
		operationView = new WelFareOperationView(appContext);
		missionView = new WelFareMissionView(this, appContext);
		everydayView = new WelFareEverydayView(appContext);
		vipView = new WelFareVIPView(appContext);
		actionView = new WelFareActionView(appContext);
		couponView = new WelFareCouponView(appContext);
		coinView = new WelFareCoinView(appContext);
		packageView = new WelFarePackageView(appContext);
		gameFundView = new WelFareGameFundView(appContext);
		
		// Any of these views that already has a parent is detached, the same steps
		// removeChildViews performs.
		ViewGroup parent = (ViewGroup) missionView.getParent();
		if (parent != null) {
			parent.removeView(missionView);
		}
		
		parent = (ViewGroup) operationView.getParent();
		if (parent != null) {
			parent.removeView(operationView);
		}
		
		parent = (ViewGroup) everydayView.getParent();
		if (parent != null) {
			parent.removeView(everydayView);
		}
		
		parent = (ViewGroup) vipView.getParent();
		if (parent != null) {
			parent.removeView(vipView);
		}
		
		parent = (ViewGroup) actionView.getParent();
		if (parent != null) {
			parent.removeView(actionView);
		}
		
		parent = (ViewGroup) couponView.getParent();
		if (parent != null) {
			parent.removeView(couponView);
		}
		
		parent = (ViewGroup) coinView.getParent();
		if (parent != null) {
			parent.removeView(coinView);
		}
		
		parent = (ViewGroup) packageView.getParent();
		if (parent != null) {
			parent.removeView(packageView);
		}
		
		parent = (ViewGroup) gameFundView.getParent();
		if (parent != null) {
			parent.removeView(gameFundView);
		}
		
		// The fullscreen toggle is hidden in portrait. The checkbox can still change it through
		// exitFullscreen or the close button path.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    rootView.findViewById(IdRes.float_toggle).setVisibility(View.GONE);
		}
	}
	/**
	 * Reads an image path from shared preferences under dj_float_title_pic_url. When ImageLoader
	 * returns a drawable it becomes the header background; otherwise the layout's own background
	 * stays.
	 */
	private void applyTitleBackground(){
		ImageLoader loader  = new ImageLoader(appContext);
		String filePath = Util.getFromSharedPreferences("dj_float_title_pic_url", appContext, null);
		Drawable drawable = loader.loadDrawable(filePath);
		if(drawable != null){
			headerLayout.setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * Adds the view for each model in list order, after whatever contentLayout already holds. With
	 * coupon at sort 1 and action at sort 2, couponView goes above actionView. Unlisted types add
	 * nothing, and a view that already has a parent cannot be added again.
	 */
	void addViewsToLayout() {
		for(int i = 0; i < modelList.size(); i++){
			if(modelList.get(i).getViewType() == TYPE_ACTION){
				contentLayout.addView(actionView);
			} else 	if(modelList.get(i).getViewType() == TYPE_GAME_FUND){
				contentLayout.addView(gameFundView);
			} else 	if(modelList.get(i).getViewType() == TYPE_COIN){
				contentLayout.addView(coinView);
			} else 	if(modelList.get(i).getViewType() == TYPE_MISSION){
				contentLayout.addView(missionView);
			} else 	if(modelList.get(i).getViewType() == TYPE_PACKAGE){
				contentLayout.addView(packageView);
			} else 	if(modelList.get(i).getViewType() == TYPE_VIP){
				contentLayout.addView(vipView);
			} else 	if(modelList.get(i).getViewType() == TYPE_EVERYDAY){
				contentLayout.addView(everydayView);
			} else 	if(modelList.get(i).getViewType() == TYPE_COUPON){
				contentLayout.addView(couponView);
			}
		}
	}
	
	/**
	 * Detaches all nine views, operationView included, from whatever parent holds them, so each
	 * can be added to a layout again.
	 */
	private void removeChildViews() {
		ViewGroup parent = (ViewGroup) missionView.getParent();
		if (parent != null) {
			parent.removeView(missionView);
		}
		
		parent = (ViewGroup) operationView.getParent();
		if (parent != null) {
			parent.removeView(operationView);
		}
		
		parent = (ViewGroup) everydayView.getParent();
		if (parent != null) {
			parent.removeView(everydayView);
		}
		
		parent = (ViewGroup) vipView.getParent();
		if (parent != null) {
			parent.removeView(vipView);
		}
		
		parent = (ViewGroup) actionView.getParent();
		if (parent != null) {
			parent.removeView(actionView);
		}
		
		parent = (ViewGroup) couponView.getParent();
		if (parent != null) {
			parent.removeView(couponView);
		}
		
		parent = (ViewGroup) coinView.getParent();
		if (parent != null) {
			parent.removeView(coinView);
		}
		
		parent = (ViewGroup) packageView.getParent();
		if (parent != null) {
			parent.removeView(packageView);
		}
		
		parent = (ViewGroup) gameFundView.getParent();
		if (parent != null) {
			parent.removeView(gameFundView);
		}
	}
	
	/**
	 * Appends each present module to modelList and sorts by sort value. Collections.sort is
	 * stable, so equal values keep the append order: action, gameFund, coin, mission, package,
	 * vip, everyday, coupon.
	 */
	void collectModels(){
		if(welfareData.getModules().getAction() != null){
			modelList.add(welfareData.getModules().getAction());
		}
		if(welfareData.getModules().getGameFund() != null){
			modelList.add(welfareData.getModules().getGameFund());
		}
		if(welfareData.getModules().getCoin() != null){
			modelList.add(welfareData.getModules().getCoin());
		}
		if(welfareData.getModules().getMission() != null){
			modelList.add(welfareData.getModules().getMission());
		}
		if(welfareData.getModules().getPackage() != null){
			modelList.add(welfareData.getModules().getPackage());
		}
		if(welfareData.getModules().getVip() != null){
			modelList.add(welfareData.getModules().getVip());
		}
		if(welfareData.getModules().getEveryday() != null){
			modelList.add(welfareData.getModules().getEveryday());
		}
		if(welfareData.getModules().getCoupon() != null){
			modelList.add(welfareData.getModules().getCoupon());
		}
		Collections.sort(modelList, new ModelOrderComparator(this));
	}
	
	/**
	 * Drops pending fullscreen runnables so none touch host or views after the view is gone.
	 */
	@Override
	public void onDestroyView() {
	    super.onDestroyView();	
	    mainHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Dispatches by view id: close and fullscreen controls first, then link ids that open a URL
	 * from welfareData through host; the three operation ids log an event first.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.close_image) {
			// On fullscreen close, the activity finishes with the exit animation, then fullscreen
			// is reset and host goes back; any exception from these steps is only printed.
			if (floatCheckBox.isChecked()) {
    			if(host != null){
    				final Activity activity = getActivity();
    				activity.finish();
    				activity.overridePendingTransition(0, AnimRes.exit_anim);

    				try {
						host.setFullscreen(false);
						// Detaching the listener while unchecking keeps CheckChangeListener from
						// showing the dialog and posting a delayed switch; it is reattached
						// afterwards.
						floatCheckBox.setOnCheckedChangeListener(null);
						floatCheckBox.setChecked(false);
						closeImage.setImageResource(DrawableIds.close_normal);
						floatCheckBox.setOnCheckedChangeListener(new CheckChangeListener());
						host.goBack();
					} catch (Exception e) {
						e.printStackTrace();
					}
    			} else {
        			finishActivity();
    			}
    		} else {
        		// Outside fullscreen, the activity finishes only when host.goBack returns false.
        		// Without host, finishActivity runs unless isBackPressHandled returns true.
        		if(host != null){
    				if(!host.goBack()){
    					final Activity activity = getActivity();
    					activity.finish();
    					activity.overridePendingTransition(0, AnimRes.exit_anim);
    				}
    			}else {
    				if(!isBackPressHandled()){
    					finishActivity();
    				}
    			}
			}
		} else if (id == IdRes.float_toggle) {
		    // Flipping the checkbox goes through CheckChangeListener, so the switch happens after
		    // its delay.
		    floatCheckBox.setChecked(!floatCheckBox.isChecked());
		} else if (id == IdRes.operation_first_entry) {
			EventTracker.onEvent(appContext, "N001");
			host.openAppOrLink("", welfareData.getFirstEntryUrl(), "");
		} else if (id == IdRes.operation_second_entry) {
			EventTracker.onEvent(appContext, "N002");
			host.openAppOrLink("", welfareData.getSecondEntryUrl(), "");
		} else if (id == IdRes.operation_share) {
			EventTracker.onEvent(appContext, "N003");
			shareWelfare();
		} else if (id == IdRes.mission_more) {
			host.openAppOrLink("", welfareData.getModules().getMission().getMoreUrl(), "");
		} else if (id == IdRes.action_more) {
			host.openAppOrLink("", welfareData.getModules().getAction().getMoreUrl(), "");
		} else if (id == IdRes.coupon_more) {
			host.openAppOrLink("", welfareData.getModules().getCoupon().getMoreUrl(), "");
		} else if (id == IdRes.coin_more) {
			host.openAppOrLink("", welfareData.getModules().getCoin().getMoreUrl(), "");
		} else if (id == IdRes.coin_first_link) {
			host.openAppOrLink("", welfareData.getModules().getCoin().getFirstLinkUrl(), "");
		} else if (id == IdRes.coin_second_link) {
			host.openAppOrLink("", welfareData.getModules().getCoin().getSecondLinkUrl(), "");
		} else if (id == IdRes.coin_item_first) {
			// These ids read coins at indices 0, 1 and 2, so the list must hold an entry at each
			// clicked index; the gift ids below use indices 0 and 1 the same way.
			host.openAppOrLink("", welfareData.getModules().getCoin().getCoins().get(0).getLinkUrl(), "");
		} else if (id == IdRes.coin_item_second) {
			host.openAppOrLink("", welfareData.getModules().getCoin().getCoins().get(1).getLinkUrl(), "");
		} else if (id == IdRes.coin_item_third) {
			host.openAppOrLink("", welfareData.getModules().getCoin().getCoins().get(2).getLinkUrl(), "");
		} else if (id == IdRes.fund_more) {
			host.openAppOrLink("", welfareData.getModules().getGameFund().getLinkUrl(), "");
		} else if (id == IdRes.drogue_menu_entry) {
			openFabMenu();
		} else if (id == IdRes.package_more) {
			host.openAppOrLink("", welfareData.getModules().getPackage().getMoreUrl(), "");
		} else if (id == IdRes.vip_more) {
			host.openAppOrLink("", welfareData.getModules().getVip().getLinkUrl(), "");
		} else if (id == IdRes.everyday_more) {
			host.openAppOrLink("", welfareData.getModules().getEveryday().getLinkUrl(), "");
		} else if (id == IdRes.package_gift_first) {
			host.openAppOrLink("", welfareData.getModules().getPackage().getGifts().get(0).getDetailUrl(), "");
		} else if (id == IdRes.package_gift_second) {
			host.openAppOrLink("", welfareData.getModules().getPackage().getGifts().get(1).getDetailUrl(), "");
		}
	}
	
	/**
	 * Clicks every host menu entry whose type is ServiceMenuFragment.TYPE_FAB_MENU, passing its
	 * list index; with no match or no host nothing happens.
	 */
	private void openFabMenu() {
	    if (host != null) {
	    	List<DrogueMenuTo> menuList = host.menuList;
	    	for (int i = 0; i < menuList.size(); i++) {
	    	    if (menuList.get(i).getType() == ServiceMenuFragment.TYPE_FAB_MENU) {
	    	        host.onMenuItemClick(menuList.get(i), i);
	    	    }
	    	}
	    }
	}

	@Override
	public void onMissionClick(int position) {
		if(welfareData.getModules().getMission().getMissions().get(position).getRedirectUrl().startsWith("weixin://")){
			Intent wechatIntent = appContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
			if (wechatIntent != null) {
				Util.copyToClipboard(appContext, getString(MessageRes.wechat_copy_text));
				Toast.makeText(appContext, appContext.getResources().getString(MessageRes.wechat_copied_tip), Toast.LENGTH_LONG)
				.show();
				wechatIntent.setAction(Intent.ACTION_MAIN);
				wechatIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				startActivity(wechatIntent);
			} else {
				Toast.makeText(appContext, appContext.getResources().getString(MessageRes.wechat_not_installed), Toast.LENGTH_LONG)
				.show();
			}
		} else {
			host.openAppOrLink("", welfareData.getModules().getMission().getMissions().get(position).getRedirectUrl(), "");	
		}
	}
	

	/**
	 * Only a mission with activity status 0 sends a reward request, and any other status ignores
	 * the tap. The position is kept so MissionRewardListener updates the same row.
	 */
	@Override
	public void onMissionReceive(int position) {
		if(welfareData.getModules().getMission().getMissions().get(position).getActivityStatus() == 0){
			long activityId = welfareData.getModules().getMission().getMissions().get(position).getActivityId();
			requestMissionReward( position, activityId);
		}
	}

	@Override
	public void onActionClick(int position) {
		host.openAppOrLink("", welfareData.getModules().getAction().getActions().get(position).getLinkUrl(), "");
	}

	/**
	 * Only a coupon with status 0 is claimed; CouponResponseListener then marks that position
	 * received.
	 */
	@Override
	public void onCouponReceive(int position) {
		if(welfareData.getModules().getCoupon().getCoupons().get(position).getStatus() == 0){
			long couponId = welfareData.getModules().getCoupon().getCoupons().get(position).getCouponId();
			requestCouponReceive(position, couponId);
		}
	}

	@Override
	public void onCouponClick(int position) {
		host.openAppOrLink("", welfareData.getModules().getCoupon().getCoupons().get(position).getLinkUrl(), "");
	}

	/**
	 * Shows the showSizedDialog dialog and posts the activity id with the user's token; both
	 * listeners dismiss the dialog when the request ends.
	 */
	private void requestMissionReward(
			int position,
			long activityId
			){
		showSizedDialog();
		Uri uri = UrlBuilder.buildActivitySignUrl(
				appContext, 
				userInfo.getToken(),
				activityId
				);
		ApiRequest<BaseTO> request = new ApiRequest<BaseTO>(
				Request.Method.POST,
				uri.toString(),
				new MissionRewardListener(this,position),
				new MissionRewardErrorListener(this), null, BaseTO.class);
		RequestQueueHelper.add(appContext, request);
	}
	/**
	 * Shows the reward title and the HTML rendered by Html.fromHtml in a dialog; it needs an
	 * attached activity for both inflation and display.
	 */
	void showHtmlDialog(String html){
		View view = getActivity().getLayoutInflater().inflate(LayoutRes.html_dialog, null);
		TextView titleTextView = (TextView)view.findViewById(IdRes.dialog_title);
		titleTextView.setText(getString(MessageRes.reward_dialog_title));
		TextView contentTextView = (TextView)view.findViewById(IdRes.dialog_content);
		contentTextView.setText(Html.fromHtml(html));
		DialogHelper.showDialog(getActivity(), view, true);
	}
	
	/**
	 * Same flow as requestMissionReward for a coupon id: the dialog is shown, a POST goes out with
	 * the token, and the listeners dismiss the dialog and report the result.
	 */
	private void requestCouponReceive(
			int position,
			long couponId
			){
		showSizedDialog();
		Uri uri = UrlBuilder.buildVoucherUrl(
				appContext, 
				userInfo.getToken(),
				couponId
				);
		ApiRequest<BaseTO> request = new ApiRequest<BaseTO>(
				Request.Method.POST,
				uri.toString(),
				new CouponResponseListener(this, position),
				new CouponErrorListener(this),null, BaseTO.class);
		RequestQueueHelper.add(appContext, request);
	}
	
	
	/**
	 * Shares using welfareData's share title, content, URL, id and image URL, so a reply must
	 * already be stored.
	 */
	private void shareWelfare() {
		// 防止用户多次点击
		if (Util.isFastDoubleClick()) {
			return;
		}
		
		AdvertClickHandler.share(getAppContext(), host, welfareData.getShareTitle(), welfareData.getShareContent(),
				welfareData.getShareUrl(), welfareData.getShareId(), 2, welfareData.getShareImageUrl());
	}

    /**
     * Light refresh with only the token. The reply rebinds the operation area and coin count, and
     * a failure changes nothing.
     */
    private void reloadWelfare() {
        Uri uri = UrlBuilder.buildSimpleWelfareUrl(appContext, userInfo.getToken());
        ApiRequest<WelFareTO> request = new ApiRequest<WelFareTO>(
                Request.Method.POST,
                uri.toString(), new WelFareRefreshListener(this),
                new WelFareErrorListener(this), null, WelFareTO.class);
        RequestQueueHelper.add(appContext, request);
    }
    
    /**
     * Runs on every resume, including right after the first onCreateView, so loadWelfareData must
     * already have set userInfo.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadWelfare();
        
    }
    
    /**
     * Recomputes contentWidth for the given fullscreen state and pushes it to the width-dependent
     * views; before any reply is stored it does nothing.
     */
    private void updateLayout(boolean isChecked) {
    	if (welfareData == null || welfareData.getModules() == null) {
    		return;
    	}

    	// Fullscreen uses screen height in landscape and screen width in portrait, less the same
    	// 15-dip margins: a 1080 portrait width with 30 margins gives 1020. Other orientations
    	// keep the old width.
    	if (isChecked) {
    		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				contentWidth = Util.getScreenHeight(appContext) - Util.dip2px(appContext, 15) * 2;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				contentWidth = Util.getScreenWidth(appContext) - Util.dip2px(appContext, 15) * 2;
			}
    	} else {
    		contentWidth = host.getSidebarWidth() - Util.dip2px(appContext, 15) * 2;
    	}

    	// Coin and action views are resized in place, while everyday, vip and gameFund reload
    	// their images at the new width.
    	if (coinView != null && welfareData.getModules().getCoin() != null) {
    		coinView.updateWidth(welfareData.getModules().getCoin(), contentWidth);
    	}

    	if (actionView != null && welfareData.getModules().getAction() != null) {
    		actionView.updateWidth(welfareData.getModules().getAction(), contentWidth);
    	}

    	if (everydayView != null && welfareData.getModules().getEveryday() != null) {
    		Util.loadNetImage(appContext,
					everydayView.getImageView(),
					welfareData.getModules().getEveryday().getImageUrl(),
					contentWidth);
    	}

    	if (vipView != null && welfareData.getModules().getVip() != null) {
    		Util.loadNetImage(appContext,
					vipView.getAvatarView(),
					welfareData.getModules().getVip().getImageUrl(),
					contentWidth);
    	}

    	if (gameFundView != null && welfareData.getModules().getGameFund() != null) {
    		Util.loadNetImage(appContext,
    				gameFundView.getImageView(),
    				welfareData.getModules().getGameFund().getImageUrl(),
    				contentWidth);
    	}
    }
 
    /**
     * Unchecking fires CheckChangeListener only when the box was checked, so this leaves
     * fullscreen after the usual delay and otherwise does nothing.
     */
    public void exitFullscreen(){
        floatCheckBox.setChecked(false);
    }
}
