/*
 * Builds the SDK's server URLs and form maps from static state: a scheme chosen by useHttps, a
 * host cached in sServer, and the common appId, merchantId and serverSeqNum read from Dorrevik.
 * Each buildXxx method passes a path and name/value pairs to build. build drops pairs whose value
 * is null, appends the common parameters last and returns a Uri, which some methods turn into a
 * String. setTestMode and setReady clear the cached host, so the next URL reads the system
 * property again. buildOauthParams and buildLink follow their own rules and do not go through
 * build.
 */
package com.dorrevik.data;

import android.content.Context;
import android.net.Uri;

import com.dorrevik.Dorrevik;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.Util;

import java.util.HashMap;

/**
 * 服务器接口地址。服务器地址取系统属性 dorrevik.server（host[:port]），否则用默认地址。
 * 接口 buildFooBarUrl 的路径是 /fooBar，参数名即方法的参数名，另加 appId、merchantId、serverSeqNum。
 */
public final class UrlBuilder {

	/**
	 * This property is read each time the cache is refilled; a non-empty value overrides both
	 * built-in hosts.
	 */
	private static final String SERVER_PROPERTY = "dorrevik.server";

	private static final String DEFAULT_SERVER = "sdk.dorrevik.example";

	private static final String TEST_SERVER = "test.sdk.dorrevik.example";

	/** false 时用 http */
	public static boolean useHttps = true;

	/**
	 * Selects the test host only when the property is unset or empty.
	 */
	private static boolean sTestMode = false;

	/**
	 * The cached host, filled lazily by server(). Null means the next URL reads it again.
	 */
	private static String sServer;

	private UrlBuilder() {
	}

	/** 测试模式使用测试服务器（系统属性优先） */
	public static void setTestMode(boolean testMode) {
		// Clearing the cache makes the mode change apply to the very next URL instead of keeping
		// the old host.
		sTestMode = testMode;
		sServer = null;
	}

	/** 服务器恢复后重新读取服务器地址 */
	public static void setReady() {
		// Drops the cached host so that a changed dorrevik.server property is picked up on the
		// next call.
		sServer = null;
	}

	/**
	 * Synchronized so that concurrent first calls resolve and store a single host. Example: with
	 * the property unset and test mode on, the result is the test host; a host:port property wins
	 * whatever the mode.
	 */
	private static synchronized String server() {
		if (sServer == null) {
			String s = System.getProperty(SERVER_PROPERTY);
			sServer = (s == null || s.length() == 0) ? (sTestMode ? TEST_SERVER : DEFAULT_SERVER) : s;
		}
		return sServer;
	}

	private static Uri.Builder path(String path) {
		// useHttps is read on every call, so changing it affects only URLs built afterwards;
		// encodedAuthority inserts the host string as given.
		return new Uri.Builder().scheme(useHttps ? "https" : "http").encodedAuthority(server()).path(path);
	}

	/**
	 * nameValues must alternate name and value. Index i+1 is read for each even i, so an odd count
	 * throws ArrayIndexOutOfBoundsException. Values go through String.valueOf, so a long 42
	 * becomes "42". A null value drops its name as well, so buildVcodeUrl with a null token yields
	 * /vcode carrying only the three common parameters.
	 */
	private static Uri build(Context context, String path, Object... nameValues) {
		Uri.Builder builder = path(path);
		for (int i = 0; i < nameValues.length; i += 2) {
			if (nameValues[i + 1] != null) {
				builder.appendQueryParameter((String) nameValues[i], String.valueOf(nameValues[i + 1]));
			}
		}
		// The common parameters always follow the method's own, and they are added even to a path
		// that has no parameters of its own.
		appendParams(context, builder);
		return builder.build();
	}

	/** 追加公共参数 */
	public static void appendParams(Context context, Uri.Builder builder) {
		builder.appendQueryParameter("appId", Dorrevik.getAppId());
		builder.appendQueryParameter("merchantId", Dorrevik.getMerchantId());
		builder.appendQueryParameter("serverSeqNum", Dorrevik.getServerSeqNum());
	}

	public static Uri buildInitUrl(Context context, String channel, String deviceId) {
		return build(context, "/init", "channel", channel, "deviceId", deviceId);
	}

	/**
	 * uid is a primitive, so it can never be null and is sent even when it is 0; only null values
	 * are dropped.
	 */
	public static String buildAccountIndexUrl(Context context, long uid, String token) {
		return build(context, "/accountIndex", "uid", uid, "token", token).toString();
	}

	public static Uri buildLogoutUrl(Context context, String token) {
		return build(context, "/logout", "token", token);
	}

	public static Uri buildUserInfoUrl(Context context, String token) {
		return build(context, "/userInfo", "token", token);
	}

	/** 未登录时返回null */
	public static String buildGameReportUrl(Context context, String zoneId, String zoneName, String roleId,
			String roleName, String roleCTime, String roleLevelMTime, String roleLevel) {
		// The token comes from the stored user through Util.getUserTO rather than from a
		// parameter.
		UserTO user = Util.getUserTO(context);
		if (user == null) {
			return null;
		}
		return build(context, "/gameReport", "token", user.getToken(), "zoneId", zoneId, "zoneName", zoneName,
				"roleId", roleId, "roleName", roleName, "roleCTime", roleCTime, "roleLevelMTime", roleLevelMTime,
				"roleLevel", roleLevel).toString();
	}

	public static Uri buildLoginUri(Context context, String token, String name, String vcode, String password,
			String realMobile, String regReqId) {
		// Each null field is left out of the query, so the one path can carry any subset of these
		// fields.
		return build(context, "/login", "token", token, "name", name, "vcode", vcode, "password", password,
				"realMobile", realMobile, "regReqId", regReqId);
	}

	public static Uri buildSendCodeUri(Context context, String account, String password) {
		return build(context, "/sendCode", "account", account, "password", password);
	}

	public static Uri buildAuthCallbackUrl(Context context, String platform) {
		return build(context, "/authCallback", "platform", platform);
	}

	/** 第三方登录的表单参数 */
	public static HashMap<String, String> buildOauthParams(String code, String openid, String accessToken,
			String nickname, String avatar, String gender, String phoneNumber, String account, String certNumber) {
		// names and values are parallel arrays and must stay in the same order. A null value
		// leaves its key out, so the map can come back empty.
		HashMap<String, String> params = new HashMap<String, String>();
		String[] names = {"code", "openid", "accessToken", "nickname", "avatar", "gender", "phoneNumber", "account",
				"certNumber"};
		String[] values = {code, openid, accessToken, nickname, avatar, gender, phoneNumber, account, certNumber};
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				params.put(names[i], values[i]);
			}
		}
		return params;
	}

	/**
	 * 第三方登录页的地址。linkParam 来自初始化配置：以 "/" 开头时是服务器上的页面，
	 * 否则是 /link 页面的参数。
	 */
	public static String buildLink(String linkParam) {
		// A value starting with "/" gives scheme, host and that path with no query at all, so no
		// appId is added. Anything else, including null, becomes the linkParam of /link, followed
		// by appId. Example: "/page" gives the server's /page, while "abc" gives
		// /link?linkParam=abc&appId=….
		if (linkParam != null && linkParam.startsWith("/")) {
			return (useHttps ? "https://" : "http://") + server() + linkParam;
		}
		return path("/link").appendQueryParameter("linkParam", linkParam == null ? "" : linkParam)
				.appendQueryParameter("appId", Dorrevik.getAppId()).build().toString();
	}

	public static String buildVcodeUrl(Context context, String token) {
		return build(context, "/vcode", "token", token).toString();
	}

	public static String buildPayUrl(Context context, String token, float money, String productName, String body,
			String transNo, String transExt, String zoneId, String zoneName, String roleId, String roleName) {
		// money goes through String.valueOf, so 6f is sent as "6.0".
		return build(context, "/pay", "token", token, "money", money, "productName", productName, "body", body,
				"transNo", transNo, "transExt", transExt, "zoneId", zoneId, "zoneName", zoneName, "roleId", roleId,
				"roleName", roleName).toString();
	}

	public static String buildServerPayUrl(Context context, String token, String orderNo) {
		return build(context, "/serverPay", "token", token, "orderNo", orderNo).toString();
	}

	public static String buildVipInfoUrl(Context context, String token) {
		return build(context, "/vipInfo", "token", token).toString();
	}

	public static Uri buildSetReadByBusinessUrl(Context context, String token, long businessId, long mid) {
		return build(context, "/setReadByBusiness", "token", token, "businessId", businessId, "mid", mid);
	}

	public static Uri buildSetReadUrl(Context context, String token, long mid, long businessId, int category,
			long receiverMid) {
		// category is an int and so is always present, including when it is 0.
		return build(context, "/setRead", "token", token, "mid", mid, "businessId", businessId, "category",
				category, "receiverMid", receiverMid);
	}

	public static String buildMsgTypeListUrl(Context context, String token, String categories) {
		return build(context, "/msgTypeList", "token", token, "categories", categories).toString();
	}

	public static String buildChargeUrl(Context context, long userId, String token, int amount, String userName) {
		// userId comes before token here, and it is always present because it is a primitive.
		return build(context, "/charge", "userId", userId, "token", token, "amount", amount, "userName", userName)
				.toString();
	}

	public static String buildPrivilegeUrl(Context context) {
		// No pairs are passed, so the query holds only the three common parameters.
		return build(context, "/privilege").toString();
	}

	public static Uri buildWelfareDataUrl(Context context, String token, int type, int offset) {
		// type and offset are ints, so both are always sent, 0 included.
		return build(context, "/welfareData", "token", token, "type", type, "offset", offset);
	}

	public static Uri buildSimpleWelfareUrl(Context context, String token) {
		return build(context, "/simpleWelfare", "token", token);
	}

	public static Uri buildActivitySignUrl(Context context, String token, long activityId) {
		return build(context, "/activitySign", "token", token, "activityId", activityId);
	}

	public static Uri buildVoucherUrl(Context context, String token, long couponId) {
		return build(context, "/voucher", "token", token, "couponId", couponId);
	}

	public static Uri buildGetPackageUrl(Context context, long giftId, String token, int receiveType) {
		return build(context, "/getPackage", "giftId", giftId, "token", token, "receiveType", receiveType);
	}

	public static Uri buildDelSessionUrl(Context context, long userId, String token, long missionId) {
		return build(context, "/delSession", "userId", userId, "token", token, "missionId", missionId);
	}

	public static Uri buildLotteryInfoUrl(Context context, String token, long lotteryId) {
		return build(context, "/lotteryInfo", "token", token, "lotteryId", lotteryId);
	}

	public static Uri buildLotteryDrawUrl(Context context, String token, long lotteryId, long userId) {
		return build(context, "/lotteryDraw", "token", token, "lotteryId", lotteryId, "userId", userId);
	}

	public static Uri buildAcceptLotteryUrl(Context context, long userId, String token, long lotteryId,
			long rewardId, String rewardCode) {
		return build(context, "/acceptLottery", "userId", userId, "token", token, "lotteryId", lotteryId,
				"rewardId", rewardId, "rewardCode", rewardCode);
	}

	public static Uri buildMyLotteryRecordUrl(Context context, String token, long lotteryId) {
		return build(context, "/myLotteryRecord", "token", token, "lotteryId", lotteryId);
	}

	public static String buildGoEntityUrl(Context context, long lotteryId, String token, int style, int from,
			long prizeId, long drawId, String rewardType, String rewardCode, long userId) {
		// Same parameters in the same order as buildGoWeixinUrl; only the path differs.
		return build(context, "/goEntity", "lotteryId", lotteryId, "token", token, "style", style, "from", from,
				"prizeId", prizeId, "drawId", drawId, "rewardType", rewardType, "rewardCode", rewardCode,
				"userId", userId).toString();
	}

	public static String buildGoWeixinUrl(Context context, long lotteryId, String token, int style, int from,
			long prizeId, long drawId, String rewardType, String rewardCode, long userId) {
		return build(context, "/goWeixin", "lotteryId", lotteryId, "token", token, "style", style, "from", from,
				"prizeId", prizeId, "drawId", drawId, "rewardType", rewardType, "rewardCode", rewardCode,
				"userId", userId).toString();
	}
}
