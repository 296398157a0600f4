/*
 * Stand-in for the platform server: the login endpoints of the SDK, answered from StubServer's state.
 * Accounts are the ones the server was given (StubServer.addAccount). An account's profile may ask for a step:
 * "mobileCheck" (3048, 3049 or 3052) wants the code that /sendCode sends ("smsCode"); "captcha" (true) wants the
 * picture code of /vcode ("captchaAnswer"), sent back as regReqId; "captchaOutage" (n) fails the next n pictures.
 * Third-party sign-in pages live on /link.
 */
package com.dorrevik.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class LoginEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginEndpoints() {
    }

    static void register(final StubServer s) {
        // captcha ticket -> account name
        final Map<String, String> tickets = new ConcurrentHashMap<String, String>();

        s.route("/sendCode", p -> {
            StubServer.Account a = s.account(p.get("account"));
            if (a == null || !a.password.equals(p.get("password"))) {
                return StubServer.json(StubServer.answer(4001, "帐号或密码错误"));
            }
            a.profile.put("smsCode", String.format("%06d", RANDOM.nextInt(1000000)));
            return StubServer.json(StubServer.answer(2000, "验证码已发送"));
        });

        s.route("/login", p -> {
            StubServer.Account a = s.account(p.get("name"));
            if (a == null || !a.password.equals(p.get("password"))) {
                return StubServer.json(StubServer.answer(4001, "帐号或密码错误"));
            }
            Object check = a.profile.get("mobileCheck");
            if (check != null) {
                String vcode = p.get("vcode");
                if (vcode == null || vcode.isEmpty()) {
                    return StubServer.json(StubServer.answer(((Number) check).longValue(), "请输入手机验证码"));
                }
                if (!vcode.equals(a.profile.remove("smsCode"))) {
                    return StubServer.json(StubServer.answer(4002, "验证码错误"));
                }
            }
            if (Boolean.TRUE.equals(a.profile.get("captcha"))) {
                Object answer = a.profile.remove("captchaAnswer");
                if (answer == null || !answer.equals(p.get("regReqId"))) {
                    String ticket = UUID.randomUUID().toString().replace("-", "");
                    tickets.put(ticket, a.name);
                    Map<String, Object> m = StubServer.answer(3050, "请输入图形验证码");
                    m.put("token", ticket);
                    m.put("mid", a.uid);
                    return StubServer.json(m);
                }
            }
            return signedIn(s, a, "login");
        });

        s.route("/vcode", p -> {
            StubServer.Account a = s.account(tickets.get(p.get("token")));
            if (a == null) {
                return StubServer.json(StubServer.answer(4004, "验证码已失效"));
            }
            Object outage = a.profile.get("captchaOutage");
            if (outage != null && ((Number) outage).intValue() > 0) {
                a.profile.put("captchaOutage", ((Number) outage).intValue() - 1);
                throw new IllegalStateException("captcha service down");
            }
            List<String> keys = new ArrayList<String>();
            for (int i = 0; i < 10; i++) {
                keys.add(String.valueOf(i));
            }
            Collections.shuffle(keys, RANDOM);
            keys = keys.subList(0, 8);
            StringBuilder answer = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                answer.append(keys.get(RANDOM.nextInt(8)));
            }
            a.profile.put("captchaAnswer", answer.toString());
            Map<String, Object> m = StubServer.answer(2000, "ok");
            m.put("imageData", picture(answer.toString()));
            m.put("digitKeys", keys.toString().replace(" ", ""));
            return StubServer.json(m);
        });

        s.route("/authCallback", p -> {
            String openid = p.get("openid");
            if (openid == null || openid.isEmpty()) {
                return StubServer.json(StubServer.answer(4003, "授权失败"));
            }
            String name = p.get("platform") + "_" + openid;
            StubServer.Account a = s.account(name);
            if (a == null) {
                a = s.addAccount(name, UUID.randomUUID().toString());
            }
            if (p.get("nickname") != null) {
                a.profile.put("nickName", p.get("nickname"));
            }
            return signedIn(s, a, "oauth");
        });

        // The third party's sign-in page: linkParam "sina" answers in the app's own scheme, others over http.
        s.route("/link", p -> {
            String platform = p.get("linkParam");
            String scheme = "sina".equals(platform) ? "weiboconnect" : "http";
            String callback = scheme + "://" + s.address() + "/webLoginCallback?msg_code=2000&openid="
                    + enc(platform + "-10001") + "&nick=" + enc(platform + "用户") + "&avatar="
                    + enc("http://" + s.address() + "/avatar.png") + "&gender=m";
            return "<html><head><meta http-equiv=\"refresh\" content=\"1;url=" + callback + "\"></head><body>"
                    + "<a id=\"authorize\" href=\"" + callback + "\">授权登录</a></body></html>";
        });
    }

    private static String signedIn(StubServer s, StubServer.Account a, String action) {
        s.issueToken(a);
        Map<String, Object> m = StubServer.answer(2000, "登录成功");
        m.putAll(CoreEndpoints.user(s, a));
        m.put("action", action);
        m.put("account", a.name);
        m.put("sessionId", UUID.randomUUID().toString().replace("-", ""));
        return StubServer.json(m);
    }

    private static String enc(String v) throws Exception {
        return URLEncoder.encode(v, "UTF-8");
    }

    /** The captcha as a small PNG, base64. */
    private static String picture(String text) throws Exception {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.drawString(text, 10, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
