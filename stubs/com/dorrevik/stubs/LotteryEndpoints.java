/*
 * Stand-in for the platform server: the lottery endpoints of the SDK (lottery info, draw, accept, win history,
 * the prize pages that answer through the JS bridge getLotteryResult, product images) and the advert's game
 * zone page, answered from in-memory lotteries. A draw picks a random product that has stock left and uses
 * one of the user's chances.
 */
package com.dorrevik.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class LotteryEndpoints {

    /** Server message of a draw by a user without a bound phone (the SDK matches it word for word). */
    public static final String NEED_PHONE = "请先绑定手机再参与活动";
    /** Server message of a draw that needs a task done first (the SDK's string lottery_need_action). */
    public static final String NEED_ACTION = "请先完成以下任意一项任务再参与抽奖";
    /** Profile key of an account's bound phone. */
    public static final String PHONE = "phone";

    /** A product of a lottery. id 0 is "no prize"; stock -1 is unlimited. */
    public static final class Product {
        public final long id;
        public final String name;
        /** REAL, Mobile_Data_Traffic, RED_PACKET or a virtual type such as COIN. */
        public final String type;
        public final boolean hasImage;
        public volatile int stock;

        public Product(long id, String name, String type, boolean hasImage, int stock) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.hasImage = hasImage;
            this.stock = stock;
        }
    }

    /** A lottery: its style (1-3 wheel, 4-6 grid), rule, products and the chances each user has. */
    public static final class Lottery {
        public final long id;
        public final int style;
        public volatile String rule;
        public final long drawId;
        public final List<Product> products;
        public volatile int chances;
        public volatile boolean needPhone;
        public volatile boolean needAction;
        final Map<Long, Integer> left = new ConcurrentHashMap<Long, Integer>();

        public Lottery(long id, int style, String rule, int chances, Product... products) {
            this.id = id;
            this.style = style;
            this.rule = rule;
            this.drawId = 7000 + id;
            this.chances = chances;
            this.products = new CopyOnWriteArrayList<Product>(Arrays.asList(products));
        }

        public synchronized int chancesLeft(long uid) {
            Integer n = left.get(uid);
            return n == null ? chances : n;
        }
    }

    /** A draw of a user, with the reward that it gave. */
    public static final class Win {
        public final long id;
        public final long uid;
        public final String nickName;
        public final Lottery lottery;
        public final Product product;
        public final String rewardCode;
        public final long time = System.currentTimeMillis();
        public volatile boolean accepted;

        Win(long id, StubServer.Account a, Lottery lottery, Product product) {
            this.id = id;
            this.uid = a.uid;
            Object nick = a.profile.get("nickName");
            this.nickName = nick == null ? a.name : String.valueOf(nick);
            this.lottery = lottery;
            this.product = product;
            this.rewardCode = "R" + id + Integer.toHexString(RANDOM.nextInt(0x10000));
        }
    }

    static final Random RANDOM = new Random();
    private static final Map<Long, Lottery> LOTTERIES = new ConcurrentHashMap<Long, Lottery>();
    /** All draws, the latest last. */
    public static final List<Win> WINS = new CopyOnWriteArrayList<Win>();
    private static final AtomicLong NEXT_WIN = new AtomicLong(50001);

    private LotteryEndpoints() {
    }

    /** Adds (or replaces) a lottery. */
    public static Lottery addLottery(Lottery l) {
        LOTTERIES.put(l.id, l);
        return l;
    }

    public static Lottery lottery(long id) {
        return LOTTERIES.get(id);
    }

    static void register(final StubServer s) {
        final String base = "http://" + s.address();
        addLottery(new Lottery(101, 1, "<p>每次抽奖消耗一次机会。</p><p>实物奖品请填写收货地址。</p>", 3,
                new Product(11, "游戏礼包", "COIN", true, 100), new Product(0, "谢谢参与", "NONE", false, -1),
                new Product(12, "手机", "REAL", true, 5), new Product(13, "流量包", "Mobile_Data_Traffic", true, 20),
                new Product(14, "红包", "RED_PACKET", true, 50), new Product(0, "谢谢参与", "NONE", false, -1)));
        addLottery(new Lottery(104, 4, "<p>九宫格抽奖，每人三次机会。</p>", 3,
                new Product(21, "金币", "COIN", true, 100), new Product(22, "耳机", "REAL", true, 5),
                new Product(0, "谢谢参与", "NONE", false, -1), new Product(23, "红包", "RED_PACKET", true, 20),
                new Product(24, "钻石", "COIN", true, 100), new Product(25, "流量包", "Mobile_Data_Traffic", true, 20),
                new Product(26, "礼包", "COIN", true, 100), new Product(0, "谢谢参与", "NONE", false, -1)));

        s.route("/lotteryInfo", p -> {
            Lottery l = lottery(longOf(p.get("lotteryId")));
            StubServer.Account a = s.accountByToken(p.get("token"));
            if (l == null) {
                return envelope(0, "抽奖活动不存在", info(base, null, 0));
            }
            if (a == null) {
                return envelope(0, "登录已失效", info(base, l, 0));
            }
            return envelope(1, "", info(base, l, l.chancesLeft(a.uid)));
        });
        s.route("/lotteryDraw", p -> {
            Lottery l = lottery(longOf(p.get("lotteryId")));
            StubServer.Account a = s.accountByToken(p.get("token"));
            if (a == null || a.uid != longOf(p.get("userId"))) {
                return envelope(0, "登录已失效", null);
            }
            if (l == null) {
                return envelope(0, "抽奖活动不存在", null);
            }
            if (l.needPhone && a.profile.get(PHONE) == null) {
                return envelope(0, NEED_PHONE, null);
            }
            if (l.needAction) {
                Map<String, Object> links = new HashMap<String, Object>();
                links.put("firstUrl", base + "/webPage?title=task1");
                links.put("secondUrl", base + "/webPage?title=task2");
                return envelope(0, NEED_ACTION, links);
            }
            Win w;
            synchronized (l) {
                int left = l.chancesLeft(a.uid);
                if (left <= 0) {
                    return envelope(0, "您的抽奖机会已用完", null);
                }
                List<Product> pool = new ArrayList<Product>();
                for (Product product : l.products) {
                    if (product.stock != 0) {
                        pool.add(product);
                    }
                }
                if (pool.isEmpty()) {
                    return envelope(0, "奖品已抽完", null);
                }
                Product won = pool.get(RANDOM.nextInt(pool.size()));
                if (won.stock > 0) {
                    won.stock--;
                }
                l.left.put(a.uid, left - 1);
                w = new Win(NEXT_WIN.getAndIncrement(), a, l, won);
                WINS.add(w);
            }
            return envelope(1, w.product.id > 0 ? "恭喜中奖" : "很遗憾没有中奖", reward(base, w));
        });
        s.route("/acceptLottery", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            Win w = win(longOf(p.get("rewardId")));
            if (a == null || w == null || w.uid != a.uid || !w.rewardCode.equals(p.get("rewardCode"))
                    || w.product.id <= 0 || w.accepted) {
                return envelope(0, "领奖失败", null);
            }
            w.accepted = true;
            return envelope(1, "领奖成功", null);
        });
        s.route("/myLotteryRecord", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            if (a == null) {
                return envelope(0, "登录已失效", null);
            }
            long lotteryId = longOf(p.get("lotteryId"));
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            for (Win w : WINS) {
                if (w.uid == a.uid && w.lottery.id == lotteryId && w.product.id > 0) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("id", w.id);
                    item.put("time", w.time);
                    item.put("subject", w.product.name);
                    item.put("status", status(w));
                    items.add(item);
                }
            }
            Collections.reverse(items);
            return envelope(1, "", Collections.singletonMap("items", items));
        });
        s.route("/goEntity", p -> claimPage(s, p, "填写收货信息", "<p>收货人：<input id=\"name\"></p>"
                + "<p>手机：<input id=\"phone\"></p><p>地址：<input id=\"address\"></p>"));
        s.route("/goWeixin", p -> claimPage(s, p, "领取红包", "<p>手机：<input id=\"phone\"></p>"));
        // what the prize pages post; the page then answers the SDK through getLotteryResult
        s.route("/lotteryClaim", p -> {
            StubServer.Account a = s.accountByToken(p.get("token"));
            Win w = winByCode(p.get("rewardCode"));
            if (a == null || w == null || w.uid != a.uid || w.accepted || empty(p.get("phone"))) {
                return envelope(0, "领奖失败", null);
            }
            w.accepted = true;
            return envelope(1, "领奖成功", null);
        });
        s.route("/lotteryImage", p -> image(longOf(p.get("productId"))));
        s.route("/gameZone", p -> PayEndpoints.page("游戏专区", "<p>游戏 " + p.get("gameId") + "</p>"));
    }

    private static Map<String, Object> info(String base, Lottery l, int chancesLeft) {
        List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
        int stock = 0;
        if (l != null) {
            for (Product product : l.products) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("id", product.id);
                m.put("imageUrl", imageUrl(base, product));
                products.add(m);
                stock += product.id > 0 && product.stock > 0 ? product.stock : 0;
            }
        }
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("products", products);
        info.put("remainingCount", stock);
        if (l != null) {
            info.put("style", l.style);
            info.put("rule", l.rule);
            info.put("drawId", l.drawId);
        }
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        for (int i = WINS.size() - 1; i >= 0 && records.size() < 10 && l != null; i--) {
            Win w = WINS.get(i);
            if (w.lottery == l && w.product.id > 0) {
                Map<String, Object> r = new HashMap<String, Object>();
                r.put("nickName", w.nickName + " 抽中 " + w.product.name);
                r.put("time", format.format(new Date(w.time)));
                records.add(r);
            }
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("info", info);
        data.put("participantCount", chancesLeft);
        data.put("records", records);
        return data;
    }

    private static Map<String, Object> reward(String base, Win w) {
        Map<String, Object> reward = new HashMap<String, Object>();
        reward.put("id", w.id);
        reward.put("type", w.product.type);
        String image = imageUrl(base, w.product);
        Map<String, Object> prize = new HashMap<String, Object>();
        prize.put("id", w.id);
        prize.put("productId", w.product.id);
        prize.put("imageUrl", image);
        prize.put("name", w.product.name);
        Map<String, Object> product = new HashMap<String, Object>();
        product.put("icon", image);
        product.put("name", w.product.name);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("rewardCode", w.rewardCode);
        data.put("reward", reward);
        data.put("prize", prize);
        data.put("result", Collections.singletonMap("productId", w.product.id));
        data.put("product", product);
        return data;
    }

    private static String imageUrl(String base, Product product) {
        return product.hasImage ? base + "/lotteryImage?productId=" + product.id : "";
    }

    private static String status(Win w) {
        boolean needsAddress = "REAL".equals(w.product.type) || "Mobile_Data_Traffic".equals(w.product.type)
                || "RED_PACKET".equals(w.product.type);
        if (!w.accepted) {
            return needsAddress ? "NEED_ADDRESS" : "NOT_SEND";
        }
        return "HAS_SEND";
    }

    private static String claimPage(StubServer s, Map<String, String> p, String title, String fields) {
        StubServer.Account a = s.accountByToken(p.get("token"));
        Win w = winByCode(p.get("rewardCode"));
        if (a == null || w == null || w.uid != a.uid) {
            return PayEndpoints.page(title,
                    "<p>奖品不存在</p><button onclick=\"dorrevik.getLotteryResult(false)\">返回</button>");
        }
        return PayEndpoints.page(title, "<p>奖品：" + w.product.name + "</p>" + fields
                + "<button onclick=\"claim()\">提交</button>"
                + "<button onclick=\"dorrevik.getLotteryResult(false)\">取消</button>"
                + "<script>function v(id){var e=document.getElementById(id);return e?encodeURIComponent(e.value):'';}"
                + "function claim(){var x=new XMLHttpRequest();x.open('POST','/lotteryClaim');"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){dorrevik.getLotteryResult(JSON.parse(x.responseText).code==1);};"
                + "x.send('token=" + p.get("token") + "&rewardCode=" + w.rewardCode
                + "&phone='+v('phone')+'&name='+v('name')+'&address='+v('address'));}</script>");
    }

    /** A 16 x 16 PNG in a colour of the product. Products without a prize (id 0 or less) have none. */
    private static byte[] image(long productId) throws IOException {
        if (productId <= 0) {
            throw new IllegalArgumentException("no image of product " + productId);
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color((int) (64 + productId * 37 % 192), (int) (64 + productId * 59 % 192), 192));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String envelope(int code, String msg, Object data) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return StubServer.json(m);
    }

    private static Win win(long id) {
        for (Win w : WINS) {
            if (w.id == id) {
                return w;
            }
        }
        return null;
    }

    private static Win winByCode(String code) {
        for (Win w : WINS) {
            if (w.rewardCode.equals(code)) {
                return w;
            }
        }
        return null;
    }

    private static long longOf(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
