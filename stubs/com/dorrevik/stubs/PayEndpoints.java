/*
 * Stand-in for the platform server: the payment pages (an order stays unpaid until a test's own call to
 * markPaid), the server-order page, the member-centre page and plain web pages, answered from StubServer's state.
 * Billing itself is not rebuilt: nothing here takes money.
 */
package com.dorrevik.stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PayEndpoints {

    /** An order: the game's (or the server's) order number, its buyer, amount and product; unpaid at first. */
    static final class Order {
        final String orderNo;
        final long uid;
        final String money;
        final String productName;
        volatile boolean paid;

        Order(String orderNo, long uid, String money, String productName) {
            this.orderNo = orderNo;
            this.uid = uid;
            this.money = money;
            this.productName = productName;
        }
    }

    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<String, Order>();
    private static final AtomicLong NEXT_ORDER = new AtomicLong(900001);

    private PayEndpoints() {
    }

    static void register(final StubServer s) {
        // the payment page of a game order (KEY_POSITION 1): the order is the game's transNo
        s.route("/pay", params -> {
            StubServer.Account a = s.accountByToken(params.get("token"));
            if (a == null) {
                return page("支付", "<p>请先登录</p>");
            }
            String orderNo = params.get("transNo");
            if (orderNo == null || orderNo.isEmpty()) {
                orderNo = "D" + NEXT_ORDER.getAndIncrement();
            }
            Order o = ORDERS.get(orderNo);
            if (o == null) {
                o = new Order(orderNo, a.uid, params.get("money"), params.get("productName"));
                ORDERS.put(orderNo, o);
            }
            return orderPage(o);
        });
        // the payment page of an order the server created (KEY_POSITION 111)
        s.route("/serverPay", params -> {
            StubServer.Account a = s.accountByToken(params.get("token"));
            if (a == null) {
                return page("支付", "<p>请先登录</p>");
            }
            Order o = ORDERS.get(String.valueOf(params.get("orderNo")));
            if (o == null || o.uid != a.uid) {
                return page("支付", "<p>订单不存在</p>");
            }
            return orderPage(o);
        });
        // what the payment page asks while it waits, and hands to the SDK's onResult
        s.route("/payStatus", params -> {
            Order o = ORDERS.get(String.valueOf(params.get("orderNo")));
            if (o == null) {
                return StubServer.json(StubServer.answer(2001, "订单不存在"));
            }
            Map<String, Object> m = StubServer.answer(2000, o.paid ? "充值成功" : "未支付");
            m.put("orderNo", o.orderNo);
            m.put("paid", o.paid);
            return StubServer.json(m);
        });
        // the member centre (Dorrevik.openMemberCenterDialog)
        s.route("/accountIndex", params -> {
            StubServer.Account a = s.accountByToken(params.get("token"));
            if (a == null || !String.valueOf(a.uid).equals(params.get("uid"))) {
                return page("会员中心", "<p>请先登录</p>");
            }
            return page("会员中心", "<p>账号：" + a.name + "</p><p>UID：" + a.uid + "</p>"
                    + "<button onclick=\"dorrevik.logout()\">注销</button>");
        });
        // a plain web page (advert, exit-menu and link targets)
        s.route("/webPage", params -> page(String.valueOf(params.get("title")),
                "<button onclick=\"dorrevik.closeWebView(location.href + '&result=true')\">完成</button>"));
    }

    /** Creates an order the way the platform's server does for openServerPaymentDialog; unpaid. */
    public static String createOrder(StubServer.Account buyer, String money, String productName) {
        String orderNo = "S" + NEXT_ORDER.getAndIncrement();
        ORDERS.put(orderNo, new Order(orderNo, buyer.uid, money, productName));
        return orderNo;
    }

    /** Marks an order paid; only a test calls this. Returns false for an unknown order. */
    public static boolean markPaid(String orderNo) {
        Order o = ORDERS.get(orderNo);
        if (o == null) {
            return false;
        }
        o.paid = true;
        return true;
    }

    private static String orderPage(Order o) {
        return page("支付", "<p>订单：" + o.orderNo + "</p><p>商品：" + o.productName + "</p><p>金额：" + o.money
                + "</p><p id=\"state\">" + (o.paid ? "充值成功" : "未支付") + "</p>"
                + "<button onclick=\"dorrevik.closeDialog()\">关闭</button>"
                + "<script>var t=setInterval(function(){var x=new XMLHttpRequest();"
                + "x.open('GET','/payStatus?orderNo=" + o.orderNo + "');x.onload=function(){"
                + "dorrevik.onResult(x.responseText);if(JSON.parse(x.responseText).paid)clearInterval(t);};"
                + "x.send();},2000);</script>");
    }

    /** A plain web page of the stand-in. */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
