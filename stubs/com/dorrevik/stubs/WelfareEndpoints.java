/*
 * Stand-in for the platform server: the welfare endpoints of the SDK (welfare page data in pages, the simple
 * refresh, mission status and sign, coupon receive, gift snatch/book/exchange), answered from an in-memory
 * welfare catalogue and each account's state in its profile. Gift codes run out as they are snatched.
 */
package com.dorrevik.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class WelfareEndpoints {

    /** Profile key: the gift ids an account's gift module lists, in order (default: all gifts). */
    public static final String GIFT_LIST = "welfareGifts";
    /** Result codes of a gift request: no codes left, already taken by this account, phone not bound. */
    public static final int GIFT_GONE = 6073;
    public static final int GIFT_TAKEN = 6074;
    public static final int NEED_PHONE = 6075;
    /** Mission status "code": 200 the mission is still to do, 201 done. */
    public static final long MISSION_OPEN = 200;
    public static final long MISSION_DONE = 201;

    private static final String CODES = "welfareCodes";
    private static final String BOOKED = "welfareBooked";
    private static final String CLAIMED = "welfareClaimed";
    private static final String COUPONS = "welfareCoupons";
    private static final String COINS = "welfareCoins";

    /** A gift: kind 1 is snatched (from its code pool), 2 booked, 5 exchanged (three codes from its pool). */
    public static final class Gift {
        public final long id;
        public final String title;
        public final int kind;
        public final int total;
        final List<String> pool = new ArrayList<String>();
        int reserveCount;
        int exchangeCount;

        Gift(long id, String title, int kind, int total) {
            this.id = id;
            this.title = title;
            this.kind = kind;
            this.total = total;
            for (int i = 1; i <= total; i++) {
                pool.add(String.format("G%d-%04d", id, i));
            }
        }
    }

    public static final List<Gift> GIFTS = Arrays.asList(new Gift(1, "新手礼包", 1, 50),
            new Gift(2, "公测礼包", 2, 0), new Gift(3, "淘号礼包", 5, 10));

    /** Missions: [id, type, activity id, reward type, reward amount]; type 1 checks its status first. */
    private static final long[][] MISSIONS = { { 101, 1, 0, 1, 50 }, { 102, 4, 201, 2, 10 }, { 103, 2, 0, 3, 1 } };
    private static final String[] MISSION_NAMES = { "绑定手机", "每日签到", "首次充值" };
    /** Coupons: [id, value in yuan]. */
    private static final long[][] COUPON_LIST = { { 301, 10 }, { 302, 5 } };
    private static final AtomicLong REWARDS_GIVEN = new AtomicLong(1234567);

    private WelfareEndpoints() {
    }

    static void register(final StubServer s) {
        s.route("/welfareData", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            if (a == null) {
                return expired();
            }
            int size = Integer.parseInt(p.get("type"));
            int page = Integer.parseInt(p.get("offset"));
            List<Map<String, Object>> all = modules(s, a);
            Map<String, Object> modules = new LinkedHashMap<String, Object>();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                modules.put((String) all.get(i).remove("key"), all.get(i));
            }
            Map<String, Object> m = header(s, a);
            m.put("modules", modules);
            return StubServer.json(m);
        });
        s.route("/simpleWelfare", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            return a == null ? expired() : StubServer.json(header(s, a));
        });
        s.route("/delSession", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            if (a == null || !String.valueOf(a.uid).equals(p.get("userId"))) {
                return expired();
            }
            Map<String, Object> m = StubServer.answer(2000, "成功");
            m.put("code", missionDone(a, Long.parseLong(p.get("missionId"))) ? MISSION_DONE : MISSION_OPEN);
            return StubServer.json(m);
        });
        s.route("/activitySign", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            if (a == null) {
                return expired();
            }
            long activityId = Long.parseLong(p.get("activityId"));
            for (long[] mission : MISSIONS) {
                if (mission[2] == activityId && activityId != 0) {
                    if (!set(a, CLAIMED).add(activityId)) {
                        return StubServer.json(StubServer.answer(6081, "奖励已领取"));
                    }
                    addCoins(a, mission[4]);
                    REWARDS_GIVEN.incrementAndGet();
                    return StubServer.json(StubServer.answer(2000, "领取成功"));
                }
            }
            return StubServer.json(StubServer.answer(6080, "活动不存在"));
        });
        s.route("/voucher", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            if (a == null) {
                return expired();
            }
            long couponId = Long.parseLong(p.get("couponId"));
            for (long[] coupon : COUPON_LIST) {
                if (coupon[0] == couponId) {
                    if (!set(a, COUPONS).add(couponId)) {
                        return StubServer.json(StubServer.answer(6091, "优惠券已领取"));
                    }
                    REWARDS_GIVEN.incrementAndGet();
                    Map<String, Object> m = StubServer.answer(2000, "领取成功");
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("coupon_id", couponId);
                    data.put("status", 1);
                    m.put("data", data);
                    return StubServer.json(m);
                }
            }
            return StubServer.json(StubServer.answer(6090, "优惠券不存在"));
        });
        s.route("/getPackage", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            if (a == null) {
                return expired();
            }
            Gift gift = gift(Long.parseLong(p.get("giftId")));
            int receiveType = Integer.parseInt(p.get("receiveType"));
            if (a.profile.get(LotteryEndpoints.PHONE) == null) {
                return StubServer.json(StubServer.answer(NEED_PHONE, "请先绑定手机"));
            }
            if (gift == null || receiveType != (gift.kind == 5 ? 3 : gift.kind)) {
                return StubServer.json(StubServer.answer(6000, "礼包不可领取"));
            }
            synchronized (gift) {
                return StubServer.json(receive(a, gift));
            }
        });
    }

    private static Map<String, Object> receive(StubServer.Account a, Gift gift) {
        Map<String, Object> m;
        if (gift.kind == 1) {
            Map<Long, String> codes = codes(a);
            if (codes.containsKey(gift.id)) {
                return StubServer.answer(GIFT_TAKEN, "您已领取过该礼包");
            }
            if (gift.pool.isEmpty()) {
                return StubServer.answer(GIFT_GONE, "礼包已抢完");
            }
            String code = gift.pool.remove(0);
            codes.put(gift.id, code);
            m = StubServer.answer(2000, "领取成功");
            m.put("code", code);
        } else if (gift.kind == 2) {
            if (!set(a, BOOKED).add(gift.id)) {
                return StubServer.answer(GIFT_TAKEN, "您已预订过该礼包");
            }
            gift.reserveCount++;
            m = StubServer.answer(2000, "预订成功");
            m.put("reserve_count", gift.reserveCount);
        } else {
            if (gift.pool.size() < 3) {
                return StubServer.answer(GIFT_GONE, "暂无可淘的激活码");
            }
            List<String> pool = new ArrayList<String>(gift.pool);
            Collections.shuffle(pool);
            gift.exchangeCount++;
            m = StubServer.answer(2000, "淘号成功");
            m.put("code1", pool.get(0));
            m.put("code2", pool.get(1));
            m.put("code3", pool.get(2));
            m.put("used_count", gift.exchangeCount);
        }
        REWARDS_GIVEN.incrementAndGet();
        m.put("use_str", "在游戏设置中输入激活码");
        return m;
    }

    private static Map<String, Object> header(StubServer s, StubServer.Account a) {
        Map<String, Object> m = StubServer.answer(2000, "成功");
        long value = 0;
        for (long[] coupon : COUPON_LIST) {
            value += set(a, COUPONS).contains(coupon[0]) ? 0 : coupon[1];
        }
        m.put("count", GIFTS.size() + MISSIONS.length + COUPON_LIST.length);
        m.put("reward_amount", REWARDS_GIVEN.get());
        m.put("value", value);
        m.put("cost", "6");
        m.put("rate", 0.8f);
        m.put("coin_count", coins(a));
        m.put("first_entry_url", web(s, "welfareDetail"));
        m.put("second_entry_url", web(s, "welfareRecord"));
        m.put("share_title", "福利中心");
        m.put("share_content", "每天都有新福利");
        m.put("share_url", web(s, "welfareShare"));
        m.put("share_id", "welfare");
        m.put("share_image_url", image(s));
        return m;
    }

    /** The account's modules, in sort order; each carries its JSON key under "key". */
    private static List<Map<String, Object>> modules(StubServer s, StubServer.Account a) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> missions = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < MISSIONS.length; i++) {
            long[] mi = MISSIONS[i];
            Map<String, Object> reward = new HashMap<String, Object>();
            reward.put("type", mi[3]);
            reward.put("amount", mi[4]);
            missions.add(map("id", mi[0], "name", MISSION_NAMES[i], "type", mi[1], "activity_id", mi[2],
                    "activity_status", set(a, CLAIMED).contains(mi[2]) ? 1 : 0,
                    "end_date", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L,
                    "redirct_url", web(s, "mission" + mi[0]), "reward_list", Collections.singletonList(reward),
                    "mission_des", "<font color=\"#F97D31\">" + mi[4] + "</font>金币已发放到账户"));
        }
        list.add(map("key", "mission", "sort", 1, "title", "每日任务", "mission_count", missions.size(),
                "more_url", web(s, "missions"), "missions", missions));
        List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
        for (Object id : giftList(a)) {
            Gift g = gift(((Number) id).longValue());
            synchronized (g) {
                String code = codes(a).get(g.id);
                int type = g.kind == 1 ? (code != null ? 4 : g.pool.isEmpty() ? 6 : 1)
                        : g.kind == 2 ? (set(a, BOOKED).contains(g.id) ? 3 : 2) : 5;
                gifts.add(map("id", g.id, "title", g.title, "content", "金币×" + g.id * 100, "type", type,
                        "detail_url", web(s, "gift" + g.id), "code", code, "total_count", g.total,
                        "surplus_count", g.pool.size(), "reserve_count", g.reserveCount,
                        "used_count", g.exchangeCount, "use_str", code != null ? "在游戏设置中输入激活码" : null));
            }
        }
        list.add(map("key", "package", "sort", 2, "status", 1, "title", "游戏礼包", "gift_count", gifts.size(),
                "more_url", web(s, "gifts"), "gifts", gifts));
        List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
        for (long[] c : COUPON_LIST) {
            coupons.add(map("coupon_id", c[0], "title", c[1] + "元优惠券", "status",
                    set(a, COUPONS).contains(c[0]) ? 1 : 0, "link_url", web(s, "coupon" + c[0])));
        }
        list.add(map("key", "coupon", "sort", 3, "more_url", web(s, "coupons"), "coupons", coupons));
        List<Map<String, Object>> coins = new ArrayList<Map<String, Object>>();
        for (int i = 1; i <= 3; i++) {
            coins.add(map("title", i * 100 + "金币", "link_url", web(s, "coin" + i)));
        }
        list.add(map("key", "coin", "sort", 4, "more_url", web(s, "coins"), "first_link_url", web(s, "coinEarn"),
                "second_link_url", web(s, "coinRecord"), "coins", coins));
        list.add(map("key", "action", "sort", 5, "more_url", web(s, "actions"), "actions",
                Arrays.asList(map("title", "周末双倍", "link_url", web(s, "action1")),
                        map("title", "限时折扣", "link_url", web(s, "action2")))));
        list.add(map("key", "vip", "sort", 6, "level", "VIP1", "name", a.name, "image_url", image(s),
                "link_url", web(s, "vip")));
        list.add(map("key", "game_fund", "sort", 7, "image_url", image(s), "link_url", web(s, "fund")));
        list.add(map("key", "everyday", "sort", 8, "image_url", image(s), "link_url", web(s, "everyday")));
        return list;
    }

    private static boolean missionDone(StubServer.Account a, long missionId) {
        // "绑定手机" is done once the account has a phone; the others once their reward is claimed.
        for (long[] mission : MISSIONS) {
            if (mission[0] == missionId) {
                return missionId == 101 ? a.profile.get(LotteryEndpoints.PHONE) != null
                        : set(a, CLAIMED).contains(mission[2]);
            }
        }
        return false;
    }

    private static List<?> giftList(StubServer.Account a) {
        Object list = a.profile.get(GIFT_LIST);
        if (list != null) {
            return (List<?>) list;
        }
        List<Long> ids = new ArrayList<Long>();
        for (Gift g : GIFTS) {
            ids.add(g.id);
        }
        return ids;
    }

    private static Gift gift(long id) {
        for (Gift g : GIFTS) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> set(StubServer.Account a, String key) {
        return (Set<Long>) a.profile.computeIfAbsent(key, k -> Collections.synchronizedSet(new HashSet<Long>()));
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, String> codes(StubServer.Account a) {
        return (Map<Long, String>) a.profile.computeIfAbsent(CODES,
                k -> Collections.synchronizedMap(new HashMap<Long, String>()));
    }

    private static long coins(StubServer.Account a) {
        Object c = a.profile.get(COINS);
        return c == null ? 0 : ((Number) c).longValue();
    }

    private static void addCoins(StubServer.Account a, long n) {
        synchronized (a) {
            a.profile.put(COINS, coins(a) + n);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String web(StubServer s, String title) {
        return "http://" + s.address() + "/webPage?title=" + title;
    }

    private static String image(StubServer s) {
        return "http://" + s.address() + "/panelImage";
    }

    private static String expired() {
        return StubServer.json(StubServer.answer(2001, "登录已失效"));
    }
}
