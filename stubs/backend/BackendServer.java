/*
 * Stand-in for the app's backend server (the API gateway the net scenes post to). A plain HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers every request with the reply shape
 * the scenes parse: {"result":0,"returnCode":0,"errCode":0,"returnMsg":"","data":...}.
 * - Lists no user input fills come from one data file (stubs/backend/data.json): its "routes"
 *   object maps a request path to the "data" answered for it.
 * - What the app posts is kept in memory so a later list shows it: moments, moment comments and
 *   likes, info comments, profile edits, avatars, friends and blacklists.
 * - /user/login (and /user/rplogin) answer the data file's account with an IM user signature
 *   (userSig) issued for its userId by the IM service stand-in (com.tencent.imcore.IMCore.sign).
 * - The data file's "liveRooms" (by group id) are made IM groups at start and answer
 *   /game/setgrouponline and /game/getlivegroupinfo for their id (liveInfo, video).
 * - Any other path gets an empty data object. "{base}" in data file texts reads as this server's
 *   address, and /files/NAME answers the data file's "files" text NAME as bytes (downloads), or
 *   for an entry naming a plug-in (package, firstActivity) the plug-in archive PluginArchive builds
 *   of it; "{md5 NAME}" reads as the md5 of /files/NAME.
 * - /moment/videouploadsign answers the short-video upload signature of the asking user.
 * - The video player's CGIs (/getvinfo, /livemsg, /getplayerconfig) get the raw XML/JSON the
 *   player parses, from the data file's "videos" and "ads".
 * - /d is the HTTP DNS lookup (com.tencent.msdk.dns), answered on the port dnsconfig.ini names too.
 * - The pay page's order (/app/appPay/ajax/createOrder) comes and goes encrypted with the app's own
 *   ByteCipher and JS key: an order for the goods and count asked for. /game/createmoneyorder
 *   answers a new pack order.
 * - /play/getsmobabattleinfo answers the data file's battle when the openid plays in one of its
 *   camps, its skill guide (purposeData) with only the sections asked for; else result -1.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    private HttpServer server;
    private HttpServer dnsServer;
    private HttpHandler handler;
    private final JSONObject routes;
    private final JSONObject users;
    private final JSONObject files;
    private final JSONObject videos;
    private final JSONObject ads;
    private final JSONObject liveRooms;
    private final AtomicLong ids = new AtomicLong(100000);
    /** Plug-in archives built for /files/, by name. */
    private final Map<String, byte[]> archives = new HashMap<>();
    /** This run's key of the upload signatures. */
    private final byte[] signKey = new java.security.SecureRandom().generateSeed(20);
    /** Every request seen, as "path?params", newest last. */
    private final List<String> requests = new ArrayList<>();

    private final List<JSONObject> moments = new ArrayList<>();
    private final Map<Long, List<JSONObject>> momentComments = new HashMap<>();
    private final Map<String, List<JSONObject>> infoComments = new HashMap<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> friends = new HashMap<>();
    private final Map<String, java.util.Set<String>> blacklists = new HashMap<>();

    public BackendServer(File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        routes = data.optJSONObject("routes") != null ? data.optJSONObject("routes") : new JSONObject();
        users = data.optJSONObject("users") != null ? data.optJSONObject("users") : new JSONObject();
        files = data.optJSONObject("files") != null ? data.optJSONObject("files") : new JSONObject();
        videos = data.optJSONObject("videos") != null ? data.optJSONObject("videos") : new JSONObject();
        ads = data.optJSONObject("ads") != null ? data.optJSONObject("ads") : new JSONObject();
        liveRooms = data.optJSONObject("liveRooms") != null ? data.optJSONObject("liveRooms") : new JSONObject();
        // the server makes each live room's IM group (an AVChatRoom under the room's group id)
        for (Iterator<String> it = liveRooms.keys(); it.hasNext(); ) {
            String id = it.next();
            com.tencent.imcore.IMCore.get().createServerGroup(id, "AVChatRoom", liveRooms.getJSONObject(id).optString("groupName"));
        }
        JSONArray seed = data.optJSONArray("moments");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            moments.add(seed.getJSONObject(i));
        }
    }

    /** Starts on a free port of 127.0.0.1 and returns "http://127.0.0.1:port". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply;
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/d")) {
                    reply = httpDns(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                    exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
                    exchange.getResponseBody().write(reply);
                    exchange.close();
                    return;
                }
                if (path.startsWith("/files/")) {
                    synchronized (BackendServer.this) {
                        requests.add(path);
                    }
                    byte[] bytes = file(path.substring("/files/".length()));
                    if (bytes == null) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        int from = 0;
                        int to = bytes.length;
                        String range = exchange.getRequestHeaders().getFirst("Range");
                        if (range != null && range.startsWith("bytes=")) {
                            String[] ends = range.substring(6).split("-", -1);
                            from = Math.min(bytes.length, (int) num(ends[0]));
                            if (ends.length > 1 && !ends[1].isEmpty()) to = Math.min(bytes.length, (int) num(ends[1]) + 1);
                            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + bytes.length);
                        }
                        int length = Math.max(0, to - from);
                        exchange.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
                        exchange.getResponseBody().write(bytes, from, length);
                    }
                    exchange.close();
                    return;
                }
                if (path.equals("/app/appPay/ajax/createOrder")) {
                    reply = payOrder(readAll(exchange.getRequestBody()));
                    exchange.sendResponseHeaders(200, reply.length);
                    exchange.getResponseBody().write(reply);
                    exchange.close();
                    return;
                }
                Object[] raw = player(exchange);
                if (raw != null) {
                    reply = ((String) raw[2]).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", (String) raw[1]);
                    exchange.sendResponseHeaders((Integer) raw[0], reply.length);
                    exchange.getResponseBody().write(reply);
                    exchange.close();
                    return;
                }
                try {
                    reply = fill(answer(exchange).toString()).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    reply = ("{\"result\":-1,\"returnCode\":-1,\"errCode\":-1,\"returnMsg\":"
                            + JSONObject.quote(String.valueOf(e)) + ",\"data\":{}}").getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        return getAddress();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (dnsServer != null) {
            dnsServer.stop(0);
            dnsServer = null;
        }
    }

    /**
     * Also answers on 127.0.0.1:port: the HTTP DNS server (HTTP_DNS) that the app's
     * assets/dnsconfig.ini names, whose port the app reads from that file only. False when the
     * port is taken (e.g. by another run).
     */
    public boolean listenForHttpDns(int port) {
        try {
            dnsServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            return false;
        }
        dnsServer.createContext("/", handler);
        dnsServer.start();
        return true;
    }

    /**
     * /d?dn=DOMAIN&id=ID: the HTTP DNS lookup of com.tencent.msdk.dns. DOMAIN comes DES-coded (hex)
     * with the key of id 1, the SDK's own id; every name resolves to 127.0.0.1 (this server), and
     * the answer "ips|clientip,ttl" goes back coded the same way. Empty for a name it cannot read.
     */
    private String httpDns(String query) {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(query, p);
        try {
            javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(
                    "YOUR_DNS_KEY".getBytes(StandardCharsets.UTF_8), 0, 8, "DES");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            String hex = str(p.get("dn"));
            byte[] coded = new byte[hex.length() / 2];
            for (int i = 0; i < coded.length; i++) {
                coded[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            String domain = new String(cipher.doFinal(coded), StandardCharsets.UTF_8);
            synchronized (this) {
                requests.add("/d?{dn=" + domain + "}");
            }
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            StringBuilder out = new StringBuilder();
            for (byte b : cipher.doFinal("127.0.0.1|127.0.0.1,60".getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /**
     * The video player's CGIs, answered raw (no envelope) as {status, content type, body}; null for
     * other paths. /getvinfo: the video info XML of a data file "videos" entry (its play url is
     * /files/FILE), 404 for an unknown vid; /livemsg: the data file "ads" of the vid, else "no ad";
     * /getplayerconfig: the data file's player config (its module-update entry) with the player's video
 * info servers, pointing back here.
     */
    private Object[] player(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/getvinfo") && !path.equals("/livemsg") && !path.equals("/getplayerconfig")) return null;
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        synchronized (this) {
            requests.add(path + (p.isEmpty() ? "" : "?" + p));
        }
        String base = getAddress();
        String vid = str(p.get("vid"));
        try {
            if (path.equals("/getplayerconfig")) {
                return new Object[]{200, "application/json; charset=utf-8", new JSONObject(routes.optString(path, "{}"))
                        .put("vinfo_server", base + "/getvinfo").put("vinfo_bk_server", base + "/getvinfo").toString()};
            }
            if (path.equals("/livemsg")) {
                JSONArray ads = new JSONArray();
                JSONArray seed = this.ads.optJSONArray(vid);
                for (int i = 0; seed != null && i < seed.length(); i++) {
                    JSONObject ad = seed.getJSONObject(i);
                    ads.put(new JSONObject().put("lcount", i + 1).put("vid", ad.optString("vid"))
                            .put("duration", ad.optInt("duration"))
                            .put("urls", new JSONArray().put(base + "/files/" + ad.optString("file")))
                            .put("report", new JSONObject().put("url", base + "/adreport?ad=" + ad.optString("vid")).put("time", 0)));
                }
                String body = ads.length() > 0 ? new JSONObject().put("code", 0).put("aid", "aid-" + vid).put("ads", ads).toString()
                        : new JSONObject().put("code", 200).put("msg", "no ad").toString();
                return new Object[]{200, "application/json; charset=utf-8", body};
            }
            JSONObject video = videos.optJSONObject(vid);
            if (video == null) {
                return new Object[]{404, "text/plain; charset=utf-8", "no such video: " + vid};
            }
            JSONArray defns = video.optJSONArray("defn");
            int chosen = 0;
            for (int i = 0; defns != null && i < defns.length(); i++) {
                if (defns.optString(i).equals(p.get("defn"))) chosen = i;
            }
            StringBuilder fl = new StringBuilder();
            for (int i = 0; defns != null && i < defns.length(); i++) {
                fl.append("<fi><name>").append(xml(defns.optString(i))).append("</name><id>").append(i + 1)
                        .append("</id><sl>").append(i == chosen ? 1 : 0).append("</sl></fi>");
            }
            String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><fl>" + fl + "</fl><vl><vi><vid>" + xml(vid)
                    + "</vid><ti>" + xml(video.optString("title")) + "</ti><fn>" + xml(video.optString("file"))
                    + "</fn><td>" + video.optInt("duration") + "</td><vw>" + video.optInt("width") + "</vw><vh>"
                    + video.optInt("height") + "</vh><ul><ui><url>" + base + "/files/</url></ui></ul></vi></vl></root>";
            return new Object[]{200, "text/xml; charset=utf-8", body};
        } catch (JSONException e) {
            return new Object[]{500, "text/plain; charset=utf-8", String.valueOf(e)};
        }
    }

    /**
     * The pay page's goods order: the form comes encrypted with the app's own ByteCipher and JS key
     * (JsEncryptScene), and the order for the goods and count asked for, {res, msg, data: {orderId,
     * urlParams}}, goes back encrypted the same way; a body that does not decrypt gets res -1.
     */
    private byte[] payOrder(byte[] body) {
        byte[] key = com.tencent.gamehelper.netscene.JsEncryptScene.getJsTeaKey().getBytes(StandardCharsets.UTF_8);
        byte[] form = body.length == 0 ? null : com.tencent.gamehelper.utils.ByteCipher.decrypt(body, key);
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(form == null ? null : new String(form, StandardCharsets.UTF_8), p);
        JSONObject order = new JSONObject();
        try {
            synchronized (this) {
                requests.add("/app/appPay/ajax/createOrder" + (p.isEmpty() ? "" : "?" + p));
            }
            if (!p.containsKey("goodsId")) {
                order.put("res", -1).put("msg", "订单参数错误");
            } else {
                String orderId = "pay-" + ids.incrementAndGet();
                order.put("res", 0).put("msg", "").put("data", new JSONObject().put("orderId", orderId).put("urlParams",
                        "orderId=" + orderId + "&goodsId=" + p.get("goodsId") + "&goodsnum=" + str(p.get("goodsnum"))));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return com.tencent.gamehelper.utils.ByteCipher.encrypt(order.toString().getBytes(StandardCharsets.UTF_8), key);
    }

    /**
     * The bytes of /files/NAME: the data file's text, or the plug-in archive of a plug-in entry
     * (built once); null for none.
     */
    private synchronized byte[] file(String name) throws IOException {
        Object entry = files.opt(name);
        if (!(entry instanceof JSONObject)) {
            return entry == null ? null : entry.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (!archives.containsKey(name)) {
            JSONObject plugin = (JSONObject) entry;
            try {
                File apk = PluginArchive.build(Files.createTempDirectory("plugin").toFile(), plugin.optString("package"),
                        plugin.optString("firstActivity"), plugin.optString("distribute", null));
                archives.put(name, Files.readAllBytes(apk.toPath()));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return archives.get(name);
    }

    /** "{base}" as this server's address, "{md5 NAME}" as the md5 (hex) of /files/NAME. */
    private String fill(String text) throws IOException {
        text = text.replace("{base}", getAddress());
        for (int at = text.indexOf("{md5 "); at >= 0; at = text.indexOf("{md5 ")) {
            int end = text.indexOf('}', at);
            byte[] bytes = file(text.substring(at + 5, end));
            StringBuilder md5 = new StringBuilder();
            try {
                for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes == null ? new byte[0] : bytes)) {
                    md5.append(String.format("%02x", b & 0xff));
                }
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            text = text.substring(0, at) + md5 + text.substring(end + 1);
        }
        return text;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), params);
        } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        synchronized (this) {
            requests.add(path + (params.isEmpty() ? "" : "?" + params));
            return envelope(0, 0, "", route(path, params));
        }
    }

    /** The data of the reply to path; stored lists first, then the data file, else {}. */
    private Object route(String path, Map<String, String> p) throws JSONException {
        String userId = p.get("userId");
        switch (path) {
            case "/moment/add": {
                JSONObject m = new JSONObject();
                long id = ids.incrementAndGet();
                m.put("momentId", id);
                m.put("gameId", num(p.get("gameId")));
                m.put("userId", num(userId));
                m.put("roleId", num(p.get("roleId")));
                m.put("type", num(p.get("type")));
                m.put("secret", p.get("secret"));
                m.put("text", str(p.get("text")));
                m.put("content", str(p.get("content")));
                m.put("links", str(p.get("links")));
                m.put("name", profile(userId).optString("nickname"));
                m.put("icon", profile(userId).optString("avatar"));
                m.put("time", System.currentTimeMillis() / 1000);
                m.put("likeList", "[]");
                m.put("likeTotal", "0");
                m.put("commentList", "[]");
                m.put("commentTotal", "0");
                m.put("version", 1);
                moments.add(0, m);
                return new JSONObject().put("momentId", id);
            }
            case "/moment/videouploadsign": {
                // the signed text (the user, now, a day on, a nonce) after its HMAC-SHA1 under this
                // run's key, in Base64
                long now = System.currentTimeMillis() / 1000;
                byte[] text = ("userId=" + str(userId) + "&currentTimeStamp=" + now + "&expireTime=" + (now + 86400)
                        + "&random=" + ids.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
                try {
                    javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
                    mac.init(new javax.crypto.spec.SecretKeySpec(signKey, "HmacSHA1"));
                    ByteArrayOutputStream signature = new ByteArrayOutputStream();
                    signature.write(mac.doFinal(text));
                    signature.write(text);
                    return java.util.Base64.getEncoder().encodeToString(signature.toByteArray());
                } catch (Exception e) {
                    throw new JSONException(String.valueOf(e));
                }
            }
            case "/play/getplaydetail": {
                // the data file's battle; any other gameSeq is an error answer (result -1)
                JSONObject battle = routes.getJSONObject(path);
                if (!String.valueOf(battle.optLong("gameSeq")).equals(p.get("gameSeq"))) {
                    throw new JSONException("no battle " + p.get("gameSeq"));
                }
                return battle;
            }
            case "/play/getsmobabattleinfo": {
                // the data file's battle when the player (openid) is in one of its camps, else an
                // error answer (result -1); the skill guide keeps only the sections asked for
                JSONObject battle = new JSONObject(routes.getJSONObject(path).toString());
                boolean playing = false;
                for (String camp : new String[]{"camp1", "camp2"}) {
                    JSONArray players = battle.getJSONArray(camp);
                    for (int i = 0; i < players.length(); i++) {
                        playing |= players.getJSONObject(i).optString("openId").equals(p.get("openid"));
                    }
                }
                if (!playing) {
                    throw new JSONException("no battle for " + p.get("openid"));
                }
                JSONObject guide = battle.getJSONObject("purposeData");
                if (!"1".equals(p.get("isShowIntro"))) guide.remove("introduction");
                if (!"1".equals(p.get("isShowQueue"))) guide.remove("queue");
                if (!"1".equals(p.get("isShowEquip"))) {
                    guide.remove("equipReason");
                    guide.remove("aimHero");
                    guide.remove("equipInfo");
                }
                return battle;
            }
            case "/game/createmoneyorder": {
                // a new order for the pack asked for; urlParams are what the payment service gets
                String orderId = "pack-" + ids.incrementAndGet();
                return new JSONObject().put("orderId", orderId).put("urlParams", "orderId=" + orderId + "&roleId="
                        + str(p.get("roleId")) + "&currency=" + str(p.get("currency")) + "&number=" + str(p.get("number")));
            }
            case "/game/setgrouponline":
            case "/game/getlivegroupinfo": {
                // a live room of the data file answers as itself (liveInfo, video), any other group as the data file says
                JSONObject room = liveRooms.optJSONObject(str(p.get("groupId")));
                Object data = room != null ? room : routes.opt(path);
                return data != null ? data : new JSONObject();
            }
            case "/game/buttons": {
                // the data file's buttons of the asked category (1: the home page's), else none
                JSONArray buttons = routes.getJSONObject(path).optJSONArray(str(p.get("category")));
                return buttons != null ? buttons : new JSONArray();
            }
            case "/moment/getlastfeed": {
                JSONObject last = new JSONObject().put("isOpen", 1).put("hasNewFeed", moments.isEmpty() ? 0 : 1);
                return moments.isEmpty() ? last : last.put("moment", moments.get(0));
            }
            case "/moment/getlastmoment": {
                // the newest moment of the user asked about, if any
                for (JSONObject m : moments) {
                    if (String.valueOf(m.optLong("userId")).equals(p.get("friendUserId"))) {
                        return new JSONObject().put("isOpen", 1).put("moment", m);
                    }
                }
                return new JSONObject().put("isOpen", 0);
            }
            case "/moment/detail": {
                JSONObject m = moment(num(p.get("momentId")));
                return m != null ? m : new JSONObject();
            }
            case "/moment/del":
                moments.remove(moment(num(p.get("momentId"))));
                return new JSONObject();
            case "/moment/feedlist":
                return list(moments, null);
            case "/moment/usermoments":
                return list(moments, p.get("friendUserId"));
            case "/moment/like": {
                JSONObject m = moment(num(p.get("momentId")));
                if (m != null) {
                    JSONArray likes = new JSONArray(m.optString("likeList", "[]"));
                    JSONArray kept = new JSONArray();
                    for (int i = 0; i < likes.length(); i++) {
                        if (!String.valueOf(likes.getJSONObject(i).optLong("userId")).equals(userId)) {
                            kept.put(likes.getJSONObject(i));
                        }
                    }
                    if ("1".equals(p.get("type"))) {
                        kept.put(new JSONObject().put("userId", num(userId)).put("roleId", num(p.get("roleId")))
                                .put("name", profile(userId).optString("nickname")));
                    }
                    m.put("likeList", kept.toString());
                    m.put("likeTotal", String.valueOf(kept.length()));
                    m.put("version", m.optLong("version") + 1);
                }
                return new JSONObject();
            }
            case "/moment/addcomment": {
                long momentId = num(p.get("momentId"));
                JSONObject c = new JSONObject();
                long id = ids.incrementAndGet();
                c.put("commentId", id);
                c.put("userId", num(userId));
                c.put("roleId", num(p.get("roleId")));
                c.put("name", profile(userId).optString("nickname"));
                c.put("text", str(p.get("text")));
                c.put("links", str(p.get("links")));
                c.put("time", System.currentTimeMillis() / 1000);
                comments(momentId).add(c);
                JSONObject m = moment(momentId);
                if (m != null) {
                    m.put("commentList", new JSONArray(comments(momentId)).toString());
                    m.put("commentTotal", String.valueOf(comments(momentId).size()));
                    m.put("version", m.optLong("version") + 1);
                }
                return new JSONObject().put("commentId", id);
            }
            case "/moment/commentlist":
                return list(comments(num(p.get("momentId"))), null);
            case "/moment/delcomment": {
                String id = p.get("commentId");
                for (List<JSONObject> list : momentComments.values()) {
                    for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                        if (String.valueOf(it.next().optLong("commentId")).equals(id)) it.remove();
                    }
                }
                return new JSONObject();
            }
            case "/game/postinfocomment": {
                JSONObject c = new JSONObject();
                String id = String.valueOf(ids.incrementAndGet());
                c.put("commentId", id);
                c.put("message", str(p.get("message")));
                c.put("userId", str(userId));
                c.put("roleId", num(p.get("roleId")));
                c.put("nickname", profile(userId).optString("nickname"));
                c.put("avatar", profile(userId).optString("avatar"));
                c.put("likes", 0);
                c.put("time", System.currentTimeMillis() / 1000);
                infoComments(p.get("iInfoId")).add(0, c);
                return new JSONObject().put("commentId", id);
            }
            case "/game/infocomments":
                return new JSONObject().put("commentInfos", new JSONArray(infoComments(p.get("iInfoId"))))
                        .put("total", infoComments(p.get("iInfoId")).size());
            case "/user/updateuserinfo": {
                JSONObject profile = profile(userId);
                for (String key : new String[]{"nickname", "sex", "avatar", "desc"}) {
                    if (p.containsKey(key)) profile.put(key, p.get(key));
                }
                return new JSONObject();
            }
            case "/user/addavatar": {
                // the posted picture becomes the profile's avatar, named by a URL on this server
                String url = "{base}/files/avatar-" + ids.incrementAndGet() + ".jpg";
                profile(userId).put("avatar", url);
                return new JSONObject().put("avatar", url);
            }
            case "/user/avatars": {
                String avatar = profile(p.get("friendUserId")).optString("avatar");
                JSONArray avatars = new JSONArray();
                if (!avatar.isEmpty()) avatars.put(new JSONObject().put("avatar", avatar).put("smallUrl", avatar).put("originUrl", avatar));
                return avatars;
            }
            case "/user/getuserinfo": {
                String whose = p.containsKey("friendUserId") ? p.get("friendUserId") : userId;
                if (whose.equals(userId)) return profile(whose);
                // another user's page: what the asker may do towards them, and the data file's menu
                boolean black = blacklist(userId).contains(whose);
                return new JSONObject(profile(whose).toString()).put("canChat", !black)
                        .put("canAdd", !black && !friends(userId).containsKey(whose)).put("menuList", routes.getJSONArray("userMenu").toString());
            }
            case "/user/addblacklist":
            case "/user/delblacklist": {
                String friendId = p.get("friendUserId");
                boolean add = path.equals("/user/addblacklist");
                if (add) {
                    blacklist(userId).add(friendId);
                    friends(userId).remove(friendId);
                } else {
                    blacklist(userId).remove(friendId);
                }
                return new JSONObject().put("canChat", !add).put("canAdd", !add);
            }
            case "/user/addfriend": {
                String friendId = p.get("friendUserId");
                JSONObject friend = new JSONObject(profile(friendId).toString()).put("userId", num(friendId));
                friends(userId).put(friendId, friend);
                return friend;
            }
            case "/user/delfriend":
                friends(userId).remove(p.get("friendUserId"));
                return new JSONObject();
            case "/user/friends":
                return new JSONObject().put("list", new JSONArray(friends(userId).values()));
            case "/user/login":
            case "/user/rplogin": {
                // the data file's account, with the IM user signature for it, valid for a day
                JSONObject login = new JSONObject(routes.getJSONObject("/user/login").toString());
                String expiry = String.valueOf(System.currentTimeMillis() / 1000 + 86400);
                return login.put("userSig", com.tencent.imcore.IMCore.sign(login.getString("userId"), expiry));
            }
            default:
                Object data = routes.opt(path);
                return data != null ? data : new JSONObject();
        }
    }

    private static JSONObject envelope(int result, int returnCode, String msg, Object data) throws JSONException {
        return new JSONObject().put("result", result).put("returnCode", returnCode).put("errCode", returnCode)
                .put("returnMsg", msg).put("data", data);
    }

    /** {"list": items, newest first; only those of userId when given, "hasMore": 0}. */
    private static JSONObject list(List<JSONObject> items, String userId) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            if (userId == null || String.valueOf(item.optLong("userId")).equals(userId)) array.put(item);
        }
        return new JSONObject().put("list", array).put("hasMore", 0).put("total", array.length());
    }

    private JSONObject moment(long momentId) {
        for (JSONObject m : moments) {
            if (m.optLong("momentId") == momentId) return m;
        }
        return null;
    }

    private List<JSONObject> comments(long momentId) {
        List<JSONObject> list = momentComments.get(momentId);
        if (list == null) momentComments.put(momentId, list = new ArrayList<>());
        return list;
    }

    private List<JSONObject> infoComments(String infoId) {
        List<JSONObject> list = infoComments.get(String.valueOf(infoId));
        if (list == null) infoComments.put(String.valueOf(infoId), list = new ArrayList<>());
        return list;
    }

    /** The profile of userId: the data file's entry, then the edits posted since. */
    private JSONObject profile(String userId) throws JSONException {
        String key = String.valueOf(userId);
        JSONObject profile = profiles.get(key);
        if (profile == null) {
            JSONObject seed = users.optJSONObject(key);
            profile = seed != null ? new JSONObject(seed.toString())
                    : new JSONObject().put("nickname", "玩家" + key).put("sex", 1).put("avatar", "");
            profiles.put(key, profile);
        }
        return profile;
    }

    private java.util.Set<String> blacklist(String userId) {
        return blacklists.computeIfAbsent(String.valueOf(userId), k -> new java.util.HashSet<>());
    }

    private Map<String, JSONObject> friends(String userId) {
        Map<String, JSONObject> map = friends.get(String.valueOf(userId));
        if (map == null) friends.put(String.valueOf(userId), map = new LinkedHashMap<>());
        return map;
    }

    private static long num(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // not form text (e.g. an encrypted body): no params from it
            }
        }
    }

    /** Text fields of a multipart body; file parts are only noted by name. */
    private static void parseMultipart(String body, Map<String, String> params) {
        for (String part : body.split("--[^\r\n]+\r\n")) {
            int nameAt = part.indexOf("name=\"");
            int split = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || split < 0) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            if (part.substring(0, split).contains("filename=")) {
                params.put(name, "(file)");
            } else {
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
