/*
 * Stand-in for the platform server: the core endpoints of the SDK (init config, user info, logout, game role
 * report), answered from StubServer's state. Messages are served by PanelEndpoints, the member centre by
 * PayEndpoints.
 */
package com.dorrevik.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CoreEndpoints {

    /** Key of the last role report in Account.profile. */
    static final String ROLE = "role";

    private CoreEndpoints() {
    }

    static void register(final StubServer s) {
        s.route("/init", p -> {
            if (isEmpty(p.get("appId")) || isEmpty(p.get("merchantId"))) {
                return StubServer.json(StubServer.answer(4001, "appId或merchantId无效"));
            }
            return StubServer.json(config(s));
        });

        s.route("/userInfo", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            if (a == null) {
                return StubServer.json(StubServer.answer(2001, "登录已失效"));
            }
            Map<String, Object> m = StubServer.answer(2000, "ok");
            m.putAll(user(s, a));
            return StubServer.json(m);
        });

        s.route("/logout", p -> {
            if (s.accountByToken(p.get("token")) == null) {
                return StubServer.json(StubServer.answer(2001, "登录已失效"));
            }
            s.revokeToken(p.get("token"));
            return StubServer.json(StubServer.answer(2000, "ok"));
        });

        s.route("/gameReport", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            if (a == null) {
                return StubServer.json(StubServer.answer(2001, "登录已失效"));
            }
            if (isEmpty(p.get("zoneId")) || isEmpty(p.get("roleId"))) {
                return StubServer.json(StubServer.answer(4002, "区服或角色为空"));
            }
            a.profile.put(ROLE, new HashMap<String, String>(p));
            return StubServer.json(StubServer.answer(2000, "ok"));
        });
    }

    /** The user's fields with its current token, as the user answer and the sign-in answer carry them. */
    static Map<String, Object> user(StubServer s, StubServer.Account a) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("uid", a.uid);
        m.put("umid", a.profile.containsKey("noUmid") ? null : "um" + a.uid);
        m.put("mid", a.uid);
        m.put("token", a.token);
        m.put("userName", a.name);
        Object nick = a.profile.get("nickName");
        m.put("nickName", nick != null ? nick : a.name);
        m.put("gender", "m");
        m.put("vipLevel", PanelEndpoints.vipType(a) == 1 ? 1 : 0);
        m.put("vipType", PanelEndpoints.vipType(a));
        m.put("createdDate", 1700000000000L + a.uid);
        m.put("avatarUrl", "http://" + s.address() + "/panelImage?name=avatar");
        m.put("menus", PanelEndpoints.menus(s, a));
        return m;
    }

    /**
     * The game's config: third-party login types 1-4 (3 and 4 sign in on a page of this server), register types 1-3,
     * an advert for the exit dialog and the panel sidebar, three exit-dialog buttons, two message categories.
     */
    private static Map<String, Object> config(StubServer s) {
        String base = "http://" + s.address();
        Map<String, Object> m = StubServer.answer(2000, "ok");
        List<Map<String, Object>> logins = new ArrayList<Map<String, Object>>();
        for (int type = 1; type <= 4; type++) {
            Map<String, Object> t = item("type", type, "iconUrl", base + "/panelImage?name=login" + type);
            t.put("enabled", true);
            if (type >= 3) {
                t.put("linkParam", type == 3 ? "sina" : "web");
            }
            logins.add(t);
        }
        m.put("thirdLogins", logins);
        List<Map<String, Object>> regists = new ArrayList<Map<String, Object>>();
        for (int type = 1; type <= 3; type++) {
            Map<String, Object> t = item("type", type, "iconUrl", base + "/panelImage?name=regist" + type);
            t.put("enabled", true);
            regists.add(t);
        }
        m.put("thirdRegists", regists);
        List<Map<String, Object>> adverts = new ArrayList<Map<String, Object>>();
        Map<String, Object> adv = item("id", 301, "imageUrl", base + "/panelImage?name=advert");
        adv.put("showFlags", 0x4 | 0x80);
        adv.put("target", 42);
        adv.put("url", base + "/webPage?title=advert");
        adv.put("title", "活动");
        adverts.add(adv);
        m.put("adverts", adverts);
        List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
        menuItems.add(menuItem(401, 3, "礼包", null, base));
        menuItems.add(menuItem(402, 6, "消息", null, base));
        menuItems.add(menuItem(403, 0, "论坛", base + "/webPage?title=forum", base));
        m.put("menuItems", menuItems);
        List<Map<String, Object>> msgTypes = new ArrayList<Map<String, Object>>();
        msgTypes.add(item("typeId", 1, "name", "系统"));
        msgTypes.add(item("typeId", 2, "name", "客服"));
        m.put("msgTypes", msgTypes);
        m.put("floatTitlePicUrl", base + "/panelImage?name=title");
        return m;
    }

    private static Map<String, Object> menuItem(long id, int type, String name, String url, String base) {
        Map<String, Object> m = item("id", id, "type", type);
        m.put("location", 2);
        m.put("name", name);
        m.put("title", name);
        m.put("url", url);
        m.put("iconUrl", base + "/panelImage?name=menu" + id);
        return m;
    }

    private static Map<String, Object> item(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put(k1, v1);
        m.put(k2, v2);
        return m;
    }

    private static boolean isEmpty(String v) {
        return v == null || v.isEmpty();
    }
}
