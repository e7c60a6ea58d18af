/*
 * A stand-in written for this project: a small replacement for the vendor's back-end that the shop
 * app talks to (its JSON endpoints, images, help and payment pages, and a WeChat pay API stand-in
 * under wxpay/). It is not the original server. Its state is seeded from /server/seed.json and
 * changed by the calls. Billing is not rebuilt: nothing is ever paid.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class VendorServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final int PAGE = 30;
    /** Answers with this user_id are the shop's own messages (drawn on the right by the app). */
    private static final int SHOP_SIDE = 1;
    private static final Pattern RELATIVE_DATE = Pattern.compile("@([-+]?\\d+)( \\d\\d:\\d\\d:\\d\\d)?");

    private final HttpServer http;
    private final ExecutorService pool;
    private final SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private JSONObject seed, account, settings, rules, reads;
    private JSONArray shops, users, categories, materials, campaigns, announcements, orders, examines, questions;
    private final JSONObject devices = new JSONObject(), codes = new JSONObject(), payments = new JSONObject(), trades = new JSONObject();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private final Random random = new Random();
    private int seq = 1000;

    private VendorServer(int port) throws IOException, JSONException {
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vendor-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a freshly seeded server on 127.0.0.1 with a free port. */
    public static VendorServer start() {
        return start(0);
    }

    private static VendorServer start(int port) {
        try {
            return new VendorServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("vendor server failed to start", e);
        }
    }

    /** "127.0.0.1:<port>", the value answered as api_address. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A copy of the whole state (shops, users, devices, orders, questions, ...) for tests to check. */
    public synchronized JSONObject state() {
        try {
            JSONObject s = new JSONObject().put("account", account).put("shops", shops).put("users", users)
                    .put("devices", devices).put("validation_codes", codes).put("announcements", announcements)
                    .put("announcement_reads", reads).put("orders", orders).put("examine_orders", examines)
                    .put("questions", questions).put("payments", payments).put("wxpay_trades", trades)
                    .put("files", new JSONArray(files.keySet()));
            return new JSONObject(s.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The vendor's staff answer a question from their side (unread by the shop) and set its status (0 closes it). */
    public synchronized void answerAsVendor(long questionId, String text, int status) {
        try {
            JSONObject q = one(questions, "id", questionId);
            String now = now();
            q.getJSONArray("answers").put(new JSONObject().put("id", ++seq).put("question_id", q.getInt("id")).put("text", text)
                    .put("img_path", "").put("user_id", 0).put("user_name", "客服小王").put("created", now).put("modified", now).put("read", 0));
            q.put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The vendor's staff confirm an order (status 2), after which the shop can no longer change it. */
    public synchronized void confirmAsVendor(String orderCode) {
        try {
            one(orders, "order_code", orderCode).put("status", 2).put("modified", now());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        VendorServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.address());
    }

    // ------------------------------------------------------------------------
    // Transport
    // ------------------------------------------------------------------------

    private static class Ng extends Exception {
        final String code;
        final Object data;

        Ng(String code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    private static Ng ng(String code, String msg) {
        return new Ng(code, msg, null);
    }

    private static class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                if ("GET".equals(ex.getRequestMethod())) {
                    Object[] page = get(path, query);
                    if (page == null) {
                        status = 404;
                        type = "text/html; charset=utf-8";
                        out = html("未找到", "<p>没有这个页面。</p>").getBytes(UTF8);
                    } else {
                        type = (String) page[0];
                        out = (byte[]) page[1];
                    }
                } else if (path.startsWith("wxpay/")) {
                    type = "text/xml; charset=utf-8";
                    out = wxpay(path, new String(body, UTF8)).getBytes(UTF8);
                } else {
                    Map<String, Part> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    Part data = parts.get("data");
                    JSONObject reply = new JSONObject().put("status", "OK").put("error", new JSONObject().put("code", "").put("msg", ""));
                    try {
                        Object result = api(path, data == null ? new JSONObject() : new JSONObject(new String(data.bytes, UTF8)), parts);
                        if (result == null) throw new Ng("ERR404", "没有这个接口：" + path, null);
                        reply.put("data", result);
                    } catch (Ng e) {
                        if ("ERR404".equals(e.code)) status = 404;
                        reply.put("status", "NG").put("error", new JSONObject().put("code", e.code).put("msg", e.getMessage()));
                        reply.put("data", e.data == null ? new JSONObject() : e.data);
                    } catch (JSONException e) {
                        reply.put("status", "NG").put("error", new JSONObject().put("code", "ERR100").put("msg", "请求数据有误：" + e.getMessage()));
                    }
                    out = reply.toString().getBytes(UTF8);
                }
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** multipart/form-data as httpmime writes it: the boundary comes from the Content-Type. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<String, Part>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return parts;
        for (String chunk : new String(body, LATIN1).split(Pattern.quote("--" + b.group(1)))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(chunk.substring(0, head));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(chunk.substring(0, head));
            if (!name.find()) continue;
            String content = chunk.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, content.getBytes(LATIN1)));
        }
        return parts;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------
    // JSON endpoints (POST)
    // ------------------------------------------------------------------------

    private Object api(String path, JSONObject d, Map<String, Part> parts) throws Exception {
        switch (path) {
            case "api/get-account-info":
                if (!account.getString("account_id").equals(d.optString("account_id").trim())) throw ng("ERR101", "账户不存在");
                return copy(account).put("api_address", address());
            case "shop/check-device": {
                checkAccount(d);
                for (JSONObject dev : values(devices))
                    if (dev.optInt("bound") == 1 && dev.getString("device_UID").equals(String.valueOf(d.opt("device_UID"))))
                        return new JSONObject().put("pin_code", dev.getString("pin_code")).put("shop_id", dev.getString("shop_id"));
                return new JSONObject();
            }
            case "shop/get-validation-code":
                return validationCode(d);
            case "shop/register-device":
                return register(d);
            case "shop/unbind-device": {
                JSONObject dev = devices.optJSONObject(d.optString("pin_code"));
                if (dev == null) throw ng("ERR666", "门店不可用，请重新绑定设备");
                if (dev.optInt("bound") != 1) throw ng("ERR130", "设备未绑定");
                dev.put("bound", 0).put("unbound", now());
                return new JSONObject();
            }
            case "shop/get-shop-info":
                return shopInfo(shop(d));
            case "shop/update-shop-info": {
                JSONObject shop = shop(d);
                String address = d.optString("address").trim(), name = d.optString("user_name").trim(), tel = d.optString("tel").trim();
                if (address.isEmpty() || name.isEmpty() || !tel.matches("\\d+")) throw ng("ERR102", "地址、联系人和电话不能为空");
                shop.put("address", address).getJSONObject("user").put("name", name).put("tel", tel);
                return shopInfo(shop);
            }
            case "shop/get-app-setting":
                return settings(shop(d));
            case "shop/get-shop-user": {
                JSONArray out = new JSONArray();
                for (JSONObject u : find(users, "shop_id", shop(d).getString("shop_id"))) out.put(u);
                return out;
            }
            case "shop/change-password": {
                JSONObject u = user(d, shop(d));
                if (!u.getString("password").equals(d.optString("old_password"))) throw ng("ERR171", "原密码不正确");
                if (d.optString("new_password").isEmpty()) throw ng("ERR172", "新密码不能为空");
                u.put("password", d.optString("new_password"));
                return new JSONObject().put("user_id", u.getInt("id"));
            }
            case "announcement/get-announcement-info": {
                JSONArray read = reads.optJSONArray(shop(d).getString("shop_id")), out = new JSONArray();
                for (JSONObject a : list(announcements))
                    if (a.getString("published").compareTo(d.optString("after_time")) > 0)
                        out.put(copy(a).put("read", contains(read, a.getInt("id")) ? 1 : 0));
                return out;
            }
            case "announcement/read-announcement": {
                String shopId = shop(d).getString("shop_id");
                if (one(announcements, "id", d.optInt("announcement_id")) == null) throw ng("ERR103", "公告不存在");
                if (!reads.has(shopId)) reads.put(shopId, new JSONArray());
                if (!contains(reads.getJSONArray(shopId), d.optInt("announcement_id"))) reads.getJSONArray(shopId).put(d.optInt("announcement_id"));
                return new JSONObject();
            }
            case "material/get-material-list":
                shop(d);
                return new JSONObject().put("category", categories).put("material", materials);
            case "order-ruler/get-order-ruler":
                shop(d);
                return rules;
            case "order/get-shop-campaigns": {
                shop(d);
                JSONArray out = new JSONArray();
                for (JSONObject c : list(campaigns))
                    if (c.optString("date_from").compareTo(today()) <= 0 && c.optString("date_to").compareTo(today()) >= 0) out.put(c);
                return new JSONObject().put("campaigns", out);
            }
            case "order/is-new-order-allowed":
                return newOrderAllowed(d, shop(d));
            case "order/comfirm-order":
                return confirmOrder(d, shop(d));
            case "order/get-last-order-price": {
                String exclude = String.valueOf(d.optJSONArray("exclude_order_code"));
                JSONObject last = null;
                for (JSONObject o : find(orders, "shop_id", shop(d).getString("shop_id")))
                    if (o.optInt("cancel_flg") == 0 && !exclude.contains("\"" + o.getString("order_code") + "\"")
                            && (last == null || o.getString("created").compareTo(last.getString("created")) > 0)) last = o;
                return last == null ? new JSONObject() : new JSONObject().put("total", last.getDouble("fee")).put("order_code", last.getString("order_code"));
            }
            case "order/post-image":
            case "qacenter/post-image":
                return postImage(shop(d), parts.get("image"));
            case "order/submit-order":
                return submitOrder(d, shop(d));
            case "order/get-order-by-date": {
                JSONArray out = new JSONArray();
                for (JSONObject o : page(find(orders, "shop_id", shop(d).getString("shop_id")), d.optString("date"))) out.put(orderOut(o, false));
                return out;
            }
            case "order/get-order-details":
                return orderOut(order(d, shop(d)), true);
            case "order/get-app-pay-result": {
                JSONObject shop = shop(d), pay = payments.optJSONObject(d.optString("app_pay_id"));
                if (pay == null || !pay.getString("shop_id").equals(shop.getString("shop_id"))) throw ng("ERR161", "支付记录不存在");
                return new JSONObject().put("pay_status", "NG").put("bill_code", "BL" + pay.getString("order_code"))
                        .put("bill_online_pay_record_code", "").put("bill_balance_pay_record_code", "").put("voucher_code", "")
                        .put("pay_error", new JSONObject().put("code", pay.getString("status")).put("msg", "订单未支付"));
            }
            case "bill/get-bill-details":
                return bill(order(d, shop(d)));
            case "qacenter/get-question-history": {
                JSONArray out = new JSONArray();
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject q : find(questions, "shop_id", shop(d).getString("shop_id"))) if (q.optInt("app_delete") == 0) mine.add(q);
                for (JSONObject q : page(mine, d.optString("date"))) out.put(questionOut(q));
                return out;
            }
            case "qacenter/read-question": {
                for (JSONObject a : list(question(d, shop(d)).getJSONArray("answers"))) a.put("read", 1);
                return new JSONObject();
            }
            case "qacenter/get-question-detail": {
                JSONObject q = question(d, shop(d));
                JSONArray answers = new JSONArray();
                for (JSONObject a : list(q.getJSONArray("answers")))
                    if (a.getString("created").compareTo(d.optString("after_time")) >= 0) answers.put(answerOut(a));
                return new JSONObject().put("question", questionOut(q)).put("answers", answers);
            }
            case "qacenter/new-question":
                return newQuestion(d, shop(d));
            case "qacenter/new-answer": {
                JSONObject shop = shop(d), u = user(d, shop), q = question(d, shop);
                if (q.optInt("status") == 0) throw ng("ERR193", "问题已处理完毕，不能再回复");
                JSONObject a = answer(q.getInt("id"), d, u);
                q.getJSONArray("answers").put(a);
                q.put("status", 1);
                return answerOut(a);
            }
            case "qacenter/delete-question":
                question(d, shop(d)).put("app_delete", 1);
                return new JSONObject();
            case "examine/get-examine-order-by-date": {
                int scope = d.optInt("result_scope");
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject e : find(examines, "shop_id", shop(d).getString("shop_id")))
                    if (scope == 2 || e.optInt("is_examined") == (scope == 0 ? 0 : 1)) mine.add(e);
                JSONArray out = new JSONArray();
                for (JSONObject e : page(mine, d.optString("date"))) out.put(examineOut(e, false));
                return out;
            }
            case "examine/get-examine-details":
                return examineOut(examine(d, shop(d)), true);
            case "examine/submit-examine":
                return submitExamine(d, shop(d));
            default:
                return null;
        }
    }

    /** The shop bound to the request's pin_code; ERR666 when the pin is unknown or unbound. */
    private JSONObject shop(JSONObject d) throws Exception {
        JSONObject dev = devices.optJSONObject(d.optString("pin_code"));
        if (dev == null || dev.optInt("bound") != 1) throw ng("ERR666", "门店不可用，请重新绑定设备");
        return one(shops, "shop_id", dev.getString("shop_id"));
    }

    /** The logged-in user (user_id) of the shop. */
    private JSONObject user(JSONObject d, JSONObject shop) throws Exception {
        JSONObject u = one(users, "id", d.optInt("user_id"));
        if (u == null || !u.getString("shop_id").equals(shop.getString("shop_id"))) throw ng("ERR110", "请先登录");
        return u;
    }

    private void checkAccount(JSONObject d) throws Exception {
        if (!account.getString("account_id").equals(d.optString("account_id")) || !account.getString("enterprise_id").equals(d.optString("enterprise_id")))
            throw ng("ERR101", "账户不存在");
    }

    private JSONObject shopInfo(JSONObject shop) throws JSONException {
        JSONObject info = copy(shop);
        info.remove("settings");
        return info;
    }

    private JSONObject settings(JSONObject shop) throws JSONException {
        JSONObject s = copy(settings), own = shop.getJSONObject("settings");
        for (Iterator<String> it = own.keys(); it.hasNext(); ) {
            String k = it.next();
            s.put(k, own.get(k));
        }
        return s;
    }

    // --- device binding ---

    /** One shop → the code for it; several shops and no shop_id → the list of shops to choose from. */
    private Object validationCode(JSONObject d) throws Exception {
        checkAccount(d);
        String mobile = d.optString("login_user_id").trim(), shopId = d.optString("shop_id");
        JSONArray shopsOfMobile = new JSONArray();
        for (JSONObject shop : list(shops))
            for (JSONObject u : find(users, "shop_id", shop.getString("shop_id")))
                if (!mobile.isEmpty() && (mobile.equals(u.optString("mobile")) || mobile.equals(u.optString("login_user_id")))) {
                    shopsOfMobile.put(new JSONObject().put("shop_id", shop.getString("shop_id")).put("shop_name", shop.getString("shop_name")));
                    break;
                }
        if (shopsOfMobile.length() == 0 || (!shopId.isEmpty() && !shopsOfMobile.toString().contains("\"shop_id\":\"" + shopId + "\"")))
            throw ng("ERR122", "该手机号不是门店用户");
        if (shopId.isEmpty()) {
            if (shopsOfMobile.length() > 1) return shopsOfMobile;
            shopId = shopsOfMobile.getJSONObject(0).getString("shop_id");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile + "@" + shopId, code);
        return new JSONObject().put("shop_id", shopId).put("validation_code", code);
    }

    private JSONObject register(JSONObject d) throws Exception {
        checkAccount(d);
        String mobile = d.optString("login_user_id").trim(), shopId = d.optString("shop_id"), key = null;
        for (Iterator<String> it = codes.keys(); it.hasNext(); ) {
            String k = it.next();
            if (shopId.isEmpty() ? k.startsWith(mobile + "@") : k.equals(mobile + "@" + shopId)) key = k;
        }
        if (key == null || !codes.getString(key).equals(d.optString("validation_code").trim())) throw ng("ERR123", "验证码错误");
        codes.remove(key);
        String uid = String.valueOf(d.opt("device_UID"));
        for (JSONObject dev : values(devices)) if (dev.getString("device_UID").equals(uid)) dev.put("bound", 0);
        String pin = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        devices.put(pin, new JSONObject().put("pin_code", pin).put("shop_id", key.substring(mobile.length() + 1))
                .put("login_user_id", mobile).put("device_UID", uid).put("device_model", d.optString("device_model"))
                .put("device_platform", d.optInt("device_platform")).put("bound", 1).put("created", now()));
        return new JSONObject().put("pin_code", pin).put("shop_id", key.substring(mobile.length() + 1));
    }

    // --- orders ---

    private List<JSONObject> todaysOrders(JSONObject shop) throws JSONException {
        List<JSONObject> today = new ArrayList<JSONObject>();
        for (JSONObject o : find(orders, "shop_id", shop.getString("shop_id")))
            if (o.optInt("cancel_flg") == 0 && o.getString("created").startsWith(today())) today.add(o);
        return today;
    }

    private boolean editable(JSONObject o) throws JSONException {
        return o.optInt("status") == 1 && o.optInt("cancel_flg") == 0 && o.getString("created").startsWith(today());
    }

    private void checkOrderTime(JSONObject shop) throws Exception {
        JSONObject s = settings(shop);
        String now = now().substring(11, 16);
        if (now.compareTo(s.optString("order_start", "00:00")) < 0 || now.compareTo(s.optString("order_end", "23:59")) > 0)
            throw ng("ERR125", "不在订货时间内（" + s.optString("order_start") + "-" + s.optString("order_end") + "）");
    }

    private Object newOrderAllowed(JSONObject d, JSONObject shop) throws Exception {
        checkOrderTime(shop);
        List<JSONObject> today = todaysOrders(shop);
        String edit = String.valueOf(d.opt("edit_order"));
        if ("1".equals(edit) || "true".equals(edit)) {
            if (today.isEmpty()) throw ng("ERR132", "今天还没有订单");
            for (JSONObject o : today) if (editable(o)) return new JSONObject();
            throw ng("ERR124", "订单已确认，不能修改");
        }
        if (settings(shop).optInt("order_method") == 1 && !today.isEmpty()) throw ng("ERR124", "今天已经有订单了");
        return new JSONObject();
    }

    private JSONObject confirmOrder(JSONObject d, JSONObject shop) throws Exception {
        String code = d.optString("order_code"), memo = "", expect = "";
        if (!code.isEmpty()) {
            JSONObject o = order(d, shop);
            if (!editable(o)) throw ng("ERR141", "订单已确认，不能修改");
            memo = o.optString("memo");
            expect = o.optString("expect_date");
        }
        JSONObject priced = price(d.optJSONArray("order_detail"));
        return new JSONObject().put("orderDetails", priced.get("lines")).put("campaigns", priced.get("campaigns"))
                .put("orderPriceFix", priced.get("fix")).put("orderPriceOrg", priced.get("org")).put("memo", memo).put("expect_date", expect);
    }

    private JSONObject submitOrder(JSONObject d, JSONObject shop) throws Exception {
        JSONObject u = user(d, shop);
        checkOrderTime(shop);
        String code = d.optString("order_code"), now = now();
        JSONObject o;
        if (code.isEmpty()) {
            if (settings(shop).optInt("order_method") == 1 && !todaysOrders(shop).isEmpty()) throw ng("ERR124", "今天已经有订单了");
            o = new JSONObject().put("id", ++seq).put("order_code", "SO" + now.substring(0, 10).replace("-", "") + seq)
                    .put("shop_id", shop.getString("shop_id")).put("shop_user_id", u.getInt("id")).put("status", 1).put("add_flg", 0)
                    .put("delete_flg", 0).put("cancel_flg", 0).put("created_id", u.getInt("id")).put("created", now)
                    .put("bill_status", 1).put("received_fee", 0).put("pay_flg", 1).put("bill_records", new JSONArray());
        } else {
            o = order(d, shop);
            if (!editable(o)) throw ng("ERR141", "订单已确认，不能修改");
        }
        JSONObject priced = price(d.optJSONArray("order_detail"));
        JSONArray lines = priced.getJSONArray("lines"), cps = new JSONArray();
        for (JSONObject l : list(lines))
            l.put("id", ++seq).put("order_id", o.getInt("id")).put("created_id", u.getInt("id")).put("modified_id", u.getInt("id"));
        for (JSONObject c : list(priced.getJSONArray("campaigns"))) cps.put(new JSONObject().put("id", c.getInt("id")));
        o.put("memo", d.optString("memo")).put("expect_date", d.optString("expect_date")).put("order_img", d.optString("order_img"))
                .put("invoice_type", d.optInt("invoice_type")).put("modified_id", u.getInt("id")).put("modified", now).put("fee", priced.getDouble("fix"))
                .put("bill_fee", priced.getDouble("fix")).put("order_details", lines).put("cps_json", cps);
        if (code.isEmpty()) orders.put(o);
        return new JSONObject().put("order_code", o.getString("order_code")).put("id", o.getInt("id")).put("fee", o.getDouble("fee"));
    }

    /** Lines at the server's prices (campaign discounts, type-5 gifts); ERR126/ERR151 name the materials at fault. */
    private JSONObject price(JSONArray detail) throws Exception {
        JSONArray notOrderable = new JSONArray(), badNum = new JSONArray(), applied = new JSONArray();
        List<JSONObject> lines = new ArrayList<JSONObject>();
        String now = now();
        for (int i = 0; detail != null && i < detail.length(); i++) {
            JSONObject in = detail.getJSONObject(i), m = one(materials, "material_id", in.optInt("material_id"));
            double num = in.optDouble("apply_num", 0), multiple = m == null ? 0 : m.optDouble("multiple"), min = m == null ? 0 : m.optDouble("min_num");
            if (m == null || m.optInt("hide_flg") == 1 || !m.optBoolean("orderable", true)) {
                notOrderable.put(new JSONObject().put("material_name", m == null ? "未知商品" : m.getString("material_name"))
                        .put("material_code", m == null ? String.valueOf(in.opt("material_id")) : m.getString("material_code")));
            } else if (num <= 0 || (min > 0 && num < min) || (multiple > 0 && Math.abs(num / multiple - Math.rint(num / multiple)) > 1e-6)) {
                badNum.put(new JSONObject().put("material_name", m.getString("material_name")).put("material_code", m.getString("material_code")));
            } else {
                double org = m.getDouble("supply_price"), price = org;
                for (JSONObject c : list(campaigns)) {
                    JSONObject discount = c.optJSONObject("discount");
                    if (discount != null && c.optString("date_from").compareTo(today()) <= 0 && c.optString("date_to").compareTo(today()) >= 0
                            && discount.getJSONArray("material_codes").toString().contains("\"" + m.getString("material_code") + "\"")) {
                        price = round(mul(price, discount.getDouble("rate")));
                        if (!contains(applied, c)) applied.put(c);
                    }
                }
                lines.add(line(m, num, price, org, 0, in.optString("memo"), now));
            }
        }
        if (notOrderable.length() > 0) throw new Ng("ERR126", "以下商品暂不能订货", new JSONObject().put("error_material", notOrderable));
        if (badNum.length() > 0) throw new Ng("ERR151", "以下商品的订货数量不符合要求", new JSONObject().put("error_material", badNum));
        if (lines.isEmpty()) throw ng("ERR127", "订单中没有商品");
        addGifts(lines, now);
        double fix = 0, org = 0;
        for (JSONObject l : lines) {
            fix += mul(l.getDouble("apply_num"), l.getDouble("price"));
            org += mul(l.getDouble("apply_num"), l.getDouble("org_price"));
        }
        return new JSONObject().put("lines", new JSONArray(lines)).put("campaigns", applied).put("fix", round(fix)).put("org", round(org));
    }

    /** Order rules of type 5: sum(materialsA) × num, rounded by math, free for the first of materialsB. */
    private void addGifts(List<JSONObject> lines, String now) throws JSONException {
        for (Iterator<String> it = rules.keys(); it.hasNext(); ) {
            for (JSONObject rule : list(rules.getJSONArray(it.next()))) {
                Object raw = rule.opt("conditions");
                JSONObject c = raw instanceof JSONObject ? (JSONObject) raw : new JSONObject(String.valueOf(raw));
                if (rule.optInt("type") != 5 || c.optJSONArray("materialsA") == null || c.optJSONArray("materialsB") == null) continue;
                double sum = 0;
                for (JSONObject a : list(c.getJSONArray("materialsA")))
                    for (JSONObject l : lines) if (l.getString("material_code").equals(a.optString("material_code"))) sum += l.getDouble("apply_num");
                double gift = mul(sum, c.optDouble("num", 0));
                int math = c.optInt("math");
                gift = math == 1 ? Math.round(gift) : math == 2 ? Math.ceil(gift) : math == 3 ? Math.floor(gift) : gift;
                JSONObject m = one(materials, "material_code", c.getJSONArray("materialsB").getJSONObject(0).optString("material_code"));
                if (gift < 1e-6 || m == null) continue;
                int at = lines.size();
                for (int i = 0; i < lines.size(); i++) if (lines.get(i).getString("category_code").equals(m.getString("category_code"))) at = i + 1;
                lines.add(at, line(m, gift, 0, 0, 1, "", now).put("material_name", m.getString("material_name") + "(赠品)"));
            }
        }
    }

    private JSONObject line(JSONObject m, double num, double price, double org, int auto, String memo, String now) throws JSONException {
        return new JSONObject().put("id", 0).put("order_id", 0).put("category_name", m.getString("category_name"))
                .put("category_code", m.getString("category_code")).put("material_id", m.getInt("material_id"))
                .put("material_code", m.getString("material_code")).put("material_name", m.getString("material_name"))
                .put("guid", UUID.randomUUID().toString()).put("apply_num", num).put("comfirm_num", 0).put("add_num", 0)
                .put("add_num_comfirm", 0).put("fix_num", 0).put("price", price).put("org_price", org).put("auto_flg", auto)
                .put("delete_flg", 0).put("unit", m.optString("unit")).put("created_id", 0).put("created", now)
                .put("modified_id", 0).put("modified", now).put("memo", memo);
    }

    private JSONObject order(JSONObject d, JSONObject shop) throws Exception {
        JSONObject o = one(orders, "order_code", d.optString("order_code"));
        if (o == null || !o.getString("shop_id").equals(shop.getString("shop_id"))) throw ng("ERR140", "订单不存在");
        return o;
    }

    private JSONObject orderOut(JSONObject o, boolean details) throws JSONException {
        JSONObject out = copy(o);
        out.remove("bill_records");
        if (!details) {
            out.remove("order_details");
            out.remove("cps_json");
        }
        return out;
    }

    /** Recomputes received_fee and pay_flg from the bill records. */
    private void settle(JSONObject o) throws JSONException {
        double received = 0;
        for (JSONObject r : list(o.getJSONArray("bill_records"))) received += r.getDouble("price");
        received = round(received);
        o.put("received_fee", received).put("pay_flg", received <= 0 ? 1 : received < o.getDouble("fee") ? 2 : 3)
                .put("bill_status", received < o.getDouble("fee") ? 1 : 2);
    }

    private JSONObject bill(JSONObject o) throws JSONException {
        int id = o.getInt("id");
        JSONArray records = new JSONArray(), details = new JSONArray();
        for (JSONObject r : list(o.getJSONArray("bill_records"))) records.put(copy(r).put("bill_id", id));
        for (JSONObject l : list(o.getJSONArray("order_details")))
            details.put(new JSONObject().put("id", l.getInt("id")).put("content", l.getString("material_name")).put("num", l.getDouble("apply_num"))
                    .put("unit", l.optString("unit")).put("price", l.getDouble("price")).put("bill_id", id));
        return new JSONObject().put("id", id).put("order_code", o.getString("order_code")).put("bill_code", "BL" + o.getString("order_code"))
                .put("bill_type", "订货单").put("bill_obj_type", "门店").put("fee", o.getDouble("fee")).put("received_fee", o.getDouble("received_fee"))
                .put("status", o.getInt("status")).put("delete_flg", 0).put("bill_records", records).put("bill_details", details);
    }

    private JSONObject postImage(JSONObject shop, Part image) throws Exception {
        if (image == null || image.bytes.length == 0) throw ng("ERR150", "没有收到图片");
        String name = image.filename == null ? "" : image.filename, ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        if (!ext.matches("\\.\\w{1,5}")) ext = ".jpg";
        String path = now().replaceAll("\\D", "").substring(0, 8) + "_" + shop.getString("shop_id") + "_" + (++seq) + ext;
        files.put(uploadDir("images") + path, image.bytes);
        return new JSONObject().put("img_path", path);
    }

    // --- questions ---

    private JSONObject question(JSONObject d, JSONObject shop) throws Exception {
        JSONObject q = one(questions, "id", d.optLong("question_id"));
        if (q == null || q.optInt("app_delete") == 1 || !q.getString("shop_id").equals(shop.getString("shop_id"))) throw ng("ERR190", "问题不存在");
        return q;
    }

    private JSONObject questionOut(JSONObject q) throws JSONException {
        JSONObject out = copy(q);
        out.remove("answers");
        int unread = 0, unhandled = 0;
        String last = "";
        for (JSONObject a : list(q.getJSONArray("answers"))) {
            last = a.optString("text").isEmpty() ? "[图片]" : a.optString("text");
            if (a.optInt("user_id") == SHOP_SIDE) {
                unhandled++;
            } else {
                unhandled = 0;
                if (a.optInt("read") == 0) unread++;
            }
        }
        return out.put("unread_cnt", unread).put("unhandled_cnt", unhandled).put("last_answer_content", last);
    }

    private JSONObject answerOut(JSONObject a) throws JSONException {
        JSONObject out = copy(a);
        out.remove("read");
        return out;
    }

    private JSONObject answer(int questionId, JSONObject d, JSONObject u) throws Exception {
        String text = d.optString("text"), img = d.optString("img_path"), now = now();
        if (text.length() > 255) throw ng("ERR192", "内容不能超过255个字");
        if (text.trim().isEmpty() && img.isEmpty()) throw ng("ERR192", "内容不能为空");
        return new JSONObject().put("id", ++seq).put("question_id", questionId).put("text", text).put("img_path", img)
                .put("user_id", SHOP_SIDE).put("user_name", u.getString("name")).put("created", now).put("modified", now).put("read", 1);
    }

    private JSONObject newQuestion(JSONObject d, JSONObject shop) throws Exception {
        JSONObject u = user(d, shop);
        String title = d.optString("title").trim();
        if (title.isEmpty() || title.length() > 20) throw ng("ERR191", "标题应为1到20个字");
        int id = ++seq;
        JSONArray answers = new JSONArray();
        if (!d.optString("text").trim().isEmpty() || !d.optString("img_path").isEmpty()) answers.put(answer(id, d, u));
        JSONObject q = new JSONObject().put("id", id).put("question_code", "Q" + now().replaceAll("\\D", "").substring(0, 8) + id)
                .put("shop_id", shop.getString("shop_id")).put("title", title).put("short_title", title.length() > 10 ? title.substring(0, 10) : title)
                .put("qacenter_category", "").put("category_code", "").put("user_id", u.getInt("id")).put("status", 1).put("app_delete", 0)
                .put("created", now()).put("answers", answers);
        questions.put(q);
        return questionOut(q);
    }

    // --- examine ---

    private JSONObject examine(JSONObject d, JSONObject shop) throws Exception {
        JSONObject e = one(examines, "examine_code", d.optString("examine_code"));
        if (e == null || !e.getString("shop_id").equals(shop.getString("shop_id"))) throw ng("ERR180", "验收单不存在");
        return e;
    }

    private JSONObject examineOut(JSONObject e, boolean details) throws JSONException {
        JSONObject out = copy(e);
        if (!details) out.remove("examine_details");
        return out;
    }

    private JSONObject submitExamine(JSONObject d, JSONObject shop) throws Exception {
        JSONObject u = user(d, shop), e = one(examines, "examine_code", d.optString("examine_code"));
        if (e == null || e.optInt("is_examined") == 1 || !e.getString("shop_id").equals(shop.getString("shop_id")))
            throw ng("ERR181", "验收单不存在或已验收");
        JSONArray in = d.optJSONArray("examine_details");
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject l = one(e.getJSONArray("examine_details"), "material_id", in.getJSONObject(i).optInt("material_id"));
            if (l != null) l.put("examine_num", in.getJSONObject(i).optDouble("examine_num", 0)).put("memo", in.getJSONObject(i).optString("memo"));
        }
        e.put("is_examined", 1).put("examine_user_id", u.getInt("id")).put("examine_user_name", u.getString("name"))
                .put("modified_id", u.getInt("id")).put("modified", now());
        JSONObject o = one(orders, "order_code", e.getString("order_code"));
        if (o != null && o.optInt("status") == 5) o.put("status", 6).put("modified", now());
        return examineOut(e, true);
    }

    // ------------------------------------------------------------------------
    // Plain GET resources: images, help pages, the web cashier
    // ------------------------------------------------------------------------

    private Object[] get(String path, Map<String, String> q) throws JSONException {
        if (files.containsKey(path)) {
            String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            return new Object[]{"png".equals(ext) ? "image/png" : "gif".equals(ext) ? "image/gif" : "jpg".equals(ext) || "jpeg".equals(ext) ? "image/jpeg" : "application/octet-stream", files.get(path)};
        }
        String page = null;
        if (path.equals("help/get-help-html") && account.getString("account_id").equals(q.get("account_id"))) page = q.get("page_name");
        else if (path.equals("help/get-help-html") && "".equals(q.get("account_id")) && "discover".equals(q.get("page_name"))) page = "discover";
        else if (path.matches("help/\\w+\\.html")) page = path.substring(5, path.length() - 5);
        JSONObject help = page == null ? null : seed.getJSONObject("help").optJSONObject(page);
        if (help != null) return htmlPage(html(help.getString("title"), help.getString("body")));
        if (path.equals("payment/pay-order")) {
            JSONObject o = one(orders, "order_code", q.get("order_code"));
            if (o == null || !account.getString("account_id").equals(q.get("account_id"))) return null;
            String id = "AP" + (++seq);
            payments.put(id, new JSONObject().put("app_pay_id", id).put("order_code", o.getString("order_code")).put("shop_id", o.getString("shop_id"))
                    .put("user_id", q.get("user_id")).put("status", "NOTPAY").put("created", now()));
            String due = BigDecimal.valueOf(round(o.getDouble("fee") - o.getDouble("received_fee"))).setScale(2, RoundingMode.HALF_UP).toPlainString();
            return htmlPage(html("订单支付", "<p>订单号：" + o.getString("order_code") + "</p><p>应付金额：¥" + due + "</p>"
                    + "<p><a href=\"/payment/pay-result?app_pay_id=" + id + "\">查看支付结果</a></p>"));
        }
        return null;
    }

    private static Object[] htmlPage(String html) {
        return new Object[]{"text/html; charset=utf-8", html.getBytes(UTF8)};
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    // ------------------------------------------------------------------------
    // WeChat pay API stand-in (never pays)
    // ------------------------------------------------------------------------

    private String wxpay(String path, String xml) throws Exception {
        Map<String, String> in = new HashMap<String, String>(), out = new LinkedHashMap<String, String>();
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>", Pattern.DOTALL).matcher(xml);
        while (m.find()) in.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        String no = in.getOrDefault("out_trade_no", "");
        out.put("return_code", "SUCCESS");
        out.put("return_msg", "OK");
        out.put("appid", in.getOrDefault("appid", ""));
        out.put("mch_id", in.getOrDefault("mch_id", ""));
        out.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        // Only a non-empty out_trade_no is checked here, and any appid, mch_id or signature is
        // accepted. WeChat Pay's unified order checks the request's signature and its required
        // fields, such as total_fee, and fails the call when they are wrong or missing.
        if (path.equals("wxpay/pay/unifiedorder") && !no.isEmpty()) {
            String prepay = "wx" + now().replaceAll("\\D", "") + (++seq);
            trades.put(no, new JSONObject().put("out_trade_no", no).put("total_fee", in.getOrDefault("total_fee", ""))
                    .put("body", in.getOrDefault("body", "")).put("prepay_id", prepay).put("trade_state", "NOTPAY").put("created", now()));
            out.put("result_code", "SUCCESS");
            out.put("prepay_id", prepay);
            out.put("trade_type", "APP");
        } else if (path.equals("wxpay/pay/orderquery") && trades.has(no)) {
            out.put("result_code", "SUCCESS");
            out.put("out_trade_no", no);
            // The state reported here is always the NOTPAY stored when the trade was made, because
            // nothing in this server changes it. WeChat Pay's order query reports the trade's
            // current state, such as SUCCESS once it has been paid.
            out.put("trade_state", trades.getJSONObject(no).getString("trade_state"));
            out.put("trade_state_desc", "订单未支付");
        } else if (path.equals("wxpay/pay/orderquery")) {
            out.put("result_code", "FAIL");
            out.put("err_code", "ORDERNOTEXIST");
            out.put("err_code_des", "此交易订单号不存在");
        } else {
            out.put("return_code", "FAIL");
            out.put("return_msg", "参数错误");
        }
        // The sign field is always empty in this server's replies. WeChat Pay signs each
        // successful reply, so a client that checks the signature would reject these replies.
        out.put("sign", "");
        StringBuilder x = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : out.entrySet()) x.append('<').append(e.getKey()).append('>').append(e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</").append(e.getKey()).append('>');
        return x.append("</xml>").toString();
    }

    // ------------------------------------------------------------------------
    // Seed
    // ------------------------------------------------------------------------

    private void load() throws IOException, JSONException {
        seed = (JSONObject) dates(new JSONObject(new String(readAll(VendorServer.class.getResourceAsStream("/server/seed.json")), UTF8)));
        account = seed.getJSONObject("account");
        settings = seed.getJSONObject("settings");
        shops = seed.getJSONArray("shops");
        users = seed.getJSONArray("users");
        categories = seed.getJSONArray("categories");
        materials = seed.getJSONArray("materials");
        rules = seed.getJSONObject("order_rules");
        campaigns = seed.getJSONArray("campaigns");
        announcements = seed.getJSONArray("announcements");
        reads = seed.getJSONObject("announcement_reads");
        orders = seed.getJSONArray("orders");
        examines = seed.getJSONArray("examine_orders");
        questions = seed.getJSONArray("questions");
        for (JSONObject o : list(orders)) {
            int id = o.getInt("id"), userId = o.getInt("shop_user_id");
            JSONArray lines = new JSONArray();
            double fee = 0;
            for (int i = 0; i < o.getJSONArray("lines").length(); i++) {
                JSONArray l = o.getJSONArray("lines").getJSONArray(i);
                JSONObject m = one(materials, "material_id", l.getInt(0));
                double num = l.getDouble(1), confirmed = o.getInt("status") >= 2 ? num : 0;
                lines.put(line(m, num, m.getDouble("supply_price"), m.getDouble("supply_price"), 0, "", o.getString("created"))
                        .put("id", ++seq).put("order_id", id).put("created_id", userId).put("modified_id", userId)
                        .put("comfirm_num", confirmed).put("fix_num", confirmed));
                fee += mul(num, m.getDouble("supply_price"));
            }
            o.remove("lines");
            o.put("fee", round(fee)).put("bill_fee", round(fee)).put("add_flg", 0).put("delete_flg", 0).put("created_id", userId)
                    .put("modified_id", userId).put("order_details", lines).put("cps_json", new JSONArray());
            for (JSONObject r : list(o.getJSONArray("bill_records")))
                r.put("id", ++seq).put("bill_record_code", "BR" + seq).put("price", r.optDouble("price", round(fee)));
            settle(o);
        }
        // An examine order's lines start with examine_num = the delivered quantity: the examine screen shows only
        // examine_num, and with can_change_examine_num off the shop confirms it as it is.
        for (JSONObject e : list(examines)) {
            JSONObject o = one(orders, "order_code", e.getString("order_code"));
            JSONArray details = new JSONArray();
            for (JSONObject l : list(o.getJSONArray("order_details")))
                details.put(new JSONObject().put("id", ++seq).put("examine_id", e.getInt("id")).put("category_name", l.getString("category_name"))
                        .put("category_code", l.getString("category_code")).put("material_id", l.getInt("material_id"))
                        .put("material_code", l.getString("material_code")).put("material_name", l.getString("material_name"))
                        .put("distribution_num", l.getDouble("apply_num")).put("examine_num", l.getDouble("apply_num"))
                        .put("price", l.getDouble("price")).put("auto_flg", l.getInt("auto_flg")).put("unit", l.optString("unit"))
                        .put("created_id", e.optInt("created_id")).put("created", e.getString("created")).put("memo", ""));
            e.put("shop_id", o.getString("shop_id")).put("examine_details", details);
        }
        for (JSONObject q : list(questions))
            for (JSONObject a : list(q.getJSONArray("answers")))
                a.put("id", ++seq).put("question_id", q.getInt("id")).put("modified", a.optString("modified", a.getString("created")));
        for (JSONObject img : list(seed.getJSONArray("images")))
            files.put(uploadDir(img.getString("dir")) + img.getString("name"),
                    png(img.getInt("width"), img.getInt("height"), Integer.parseInt(img.getString("color").substring(1), 16)));
    }

    private String uploadDir(String kind) throws JSONException {
        return "upload/" + kind + "/" + account.getString("enterprise_id") + "/" + account.getString("account_id") + "/";
    }

    /** Replaces "@N" and "@N HH:mm:ss" (N days from today) with real dates. */
    private Object dates(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (String k : new ArrayList<String>(keys(o))) o.put(k, dates(o.get(k)));
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) a.put(i, dates(a.get(i)));
        } else if (v instanceof String) {
            Matcher m = RELATIVE_DATE.matcher((String) v);
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
                return date.format(c.getTime()) + (m.group(2) == null ? "" : m.group(2));
            }
        }
        return v;
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) raw.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        DeflaterOutputStream deflate = new DeflaterOutputStream(z);
        deflate.write(raw.toByteArray());
        deflate.close();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(LATIN1));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(LATIN1));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ------------------------------------------------------------------------
    // Small helpers
    // ------------------------------------------------------------------------

    private String now() {
        return dateTime.format(new Date());
    }

    private String today() {
        return date.format(new Date());
    }

    private static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    private static List<JSONObject> values(JSONObject o) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (String k : keys(o)) if (o.optJSONObject(k) != null) l.add(o.optJSONObject(k));
        return l;
    }

    private static List<JSONObject> find(JSONArray a, String key, Object value) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject o : list(a)) if (String.valueOf(value).equals(String.valueOf(o.opt(key)))) l.add(o);
        return l;
    }

    private static JSONObject one(JSONArray a, String key, Object value) {
        List<JSONObject> l = find(a, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private static boolean contains(JSONArray a, Object value) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.opt(i) == value || String.valueOf(value).equals(String.valueOf(a.opt(i)))) return true;
        return false;
    }

    /** Newest first by created, only those created before date when given, at most one page. */
    private static List<JSONObject> page(List<JSONObject> rows, String before) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows), out = new ArrayList<JSONObject>();
        sorted.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
        for (JSONObject o : sorted)
            if (out.size() < PAGE && (before.isEmpty() || o.optString("created").compareTo(before) < 0)) out.add(o);
        return out;
    }
}
