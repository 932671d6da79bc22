/*
 * Stand-in for the app's server (POST .../service.php, {"head":{"code":..},"field":{..}}, see the protocol notes).
 * Users, codes, profiles, avatars, estimates, loan applications, addresses and orders live in memory; the catalogue
 * is the class-path resource /stub-catalog.json, its images are served from /img/, uploaded avatars from /avatar/
 * and articles (the pages that links point to) from /article/. Nothing over HTTP grants membership, and a
 * verification code goes out only by "SMS" (sentCode), never in a reply: the server checks it.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ServiceStub {
    private static final String[] PROFILE = {"nickname", "mobile", "avatar", "signature", "idno", "marriage", "edulevel",
            "province", "provincename", "city", "cityname", "profession", "incomeform", "yueincome", "company", "worktime",
            "gjijin", "shebao", "xycard", "mxfc", "mxchec", "successdaikuan", "xinyong"};
    private static final String[] ADDRESS = {"id", "name", "phone", "address", "provinceid", "provincename", "cityid",
            "cityname", "county", "countyname"};
    private static final Set<String> LINKS = Set.of("imgurl", "link", "thumb", "imgs", "logo", "url");
    private static final Set<String> NEEDS_USER = Set.of("User_repwd", "User_hqxx", "User_source", "Publics_loaninfo",
            "User_edit", "User_face", "User_sfxx", "User_zcxx", "Publics_limits", "Publics_edtest", "Publics_loan",
            "User_address", "User_addressadd", "User_addressedit", "User_addressdel", "Publics_ordersubmit",
            "User_allorder", "User_ordershow", "User_orderqx", "User_orderdel");

    private final HttpServer server;
    private final JSONObject catalog;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, JSONObject> estimates = new HashMap<>();
    private final List<Map<String, String>> loans = new ArrayList<>();
    private final List<JSONObject> addresses = new ArrayList<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Random random = new Random();
    private int seq;

    private ServiceStub(int port) throws IOException {
        try (InputStream in = ServiceStub.class.getResourceAsStream("/stub-catalog.json")) {
            catalog = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ServiceStub start(int port) {
        try {
            return new ServiceStub(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setMember(String phone, boolean member) {
        byPhone(phone).put("ismember", member ? "1" : "0");
    }

    /** The code last sent to phone, as the SMS that reaches the phone carries it; the reply never does. */
    public synchronized String sentCode(String phone) {
        return codes.get(phone);
    }

    public synchronized List<Map<String, String>> loans() {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> l : loans) r.add(new LinkedHashMap<>(l));
        return r;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json;charset=utf-8";
        byte[] out = null;
        if (path.endsWith("/service.php") && ex.getRequestMethod().equals("POST")) {
            out = serve(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/img/")) {
            try (InputStream in = ServiceStub.class.getResourceAsStream(path)) {
                if (in != null) out = in.readAllBytes();
            }
            type = "image/png";
        } else if (path.startsWith("/avatar/") && path.endsWith(".jpg")) {
            out = avatar(path.substring(8, path.length() - 4));
            type = "image/jpeg";
        } else if (path.startsWith("/article/")) {
            JSONObject a = find(catalog.getJSONArray("articles"), "id", path.substring(9));
            if (a != null) out = ("<html><head><meta charset=\"utf-8\"><title>" + a.getString("title") + "</title></head><body><h3>"
                    + a.getString("title") + "</h3>" + a.getString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html;charset=utf-8";
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private synchronized byte[] avatar(String uid) {
        return avatars.get(uid);
    }

    private synchronized String serve(String text) {
        JSONObject r;
        try {
            JSONObject req = JSON.parseObject(text);
            JSONObject f = req.getJSONObject("field");
            r = answer(req.getJSONObject("head").getString("code"), f == null ? new JSONObject() : f);
        } catch (RuntimeException e) {
            r = no("请求格式错误");
        }
        return JSON.toJSONString(r);
    }

    private JSONObject answer(String code, JSONObject f) {
        String uid = s(f, "uid");
        JSONObject u = users.get(uid), p = profiles.get(uid);
        if (NEEDS_USER.contains(code) && u == null) return no("请先登录");
        switch (String.valueOf(code)) {
            case "User_code": {
                if (s(f, "account").isEmpty()) return no("请输入手机号");
                String c = String.format("%04d", random.nextInt(10000));
                codes.put(s(f, "account"), c);
                return ok("验证码已发送", null);
            }
            case "User_register": {
                String phone = s(f, "account"), tjr = s(f, "tjr");
                if (phone.isEmpty() || s(f, "password").isEmpty()) return no("请输入手机号和密码");
                if (!s(f, "verify").equals(codes.get(phone))) return no("验证码错误");
                if (byPhone(phone) != null) return no("该手机号已注册");
                if (!tjr.isEmpty() && byPhone(tjr) == null) return no("推荐人不存在");
                codes.remove(phone);
                String id = String.valueOf(users.size() + 1);
                users.put(id, obj("uid", id, "phone", phone, "password", s(f, "password"), "referrer", tjr, "ismember", "0", "addtime", now()));
                JSONObject profile = new JSONObject();
                for (String k : PROFILE) profile.put(k, "");
                profile.put("mobile", phone);
                profiles.put(id, profile);
                return ok("注册成功", obj("uid", id));
            }
            case "User_login": {
                JSONObject user = byPhone(s(f, "account"));
                if (user == null) return no("该账号未注册");
                if (!user.getString("password").equals(s(f, "password"))) return no("密码错误");
                return ok("登录成功", pick(user, "uid", "ismember"));
            }
            case "User_forget": {
                JSONObject user = byPhone(s(f, "account"));
                if (user == null) return no("该账号未注册");
                if (!s(f, "verify").equals(codes.get(s(f, "account")))) return no("验证码错误");
                if (s(f, "password").isEmpty()) return no("请输入新密码");
                codes.remove(s(f, "account"));
                user.put("password", s(f, "password"));
                return ok("密码重置成功", null);
            }
            case "User_repwd":
                if (!u.getString("password").equals(s(f, "oldpwd"))) return no("原密码错误");
                if (s(f, "newpwd").isEmpty()) return no("请输入新密码");
                u.put("password", s(f, "newpwd"));
                return ok("密码修改成功", null);
            case "User_citys":
                return ok("获取成功", catalog.getJSONArray("provinces"));
            case "User_phonecode":
                return ok("获取成功", catalog.getJSONArray("countries"));
            case "User_hqxx": {
                JSONObject b = pick(p, "nickname", "avatar", "signature");
                int vip = 0;
                for (JSONObject x : referred(u)) if ("1".equals(x.getString("ismember"))) vip++;
                b.put("friendnum", String.valueOf(referred(u).size()));
                b.put("vipmember", String.valueOf(vip));
                return ok("获取成功", b);
            }
            case "User_source": {
                JSONArray a = new JSONArray();
                for (JSONObject x : referred(u)) a.add(pick(x, "phone", "addtime"));
                return ok("获取成功", a);
            }
            case "Publics_loaninfo":
                return ok("获取成功", pick(p, PROFILE));
            case "User_edit":
                fill(p, f, "nickname", "signature", "mobile", "idno", "marriage", "edulevel");
                if (f.containsKey("province")) region(p, "province", s(f, "province"), catalog.getJSONArray("provinces"));
                if (f.containsKey("city")) region(p, "city", s(f, "city"), cities());
                return ok("保存成功", null);
            case "User_face": {
                byte[] img;
                try {
                    img = Base64.getMimeDecoder().decode(s(f, "avatar"));
                } catch (IllegalArgumentException e) {
                    img = new byte[0];
                }
                if (img.length < 2 || img[0] != (byte) 0xFF || img[1] != (byte) 0xD8) return no("头像上传失败");
                avatars.put(uid, img);
                p.put("avatar", url() + "/avatar/" + uid + ".jpg");
                return ok("头像上传成功", null);
            }
            case "User_sfxx":
                fill(p, f, "profession", "incomeform", "yueincome", "company", "worktime", "gjijin", "shebao");
                return ok("保存成功", null);
            case "User_zcxx":
                fill(p, f, "xycard", "mxfc", "mxchec", "successdaikuan", "xinyong");
                return ok("保存成功", null);
            case "Publics_limits":
                estimates.put(uid, f);
                fill(p, f, "zysf>profession", "ysr>yueincome", "xinyk>xycard", "mxfc", "mxchec", "dksuccess>successdaikuan", "xinyong");
                return ok("评测成功", null);
            case "Publics_edtest":
                return estimates.containsKey(uid) ? ok("可以提交", null) : no("请先评测额度");
            case "Publics_loan": {
                if (s(f, "money").isEmpty()) return no("请选择借款金额");
                if (s(f, "truename").isEmpty()) return no("请填写真实姓名");
                Map<String, String> l = new LinkedHashMap<>();
                for (String k : f.keySet()) l.put(k, s(f, k));
                l.put("addtime", now());
                loans.add(l);
                fill(p, f, "zysf>profession", "srxs>incomeform", "ysr>yueincome", "companytype>company", "worktime", "gjijin",
                        "shebao", "xinyk>xycard", "mxfc", "mxchec", "dksuccess>successdaikuan", "xinyong", "cardid>idno");
                return ok("申请已提交", null);
            }
            case "Publics_ad":
                return ok("获取成功", pickAll(catalog.getJSONArray("banners"), "imgurl", "link"));
            case "Publics_ads":
                return ok("获取成功", pickAll(catalog.getJSONArray("techbanner"), "imgurl", "link"));
            case "Publics_shoptj":
                return ok("获取成功", pickAll(catalog.getJSONArray("goods"), "id", "title", "price", "thumb"));
            case "Publics_shopshow": {
                JSONObject g = find(catalog.getJSONArray("goods"), "id", s(f, "id"));
                if (g == null) return no("商品不存在");
                JSONObject b = pick(g, "imgs", "title", "canshu", "content_zh");
                b.put("price_rmb", g.getString("price"));
                return ok("获取成功", b);
            }
            case "Publics_jsarticle":
                return ok("获取成功", page(f, null));
            case "Publics_newlist":
                return ok("获取成功", page(f, s(f, "cid")));
            case "Publics_newshow": {
                JSONObject a = find(catalog.getJSONArray("articles"), "id", s(f, "id"));
                return a == null ? no("文章不存在") : ok("获取成功", pick(a, "title", "published", "content"));
            }
            case "Publics_flinktype":
                return ok("获取成功", pickAll(catalog.getJSONArray("channels"), "id", "title"));
            case "Publics_flinklist":
            case "Publics_daikuan": {
                boolean links = code.equals("Publics_flinklist");
                JSONObject c = find(catalog.getJSONArray("channels"), "id", s(f, links ? "typeid" : "pid"));
                if (c == null) return no("栏目不存在");
                if (links) return ok("获取成功", pickAll(c.getJSONArray("links"), "title", "logo", "url"));
                JSONArray a = new JSONArray();
                for (Object g : list(c.getJSONArray("groups"))) {
                    JSONObject group = pick((JSONObject) g, "title");
                    group.put("article", pickAll(((JSONObject) g).getJSONArray("article"), "title", "logo", "url"));
                    a.add(group);
                }
                return ok("获取成功", a);
            }
            case "User_address": {
                JSONArray a = new JSONArray();
                for (JSONObject x : addresses) if (uid.equals(x.getString("uid"))) a.add(pick(x, ADDRESS));
                return ok("获取成功", a);
            }
            case "User_addressadd":
            case "User_addressedit": {
                if (s(f, "name").isEmpty() || s(f, "phone").isEmpty() || s(f, "address").isEmpty()) return no("请填写收货人、电话和地址");
                boolean add = code.equals("User_addressadd");
                JSONObject a = add ? obj("id", String.valueOf(++seq), "uid", uid) : address(uid, s(f, "id"));
                if (a == null) return no("地址不存在");
                fill(a, f, "name", "phone", "address", "provinceid", "cityid");
                a.put("provincename", name(catalog.getJSONArray("provinces"), s(a, "provinceid")));
                a.put("cityname", name(cities(), s(a, "cityid")));
                if (add) addresses.add(a);
                return ok("保存成功", null);
            }
            case "User_addressdel":
                return addresses.remove(address(uid, s(f, "id"))) ? ok("删除成功", null) : no("地址不存在");
            case "Publics_ordersubmit": {
                JSONObject g = find(catalog.getJSONArray("goods"), "id", s(f, "id")), a = address(uid, s(f, "areaid"));
                if (g == null) return no("商品不存在");
                if (a == null) return no("请选择收货地址");
                String sn = now() + String.format("%04d", ++seq);
                JSONObject o = obj("ordersn", sn, "uid", uid, "goods_title", g.getString("title"), "total", g.getString("price"),
                        "addtime", now(), "status", "1", "kdname", "", "kdnum", "", "thumb", g.getString("thumb"), "imgs", g.getString("thumb"));
                o.put("areaid", pick(a, "name", "phone", "address"));
                orders.put(sn, o);
                return ok("下单成功", obj("ordersn", sn));
            }
            case "User_allorder": {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject o : orders.values())
                    if (uid.equals(o.getString("uid")) && (s(f, "type").equals("0") || s(f, "type").equals(o.getString("status")))) mine.add(0, o);
                JSONArray a = new JSONArray();
                for (JSONObject o : mine) a.add(pick(o, "ordersn", "goods_title", "total", "addtime", "status", "imgs"));
                return ok("获取成功", a);
            }
            case "User_ordershow":
            case "User_orderqx":
            case "User_orderdel": {
                JSONObject o = orders.get(s(f, "ordersn"));
                if (o == null || !uid.equals(o.getString("uid"))) return no("订单不存在");
                if (code.equals("User_ordershow"))
                    return ok("获取成功", pick(o, "ordersn", "goods_title", "total", "addtime", "status", "areaid", "kdname", "kdnum", "thumb"));
                if (code.equals("User_orderdel")) {
                    orders.remove(o.getString("ordersn"));
                    return ok("删除成功", null);
                }
                if (!o.getString("status").equals("1")) return no("该订单不能取消");
                o.put("status", "3");
                return ok("订单已取消", null);
            }
            case "Alipay_index": {
                JSONObject o = orders.get(s(f, "ordersn"));
                if (o == null) return no("订单不存在");
                if (!o.getString("status").equals("1")) return no("该订单不能支付");
                JSONArray a = new JSONArray();
                a.add("partner='0000000000000000'&out_trade_no='" + o.getString("ordersn") + "'&subject='" + o.getString("goods_title")
                        + "'&total_fee='" + o.getString("total") + "'");
                return ok("获取成功", a);
            }
            default:
                return no("未知的请求");
        }
    }

    private static JSONObject ok(String arg, Object body) {
        return reply("0000", "success", arg, body);
    }

    private static JSONObject no(String arg) {
        return reply("1001", "error", arg, null);
    }

    private static JSONObject reply(String code, String msg, String arg, Object body) {
        JSONObject r = new JSONObject();
        r.put("head", obj("res_code", code, "res_msg", msg, "res_arg", arg));
        r.put("body", body == null ? new JSONObject() : body);
        return r;
    }

    private static JSONObject obj(String... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    private static String s(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static JSONArray list(JSONArray a) {
        return a == null ? new JSONArray() : a;
    }

    private static void fill(JSONObject to, JSONObject f, String... keys) {
        for (String k : keys) {
            String[] from = k.split(">");
            if (f.containsKey(from[0])) to.put(from[from.length - 1], s(f, from[0]));
        }
    }

    private JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            Object v = src.get(k);
            o.put(k, v == null ? "" : LINKS.contains(k) ? link(v) : v);
        }
        return o;
    }

    private JSONArray pickAll(JSONArray src, String... keys) {
        JSONArray a = new JSONArray();
        for (Object o : list(src)) a.add(pick((JSONObject) o, keys));
        return a;
    }

    private Object link(Object v) {
        if (v instanceof JSONArray) {
            JSONArray a = new JSONArray();
            for (Object x : (JSONArray) v) a.add(link(x));
            return a;
        }
        return v.toString().startsWith("/") ? url() + v : v;
    }

    private static JSONObject find(JSONArray a, String key, String value) {
        for (Object o : a) if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        return null;
    }

    private JSONArray cities() {
        JSONArray a = new JSONArray();
        for (Object o : catalog.getJSONArray("provinces")) a.addAll(((JSONObject) o).getJSONArray("son"));
        return a;
    }

    private static String name(JSONArray regions, String id) {
        JSONObject r = find(regions, "region_id", id);
        return r == null ? "" : r.getString("name");
    }

    private static void region(JSONObject p, String key, String v, JSONArray regions) {
        JSONObject r = find(regions, "region_id", v);
        p.put(key, r == null ? v : r.getString("region_id"));
        p.put(key + "name", r == null ? "" : r.getString("name"));
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) if (u.getString("phone").equals(phone)) return u;
        return null;
    }

    private List<JSONObject> referred(JSONObject u) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject x : users.values()) if (x.getString("referrer").equals(u.getString("phone"))) r.add(x);
        return r;
    }

    private JSONObject address(String uid, String id) {
        for (JSONObject a : addresses) if (a.getString("id").equals(id) && a.getString("uid").equals(uid)) return a;
        return null;
    }

    private JSONArray page(JSONObject f, String cid) {
        List<JSONObject> all = new ArrayList<>();
        for (Object o : catalog.getJSONArray("articles")) if (cid == null || cid.equals(((JSONObject) o).getString("cid"))) all.add((JSONObject) o);
        all.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("published")).reversed());
        int size = Math.max(1, f.getIntValue("offset")), from = Math.min(all.size(), (Math.max(1, f.getIntValue("page")) - 1) * size);
        JSONArray a = new JSONArray();
        for (JSONObject o : all.subList(from, Math.min(all.size(), from + size))) {
            a.add(pick(o, "id", "title").fluentPut("published", new SimpleDateFormat("yyyy-MM-dd").format(new Date(o.getLongValue("published") * 1000))));
        }
        return a;
    }
}
