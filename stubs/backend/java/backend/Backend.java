// A stand-in for the app's backend and video server (own code): answers BACKEND.md on 127.0.0.1 as the proxy target.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class Backend {
    public static class User {
        public int id;
        public String moble, password, username, age, sex, source;
        public int stu;
        public String overtim = "0";
        public String paytime = "0";
        public final Set<String> devices = new LinkedHashSet<>();
    }

    private static final String[] HTTPS_HOSTS = {"www.app-server.example", "203.0.113.10", "www.service.example"};
    private static boolean started;
    private static JsonObject data;
    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, MockResponse> answers = new HashMap<>();
    private static final Map<String, String> schemes = new HashMap<>();
    private static int nextId;
    private static int noticeNum;
    private static String noticeMsg;

    public static synchronized void start() {
        if (started) return;
        try {
            data = JsonParser.parseReader(new InputStreamReader(
                    Backend.class.getResourceAsStream("/backend.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            reset();
            HeldCertificate.Builder certificate = new HeldCertificate.Builder().commonName(HTTPS_HOSTS[0]);
            for (String host : HTTPS_HOSTS) certificate.addSubjectAlternativeName(host);
            HeldCertificate cert = certificate.build();
            writeTrustStore(cert);
            InetAddress local = InetAddress.getByName("127.0.0.1");

            MockWebServer http = new MockWebServer();
            http.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest r) {
                    return reply(r);
                }
            });
            http.start(local, port("http.proxyPort", 18080));

            MockWebServer https = new MockWebServer();
            https.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true);
            https.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest r) {
                    if ("CONNECT".equals(r.getMethod())) return new MockResponse().clearHeaders();
                    return reply(r);
                }

                @Override
                public MockResponse peek() {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
            });
            https.start(local, port("https.proxyPort", 18443));
            started = true;
        } catch (Exception e) {
            throw new RuntimeException("backend did not start", e);
        }
    }

    public static synchronized void reset() {
        users.clear();
        codes.clear();
        answers.clear();
        schemes.clear();
        nextId = 1001;
        noticeNum = data.getAsJsonObject("notice").get("num").getAsInt();
        noticeMsg = data.getAsJsonObject("notice").get("msg").getAsString();
    }

    public static synchronized User addUser(String moble, String password, String username) {
        User u = new User();
        u.id = nextId++;
        u.moble = moble;
        u.password = password;
        u.username = username;
        u.age = "6";
        u.sex = "男";
        u.source = "";
        users.put(u.id, u);
        return u;
    }

    public static synchronized void grantVip(String phone, int level, String overtim) {
        User u = user(phone);
        u.stu = level;
        u.overtim = overtim;
        u.paytime = String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static synchronized User user(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.moble)) return u;
        }
        return null;
    }

    public static synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    public static synchronized void setNotice(int num, String msg) {
        noticeNum = num;
        noticeMsg = msg;
    }

    // How the last request for a path arrived since reset(): "https" (through the TLS tunnel) or "http".
    public static synchronized String scheme(String path) {
        return schemes.get(path);
    }

    // A canned answer for one path until reset(); status 0 drops the connection (a network error).
    public static synchronized void answer(String path, int status, String body) {
        MockResponse r = new MockResponse();
        if (status == 0) r.setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        else r.setResponseCode(status).setBody(body);
        answers.put(path, r);
    }

    private static synchronized MockResponse reply(RecordedRequest r) {
        String target = r.getRequestLine().split(" ")[1];
        String path = target.startsWith("/") ? HttpUrl.get("http://localhost" + target).encodedPath()
                : HttpUrl.get(target).encodedPath();
        schemes.put(path, r.getHandshake() != null ? "https" : "http");
        if (answers.containsKey(path)) return answers.get(path).clone();
        Map<String, String> f = form(r.getBody().readUtf8());
        JsonObject settings = data.getAsJsonObject("settings");
        JsonObject o = new JsonObject();
        switch (path) {
            case "/public/index.php/adm/login/shenhenew": {
                o = settings.deepCopy();
                int iid = toInt(f.get("iid"));
                if (iid > 0) {
                    User u = users.get(iid);
                    if (u == null) {
                        o.addProperty("cod", 5);
                        o.addProperty("msg", "用户不存在");
                    } else {
                        o.addProperty("cod", 1);
                        o.addProperty("msg", "状态正常");
                        status(o, u);
                    }
                }
                break;
            }
            case "/public/index.php/adm/manager/getnotice":
                o.addProperty("num", noticeNum);
                o.addProperty("msg", noticeMsg);
                break;
            case "/public/index.php/adm/login/registapp": {
                String moble = f.getOrDefault("moble", "");
                if (moble.isEmpty() || user(moble) != null) {
                    o.addProperty("stu", 0);
                    o.addProperty("msg", "该手机号已注册");
                } else {
                    User u = addUser(moble, f.get("password"), f.get("username"));
                    u.age = f.get("age");
                    u.sex = f.get("sex");
                    u.source = f.get("source");
                    o.addProperty("stu", 1);
                    o.addProperty("msg", "注册成功");
                }
                break;
            }
            case "/public/index.php/adm/login/sendsms": {
                String moble = f.getOrDefault("moble", "");
                String code = f.getOrDefault("code", "");
                if (!moble.matches("\\d{11}") || code.isEmpty()) {
                    o.addProperty("cod", 0);
                    o.addProperty("msg", "手机号或验证码不正确");
                } else {
                    codes.put(moble, code);
                    o.addProperty("cod", 1);
                    o.addProperty("msg", "OK");
                }
                break;
            }
            case "/public/index.php/adm/login/phoneloginnew": {
                User u = user(f.getOrDefault("moble", ""));
                if (u == null) {
                    o.addProperty("cod", 0);
                    o.addProperty("msg", "账号不存在");
                } else if (!u.password.equals(f.get("password"))) {
                    o.addProperty("cod", 0);
                    o.addProperty("msg", "密码错误");
                } else {
                    u.devices.add(f.getOrDefault("lgnid1", ""));
                    int n = u.devices.size();
                    o.addProperty("cod", 1);
                    o.addProperty("msg", "登录成功");
                    status(o, u);
                    o.addProperty("username", u.username);
                    o.addProperty("id", u.id);
                    o.addProperty("moble", u.moble);
                    o.addProperty("age", u.age);
                    o.addProperty("sex", u.sex);
                    o.add("baseurl", settings.get("baseurl"));
                    o.add("trainfun", settings.get("trainfun"));
                    o.add("gmctr", settings.get("gmctr"));
                    o.addProperty("isfcod", n == 3 ? 3 : n > 3 ? 5 : 1);
                }
                break;
            }
            case "/public/index.php/adm/login/changepwd": {
                User u = users.get(toInt(f.get("iid")));
                String pwd = f.getOrDefault("newpassword", "");
                if (u == null || pwd.isEmpty()) {
                    o.addProperty("cod", 0);
                    o.addProperty("msg", "用户不存在或密码为空");
                } else {
                    u.password = pwd;
                    o.addProperty("cod", 1);
                    o.addProperty("msg", "密码已修改");
                }
                break;
            }
            case "/public/index.php/adm/login/canceluser":
                if (users.remove(toInt(f.get("iid"))) == null) {
                    o.addProperty("stu", 5);
                    o.addProperty("msg", "用户不存在");
                } else {
                    o.addProperty("stu", 1);
                    o.addProperty("msg", "账号已注销");
                }
                break;
            case "/public/index.php/adm/login/wxbdphone": {
                User u = users.get(toInt(f.get("uid")));
                User other = user(f.getOrDefault("moble", ""));
                if (u == null) {
                    o.addProperty("cod", 0);
                    o.addProperty("msg", "用户不存在");
                } else if (other != null && other != u) {
                    o.addProperty("cod", 0);
                    o.addProperty("msg", "该手机号已绑定其他账号");
                } else {
                    u.moble = f.get("moble");
                    u.password = f.get("password");
                    u.username = f.get("username");
                    u.age = f.get("age");
                    u.sex = f.get("sex");
                    o.addProperty("cod", 1);
                    o.addProperty("msg", "绑定成功");
                }
                break;
            }
            case "/public/index.php/adm/login/duihuankey":
                o.addProperty("cod", 0);
                o.addProperty("msg", "兑换码无效");
                o.addProperty("overtim", "0");
                break;
            case "/public/index.php/adm/manager/getprice3":
                o = data.getAsJsonObject("prices");
                break;
            case "/public/index.php/wxpay/wxpay/wx": {
                JsonObject goods = data.getAsJsonObject("goods").getAsJsonObject(f.getOrDefault("goodsid", ""));
                if (users.get(toInt(f.get("userid"))) == null || goods == null) {
                    o.addProperty("code", 400);
                    o.addProperty("msg", "用户或商品不存在");
                } else {
                    String prepay = "wx" + System.currentTimeMillis() + f.get("userid");
                    String nonce = Long.toHexString(System.nanoTime());
                    String ts = String.valueOf(System.currentTimeMillis() / 1000);
                    JsonObject d = new JsonObject();
                    d.addProperty("appid", "WECHAT_APP_ID");
                    d.addProperty("partnerid", "1900000109");
                    d.addProperty("prepayid", prepay);
                    d.addProperty("package", "Sign=WXPay");
                    d.addProperty("noncestr", nonce);
                    d.addProperty("sign", Integer.toHexString((prepay + nonce + ts).hashCode()).toUpperCase());
                    d.addProperty("timestamp", ts);
                    o.addProperty("code", 200);
                    o.addProperty("msg", "ok");
                    o.add("data", d);
                }
                break;
            }
            case "/index.php/index/index/xm": {
                JsonObject goods = data.getAsJsonObject("goods").getAsJsonObject(f.getOrDefault("goodsid", ""));
                if (users.get(toInt(f.get("userid"))) == null || goods == null) {
                    return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody("error");
                }
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", System.currentTimeMillis() + "_" + f.get("userid"));
                biz.addProperty("total_amount", data.getAsJsonObject("prices").get(goods.get("price").getAsString()).getAsString());
                biz.addProperty("subject", goods.get("name").getAsString());
                String order = "app_id=ALIPAY_APP_ID&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                        + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8);
                return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(order);
            }
            case "/public/index.php/adm/manager/version":
                o = data.getAsJsonObject("version");
                break;
            case "/index.php/adm/mng/getVideoList":
                o = data.getAsJsonObject("videos");
                break;
            default:
                return new MockResponse().setResponseCode(404).setBody("not found");
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
    }

    private static void status(JsonObject o, User u) {
        o.addProperty("stu", u.stu);
        o.addProperty("overtim", u.overtim);
        o.addProperty("usedtime", "0");
        o.addProperty("paytime", u.paytime);
        o.addProperty("paymoney", "0");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int port(String property, int fallback) {
        String p = System.getProperty(property);
        return p == null ? fallback : Integer.parseInt(p);
    }

    private static void writeTrustStore(HeldCertificate cert) throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            path = File.createTempFile("backend-trust", ".p12").getPath();
            System.setProperty("javax.net.ssl.trustStore", path);
        }
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (password == null) {
            password = "changeit";
            System.setProperty("javax.net.ssl.trustStorePassword", password);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("backend", cert.certificate());
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            ks.store(out, password.toCharArray());
        }
    }
}
