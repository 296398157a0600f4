/*
 * Shows a sidebar of menu items beside a content area and swaps child pages into that area. On the
 * first onCreateView, loadMenuData builds menuList, serviceMenu and linkMenu from the fragment
 * arguments and the stored user. setupView then builds the item views, sizes the content area,
 * loads an advert and opens the first page. A tap goes through onMenuItemClick to selectMenuItem,
 * which replaces the child page and starts a new history. switchFragment instead stacks a page on
 * top, and goBack and popToRoot unwind it. currentFragment, fragmentStack and selectedIndex are
 * shared by all of these, and the static helpers start SdkActivity with the same extra keys that
 * loadMenuData reads.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.Dorrevik;
import com.dorrevik.activity.SdkActivity;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.util.AdvertClickHandler;
import com.dorrevik.util.EventTracker;
import com.dorrevik.util.ImageUtil;
import com.dorrevik.util.PackageChecker;
import com.dorrevik.util.ResourceIds.AnimRes;
import com.dorrevik.util.ResourceIds.DrawableIds;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;
import com.dorrevik.util.ResourceIds.MessageRes;
import com.dorrevik.util.ResourceIds.StyleIds;
import com.dorrevik.util.Util;
import com.dorrevik.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Child pages receive this fragment through setHost, so they can call back into it, for example
 * setFullscreen, openLink or closeActivity.
 */
public class ServiceMenuFragment extends DialogHostFragment {

    /**
     * Added to a menu index to form the id of that item's RelativeLayout, so item 0 gets 1000 and
     * the service item (index -1) gets 999; updateSelection finds items by the same sum.
     */
    private final int menuItemIdBase = 1000;
    /**
     * Icon ids follow the same scheme: the icon of item 2 is 2002 and the service icon is 1999.
     */
    private final int menuIconIdBase = 2000;
    /**
     * Every item's icon-and-label column gets this same id; the badge's ALIGN_RIGHT rule resolves
     * it inside its own RelativeLayout, so items do not interfere.
     */
    private final int menuLabelId = 3000;

    /** URL of CS service */
    public static final String DEFAULT_SERVICE_URL = "https://support.example/";

    /** Landscape panel width in dp. */
    public static final int LANDSCAPE_WIDTH_DP = 360;

    /** Default portrait margin in dp. */
    public static final int DEFAULT_MARGIN_DP = 40;

    /** Horizontal margin in dp. */
    public static final int SIDE_MARGIN_DP = 40;

    /**
     * Pixel width given to fragment_container; computed by showSizedDialogLocal and restored by
     * setFullscreen(false).
     */
    private int sidebarWidth;
    /**
     * Inflated once and kept; onCreateView builds everything when it is null and only reattaches
     * and resizes when it is set.
     */
    private ViewGroup rootView;
    /**
     * Created on the first selection of a TYPE_FAB_MENU item and reused by later selections, so
     * its arguments come from that first menu.
     */
    private FabMenuFragment fabMenuFragment;
    private boolean fullscreen = false;
    /**
     * Orientation that setFullscreen(false) requests again; it stays landscape if fullscreen was
     * never entered.
     */
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    /**
     * The page now in fragment_container; pushFragment makes it the last entry of fragmentStack.
     */
    private DialogHostFragment currentFragment;
    /**
     * Page history for goBack and popToRoot; selectMenuItem clears it, switchFragment appends to
     * it.
     */
    private ArrayList<DialogHostFragment> fragmentStack = new ArrayList<DialogHostFragment>();
    private UserTO user;
    /**
     * Set by createMenuItem only for a type 1 item while logged in; refreshBadge does nothing
     * while it is null.
     */
    private ImageView newMsgBadge = null;
    /**
     * Item opened first; -1 means serviceMenu, and buildMenu replaces it with the last list item
     * whose default flag is 1.
     */
    private int defaultMenuIndex = 0;
    /**
     * Main-looper handler created in onCreateView; closeActivity and onConfigurationChanged post
     * to it.
     */
    Handler handler = null;
    /**
     * Item drawn in its own layout above the list and addressed as index -1; null hides that
     * layout.
     */
    private DrogueMenuTo serviceMenu = null;
    /**
     * Page built from the arguments; setupView opens it on top of the service page, and it is
     * cleared for logged-out users once it has joined menuList.
     */
    private DrogueMenuTo linkMenu = null;
    public List<DrogueMenuTo> menuList = null;
    public boolean menuLoaded = false;

    /**
     * Type codes compared with DrogueMenuTo.getType(); TYPE_SYSTEM_MESSAGE, TYPE_CHAT and
     * TYPE_NOTIFY are handled only by switchFragment.
     */
    public static final int TYPE_WEB = 0;

    public static final int TYPE_MESSAGE_CENTER = 6;

    public static final int TYPE_SYSTEM_MESSAGE = 1000;

    public static final int TYPE_CHAT = 1001;

    public static final int TYPE_NOTIFY = 1002;

    public static final int TYPE_FAB_MENU = 8;

    public static final int TYPE_ORDER = 11;

    public static final int TYPE_ACCOUNT = 12;

    public static final int TYPE_TEXT = 13;

    /**
     * -2 means nothing selected, -1 the service item, and 0 or more a position in menuList.
     */
    private int selectedIndex = -2;

    /**
     * Registered in onStart and unregistered in onDestroy.
     */
    private MessageHelper.MessageReceiver messageReceiver = new MessageHelper.MessageReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created before loadMenuData, because a failed load calls closeActivity, which posts to
        // this handler.
        handler = new Handler(getAppContext().getMainLooper());

        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(LayoutRes.service_menu, null);

            // 初始化布局
            menuLoaded = loadMenuData();
            // loadMenuData has already scheduled the activity to close, so no view is returned.
            if (!menuLoaded) {
                return null;
            }
            setupView();
        } else {

            // Re-creation path: resize for the current orientation and rebuild the items while
            // keeping selectedIndex (firstBuild false).
            showSizedDialogLocal();

            buildMenu(false);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ta = fm.beginTransaction();
            if (ta == null) {
                Log.e("error", "transaction = null");
                closeActivity();
                return null;
            }
            // The page may still be registered under its class-name tag; removing that entry and
            // adding currentFragment in one transaction puts it back into the returned container.
            if (currentFragment != null) {
                Fragment preffragment = fm.findFragmentByTag(currentFragment.getClass().getName());
                if (preffragment != null && ta != null)
                    ta.remove(preffragment);

                ta.add(IdRes.fragment_container, currentFragment, currentFragment.getClass().getName());
                ta.commitAllowingStateLoss();
            }
        }
        // A view can have only one parent, so a kept rootView is detached from any earlier parent
        // before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 设置初始界面
     */
    private void setupView() {
        final FrameLayout.LayoutParams lp;

        // Keeps any FrameLayout params already present, otherwise fills the parent.
        lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        if (lp == null) {
            rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            rootView.setLayoutParams(lp);
        }

        // Must run before the selection calls below, which find the item views by their computed
        // ids.
        buildMenu(true);

        showSizedDialogLocal();

        // 加载广告位
        loadAdvert();

        rootView.setOnClickListener(new RootClickListener(this));

        // selectMenuItem(-1) opens the service page and clears the stack; updateSelection(-2) then
        // leaves no item highlighted, since no view has id 998 or 1998; switchFragment stacks the
        // link page on top, so goBack returns to the service page. Only logged-in users reach
        // this, because loadMenuData clears linkMenu otherwise.
        if (linkMenu != null) {
            selectMenuItem(-1);
            updateSelection(-2);
            switchFragment(linkMenu.getType(), linkMenu);
        } else {
            selectMenuItem(defaultMenuIndex);
        }
    }

    /**
     * 重设本地dialog层的大小
     */
    public final void showSizedDialogLocal() {

        // Does nothing before the view has been inflated.
        if (rootView == null) {
            return;
        }

        // In any orientation other than landscape or portrait, sidebarWidth keeps its previous
        // value.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sidebarWidth = Util.dip2px(appContext, LANDSCAPE_WIDTH_DP);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait width is the screen width minus 40dp, capped at 320dp: a 411dp-wide screen
            // gives 371, above 320, so 320dp is used; a 340dp screen keeps 300dp.
            sidebarWidth = Util.getScreenWidth(getAppContext()) - Util.dip2px(getAppContext(), DEFAULT_MARGIN_DP);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = Util.px2dip(getAppContext(), metrics.widthPixels);

            if (width - DEFAULT_MARGIN_DP > 320) {
                sidebarWidth = Util.dip2px(getAppContext(), 320);
            }
        }

        // The width goes to fragment_container, and setFullscreen(false) reapplies the same value
        // later.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sidebarWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ViewGroup mask = (ViewGroup) rootView.findViewById(IdRes.fragment_container);
        mask.setLayoutParams(lp);
    }

    /**
     * Shows one stored advert in the image view for the current orientation and hides the other
     * view; onConfigurationChanged calls it again so the view follows the orientation.
     */
    public final void loadAdvert() {
        List<AdvTO> data = null;
        // 从该广告位获得广告
        data = DatabaseUtil.getInstance(getAppContext()).getAdverts(128);
        ImageView adverView = null;
        // 设置不同的广告位样式
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adverView = (ImageView) rootView.findViewById(IdRes.advert_landscape);
            rootView.findViewById(IdRes.advert_portrait).setVisibility(View.GONE);
            rootView.findViewById(IdRes.advert_landscape).setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            adverView = (ImageView) rootView.findViewById(IdRes.advert_portrait);
            rootView.findViewById(IdRes.advert_landscape).setVisibility(View.GONE);
            rootView.findViewById(IdRes.advert_portrait).setVisibility(View.VISIBLE);
        }

        // With neither landscape nor portrait, no view is chosen and nothing is shown.
        if (adverView == null) {
            return;
        }

        if (data.size() == 0) {
            adverView.setVisibility(View.GONE);
        } else {
            // Only the first advert returned is used.
            AdvTO advert = data.get(0);
            if (TextUtils.isEmpty(advert.getImageUrl())) {
                adverView.setVisibility(View.GONE);
            } else {
                // The image loads asynchronously; AdvertLoadListener gets this fragment, the
                // loader, the advert and the view, and handles the result.
                ImageLoader il = new ImageLoader(getAppContext());
                il.load(advert.getImageUrl(), true, new AdvertLoadListener(this, il, advert, adverView));
            }
        }
    }

    /* 读取虚拟菜单的用户数据 */
    private boolean loadMenuData() {

        // 设置服务菜单
        DrogueMenuTo service = new DrogueMenuTo();
        // Starts serviceMenu as a placeholder with only the service icon; the branches below
        // replace it, keep it or clear it.
        service.setIconRes(DrawableIds.service_menu_icon);
        serviceMenu = service;

        menuList = new ArrayList<DrogueMenuTo>();

        // 设置指定连接菜单
        final Bundle bundle = getArguments();
        // A link page is built when the arguments carry KEY_TYPE or a non-empty KEY_LINK, the keys
        // that startWebActivity and startMessageActivity put in their intent extras.
        if (bundle != null && (bundle.containsKey("KEY_TYPE") || !TextUtils.isEmpty(bundle.getString("KEY_LINK")))) {
            @SuppressWarnings("unused")
            String title = bundle.getString("KEY_TITLE");
            String url = bundle.getString("KEY_LINK");
            // With only a link given, the type falls back to TYPE_WEB.
            int type = bundle.getInt("KEY_TYPE", ServiceMenuFragment.TYPE_WEB);

            DrogueMenuTo linkmenu = new DrogueMenuTo();
            linkmenu.setType(type);
            linkmenu.setIconRes(DrawableIds.menu_bg_user);
            linkmenu.setSelectedIconRes(DrawableIds.menu_bg_user_sel);
            linkmenu.setTitle("");
            linkmenu.setLink(url);
            linkMenu = linkmenu;
        }
        // 读取用户
        user = Util.getUserTO(getAppContext());
        // Logged out: menuList becomes the link page, if any, followed by the DEFAULT_SERVICE_URL
        // entry. serviceMenu and linkMenu are then cleared, so buildMenu hides the service layout
        // and setupView selects by index instead of opening linkMenu. For example,
        // startMessageActivity while logged out gives two items, the first of type
        // TYPE_MESSAGE_CENTER.
        if (Util.isLogined(getAppContext()) == false || user == null) {

            // 未登录时显示指定连接菜单和客服菜单
            if (linkMenu != null) {
                menuList.add(linkMenu);
            }

            // onMenuItemClick recognises this entry by its link when it counts clicks.
            DrogueMenuTo cservice = new DrogueMenuTo();
            cservice.setIconRes(DrawableIds.customer_service_icon);
            cservice.setSelectedIconRes(DrawableIds.customer_service_icon_sel);
            cservice.setTitle("客服");
            cservice.setLink(ServiceMenuFragment.DEFAULT_SERVICE_URL);
            menuList.add(cservice);

            // 服务菜单空
            serviceMenu = null;

            // 链接菜单空
            linkMenu = null;

        } else if (user != null) {

            // 已登录，读取用户的菜单
            List<DrogueMenuTo> userMenus = user.getMenus();

            // A logged-in user without a menu list closes the activity, and onCreateView returns
            // null.
            if (userMenus == null) {
                closeActivity();
                return false;
            } else {
                for (int i = 0; i < userMenus.size(); i++) {
                    DrogueMenuTo m = userMenus.get(i);
                    // The last type 1 entry becomes serviceMenu; all others keep their order in
                    // menuList. A default flag here makes -1 the start index, unless buildMenu
                    // later finds a flagged list item.
                    if (m.getType() == 1) {
                        serviceMenu = m;
                        if (m.getDefaultFlag() == 1) {
                            defaultMenuIndex = -1;
                        }

                    } else {
                        menuList.add(m);
                    }
                }
            }
        }
        return true;
    }

    /* 选中一个菜单项 */
    private synchronized void selectMenuItem(int index) {

        // 如果菜单为空则不做选中
        if (menuList.size() == 0) {
            // With an empty list nothing is opened, even when serviceMenu is set.
            return;
        }

        // Index -1 picks serviceMenu; any other index must be a valid position in menuList. Each
        // branch that opens a page calls pushFragment(true, …), so a menu selection starts a new
        // history.
        DrogueMenuTo menu;
        if (index == -1) {
            menu = serviceMenu;
        } else {
            menu = menuList.get(index);
        }

        // 服务支持空的menu
        if (menu == null) {
            // serviceMenu is null for logged-out users, so index -1 can arrive here with nothing
            // to show.
            return;
        }
        int type = menu.getType();

        // Types 1, 2 and 3 open a MenuDetailFragment that receives the whole menu as the "menu"
        // parcelable.
        if (type == 1 || type == 2 || type == 3) {

            // 如果选中详情菜单,尝试首先切换到该详情
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ta = fm.beginTransaction();
            // Picking the detail item that is already shown keeps the page; only the service item
            // (index -1) is told through onReselected.
            if ((currentFragment instanceof MenuDetailFragment) && selectedIndex == index) {
                if (selectedIndex == -1) {
                    ((MenuDetailFragment) currentFragment).onReselected();
                }
            } else {
                if (currentFragment != null) {
                    ta.remove(currentFragment);
                }
                MenuDetailFragment fragment = new MenuDetailFragment();
                Bundle b = new Bundle();
                b.putParcelable("menu", menu);
                fragment.setArguments(b);
                ta.add(IdRes.fragment_container, fragment, fragment.getClass().getName());
                ta.commitAllowingStateLoss();

                // commitAllowingStateLoss only schedules the transaction, so the host is still set
                // before the page is attached.
                fragment.setHost(this);
                pushFragment(true, fragment);
            }
            return;
        } else if (type == 10) {

            // For type 10, an empty link opens WelFareFragment and a non-empty one opens the link
            // as a web page.
            if (TextUtils.isEmpty(menu.getLink())) {

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ta = fm.beginTransaction();
                if (currentFragment != null) {
                    ta.remove(currentFragment);
                }

                WelFareFragment welfare = new WelFareFragment();
                ta.add(IdRes.fragment_container, welfare, welfare.getClass().getName());
                ta.commitAllowingStateLoss();
                welfare.setHost(this);
                pushFragment(true, welfare);

            } else {

                openWebPage(menu);
            }
            return;
        } else if (type == ServiceMenuFragment.TYPE_MESSAGE_CENTER) {

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ta = fm.beginTransaction();

            if (currentFragment != null) {
                ta.remove(currentFragment);
            }

            MessageCenterFragment messageCenter = new MessageCenterFragment();
            ta.add(IdRes.fragment_container, messageCenter, messageCenter.getClass().getName());
            ta.commitAllowingStateLoss();

            messageCenter.setHost(this);
            pushFragment(true, messageCenter);
            return;

        } else if (type == TYPE_FAB_MENU) {

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ta = fm.beginTransaction();

            if (currentFragment != null) {
                ta.remove(currentFragment);
            }

            // Arguments are fixed at creation: _url, _title and the fab menus, which must be an
            // ArrayList or null for this cast to pass.
            if (fabMenuFragment == null) {
                fabMenuFragment = new FabMenuFragment();
                Bundle b = new Bundle();
                b.putString("_url", menu.getLink());
                b.putString("_title", menu.getTitle());
                b.putParcelableArrayList("_fab_menu", (ArrayList<? extends Parcelable>) menu.getFabMenus());
                fabMenuFragment.setArguments(b);
                // Set before the add below runs, as the fab page hands the host to its web page then.
                fabMenuFragment.setHost(this);
            }

            // An instance that is already added is only shown. Otherwise any other fragment
            // registered under the FabMenuFragment tag is removed before adding.
            if (fabMenuFragment.isAdded()) {
                ta.show(fabMenuFragment);
            } else {
                Fragment preFragment = fm.findFragmentByTag(FabMenuFragment.class.getName());
                if (preFragment != null)
                    ta.remove(preFragment);
                ta.add(IdRes.fragment_container, fabMenuFragment, FabMenuFragment.class.getName());
            }

            int orientation = getActivity().getResources().getConfiguration().orientation;
            fabMenuFragment.applyOrientation();
            ta.commitAllowingStateLoss();
            // Unlike the other branches, this runs the transaction at once, so the fab page is
            // attached before pushFragment records it.
            fm.executePendingTransactions();

            this.fabMenuFragment.setHost(this);
            pushFragment(true, fabMenuFragment);
            return;
        }

        // Any other type, including TYPE_WEB, opens the link in a web page.
        openWebPage(menu);
    }

    /**
     * 打开URL指定的网页
     * 
     * @param menu
     */
    private void openWebPage(DrogueMenuTo menu) {
        // An empty link changes nothing: the current page and the history stay as they were.
        if (!TextUtils.isEmpty(menu.getLink())) {

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ta = fm.beginTransaction();

            if (currentFragment != null) {
                ta.remove(currentFragment);
            }
            // 类型是连接，需要显示一个webview
            CommonWebviewFragment wbf = new CommonWebviewFragment();
            int orientation = getActivity().getResources().getConfiguration().orientation;
            wbf.applyOrientation();
            Bundle b = new Bundle();
            b.putString("_url", menu.getLink());
            b.putString("_title", menu.getTitle());
            wbf.setArguments(b);
            ta.add(IdRes.fragment_container, wbf, wbf.getClass().getName());
            ta.commitAllowingStateLoss();

            wbf.setHost(this);
            pushFragment(true, wbf);
        }
    }

    /**
     * Opens a page on top of the current one; pushFragment(false, …) keeps the history, so goBack
     * can return. data is put in the activity intent for system messages and chat, ignored for
     * notify and message center, and must be a DrogueMenuTo for every other type.
     */
    public final void switchFragment(int type, Parcelable data) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ta = fm.beginTransaction();

        DialogHostFragment f;
        switch (type) {

        case ServiceMenuFragment.TYPE_NOTIFY:

            if (currentFragment != null) {
                ta.remove(currentFragment);
            }
            f = new NotifyFragment();
            ta.add(IdRes.fragment_container, f, f.getClass().getName());
            ta.commitAllowingStateLoss();
            break;

        case ServiceMenuFragment.TYPE_SYSTEM_MESSAGE:
            if (currentFragment != null) {
                ta.remove(currentFragment);
            }
            f = new SystemMessageFragment();
            // The message data goes into the host activity's intent under KEY_MESSAGE_TYPE, not
            // into fragment arguments.
            getActivity().getIntent().putExtra("KEY_MESSAGE_TYPE", data);
            ta.add(IdRes.fragment_container, f, f.getClass().getName());
            ta.commitAllowingStateLoss();
            break;

        case ServiceMenuFragment.TYPE_CHAT:
            if (currentFragment != null) {
                ta.remove(currentFragment);
            }
            f = new ChatMessageFragment();
            // Chat data goes into the activity intent as well, under MESSAGE_CHAT_TO.
            getActivity().getIntent().putExtra("MESSAGE_CHAT_TO", data);
            ta.add(IdRes.fragment_container, f, f.getClass().getName());
            ta.commitAllowingStateLoss();
            break;

        case ServiceMenuFragment.TYPE_MESSAGE_CENTER:
            if (currentFragment != null) {
                ta.remove(currentFragment);
            }
            f = new MessageCenterFragment();
            ta.add(IdRes.fragment_container, f, f.getClass().getName());
            ta.commitAllowingStateLoss();
            break;

        default:
            // Any type not listed here, including TYPE_WEB, requires data to be a DrogueMenuTo.
            DrogueMenuTo menu = (DrogueMenuTo) data;

            if (currentFragment != null) {
                ta.remove(currentFragment);
            }
            // 显示一个webview
            CommonWebviewFragment wbf = new CommonWebviewFragment();
            f = wbf;
            int orientation = getActivity().getResources().getConfiguration().orientation;
            wbf.applyOrientation();
            Bundle b = new Bundle();
            b.putString("_url", menu.getLink());
            b.putString("_title", menu.getTitle());
            f.setArguments(b);
            ta.add(IdRes.fragment_container, f, f.getClass().getName());
            ta.commitAllowingStateLoss();
            break;

        }
        // Shared by every branch: the new page gets this host and is stacked on the history.
        f.setHost(this);
        pushFragment(false, f);
    }

    /**
     * Wraps the title and url as a TYPE_WEB item for switchFragment's default branch; unlike
     * openWebPage, an empty url still opens a web page.
     */
    public final void openLink(String title, String url) {
        DrogueMenuTo link = new DrogueMenuTo();
        link.setTitle(title);
        link.setLink(url);
        link.setType(ServiceMenuFragment.TYPE_WEB);
        switchFragment(ServiceMenuFragment.TYPE_WEB, link);
    }

    /**
     * The child page handles back first. Then one page is popped: with the stack [A, B], B is
     * removed, A is added again, and the stack becomes [A]. Returns false when there is nothing to
     * pop, and isBackPressHandled then closes the activity.
     */
    public final boolean goBack() {

        if (currentFragment == null) {
            return false;
        }

        if (currentFragment.isBackPressHandled()) {
            return true;
        }

        if (fragmentStack.size() <= 1) {
            return false;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ta = fm.beginTransaction();

        if (currentFragment != null) {
            ta.remove(currentFragment);
        }

        // 显示栈中的下一个Fragment
        DialogHostFragment next = fragmentStack.get(fragmentStack.size() - 2);
        ta.add(IdRes.fragment_container, next, next.getClass().getName());
        ta.commitAllowingStateLoss();

        fragmentStack.remove(currentFragment);
        currentFragment = next;

        // 刷新badge
        refreshBadge();

        return true;
    }

    /** 返回到首页，返回此操作是否成功。 */
    public final boolean popToRoot() {

        // With the stack [A, B, C], C is removed, A is added again and the stack becomes [A]; B
        // was already out of the container.
        if (currentFragment == null) {
            return false;
        }

        if (fragmentStack.size() <= 1) {
            return false;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ta = fm.beginTransaction();

        if (currentFragment != null) {
            ta.remove(currentFragment);
        }

        // 显示栈底的第一个Fragment
        DialogHostFragment first = fragmentStack.get(0);
        ta.add(IdRes.fragment_container, first, first.getClass().getName());
        ta.commitAllowingStateLoss();

        fragmentStack.clear();
        fragmentStack.add(first);
        currentFragment = first;

        // 刷新badge
        refreshBadge();

        return true;
    }

    /**
     * Passing true makes the new page the only entry, so goBack then returns false.
     */
    private void pushFragment(boolean clearStack, DialogHostFragment fragment) {
        currentFragment = fragment;
        if (clearStack) {
            fragmentStack.clear();
        }
        fragmentStack.add(currentFragment);
    }

    // /////////////////////////////////////////////////////////////
    // Menu control.
    // /////////////////////////////////////////////////////////////

    /* 根据菜单数据创建菜单 */
    private void buildMenu(boolean firstBuild) {

        // The service item is 75dp tall; list rows are capped at this height below.
        int serviceButtonHeight = Util.dip2px(getAppContext(), 75.0f);

        LinearLayout serviceLayout = (LinearLayout) rootView.findViewById(IdRes.service_menu_layout);
        // Both layouts are emptied first, so rebuilding does not duplicate items.
        serviceLayout.removeAllViews();

        LinearLayout menuView = (LinearLayout) rootView.findViewById(IdRes.menu_list);
        menuView.removeAllViews();

        if (serviceMenu != null) {
            View c = createMenuItem(serviceMenu, -1);
            c.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    serviceButtonHeight);
            c.setLayoutParams(lp);

            serviceLayout.addView(c);
        } else {
            serviceLayout.setVisibility(View.GONE);
        }

        // 计算菜单项高度
        int h = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // In landscape, the space left under the service button is split over four rows. For
            // example, a short side of 1080px at density 3 gives serviceButtonHeight 225 and h =
            // (1080-225)/4 = 213.
            h = Math.min(Util.getScreenWidth(appContext), Util.getScreenHeight(appContext)) - serviceButtonHeight;
            h = h / 4;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // 60dp is below the 75dp service height, so the cap below only changes landscape rows.
            h = Util.dip2px(getAppContext(), 60);

        }
        if (h > serviceButtonHeight) {
            h = serviceButtonHeight;
        }
        if (menuList != null && menuList.size() != 0) {
            for (int i = 0; i < menuList.size(); i++) {
                DrogueMenuTo menu = menuList.get(i);

                View c = createMenuItem(menu, i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                c.setLayoutParams(lp);

                menuView.addView(c);

                // 预先选中系统对应默认值
                if (menu.getDefaultFlag() == 1) {
                    defaultMenuIndex = i;
                }
            }

            // The first build, or a build with nothing selected, highlights the default; a rebuild
            // keeps the current item highlighted. An empty list skips highlighting altogether.
            if (firstBuild || selectedIndex == -2) {
                updateSelection(defaultMenuIndex);
            } else {
                updateSelection(selectedIndex);
            }
        }

    }

    /**
     * Builds one item: a RelativeLayout with id menuItemIdBase + index, tagged with its menu,
     * holding a column with a 30dp icon and a 12sp label. A badge or a fab tag may be added on
     * top, and a tap calls onMenuItemClick with the same index.
     */
    private View createMenuItem(final DrogueMenuTo menu, final int index) {
        View.OnClickListener clickListener;

        RelativeLayout promptPlaceHolder = new RelativeLayout(getAppContext());
        promptPlaceHolder.setTag(menu);

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMenuItemClick(menu, index);
            }
        };
        promptPlaceHolder.setId(menuItemIdBase + index);
        promptPlaceHolder.setOnClickListener(clickListener);

        int iconwidth = Util.dip2px(appContext, 30);
        int iconheight = Util.dip2px(appContext, 30);
        // 创建菜单项的icon
        {
            NetworkImageView iv = new NetworkImageView(getAppContext());
            iv.setId(menuIconIdBase + index);

            String url = menu.getIconUrl();
            // A remote icon URL is loaded with menu_icon_default as the fallback; without one, the
            // local resource is both the image and the default.
            if (!TextUtils.isEmpty(url)) {
                ImageUtil.loadImage(appContext, iv, url, DrawableIds.menu_icon_default, false);
            } else {
                iv.setImageResource(menu.getIconRes());
                iv.setDefaultImageResId(menu.getIconRes());
            }

            // 创建菜单项头部
            {
                TextView label = new TextView(getAppContext());
                label.setTextColor(Color.WHITE);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                label.setText(menu.getTitle());
                label.setGravity(Gravity.CENTER);

                LinearLayout ll = new LinearLayout(getAppContext());
                ll.setId(menuLabelId);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.addView(iv, new LinearLayout.LayoutParams(iconwidth, iconheight));
                ll.addView(label, new LinearLayout.LayoutParams(iconwidth, LinearLayout.LayoutParams.WRAP_CONTENT));

                // Only type 1 items get the badge while logged in; newMsgBadge keeps the last one
                // built. The badge is 8dp square, right-aligned to the label column and 8dp from
                // the top.
                if (menu.getType() == 1 && Util.isLogined(getAppContext())) {
                    newMsgBadge = new ImageView(getAppContext());
                    newMsgBadge.setImageResource(DrawableIds.new_message_badge);

                    int badgeSize = Util.dip2px(getAppContext(), 8);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
                    lp.addRule(RelativeLayout.ALIGN_RIGHT, menuLabelId);
                    lp.topMargin = badgeSize;

                    promptPlaceHolder.addView(newMsgBadge, lp);

                    // Sets the new badge's visibility from the current message count straight
                    // away.
                    refreshBadge();
                }

                RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(iconwidth,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                plp.addRule(RelativeLayout.CENTER_IN_PARENT);
                // 添加头部所在容器
                promptPlaceHolder.addView(ll, plp);
            }
        }

        // TYPE_FAB_MENU items get a tag in the top-right corner, shown only inside the item's
        // daily window.
        if (menu.getType() == TYPE_FAB_MENU && Util.isLogined(getAppContext())) {
            ImageView fabMenuTag = new ImageView(appContext);
            fabMenuTag.setImageResource(DrawableIds.fab_menu_tag);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            rp.topMargin = Util.dip2px(getAppContext(), 8);
            promptPlaceHolder.addView(fabMenuTag, rp);

            // 仅在当天的显示时段内显示标记
            String beginDate = menu.getShowBegin();
            String fabEndDate = menu.getShowEnd();

            long begin = parseDuration(beginDate);
            long end = parseDuration(fabEndDate);
            long now = System.currentTimeMillis();
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Seconds since local midnight. With begin "09:00" (32400) and end "18:00" (64800),
            // 12:30 gives 45000, so the tag shows; both bounds are strict, and two empty values
            // give 0 and 0, so it never shows.
            long secs = (now - calendar.getTimeInMillis()) / 1000;
            boolean inShowWindow = secs > begin && secs < end;
            if (inShowWindow) {
                fabMenuTag.setVisibility(View.VISIBLE);
            } else {
                fabMenuTag.setVisibility(View.GONE);
            }
        }

        return promptPlaceHolder;
    }

    /**
     * Converts a time value to seconds. A plain number is read as milliseconds, so "3600000" gives
     * 3600. Otherwise the value is read as h:m:s, using up to three fields, with any non-numeric
     * field counting as 0. For example, "1:30" gives 3600 + 1800 = 5400, and an empty string gives
     * 0.
     */
    private static long parseDuration(String durationString) {

        if (TextUtils.isEmpty(durationString)) {
            return 0;
        }

        long result = 0;
        try {
            result = Long.parseLong(durationString);
            return result / 1000;
        } catch (Exception e) {
        }

        String split[] = durationString.split(":");
        if (split == null || split.length == 0) {
            return 0;
        }

        for (int i = 0; i < split.length; i++) {
            if (i > 2) {
                break;
            }
            long fieldValue = 0;
            try {
                fieldValue = Long.parseLong(split[i]);
            } catch (Exception e) {
            }

            // Field i is weighted by 60^(2-i): "08:15:30" gives 28800 + 900 + 30 = 29730; the
            // double from Math.pow is narrowed back to long by the compound assignment.
            result += fieldValue * Math.pow(60, 2 - i);
        }

        return result;
    }

    /**
     * Shows the badge only while the Dorrevik instance reports more than zero new messages; a
     * missing instance hides it. goBack and popToRoot call it after changing pages.
     */
    public final void refreshBadge() {
        if (newMsgBadge == null) {
            return;
        }

        boolean shouldShow = false;
        Dorrevik dorrevik = Dorrevik.getInstance();
        if (dorrevik != null && dorrevik.getNewMsgNum() > 0) {
            shouldShow = true;
        }

        if (shouldShow) {
            newMsgBadge.setVisibility(View.VISIBLE);
        } else {
            newMsgBadge.setVisibility(View.GONE);
        }
    }

    public final void onMenuItemClick(DrogueMenuTo menu, int index) {
        // Tapping the fab item that is already selected returns to its first page instead of
        // reopening it.
        if (menu.getType() == TYPE_FAB_MENU && index == selectedIndex) {
            popToRoot();
        } else {
            // selectMenuItem runs before updateSelection, so its reselect check still sees the old
            // selectedIndex.
            selectMenuItem(index);
            updateSelection(index);
        }

        // 客服按钮单独统计，其他菜单按钮共用一个统计标识
        if (menuList.size() == 2 && DEFAULT_SERVICE_URL.equalsIgnoreCase(menu.getLink())) {
            EventTracker.onEvent(appContext, "B009", "");
        } else {
            EventTracker.onEvent(appContext, "BDN", menu.getName());
        }
    }

    /**
     * Restores the old item's normal icon and background, then draws the new item with its
     * selected icon and background. Indexes of 0 or more must be valid positions in menuList. The
     * service item (-1) sits outside menu_list, so it is looked up from rootView, and -2 matches
     * no view (998 or 1998), so nothing is drawn.
     */
    private void updateSelection(int index) {
        LinearLayout menuView = (LinearLayout) rootView.findViewById(IdRes.menu_list);
        int oldselected = selectedIndex;
        selectedIndex = index;
        if (oldselected >= 0) {
            menuView.findViewById(menuItemIdBase + oldselected).setBackgroundColor(Color.TRANSPARENT);
            NetworkImageView oldIcon = (NetworkImageView) menuView.findViewById(menuIconIdBase + oldselected);

            DrogueMenuTo oldMenu = menuList.get(oldselected);

            String oldUrl = oldMenu.getIconUrl();
            if (!TextUtils.isEmpty(oldUrl)) {
                ImageUtil.loadImage(appContext, oldIcon, oldUrl, 0, false);
            } else {
                if (oldMenu.getIconRes() != 0) {
                    oldIcon.setImageResource(oldMenu.getIconRes());
                    oldIcon.setDefaultImageResId(oldMenu.getIconRes());
                }
            }

        } else {

            // The service view (id 999) exists only when serviceMenu was built; for -2 the lookup
            // also finds nothing.
            if (rootView.findViewById(menuItemIdBase + oldselected) == null) {
                // 菜单项尚未载入
            } else {

                NetworkImageView oldIcon = (NetworkImageView) rootView.findViewById(menuIconIdBase + oldselected);

                String oldUrl = serviceMenu.getIconUrl();
                if (!TextUtils.isEmpty(oldUrl)) {
                    ImageUtil.loadImage(appContext, oldIcon, oldUrl, 0, false);
                } else {
                    if (serviceMenu.getIconRes() != 0) {
                        oldIcon.setImageResource(serviceMenu.getIconRes());
                        oldIcon.setDefaultImageResId(serviceMenu.getIconRes());
                    }
                }

            }

        }
        // selectedIndex equals index here, so both name the same list position.
        if (selectedIndex >= 0) {
            menuView.findViewById(menuItemIdBase + selectedIndex).setBackgroundColor(Color.parseColor("#D8333333"));
            NetworkImageView iv = (NetworkImageView) menuView.findViewById(menuIconIdBase + selectedIndex);

            DrogueMenuTo menu = menuList.get(index);

            String url = menu.getSelectedIconUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageUtil.loadImage(appContext, iv, url, 0, false);
            } else {
                if (menu.getSelectedIconRes() != 0) {
                    iv.setImageResource(menu.getSelectedIconRes());
                    iv.setDefaultImageResId(menu.getSelectedIconRes());
                }
            }

        } else {
            NetworkImageView iv;
            // For -1 this finds the service icon (1999); for -2 nothing is found and nothing
            // changes.
            if ((iv = (NetworkImageView) rootView.findViewById(menuIconIdBase + selectedIndex)) != null) {

                DrogueMenuTo menu = serviceMenu;

                String url = menu.getSelectedIconUrl();
                if (!TextUtils.isEmpty(url)) {
                    ImageUtil.loadImage(appContext, iv, url, 0, false);
                } else {
                    if (menu.getSelectedIconRes() != 0) {
                        iv.setImageResource(menu.getSelectedIconRes());
                        iv.setDefaultImageResId(menu.getSelectedIconRes());
                    }
                }

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // MessageListener receives this fragment.
        messageReceiver.register(appContext, new MessageListener(this));
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ta = fm.beginTransaction();
            ta.remove(this);
        }
        // Releases the receiver registered in onStart.
        messageReceiver.unregister(appContext);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (getActivity() != null) {
            if (!fullscreen) {
                // postDelayed with 0 runs the resize and advert reload on a later pass of the main
                // loop, not inside this callback. It is skipped in fullscreen, so the full-width
                // container that setFullscreen set is kept.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showSizedDialogLocal();
                        loadAdvert();
                    }
                }, 0);
            }
        }
    }

    /**
     * Resizes and rebuilds the items while keeping the current selection.
     */
    private void refreshLayout() {
        showSizedDialogLocal();
        buildMenu(false);
    }

    /**
     * Always reports the press as handled. In fullscreen, a web or welfare page is told to leave
     * fullscreen. Otherwise one page is popped, or the activity closes when nothing is left.
     */
    @Override
    public final boolean isBackPressHandled() {

        if (fullscreen) {

            if (currentFragment != null && (currentFragment instanceof CommonWebviewFragment)) {
                CommonWebviewFragment current = (CommonWebviewFragment) currentFragment;
                current.exitFullscreen();
            }

            if (currentFragment != null && (currentFragment instanceof WelFareFragment)) {
                WelFareFragment current = (WelFareFragment) currentFragment;
                current.exitFullscreen();
            }
        } else {

            if (!goBack()) {
                closeActivity();
            }
        }

        return true;
    }

    /** 关闭界面（有动画有延时） */
    public final void closeActivity() {

        // The activity is captured now, because getActivity may return null by the time the
        // delayed runnable runs.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The soft keyboard is hidden first, while a focused view still gives a window token.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

        // Finishes 200ms later and applies popup_exit as the exit animation.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                activity.finish();
                activity.overridePendingTransition(0, AnimRes.popup_exit);
            }
        }, 200);
    }

    // /////////////////////////////////////////////////////////////
    // Fullscreen control.
    // /////////////////////////////////////////////////////////////

    /* 设置全屏显示模式 */
    public final void setFullscreen(boolean fullscreen) {
        // Entering fullscreen remembers the current orientation, forces portrait, hides the
        // sidebar and widens the container to the full width. Leaving restores the saved
        // orientation, the sidebar and sidebarWidth.
        this.fullscreen = fullscreen;
        if (fullscreen) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                savedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rootView.findViewById(IdRes.sidebar).setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ViewGroup mask = (ViewGroup) rootView.findViewById(IdRes.fragment_container);
            mask.setLayoutParams(lp);
        } else {
            getActivity().setRequestedOrientation(savedOrientation);
            rootView.findViewById(IdRes.sidebar).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sidebarWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            rootView.findViewById(IdRes.fragment_container).setLayoutParams(lp);
        }
    }

    public final boolean isFullscreen() {
        return fullscreen;
    }

    /** 获取SideBar的宽度 */
    public final int getSidebarWidth() {
        return sidebarWidth;
    }

    /** 获取竖屏模式下的左右边距大小 */
    public final int getMarginPx() {
        // DEFAULT_MARGIN_DP in pixels, for example 120px at density 3.
        return Util.dip2px(getAppContext(), DEFAULT_MARGIN_DP);
    }

    private int getPortraitMarginPx() {
        return Util.dip2px(getAppContext(), DEFAULT_MARGIN_DP);
    }

    /**
     * An empty url only shows a toast. A missing package name falls back to the url, and the url
     * opens as a stacked web page when PackageChecker.openApp returns false.
     */
    public final void openAppOrLink(String title, String url, String packageName) {

        if (TextUtils.isEmpty(url)) {
            Toast.makeText(appContext, getResources().getString(MessageRes.link_empty_tip), Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (TextUtils.isEmpty(packageName)) {
            packageName = url;
        }

        if (!PackageChecker.openApp(appContext, packageName)) {

            // 开启webview并显示
            openLink(title, url);
        }
    }

    // ////////////////////////////////////////////////////////////
    // Static (global) interfaces.
    // ////////////////////////////////////////////////////////////

    /**
     * 以启动Activity的方式进入和显示一个Link
     */
    public static void startWebActivity(Context context, String url, String title) {
        // Does nothing for an empty url. FLAG_ACTIVITY_NEW_TASK lets a Context that is not an
        // Activity start SdkActivity.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Intent intent = new Intent();
        intent.putExtra("KEY_TYPE", ServiceMenuFragment.TYPE_WEB);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_POSITION", 17);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_LINK", url);
        intent.putExtra("KEY_THEME", StyleIds.sdk_dialog_theme);
        intent.setClass(context, SdkActivity.class);
        context.startActivity(intent);
    }

    /**
     * 以启动Activity的方式进入我的消息面板
     */
    public static void startMessageActivity(Context context) {
        // Sends KEY_TYPE TYPE_MESSAGE_CENTER with no link; loadMenuData builds its link page from
        // that key.
        final Intent intent = new Intent();
        intent.putExtra("KEY_TYPE", ServiceMenuFragment.TYPE_MESSAGE_CENTER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_POSITION", 17);
        intent.putExtra("KEY_THEME", StyleIds.sdk_dialog_theme);
        intent.setClass(context, SdkActivity.class);
        context.startActivity(intent);
    }

    /** 启动sdk主Activity。 */
    public static void startSdkActivity(Activity context) {
        // Sends no KEY_TYPE or KEY_LINK, so the default menu item opens. An Activity is required
        // so the popup_enter animation can be applied.
        if (context == null) {
            return;
        }

        final Intent intent = new Intent();
        intent.putExtra("KEY_POSITION", 17);
        intent.putExtra("KEY_THEME", StyleIds.sdk_dialog_theme);
        intent.setClass(context, SdkActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(AnimRes.popup_enter, 0);
    }

    /** 缓存所有菜单项的图标到本地 */
    public static void cacheMenuImages(Context context) {
        // Collects the normal and selected icon URLs of every stored menu entry, type 1 entries
        // included, and skips null entries and empty URLs. The list is passed on even when it is
        // empty.
        UserTO user = Util.getUserTO(context);
        if (user == null) {
            return;
        }

        List<DrogueMenuTo> menu = user.getMenus();
        ArrayList<String> urls = new ArrayList<String>();
        if (menu != null) {
            for (DrogueMenuTo drogueMenu : menu) {
                if (drogueMenu == null) {
                    continue;
                }

                if (!TextUtils.isEmpty(drogueMenu.getIconUrl())) {
                    urls.add(drogueMenu.getIconUrl());
                }

                if (!TextUtils.isEmpty(drogueMenu.getSelectedIconUrl())) {
                    urls.add(drogueMenu.getSelectedIconUrl());
                }
            }
        }
        ImageUtil.cacheImages(context, urls);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only to the page now shown.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 显示广告位内容。 */
    void showAdvert(AdvTO adv) {
        // The advert's target and id are handed to AdvertClickHandler together with this fragment.
        AdvertClickHandler.handleClick(appContext, this, adv.getTarget(), adv.getId());
    }

}
