/*
 * Stand-in for the platform server: the panel endpoints of the SDK (the user's float menus, message categories
 * and their read state, VIP info and privileges, the charge page and the panel's images), answered from
 * StubServer's state. The charge page takes no money: it shows the amount and stays unpaid.
 */
package com.dorrevik.stubs;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PanelEndpoints {

    /** Amount that reaches each VIP level (0..6) and each SVIP level (0..8). */
    static final int[] VIP_AMOUNTS = {0, 100, 500, 2000, 5000, 20000, 50000};
    static final int[] SVIP_AMOUNTS = {0, 1000, 5000, 20000, 50000, 100000, 200000, 500000, 1000000};

    /** Profile keys of an account: "vipType" (1 VIP, else SVIP), "vipSpent" (amount spent), "messages". */
    static final String VIP_TYPE = "vipType";
    static final String VIP_SPENT = "vipSpent";
    static final String MESSAGES = "messages";

    /** A small orange PNG: the stand-in's art for advert images and icons. */
    private static final byte[] IMAGE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEk"
            + "lEQVR42mP43cPwHx9mGBkKAFvloYEXCdGzAAAAAElFTkSuQmCC");

    private PanelEndpoints() {
    }

    static void register(final StubServer s) {
        s.route("/panelImage", params -> IMAGE);
        s.route("/vipInfo", params -> {
            StubServer.Account a = s.accountByToken(params.get("token"));
            if (a == null) {
                return StubServer.json(StubServer.answer(2001, "登录已失效"));
            }
            int[] amounts = vipType(a) == 1 ? VIP_AMOUNTS : SVIP_AMOUNTS;
            int spent = spent(a);
            int level = 0;
            while (level + 1 < amounts.length && amounts[level + 1] <= spent) {
                level++;
            }
            Map<String, Object> m = StubServer.answer(2000, "ok");
            m.put("level", level);
            m.put("currentAmount", spent);
            m.put("nextLevelAmount", level + 1 < amounts.length ? amounts[level + 1] : 0);
            return StubServer.json(m);
        });
        s.route("/privilege", params -> {
            Map<String, Object> m = StubServer.answer(2000, "ok");
            m.put("vipPrivileges", levels(s, "VIP", VIP_AMOUNTS));
            m.put("svipPrivileges", levels(s, "SVIP", SVIP_AMOUNTS));
            return StubServer.json(m);
        });
        s.route("/charge", params -> {
            StubServer.Account a = s.accountByToken(params.get("token"));
            if (a == null || !String.valueOf(a.uid).equals(params.get("userId"))) {
                return PayEndpoints.page("充值", "<p>请先登录</p>");
            }
            return PayEndpoints.page("充值", "<p>账号：" + a.name + "</p><p id=\"amount\">金额："
                    + params.get("amount") + "</p><p id=\"state\">未支付</p>");
        });
        s.route("/msgTypeList", params -> {
            StubServer.Account a = s.accountByToken(params.get("token"));
            if (a == null) {
                return StubServer.json(StubServer.answer(2001, "登录已失效"));
            }
            String categories = params.get("categories");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> msg : messages(a)) {
                if (categories == null || categories.isEmpty()
                        || ("," + categories + ",").contains("," + msg.get("category") + ",")) {
                    list.add(new HashMap<String, Object>(msg));
                }
            }
            Map<String, Object> m = StubServer.answer(2000, "ok");
            m.put("messages", list);
            return StubServer.json(m);
        });
        s.route("/setRead", params -> markRead(s, params, true));
        s.route("/setReadByBusiness", params -> markRead(s, params, false));
    }

    /** The float menus of the user answer: the service button, a notice page, VIP, messages, customer service, welfare. */
    static List<Map<String, Object>> menus(StubServer s, StubServer.Account a) {
        String base = "http://" + s.address();
        List<Map<String, Object>> menus = new ArrayList<Map<String, Object>>();
        menus.add(menu(1, "我的", "user", base + "/accountIndex?uid=" + a.uid + "&token=" + a.token, base));
        Map<String, Object> notice = menu(0, "公告", "notice", base + "/webPage?title=notice", base);
        notice.put("defaultFlag", 1);
        menus.add(notice);
        menus.add(menu(2, "特权", "vip", "", base));
        menus.add(menu(6, "消息", "message", "", base));
        Map<String, Object> service = menu(8, "客服", "service", base + "/webPage?title=service", base);
        service.put("showBegin", "00:00:00");
        service.put("showEnd", "23:59:59");
        List<Map<String, Object>> fab = new ArrayList<Map<String, Object>>();
        fab.add(menu(0, "常见问题", "faq", base + "/webPage?title=faq", base));
        fab.add(menu(6, "消息", "message", "", base));
        service.put("fabMenus", fab);
        menus.add(service);
        menus.add(menu(10, "福利", "welfare", "", base));
        return menus;
    }

    static int vipType(StubServer.Account a) {
        Object t = a.profile.get(VIP_TYPE);
        return t == null ? 1 : ((Number) t).intValue();
    }

    private static int spent(StubServer.Account a) {
        Object t = a.profile.get(VIP_SPENT);
        return t == null ? 300 : ((Number) t).intValue();
    }

    private static Map<String, Object> menu(int type, String title, String name, String link, String base) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("type", type);
        m.put("title", title);
        m.put("name", name);
        m.put("link", link);
        m.put("iconUrl", base + "/panelImage?name=" + name);
        m.put("selectedIconUrl", base + "/panelImage?name=" + name + "_sel");
        m.put("defaultFlag", 0);
        return m;
    }

    /** Level L has min(L + 2, 7) privileges from level 1 on; odd ones have a link. */
    private static List<Map<String, Object>> levels(StubServer s, String kind, int[] amounts) {
        String base = "http://" + s.address();
        List<Map<String, Object>> levels = new ArrayList<Map<String, Object>>();
        for (int level = 0; level < amounts.length; level++) {
            List<Map<String, Object>> privileges = new ArrayList<Map<String, Object>>();
            for (int k = 1; level > 0 && k <= Math.min(level + 2, 7); k++) {
                Map<String, Object> p = new HashMap<String, Object>();
                p.put("iconUrl", base + "/panelImage?name=privilege" + k);
                p.put("title", kind + level + "特权" + k);
                p.put("description", "<b>" + kind + level + "特权" + k + "</b>的说明");
                p.put("linkUrl", k % 2 == 1 ? base + "/webPage?title=privilege" + k : "");
                p.put("privilegeName", kind.toLowerCase() + level + "_" + k);
                privileges.add(p);
            }
            Map<String, Object> d = new HashMap<String, Object>();
            d.put("level", level);
            d.put("upgradeAmount", amounts[level]);
            d.put("privileges", privileges);
            levels.add(d);
        }
        return levels;
    }

    /**
     * The account's message categories: a system notice (category 1) with two new messages and a
     * customer-service reply (category 2) with one.
     */
    @SuppressWarnings("unchecked")
    static synchronized List<Map<String, Object>> messages(StubServer.Account a) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) a.profile.get(MESSAGES);
        if (list == null) {
            long now = System.currentTimeMillis();
            list = new ArrayList<Map<String, Object>>();
            list.add(message(1001, 1, 501, "系统公告", "<p>服务器今晚维护</p>", "2", now - 3600000L));
            list.add(message(1002, 2, 502, "客服回复", "您好，您的问题已处理。", "1", now));
            a.profile.put(MESSAGES, list);
        }
        return list;
    }

    private static Map<String, Object> message(long id, int category, long businessId, String title, String content,
            String count, long time) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.put("category", category);
        m.put("businessId", businessId);
        m.put("title", title);
        m.put("content", content);
        m.put("msgCount", count);
        m.put("statusFlag", "1");
        m.put("typeStatus", "1");
        m.put("time", time);
        m.put("expireTime", time + 7 * 24 * 3600000L);
        return m;
    }

    /** Clears the new-message count of the category (or of the whole business) that was read. */
    private static String markRead(StubServer s, Map<String, String> params, boolean byCategory) {
        StubServer.Account a = s.accountByToken(params.get("token"));
        if (a == null) {
            return StubServer.json(StubServer.answer(2001, "登录已失效"));
        }
        synchronized (PanelEndpoints.class) {
            for (Map<String, Object> msg : messages(a)) {
                if (String.valueOf(msg.get("businessId")).equals(params.get("businessId"))
                        && (!byCategory || String.valueOf(msg.get("category")).equals(params.get("category")))) {
                    msg.put("msgCount", "0");
                    msg.put("statusFlag", "0");
                }
            }
        }
        return StubServer.json(StubServer.answer(2000, "ok"));
    }
}
