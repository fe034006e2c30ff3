/*
 * Stand-in for the app's backend server (the API gateway the net scenes post to). A plain HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers every request with the reply shape
 * the scenes parse: {"result":0,"returnCode":0,"errCode":0,"returnMsg":"","data":...}.
 * - Lists no user input fills come from one data file (stubs/backend/data.json): its "routes"
 *   object maps a request path to the "data" answered for it.
 * - What the app posts is kept in memory so a later list shows it: moments, moment comments and
 *   likes, info comments, profile edits, avatars and friends.
 * - /user/login (and /user/rplogin) answer the account of the sign-in (QQ uin, or WeChat openid or
 *   code): the data file's user that names it in "signIns", else a userId made at its first sign-in
 *   (profile nick from the sign-in) and kept; with an IM user signature (userSig) issued for its
 *   userId by the IM service stand-in (com.tencent.imcore.IMCore.sign).
 * - Each user's game accounts, bound roles, removed roles and followed games are kept: the roles a
 *   game account (uin) holds are the data file's "gameRoles"; adding a game account or a role,
 *   removing or restoring one and setting the main one change what the account and role lists
 *   answer. A data file user's "removedRoles" are its earlier removals.
 * - The data file's "liveRooms" (by group id) are made IM groups at start and answer
 *   /game/setgrouponline and /game/getlivegroupinfo for their id (liveInfo, video).
 * - Any other path gets an empty data object. "{base}" in data file texts reads as this server's
 *   address, and /files/NAME answers the data file's "files" text NAME as bytes (downloads).
 * - The video player's CGIs (/getvinfo, /livemsg, /getplayerconfig) get the raw XML/JSON the
 *   player parses, from the data file's "videos" and "ads".
 * - /d is the HTTP DNS lookup (com.tencent.msdk.dns), answered on the port dnsconfig.ini names too.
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
    /** Every request seen, as "path?params", newest last. */
    private final List<String> requests = new ArrayList<>();

    private final List<JSONObject> moments = new ArrayList<>();
    private final Map<Long, List<JSONObject>> momentComments = new HashMap<>();
    private final Map<String, List<JSONObject>> infoComments = new HashMap<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> friends = new HashMap<>();
    private final JSONObject gameRoles;
    /** Sign-in account ("qq:uin", "wx:openid") -> userId. */
    private final Map<String, String> signIns = new HashMap<>();
    /** userId -> gameId -> uin -> game account {gameId, uin, nickname, icon, isMainUin}. */
    private final Map<String, Map<String, Map<String, JSONObject>>> gameAccounts = new HashMap<>();
    /** userId -> gameId -> bound roles, and the roles removed from them. */
    private final Map<String, Map<String, List<JSONObject>>> boundRoles = new HashMap<>();
    private final Map<String, Map<String, List<JSONObject>>> removedRoles = new HashMap<>();
    /** userId -> the games the user follows. */
    private final Map<String, JSONArray> userGames = new HashMap<>();

    public BackendServer(File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        routes = data.optJSONObject("routes") != null ? data.optJSONObject("routes") : new JSONObject();
        users = data.optJSONObject("users") != null ? data.optJSONObject("users") : new JSONObject();
        files = data.optJSONObject("files") != null ? data.optJSONObject("files") : new JSONObject();
        videos = data.optJSONObject("videos") != null ? data.optJSONObject("videos") : new JSONObject();
        ads = data.optJSONObject("ads") != null ? data.optJSONObject("ads") : new JSONObject();
        liveRooms = data.optJSONObject("liveRooms") != null ? data.optJSONObject("liveRooms") : new JSONObject();
        gameRoles = data.optJSONObject("gameRoles") != null ? data.optJSONObject("gameRoles") : new JSONObject();
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject user = users.getJSONObject(id);
            JSONArray names = user.optJSONArray("signIns");
            for (int i = 0; names != null && i < names.length(); i++) {
                signIns.put(names.getString(i), id);
            }
            JSONArray removed = user.optJSONArray("removedRoles");
            for (int i = 0; removed != null && i < removed.length(); i++) {
                JSONObject r = removed.getJSONObject(i);
                JSONObject role = gameRole(r.optString("uin"), r.optString("gameId"), r.optString("roleId"));
                if (role != null) roles(removedRoles, id, r.optString("gameId")).add(role);
            }
        }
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
                    String text = files.optString(path.substring("/files/".length()), null);
                    if (text == null) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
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
                    reply = answer(exchange).toString().replace("{base}", getAddress()).getBytes(StandardCharsets.UTF_8);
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
     * /getplayerconfig: the player's video info servers, pointing back here.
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
                return new Object[]{200, "application/json; charset=utf-8", new JSONObject()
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
            case "/play/getplaydetail": {
                // the data file's battle; any other gameSeq is an error answer (result -1)
                JSONObject battle = routes.getJSONObject(path);
                if (!String.valueOf(battle.optLong("gameSeq")).equals(p.get("gameSeq"))) {
                    throw new JSONException("no battle " + p.get("gameSeq"));
                }
                return battle;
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
            case "/user/getuserinfo":
                return profile(p.containsKey("friendUserId") ? p.get("friendUserId") : userId);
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
                // the sign-in's own account (a new one gets a userId, kept, and the sign-in's nick),
                // with the IM user signature for it, valid for a day
                String openid = str(p.get("appOpenid")).isEmpty() ? str(p.get("code")) : p.get("appOpenid");
                String account = "wx".equals(p.get("loginType")) ? "wx:" + openid : "qq:" + str(p.get("uin"));
                if (account.equals("wx:") || account.equals("qq:") || account.equals("qq:0")) {
                    throw new JSONException("no account signed in");
                }
                String id = signIns.get(account);
                if (id == null) {
                    signIns.put(account, id = String.valueOf(ids.incrementAndGet()));
                    if (!str(p.get("nickname")).isEmpty()) profile(id).put("nickname", p.get("nickname"));
                }
                JSONObject login = new JSONObject(routes.getJSONObject("/user/login").toString())
                        .put("userId", id).put("nickname", profile(id).optString("nickname"));
                String expiry = String.valueOf(System.currentTimeMillis() / 1000 + 86400);
                return login.put("userSig", com.tencent.imcore.IMCore.sign(id, expiry));
            }
            case "/game/setting":
                // the data file's games, with the games this user follows
                return new JSONObject(routes.getJSONObject(path).toString()).put("myGameIds", games(userId));
            case "/user/addgames":
            case "/user/delgames": {
                JSONArray kept = new JSONArray();
                List<String> posted = java.util.Arrays.asList(str(p.get("gameIds")).split("\\|"));
                for (int i = 0; i < games(userId).length(); i++) {
                    if (!posted.contains(games(userId).optString(i))) kept.put(games(userId).optInt(i));
                }
                for (int i = 0; path.equals("/user/addgames") && i < posted.size(); i++) {
                    if (num(posted.get(i)) > 0) kept.put(num(posted.get(i)));
                }
                userGames.put(String.valueOf(userId), kept);
                return new JSONObject();
            }
            case "/user/alluin": {
                JSONArray all = new JSONArray();
                for (Map<String, JSONObject> accounts : accountsOf(userId).values()) {
                    for (JSONObject account : accounts.values()) all.put(account);
                }
                return all;
            }
            case "/user/gameuin":
                return new JSONArray(accounts(userId, p.get("gameId")).values());
            case "/user/addgameuin": {
                // a QQ account by its uin, a WeChat one by its code; the first account is the main one
                Map<String, JSONObject> accounts = accounts(userId, p.get("gameId"));
                String uin = "wx".equals(p.get("loginType")) ? str(p.get("code")) : str(p.get("uin"));
                JSONObject account = accounts.get(uin);
                if (account == null) {
                    account = new JSONObject().put("gameId", num(p.get("gameId"))).put("uin", uin).put("icon", "")
                            .put("nickname", str(p.get("nickname")).isEmpty() ? uin : p.get("nickname"))
                            .put("isMainUin", accounts.isEmpty());
                    accounts.put(uin, account);
                }
                return account;
            }
            case "/user/delgameuin": {
                Map<String, JSONObject> accounts = accounts(userId, p.get("gameId"));
                JSONObject gone = accounts.remove(str(p.get("uin")));
                if (gone != null && gone.optBoolean("isMainUin") && !accounts.isEmpty()) {
                    accounts.values().iterator().next().put("isMainUin", true);
                }
                List<JSONObject> bound = roles(boundRoles, userId, p.get("gameId"));
                for (Iterator<JSONObject> it = bound.iterator(); it.hasNext(); ) {
                    if (it.next().optString("uin").equals(p.get("uin"))) it.remove();
                }
                mainRoleLeft(bound);
                return new JSONObject();
            }
            case "/user/updategamemainuin": {
                for (JSONObject account : accounts(userId, p.get("gameId")).values()) {
                    account.put("isMainUin", account.optString("uin").equals(p.get("uin")));
                }
                return new JSONObject();
            }
            case "/game/arearoles": {
                // the roles the game account holds on the asked server, "add" 1 for those bound
                JSONArray held = gameRoles.optJSONArray(str(p.get("uin")));
                JSONArray answer = new JSONArray();
                for (int i = 0; held != null && i < held.length(); i++) {
                    JSONObject role = held.getJSONObject(i);
                    if (role.optString("gameId").equals(p.get("gameId")) && role.optString("areaId").equals(p.get("areaId"))
                            && role.optString("serverId").equals(p.get("serverId"))) {
                        boolean bound = find(roles(boundRoles, userId, p.get("gameId")), role.optString("roleId")) != null;
                        answer.put(new JSONObject(role.toString()).put("uin", p.get("uin")).put("add", bound ? 1 : 0));
                    }
                }
                return answer;
            }
            case "/game/loadroles": {
                // a mobile game binds every role the game account holds in it
                JSONArray held = gameRoles.optJSONArray(str(p.get("uin")));
                for (int i = 0; held != null && i < held.length(); i++) {
                    JSONObject role = held.getJSONObject(i);
                    if (role.optString("gameId").equals(p.get("gameId"))) bind(userId, p.get("uin"), p.get("gameId"), role.optString("roleId"));
                }
                return new JSONArray(roles(boundRoles, userId, p.get("gameId")));
            }
            case "/game/setroleadd": {
                List<JSONObject> bound = roles(boundRoles, userId, p.get("gameId"));
                String roleId = str(p.get("roleId"));
                if ("1".equals(p.get("add"))) {
                    JSONObject role = bind(userId, p.get("uin"), p.get("gameId"), roleId);
                    if (role == null) throw new JSONException("game account " + p.get("uin") + " holds no role " + roleId);
                    return role;
                }
                JSONObject role = find(bound, roleId);
                if (role != null) {
                    bound.remove(role);
                    roles(removedRoles, userId, p.get("gameId")).add(role.put("isMainRole", false));
                    mainRoleLeft(bound);
                }
                return new JSONObject().put("roleId", num(roleId));
            }
            case "/game/setmainrole": {
                JSONObject main = find(roles(boundRoles, userId, p.get("gameId")), str(p.get("roleId")));
                if (main == null) throw new JSONException("no bound role " + p.get("roleId"));
                for (JSONObject role : roles(boundRoles, userId, p.get("gameId"))) role.put("isMainRole", role == main);
                for (JSONObject account : accounts(userId, p.get("gameId")).values()) {
                    account.put("isMainUin", account.optString("uin").equals(main.optString("uin")));
                }
                return new JSONObject();
            }
            case "/game/chatroles":
                return new JSONObject().put("roles", new JSONArray(roles(boundRoles, userId, p.get("gameId")))).put("groups", new JSONArray());
            case "/game/roles":
                return new JSONArray(roles(boundRoles, userId, p.get("gameId")));
            case "/game/removedroles": {
                // the removed roles of the user's own game accounts
                JSONArray answer = new JSONArray();
                for (JSONObject role : roles(removedRoles, userId, p.get("gameId"))) {
                    if (accounts(userId, p.get("gameId")).containsKey(role.optString("uin"))) answer.put(role);
                }
                return answer;
            }
            case "/game/roleinfo": {
                for (Iterator<String> it = gameRoles.keys(); it.hasNext(); ) {
                    String uin = it.next();
                    JSONObject role = find(gameRoles.getJSONArray(uin), str(p.get("roleId")));
                    if (role != null) return new JSONObject(role.toString()).put("uin", uin);
                }
                throw new JSONException("no role " + p.get("roleId"));
            }
            default:
                Object data = routes.opt(path);
                return data != null ? data : new JSONObject();
        }
    }

    /** Binds the data file's role roleId of game account uin to the user (restoring a removed one); null when uin holds none. */
    private JSONObject bind(String userId, String uin, String gameId, String roleId) throws JSONException {
        List<JSONObject> bound = roles(boundRoles, userId, gameId);
        JSONObject role = find(bound, roleId);
        if (role == null && (role = gameRole(uin, gameId, roleId)) != null) {
            bound.add(role.put("isMainRole", bound.isEmpty()));
            roles(removedRoles, userId, gameId).remove(find(roles(removedRoles, userId, gameId), roleId));
        }
        return role;
    }

    /** A game's first bound role becomes the main one when none is left. */
    private static void mainRoleLeft(List<JSONObject> bound) throws JSONException {
        for (JSONObject role : bound) {
            if (role.optBoolean("isMainRole")) return;
        }
        if (!bound.isEmpty()) bound.get(0).put("isMainRole", true);
    }

    /** The data file's role roleId that game account uin holds in gameId, as the role lists answer it; else null. */
    private JSONObject gameRole(String uin, String gameId, String roleId) throws JSONException {
        JSONObject role = find(gameRoles.optJSONArray(String.valueOf(uin)), roleId);
        if (role == null || !role.optString("gameId").equals(gameId)) return null;
        return new JSONObject(role.toString()).put("uin", uin).put("common", 1).put("receive", 1).put("isMainRole", false);
    }

    /** The role roleId of a list (a JSONArray or a List of roles); else null. */
    private static JSONObject find(Object roles, String roleId) {
        List<?> list = roles instanceof List ? (List<?>) roles : new ArrayList<Object>();
        for (int i = 0; roles instanceof JSONArray && i < ((JSONArray) roles).length(); i++) {
            if (((JSONArray) roles).optJSONObject(i).optString("roleId").equals(roleId)) return ((JSONArray) roles).optJSONObject(i);
        }
        for (Object role : list) {
            if (((JSONObject) role).optString("roleId").equals(roleId)) return (JSONObject) role;
        }
        return null;
    }

    private Map<String, Map<String, JSONObject>> accountsOf(String userId) {
        Map<String, Map<String, JSONObject>> games = gameAccounts.get(String.valueOf(userId));
        if (games == null) gameAccounts.put(String.valueOf(userId), games = new LinkedHashMap<>());
        return games;
    }

    private Map<String, JSONObject> accounts(String userId, String gameId) {
        Map<String, JSONObject> accounts = accountsOf(userId).get(str(gameId));
        if (accounts == null) accountsOf(userId).put(str(gameId), accounts = new LinkedHashMap<>());
        return accounts;
    }

    private static List<JSONObject> roles(Map<String, Map<String, List<JSONObject>>> of, String userId, String gameId) {
        Map<String, List<JSONObject>> games = of.get(String.valueOf(userId));
        if (games == null) of.put(String.valueOf(userId), games = new HashMap<>());
        List<JSONObject> roles = games.get(str(gameId));
        if (roles == null) games.put(str(gameId), roles = new ArrayList<>());
        return roles;
    }

    /** The games userId follows: the data file's "myGameIds" until the user adds or drops one. */
    private JSONArray games(String userId) throws JSONException {
        JSONArray games = userGames.get(String.valueOf(userId));
        if (games == null) {
            JSONArray seed = routes.getJSONObject("/game/setting").optJSONArray("myGameIds");
            userGames.put(String.valueOf(userId), games = seed != null ? new JSONArray(seed.toString()) : new JSONArray());
        }
        return games;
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
