/*
 * Stand-in for the app's backend server (the API gateway the net scenes post to). A plain HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers every request with the reply shape
 * the scenes parse: {"result":0,"returnCode":0,"errCode":0,"returnMsg":"","data":...}.
 * - Lists no user input fills come from one data file (stubs/backend/data.json): its "routes"
 *   object maps a request path to the "data" answered for it.
 * - What the app posts is kept in memory so a later list shows it: moments, moment comments and
 *   likes, info comments, replies and likes, profile edits, uploaded files, friends, friend requests, page visits,
 *   messages for offline delivery, group messages, location keys, self groups, group notices, pack grabs and
 *   sign-ins, battle rooms. Lists are answered for the request's user, ids, page, keyword, version and
 *   date; the data file's "roles" (the one role table), "groups", "packs" and "leagues" are the game's
 *   server data. A message sent to a user connected on the long connection is relayed to them, one sent to a group to
 *   the users of its members and of the roles now in it (a chat room's visitors). A request the
 *   server turns down gets result 1, returnCode -1 and the reason as returnMsg.
 * - Likes of articles and web pages, remarks and blacklists are kept per user too; a user id that neither the data
 *   file's "users" nor a sign-in made is refused (用户不存在).
 * - /user/login (and /user/rplogin) answer the account of the sign-in (QQ uin, or WeChat openid or
 *   code): the data file's user that names it in "signIns", else a userId made at its first sign-in
 *   (profile nick from the sign-in) and kept; with an IM user signature (userSig) issued for its
 *   userId by the IM service stand-in (com.tencent.imcore.IMCore.sign).
 * - Each user's game accounts, bound roles, removed roles and followed games are kept: the roles a
 *   game account (uin) holds are those of the data file's "roles" naming it; adding a game account or a role,
 *   removing or restoring one and setting the main one change what the account and role lists
 *   answer. A data file user's "removedRoles" are its earlier removals.
 * - The data file's "liveRooms" (by group id) are made IM groups at start and answer
 *   /game/setgrouponline and /game/getlivegroupinfo for their id (liveInfo, video): the room's
 *   anchor (liveInfo.anchor, a userId) alone is told isAnchor and its push address, and the online
 *   count is the data file's plus the roles that joined and have not left, its followed count the data file's plus
 *   the users who added the anchor (/user/addfriend, as its +关注 does).
 * - Any other path gets an empty data object. "{base}" in data file texts reads as this server's
 *   address, and /files/NAME answers a file posted earlier under NAME, else the data file's "files"
 *   text NAME as bytes (downloads), or
 *   for an entry naming a plug-in (package, firstActivity) the plug-in archive PluginArchive builds
 *   of it, for an entry naming a picture (a colour, width, height) a one-colour PNG of it; "{md5 NAME}"
 *   reads as the md5 of /files/NAME.
 * - /moment/videouploadsign answers the short-video upload signature of the asking user.
 * - The video player's CGIs (/getvinfo, /livemsg, /getplayerconfig) get the raw XML/JSON the
 *   player parses, from the data file's "videos" and "ads".
 * - /d is the HTTP DNS lookup (com.tencent.msdk.dns), answered on the port dnsconfig.ini names too.
 * - The pay page's order (/app/appPay/ajax/createOrder) comes and goes encrypted with the app's own
 *   ByteCipher and JS key: an order for the goods and count asked for. /game/createmoneyorder
 *   answers a new pack order, kept; /game/sendmoney makes the paid order's pack once (or sends the
 *   sender's pack again) and relays its message. A pack expires the data file's packLifetime (s)
 *   after its send time, and only its receiving role (or a role in its group) may grab it.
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
    private final JSONObject roles;
    private final JSONObject groups;
    private final JSONObject packs;
    private final JSONObject leagues;
    /** Ids of what is made (users, groups, messages, packs): never given twice in one process, as a server's ids are, though a server is started again. */
    private static final AtomicLong ids = new AtomicLong(100000);
    /** Plug-in archives built for /files/, by name. */
    private final Map<String, byte[]> archives = new HashMap<>();
    /** This run's key of the upload signatures. */
    private final byte[] signKey = new java.security.SecureRandom().generateSeed(20);
    /** Every request seen, as "path?params", newest last. */
    private final List<String> requests = new ArrayList<>();

    private final List<JSONObject> moments = new ArrayList<>();
    private final Map<Long, List<JSONObject>> momentComments = new HashMap<>();
    private final Map<String, List<JSONObject>> infoComments = new HashMap<>();
    /** The comment target (info id) of each web page address that asked for its comment bar. */
    private final Map<String, String> urlInfoIds = new HashMap<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> friends = new HashMap<>();
    private final Map<String, java.util.Set<String>> blacklists = new HashMap<>();
    /** Per visited user: visitor id to the time of the last visit (s), newest last. */
    private final Map<String, LinkedHashMap<String, Long>> visits = new HashMap<>();
    /** Per info comment id: the users who like it. */
    private final Map<String, java.util.Set<String>> commentLikes = new HashMap<>();
    /** Per info id (an article, or a web page's comment target): the users who like it. */
    private final Map<String, java.util.Set<String>> infoLikes = new HashMap<>();
    /** Per user: their remarks on users ("userRemarks", by userId) and roles ("roleRemarks", by roleId). */
    private final Map<String, JSONObject> remarks = new HashMap<>();
    /** Messages sent to a user or role, fetched as offline messages until the user's app reports them received (a group's notice once). */
    private final List<JSONObject> offline = new ArrayList<>();
    /** Per geo key of a location message: {sendUserId, positions: userId to {lat, lon, time}}. */
    private final Map<String, JSONObject> geos = new HashMap<>();
    /** Per user: the place last posted for nearby people {latitude, longitude}, until cleared. */
    private final Map<String, JSONObject> places = new HashMap<>();
    /** Self groups built by users, by group id: the group's info, owner role and members. */
    private final Map<String, JSONObject> selfGroups = new HashMap<>();
    private final Map<String, JSONObject> notices = new HashMap<>();
    /** Per group: the roles now in it (/game/setgrouponline), a chat room's visitors. */
    private final Map<String, java.util.Set<String>> onlineRoles = new HashMap<>();
    /** Messages sent to groups, oldest first, for the members' offline group messages and a room's messages. */
    private final List<JSONObject> groupMessages = new ArrayList<>();
    /** Per pack id: the grabs, role id to the packet grabbed; and when each was grabbed ("moneyId:roleId", s). */
    private final Map<String, LinkedHashMap<String, Integer>> grabs = new HashMap<>();
    private final Map<String, Long> grabTimes = new HashMap<>();
    /** Pack orders by order id (/game/createmoneyorder), each with the answer of its pack's sending once sent (/game/sendmoney). */
    private final Map<String, JSONObject> orders = new HashMap<>();
    /** A pack's lifetime from its send time (s), the data file's "packLifetime". */
    private final long packLifetime;
    /** userId -> what the user spent on paid live gifts (/live/sendgift), taken from the data file's balance. */
    private final Map<String, Integer> giftSpent = new HashMap<>();
    /** "userId:giftId" -> the free gifts the user sent (/live/sendfreegift), taken from the data file's remain. */
    private final Map<String, Integer> freeGiftsSent = new HashMap<>();
    /** The live rooms whose anchor began a live (/live/setlivetype) and has not left the room since. */
    private final java.util.Set<String> liveNow = new java.util.HashSet<>();
    /** The gifts sent in live rooms, oldest first: {groupId, userId, value (price × number)}, for the rooms' fan lists. */
    private final List<JSONObject> roomGifts = new ArrayList<>();
    /** "groupId:userId" -> when the user joined the live room (ms, while in it), and the time they stayed before (ms). */
    private final Map<String, Long> roomJoins = new HashMap<>();
    private final Map<String, Long> roomStays = new HashMap<>();
    /** "gameSeq:roleId" -> the teammate the role (its camp's losing MVP) threw an egg at (/play/throwegg). */
    private final Map<String, String> eggs = new HashMap<>();
    /** userId -> the user's pack exchanges (/game/exchangemoney), oldest first; what a role exchanged is no longer its to exchange. */
    private final Map<String, List<JSONObject>> exchanges = new HashMap<>();
    /** "userId:gameId" -> the user's assistant switches in the game (/play/setsmobaassists). */
    private final Map<String, JSONObject> assists = new HashMap<>();
    /** userId -> the ids of the heroes the user follows (/user/subhero). */
    private final Map<String, java.util.Set<String>> heroSubs = new HashMap<>();
    /** Friend requests not yet answered, by request id: the proposer's and the respondent's role ids. */
    private final Map<String, String[]> friendRequests = new HashMap<>();
    /** Battle rooms made by roles, by group id: the room's info, its settings and members. */
    private final Map<String, JSONObject> battleRooms = new LinkedHashMap<>();
    /** The long connection a message is relayed on to its addressed side, when set. */
    private LongConnectionServer relay;
    /** Per role: its sign-in calendar, from the data file's and changed by each sign-in. */
    private final Map<String, JSONObject> signIns = new HashMap<>();
    /** Likes and comments on a user's moments by others, newest first; and each user's read mark. */
    private final List<JSONObject> momentMsgs = new ArrayList<>();
    private final Map<String, Long> momentMsgRead = new HashMap<>();
    /** Files posted (avatars, pictures), served at /files/NAME. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Each user's follows of official accounts by account id. */
    private final Map<String, Map<String, Integer>> officialFollows = new HashMap<>();
    private final JSONObject gameRoles;
    /** Sign-in account ("qq:uin", "wx:openid") -> userId. */
    private final Map<String, String> signInAccounts = new HashMap<>();
    /** userId -> gameId -> uin -> game account {gameId, uin, nickname, icon, isMainUin}. */
    private final Map<String, Map<String, Map<String, JSONObject>>> gameAccounts = new HashMap<>();
    /** userId -> when (ms) a game account was last added to or taken from the user. */
    private final Map<String, Long> accountsChanged = new HashMap<>();
    /** userId -> gameId -> bound roles, and the roles removed from them. */
    private final Map<String, Map<String, List<JSONObject>>> boundRoles = new HashMap<>();
    private final Map<String, Map<String, List<JSONObject>>> removedRoles = new HashMap<>();
    /** userId -> the games the user follows. */
    private final Map<String, JSONArray> userGames = new HashMap<>();
    /** "userId:gameId" -> the zone maintenance reminder switched on. */
    private final Map<String, Boolean> optPush = new HashMap<>();
    /** The roles whose battles their user hid from others. */
    private final java.util.Set<String> hiddenMatches = new java.util.HashSet<>();
    /** "userId:accountId" -> message type -> notify (1 on, 0 off) of an official account. */
    private final Map<String, Map<String, Integer>> officialNotify = new HashMap<>();
    /** userId -> the collected articles' ids, newest last. */
    private final Map<String, java.util.LinkedHashSet<String>> collections = new HashMap<>();
    private final Map<String, JSONObject> collectedPages = new HashMap<>();
    /** A chat's settings {shield, notify, mute}: "roleId:type:friendRoleId or groupId" (/game/setmessage), "userId:friendUserId" (/user/setfriend). */
    private final Map<String, JSONObject> chatSettings = new HashMap<>();
    /** userId -> the settings the user posted (strangerMessageBox). */
    private final Map<String, JSONObject> userConfigs = new HashMap<>();
    /** userId -> the users who sent them a message while no friend, newest last, until deleted. */
    private final Map<String, java.util.LinkedHashSet<String>> strangers = new HashMap<>();
    /** userId -> the addresses of their avatars, newest (the one shown) first. */
    private final Map<String, List<String>> avatars = new HashMap<>();
    /** Per article (info id): the views told by /game/updateinfoview. */
    private final Map<String, Integer> infoViews = new HashMap<>();
    /** "userId:gameId" -> the background picture of the user's moment page. */
    private final Map<String, String> momentBgPics = new HashMap<>();

    public BackendServer(File dataFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        routes = data.optJSONObject("routes") != null ? data.optJSONObject("routes") : new JSONObject();
        users = data.optJSONObject("users") != null ? data.optJSONObject("users") : new JSONObject();
        files = data.optJSONObject("files") != null ? data.optJSONObject("files") : new JSONObject();
        videos = data.optJSONObject("videos") != null ? data.optJSONObject("videos") : new JSONObject();
        ads = data.optJSONObject("ads") != null ? data.optJSONObject("ads") : new JSONObject();
        liveRooms = data.optJSONObject("liveRooms") != null ? data.optJSONObject("liveRooms") : new JSONObject();
        roles = data.optJSONObject("roles") != null ? data.optJSONObject("roles") : new JSONObject();
        groups = data.optJSONObject("groups") != null ? data.optJSONObject("groups") : new JSONObject();
        packs = data.optJSONObject("packs") != null ? data.optJSONObject("packs") : new JSONObject();
        leagues = data.optJSONObject("leagues") != null ? data.optJSONObject("leagues") : new JSONObject();
        packLifetime = data.optLong("packLifetime");
        // a data file pack that names no send time was sent at the server's start
        for (Iterator<String> it = packs.keys(); it.hasNext(); ) {
            JSONObject pack = packs.getJSONObject(it.next());
            if (!pack.has("sendTime")) pack.put("sendTime", System.currentTimeMillis() / 1000);
        }
        // one role table, "roles" by role id; the roles each game account (uin) holds are read from it
        gameRoles = new JSONObject();
        for (Iterator<String> it = roles.keys(); it.hasNext(); ) {
            String roleId = it.next();
            JSONObject role = new JSONObject(roles.getJSONObject(roleId).toString()).put("roleId", num(roleId));
            role.remove("friends");
            if (!role.has("uin")) continue;
            if (!gameRoles.has(role.getString("uin"))) gameRoles.put(role.getString("uin"), new JSONArray());
            gameRoles.getJSONArray(role.getString("uin")).put(role);
        }
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject user = users.getJSONObject(id);
            JSONArray names = user.optJSONArray("signIns");
            for (int i = 0; names != null && i < names.length(); i++) {
                signInAccounts.put(names.getString(i), id);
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
        // and each chat room of the data file's groups (a type above 20000) its IM group, a ChatRoom
        for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
            JSONObject room = groups.getJSONObject(it.next());
            if (room.optInt("groupType") > 20000) com.tencent.imcore.IMCore.get().createServerGroup(room.optString("groupId"), "ChatRoom", room.optString("groupName"));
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
                    String name = path.substring("/files/".length());
                    byte[] kept;
                    synchronized (BackendServer.this) {
                        kept = uploads.get(name);
                    }
                    // a file posted earlier, else the data file's entry
                    byte[] bytes = kept != null ? kept : file(name);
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

    /** Messages sent (/game/sendmessage) are relayed on this long connection to a connected addressee. */
    public synchronized void relayTo(LongConnectionServer longConnection) {
        relay = longConnection;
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
        if (((JSONObject) entry).has("picture")) {
            // a stand-in picture: one colour, the entry's size
            JSONObject picture = (JSONObject) entry;
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(picture.optInt("width"), picture.optInt("height"), java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D paint = image.createGraphics();
            paint.setColor(java.awt.Color.decode(picture.optString("picture")));
            paint.fillRect(0, 0, image.getWidth(), image.getHeight());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return png.toByteArray();
        }
        if (!archives.containsKey(name)) {
            JSONObject plugin = (JSONObject) entry;
            try {
                File apk = PluginArchive.build(Files.createTempDirectory("plugin").toFile(), plugin.optString("package"),
                        plugin.optString("firstActivity"), plugin.optString("distribute", null), plugin.optInt("versionCode", 7), plugin.optString("versionName", "1.7"));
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
        Map<String, byte[]> parts = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), params, parts);
        } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        synchronized (this) {
            requests.add(path + (params.isEmpty() ? "" : "?" + params));
            try {
                return envelope(0, 0, "", route(path, params, parts));
            } catch (Refused e) {
                return envelope(1, e.code, e.getMessage(), new JSONObject());
            }
        }
    }

    /** A request the server turns down, answered as result 1 with the reason as returnMsg and code (-1 unless given). */
    private static final class Refused extends RuntimeException {
        final int code;

        Refused(String reason) {
            this(reason, -1);
        }

        Refused(String reason, int code) {
            super(reason);
            this.code = code;
        }
    }

    /** The data of the reply to path; stored lists first, then the data file, else {}. */
    private Object route(String path, Map<String, String> p, Map<String, byte[]> parts) throws JSONException {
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
                // the scope as the owner's card words it (the composer's 公开 1, 分区公开 2)
                m.put("secret", "2".equals(p.get("secret")) ? "分区公开" : "公开");
                m.put("text", str(p.get("text")));
                m.put("content", "2".equals(p.get("type")) ? pictures(str(p.get("content"))) : str(p.get("content")));
                if (str(p.get("content")).startsWith("{") && new JSONObject(p.get("content")).has("originalUrl")) {
                    // a video moment's upload becomes the video the feed plays: [{thumb, playUrl, vid, sIsUrl 1, ...}]
                    JSONObject video = new JSONObject(p.get("content"));
                    video.put("playUrl", video.remove("originalUrl")).put("vid", video.remove("originalVid")).put("sIsUrl", 1);
                    m.put("content", new JSONArray().put(video).toString());
                }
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
            case "/play/getmatchlist": {
                // the data file's battles the role played in (with no role, friendUserId's main role in
                // the game), newest first, 10 older than lastTime (s) a page, each with its camp and
                // counts; a role's hidden battles are shown to its own user only
                String roleId = p.containsKey("roleId") ? p.get("roleId") : mainRole(p.get("friendUserId"), p.get("gameId")).optString("roleId");
                boolean own = find(userRoles(userId), roleId) != null;
                JSONObject answer = new JSONObject().put("isHideMatch", hiddenMatches.contains(roleId) ? 1 : 0).put("canHideMatch", own ? 1 : 0);
                if (hiddenMatches.contains(roleId) && !own) {
                    return answer.put("invisible", 1).put("invisDes", "该玩家已隐藏战绩").put("hasMore", false).put("lastTime", 0).put("list", new JSONArray());
                }
                List<JSONObject> rows = new ArrayList<>();
                JSONArray battles = routes.getJSONArray("/play/getplaydetail");
                for (int i = 0; i < battles.length(); i++) {
                    JSONObject battle = battles.getJSONObject(i);
                    String camp = camp(battle, roleId);
                    long time = java.time.LocalDateTime.parse(battle.optString("eventtime"), java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                            .atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
                    if (camp.isEmpty() || (num(p.get("lastTime")) > 0 && time >= num(p.get("lastTime")))) continue;
                    JSONObject player = find(battle.getJSONArray(camp.equals("blue") ? "acntcampBlue" : "acntcampRed"), roleId);
                    JSONObject row = new JSONObject().put("AcntCamp", camp).put("gametime", battle.optString("eventtime")).put("time", time)
                            .put("killcnt", player.optInt("killCnt")).put("deadcnt", player.optInt("deadCnt"))
                            .put("assistcnt", player.optInt("assistCnt")).put("detailUrl", "{base}/battle/" + battle.optLong("gameSeq"));
                    for (String key : new String[]{"gameSeq", "gameSvrId", "relaySvrId", "pvpType", "mapName", "wincamp"}) row.put(key, battle.opt(key));
                    rows.add(row);
                }
                rows.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
                List<JSONObject> page = rows.subList(0, Math.min(10, rows.size()));
                return answer.put("hasMore", rows.size() > page.size()).put("lastTime", page.isEmpty() ? 0 : page.get(page.size() - 1).optLong("time"))
                        .put("list", new JSONArray(page));
            }
            case "/play/getsmobaattainmentlist": {
                // the honours (attainment, 5 MVP) the asked role earned in the data file's battles after fromTime (s):
                // a battle it was its camp's MVP in (winMvp/loseMvp), with its hero's picture, the camps' kills and its KDA
                JSONArray list = new JSONArray();
                JSONArray battles = routes.getJSONArray("/play/getplaydetail");
                for (int i = 0; i < battles.length(); i++) {
                    JSONObject battle = battles.getJSONObject(i);
                    String camp = camp(battle, p.get("roleId"));
                    if (camp.isEmpty()) continue;
                    JSONObject player = find(battle.getJSONArray(camp.equals("blue") ? "acntcampBlue" : "acntcampRed"), p.get("roleId"));
                    long time = java.time.LocalDateTime.parse(battle.optString("eventtime"), java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                            .atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
                    if (time <= num(p.get("fromTime")) || player.optInt("winMvp") + player.optInt("loseMvp") == 0) continue;
                    JSONObject own = battle.getJSONObject(camp.equals("blue") ? "dataBlue" : "dataRed");
                    JSONObject other = battle.getJSONObject(camp.equals("blue") ? "dataRed" : "dataBlue");
                    list.put(new JSONObject().put("id", battle.optLong("gameSeq")).put("heroPic", "{base}/files/hero-" + player.optInt("heroId") + ".jpg")
                            .put("roleName", player.optString("roleName")).put("mapName", battle.optString("mapName")).put("time", String.valueOf(time))
                            .put("selfCampKill", own.optInt("killCnt")).put("otherCampKill", other.optInt("killCnt"))
                            .put("kdaDesc", player.optInt("killCnt") + "/" + player.optInt("deadCnt") + "/" + player.optInt("assistCnt"))
                            .put("attainment", new JSONArray().put(5)).put("winOrLose", battle.optString("wincamp").equals(camp) ? 1 : 0));
                }
                return new JSONObject().put("list", list);
            }
            case "/game/sethidematch": {
                // the user's role's battles hidden from others (isHide 1) or shown; isAll 1 sets all the user's roles of the game
                List<String> mine = new ArrayList<>();
                for (JSONObject role : userRoles(userId)) {
                    if (role.optString("gameId").equals(p.get("gameId")) || role.optString("roleId").equals(p.get("roleId"))) mine.add(role.optString("roleId"));
                }
                if (!"1".equals(p.get("isAll")) && !mine.contains(str(p.get("roleId")))) throw new Refused("只能设置自己角色的战绩");
                for (String roleId : "1".equals(p.get("isAll")) ? mine : java.util.Collections.singletonList(p.get("roleId"))) {
                    if ("1".equals(p.get("isHide"))) hiddenMatches.add(roleId); else hiddenMatches.remove(roleId);
                }
                return new JSONObject();
            }
            case "/play/getplaydetail": {
                // the data file's battle gameSeq as the asking role played it (its camp, itself
                // marked), each player's userId its role's owner; any other gameSeq is an error answer (result -1)
                JSONArray battles = routes.getJSONArray(path);
                for (int i = 0; i < battles.length(); i++) {
                    JSONObject battle = new JSONObject(battles.getJSONObject(i).toString());
                    if (!String.valueOf(battle.optLong("gameSeq")).equals(p.get("gameSeq"))) continue;
                    for (String camp : new String[]{"acntcampBlue", "acntcampRed"}) {
                        JSONArray players = battle.getJSONArray(camp);
                        for (int j = 0; j < players.length(); j++) {
                            // the teammate the asking role threw its egg at (IsThrowEgg, as the detail reads it)
                            if (players.getJSONObject(j).optString("roleId").equals(eggs.get(p.get("gameSeq") + ":" + p.get("roleId")))) players.getJSONObject(j).put("IsThrowEgg", 1);
                            players.getJSONObject(j).put("isSelf", players.getJSONObject(j).optString("roleId").equals(p.get("roleId")) ? 1 : 0)
                                    .put("userId", num(owner(players.getJSONObject(j).optString("roleId"))));
                        }
                    }
                    return battle.put("myPlayCamp", camp(battle, p.get("roleId")));
                }
                throw new JSONException("no battle " + p.get("gameSeq"));
            }
            case "/play/setsmobaassists":
            case "/play/getsmobaassists": {
                // the user's assistant switches in the game: those posted are kept, the start reads them back (one never set is off)
                JSONObject kept = assists.computeIfAbsent(userId + ":" + p.get("gameId"), k -> new JSONObject());
                for (String key : new String[]{"isShowBattle", "isShowPrivacy", "isShowSkill", "isShowIntro", "isShowQueue", "isShowEquip"}) {
                    if (path.equals("/play/setsmobaassists") && p.containsKey(key)) kept.put(key, (int) num(p.get(key)));
                }
                return path.equals("/play/setsmobaassists") ? new JSONObject() : kept;
            }
            case "/user/subhero":
                // the user follows the hero (sub 1) or no longer (0); the hero list answers it from then on
                java.util.Set<String> subs = heroSubs.computeIfAbsent(str(userId), k -> new java.util.HashSet<>());
                if ("1".equals(p.get("sub"))) subs.add(p.get("heroId")); else subs.remove(p.get("heroId"));
                return new JSONObject();
            case "/play/smobaherolist": {
                // the data file's heroes, each with whether the asking user follows it (sub)
                JSONObject list = new JSONObject(routes.getJSONObject(path).toString());
                for (int i = 0; i < list.getJSONArray("heroList").length(); i++) {
                    JSONObject hero = list.getJSONArray("heroList").getJSONObject(i);
                    hero.put("sub", heroSubs.getOrDefault(str(userId), new java.util.HashSet<>()).contains(hero.optString("i")) ? 1 : 0);
                }
                return list;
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
            case "/live/setlivetype": {
                // the room's anchor begins a live (camera 1, screen 2): the room answers liveStatus 1 until the anchor leaves it
                JSONObject room = liveRooms.optJSONObject(str(p.get("groupId")));
                JSONObject live = room != null ? room.optJSONObject("liveInfo") : null;
                if (live == null || !live.optString("anchor").equals(str(userId))) throw new Refused("只有主播可以开播");
                if (num(p.get("lliveType")) > 0 && liveNow.add(str(p.get("groupId")))) liveStatus(p.get("groupId"), 1, userId);
                return new JSONObject();
            }
            case "/live/giftconfig":
            case "/live/balance":
            case "/live/sendgift":
            case "/live/sendfreegift": {
                // each user's balance is the data file's less the paid gifts they sent (price × number of the data file's gift),
                // and each free gift's remain the data file's less the user's free sends of it
                JSONObject config = new JSONObject(routes.getJSONObject("/live/giftconfig").toString());
                int balance = config.optInt("balance") - giftSpent.getOrDefault(str(userId), 0);
                for (int i = 0; i < config.getJSONArray("list").length(); i++) {
                    JSONObject free = config.getJSONArray("list").getJSONObject(i);
                    if (free.optInt("price") <= 0) free.put("remain", free.optInt("remain") - freeGiftsSent.getOrDefault(userId + ":" + free.optString("id"), 0));
                }
                if (path.equals("/live/giftconfig")) return config.put("balance", balance);
                if (path.equals("/live/balance")) return new JSONObject().put("balance", balance);
                JSONObject gift = find(config.getJSONArray("list"), "id", p.get("giftId"));
                if (path.equals("/live/sendfreegift")) {
                    if (gift == null || gift.optInt("price") > 0) throw new Refused("礼物不存在");
                    if (num(p.get("number")) <= 0) throw new Refused("请选择需要赠送礼物的数量");
                    if (num(p.get("number")) > gift.optInt("remain")) throw new Refused("免费礼物已用完");
                    freeGiftsSent.merge(userId + ":" + gift.optString("id"), (int) num(p.get("number")), Integer::sum);
                    return new JSONObject().put("messageId", giftGiven(gift, p, userId)).put("time", System.currentTimeMillis() / 1000)
                            .put("remain", gift.optInt("remain") - num(p.get("number"))).put("countdown", gift.optInt("countdown"));
                }
                if (gift == null || gift.optInt("price") <= 0) throw new Refused("礼物不存在");
                if (num(p.get("number")) <= 0) throw new Refused("请选择需要赠送礼物的数量");
                long cost = gift.optInt("price") * num(p.get("number"));
                if (cost > balance) throw new Refused("余额不足");
                giftSpent.merge(str(userId), (int) cost, Integer::sum);
                roomGifts.add(new JSONObject().put("groupId", str(p.get("groupId"))).put("userId", str(userId)).put("value", cost));
                return new JSONObject().put("messageId", giftGiven(gift, p, userId)).put("time", System.currentTimeMillis() / 1000).put("balance", balance - cost);
            }
            case "/game/createmoneyorder": {
                // a new order for the pack asked for, kept for its sending; urlParams are what the payment service gets
                String orderId = "pack-" + ids.incrementAndGet();
                orders.put(orderId, new JSONObject().put("senderRoleId", num(p.get("roleId"))).put("receiver", num(p.get("receiver")))
                        .put("receiverType", num(p.get("receiverType"))).put("number", num(p.get("number"))).put("currency", num(p.get("currency")))
                        .put("message", str(p.get("message"))).put("orderId", orderId));
                return new JSONObject().put("orderId", orderId).put("urlParams", "orderId=" + orderId + "&roleId="
                        + str(p.get("roleId")) + "&currency=" + str(p.get("currency")) + "&number=" + str(p.get("number")));
            }
            case "/game/grouphosts": {
                // a room's hosts (the data file's and those set since), then the other roles now in it (a live room's too)
                if (!liveRooms.has(str(p.get("groupId")))) group(p.get("groupId"));
                JSONArray hosts = hosts(p.get("groupId")), in = inGroup(p.get("groupId")), guests = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    if (!hosts.toString().contains("\"" + in.optString(i) + "\"")) guests.put(in.optString(i));
                }
                return new JSONObject().put("hosts", memberRows(hosts)).put("list", memberRows(guests)).put("onlineNum", in.length());
            }
            case "/game/getforbiddensetting": {
                // the data file's reasons (and mute times) with how often the role was muted and kicked
                return new JSONObject(routes.getJSONObject(path).toString()).put("tfc", muteCounts.getOrDefault(str(p.get("roleId")), 0))
                        .put("kc", kickCounts.getOrDefault(str(p.get("roleId")), 0));
            }
            case "/game/forbiddengrouptalk": {
                // a host of the room mutes a member for the minutes chosen: its texts there are refused until then
                if (hostType(p.get("groupId"), p.get("roleId")) != 2) throw new Refused("只有主持人可以禁言");
                if (num(p.get("minutes")) <= 0) throw new Refused("禁言时间没有选择");
                mutes.put(str(p.get("groupId")) + ":" + str(p.get("fbRoleId")), System.currentTimeMillis() / 1000 + num(p.get("minutes")) * 60);
                muteCounts.merge(str(p.get("fbRoleId")), 1, Integer::sum);
                return new JSONObject();
            }
            case "/game/kickoutuser": {
                // a host of the room puts a member out: the users in it (the member's too) are told with the reason, and
                // the member's role is no longer in it
                String host = roomHost(p.get("groupId"), userId), kicked = str(p.get("beKickRoleId"));
                JSONObject from = role(host), member = role(kicked);
                JSONObject notice = new JSONObject().put("type", "kickOutUser").put("groupId", num(p.get("groupId"))).put("toRoleId", num(kicked))
                        .put("message", member.optString("roleName") + "被主持人踢出聊天室【" + str(p.get("reason")) + "】")
                        .put("fromRoleId", num(host)).put("fromRoleName", from.optString("roleName")).put("gameId", from.optLong("gameId"))
                        .put("messageId", ids.incrementAndGet()).put("time", System.currentTimeMillis() / 1000).put("c2c", 4).put("cross", 1);
                relay(groupUsers(p.get("groupId"), userId), notice);
                onlineRoles.getOrDefault(str(p.get("groupId")), new java.util.LinkedHashSet<>()).remove(kicked);
                roomHosts.getOrDefault(str(p.get("groupId")), new java.util.LinkedHashSet<>()).remove(kicked);
                kickCounts.merge(kicked, 1, Integer::sum);
                return new JSONObject();
            }
            case "/game/setgrouphost": {
                // a host of the room invites a member up (hostType 1) or moves them down (0); /game/grouphosts lists them
                if (hostType(p.get("groupId"), p.get("roleId")) != 2) throw new Refused("只有主持人可以操作");
                java.util.Set<String> up = roomHosts.computeIfAbsent(str(p.get("groupId")), k -> new java.util.LinkedHashSet<>());
                if (num(p.get("hostType")) == 1) up.add(str(p.get("setRoleId"))); else up.remove(str(p.get("setRoleId")));
                return new JSONObject();
            }
            case "/game/getsublargegroups": {
                // the room's halls (the room, then its sub halls), each with its online number and how full it is
                JSONObject room = liveRooms.optJSONObject(str(p.get("groupId")));
                if (room == null) throw new Refused("聊天室不存在");
                JSONArray halls = new JSONArray(), subHalls = room.optJSONArray("subs");
                for (int i = -1; subHalls != null && i < subHalls.length(); i++) {
                    JSONObject hall = i < 0 ? room : liveRooms.getJSONObject(subHalls.getString(i));
                    int online = hall.optInt("onlineNum") + onlineRoles.getOrDefault(hall.optString("groupId"), new java.util.LinkedHashSet<>()).size();
                    halls.put(new JSONObject().put("groupId", hall.optLong("groupId")).put("groupName", hall.optString("groupName"))
                            .put("groupType", hall.optInt("groupType")).put("onlineNum", online)
                            .put("volume", hall.has("size") ? (double) online / hall.optInt("size") : 0));
                }
                return halls;
            }
            case "/game/changesublargegroup": {
                // the role leaves one hall for another that has room for it
                JSONObject enter = liveRooms.optJSONObject(str(p.get("enterGroupId")));
                if (enter == null) throw new Refused("聊天室不存在");
                if (!hasRoom(enter, p.get("roleId"))) throw new Refused("你选择进入的" + enter.optString("groupName") + "人数已满");
                onlineRoles.getOrDefault(str(p.get("quitGroupId")), new java.util.LinkedHashSet<>()).remove(str(p.get("roleId")));
                onlineRoles.computeIfAbsent(str(p.get("enterGroupId")), k -> new java.util.LinkedHashSet<>()).add(str(p.get("roleId")));
                return new JSONObject();
            }
            case "/game/specialonlines": {
                // the roles now in the room whose users the data file marks VIP, 20 a page (from 1)
                JSONArray vips = new JSONArray(), list = new JSONArray();
                for (String roleId : onlineRoles.getOrDefault(str(p.get("groupId")), new java.util.LinkedHashSet<>())) {
                    JSONObject role = role(roleId), user = users.optJSONObject(roleUser(roleId));
                    if (user == null || user.optInt("vip") != 1) continue;
                    vips.put(new JSONObject().put("roleId", num(roleId)).put("userId", num(roleUser(roleId))).put("avatar", user.optString("avatar"))
                            .put("sex", user.optInt("sex")).put("vest", role.optInt("vest")));
                }
                int from = (int) Math.max(0, (num(p.get("page")) - 1) * 20);
                for (int i = from; i < Math.min(vips.length(), from + 20); i++) list.put(vips.get(i));
                return new JSONObject().put("list", list).put("pageCount", (vips.length() + 19) / 20);
            }
            case "/game/supportmatchteam": {
                // a user backs one team of a live room's current match, once; the rooms' answers count it
                JSONObject match = null;
                for (Iterator<String> it = liveRooms.keys(); it.hasNext(); ) {
                    JSONObject current = liveRooms.getJSONObject(it.next()).optJSONObject("currentMatch");
                    if (current != null && current.optString("mId").equals(p.get("mId")) && current.optString("eId").equals(p.get("eId"))) match = current;
                }
                if (match == null || !(match.optString("aid").equals(p.get("teamId")) || match.optString("bid").equals(p.get("teamId")))) throw new Refused("比赛不存在");
                Map<String, String> backed = supports.computeIfAbsent(str(p.get("mId")), k -> new LinkedHashMap<>());
                if (backed.containsKey(str(userId))) throw new Refused("你已经助威过了");
                backed.put(str(userId), p.get("teamId"));
                return new JSONObject();
            }
            case "/game/setgrouponline":
            case "/game/getlivegroupinfo": {
                // a live room of the data file answers as itself (liveInfo, video), any other group as the data file says
                JSONObject room = liveRooms.optJSONObject(str(p.get("groupId")));
                if (room != null && path.equals("/game/setgrouponline") && !"0".equals(p.get("online"))) {
                    // a role entering a full room is placed in a sub hall of it
                    room = hall(room, p);
                    p.put("groupId", room.optString("groupId"));
                }
                if (room != null) return match(liveRoom(path, room, p), userId);
                if (path.equals("/game/getlivegroupinfo")) {
                    Object data = routes.opt(path);
                    return data != null ? data : new JSONObject();
                }
                // any other group the server knows answers its info (with its member count, as the group lists give it), with the roles now in it
                JSONObject group = group(p.get("groupId"));
                java.util.Set<String> online = onlineRoles.computeIfAbsent(p.get("groupId"), k -> new java.util.LinkedHashSet<>());
                for (String roleId : str(p.get("roleIds")).split("[,|]")) {
                    if (roleId.isEmpty()) continue;
                    if ("0".equals(p.get("online"))) online.remove(roleId); else online.add(roleId);
                }
                // the asking role's host type there; a host (2) manages the room (isAdmin 2)
                int hostType = hostType(p.get("groupId"), str(p.get("roleIds")).split("[,|]")[0]);
                return (group.has("members") ? groupInfo(group) : new JSONObject(group.toString())).put("onlineNum", online.size()).put("hostType", hostType).put("isAdmin", hostType == 2 ? 2 : 0);
            }
            case "/game/getgroupnotice": {
                // the notice posted last for the group; the group's manager may edit it
                JSONObject notice = notices.get(str(p.get("groupId")));
                String manager = manager(group(p.get("groupId")));
                return new JSONObject().put("isManager", manager.equals(p.get("roleId")))
                        .put("managerName", role(manager).optString("roleName"))
                        .put("notice", notice != null ? notice.optString("notice") : "")
                        .put("noticeTime", notice != null ? notice.optLong("noticeTime") : 0);
            }
            case "/game/setgroupnotice": {
                if (!manager(group(p.get("groupId"))).equals(p.get("roleId"))) throw new Refused("只有群主可以修改群公告");
                notices.put(str(p.get("groupId")), new JSONObject().put("notice", str(p.get("notice")))
                        .put("noticeTime", System.currentTimeMillis() / 1000));
                return new JSONObject();
            }
            case "/game/messagesetting":
            case "/game/setmessage": {
                // the role's settings of a chat with a game friend (type friend) or a group (type group): shield (no
                // disturbing), notify (online notice) and mute, 0 until set; a setting left out (or -1) stays as it was
                String key = str(p.get("roleId")) + ":" + p.get("type") + ":" + ("group".equals(p.get("type")) ? p.get("groupId") : p.get("friendRoleId"));
                return chatSetting(key, path.equals("/game/setmessage") ? p : null);
            }
            case "/game/buildselfgroup": {
                // groupId 0 makes a new group owned by roleId; roleIds ({"1": [roleId...], ...}) are its members
                String id = num(p.get("groupId")) == 0 ? String.valueOf(ids.incrementAndGet()) : p.get("groupId");
                JSONObject group = selfGroups.get(id);
                if (group == null) {
                    if (num(p.get("groupId")) != 0) throw new Refused("群不存在");
                    group = new JSONObject().put("groupId", num(id)).put("groupType", 1000).put("gameId", num(p.get("gameId")))
                            .put("ownerRoleId", num(p.get("roleId"))).put("owner", num(userId)).put("members", new JSONArray().put(str(p.get("roleId"))));
                    selfGroups.put(id, group);
                    com.tencent.imcore.IMCore.get().createServerGroup(id, "Private", "");
                }
                JSONArray members = group.getJSONArray("members");
                int before = members.length();
                JSONObject invited = new JSONObject(str(p.get("roleIds")).isEmpty() ? "{}" : p.get("roleIds"));
                for (Iterator<String> it = invited.keys(); it.hasNext(); ) {
                    String kind = it.next();
                    JSONArray list = invited.optJSONArray(kind);
                    for (int i = 0; list != null && i < list.length(); i++) {
                        // "0" names app friends by main role id or by user id (then their main role in the game)
                        String member = kind.equals("0") && !roles.has(list.optString(i)) ? mainRole(list.optString(i), p.get("gameId")).optString("roleId") : list.optString(i);
                        if (!member.isEmpty() && !members.toString().contains("\"" + member + "\"")) members.put(member);
                    }
                }
                // the other members' users are told who joined (newMember): relayed, or kept for their offline messages
                StringBuilder joined = new StringBuilder();
                for (int i = before; i < members.length(); i++) joined.append(joined.length() > 0 ? "、" : "").append(role(members.getString(i)).optString("roleName"));
                JSONObject inviter = role(p.get("roleId"));
                if (joined.length() > 0) tellGroupUsers(groupUsers(id, userId), new JSONObject().put("type", "newMember").put("groupId", num(id)).put("groupType", 1000),
                        inviter, inviter.optString("roleName") + "邀请" + joined + "加入了群聊", group.optLong("gameId"));
                // its members as contact rows, each with its user (memberRows), as /game/groupinfo gives them
                JSONArray memberRoles = memberRows(members);
                StringBuilder name = new StringBuilder();
                for (int i = 0; i < memberRoles.length(); i++) {
                    if (name.length() > 0) name.append("、");
                    name.append(memberRoles.getJSONObject(i).optString("roleName"));
                }
                group.put("groupName", group.optString("customName", name.toString())).put("count", memberRoles.length());
                JSONObject info = new JSONObject(group.toString());
                info.remove("members");
                return new JSONObject().put("groupId", num(id)).put("info", info).put("members", memberRoles);
            }
            case "/game/delselfgroup": {
                // the owner's role dissolves the self group, another member's role leaves it
                JSONObject group = selfGroups.get(str(p.get("groupId")));
                if (group == null || !group.getJSONArray("members").toString().contains("\"" + str(p.get("roleId")) + "\"")) throw new Refused("你不在这个群里");
                if (manager(group).equals(p.get("roleId"))) {
                    // its other members' users are told, as the app reads a group's dissolve notice (delGroup): relayed, or
                    // kept for their offline messages (in a role's chat form, c2c 4, by which the app takes an offline message in)
                    List<String> told = groupUsers(p.get("groupId"), userId);
                    selfGroups.remove(p.get("groupId"));
                    JSONObject from = role(p.get("roleId"));
                    tellGroupUsers(told, new JSONObject().put("type", "delGroup").put("groupId", num(p.get("groupId"))), from,
                            from.optString("roleName") + "解散了群聊「" + group.optString("groupName") + "」", group.optLong("gameId"));
                } else {
                    JSONArray members = group.getJSONArray("members");
                    for (int i = members.length() - 1; i >= 0; i--) {
                        if (members.optString(i).equals(p.get("roleId"))) members.remove(i);
                    }
                    group.put("count", members.length());
                    // the members left are told (quitGroup), as of a dissolve: relayed, or kept for their offline messages
                    JSONObject from = role(p.get("roleId"));
                    tellGroupUsers(groupUsers(p.get("groupId"), userId), new JSONObject().put("type", "quitGroup").put("groupId", num(p.get("groupId"))),
                            from, from.optString("roleName") + "退出了群聊", group.optLong("gameId"));
                }
                return new JSONObject();
            }
            case "/game/groups": {
                // the self groups and data file groups the role is in, as /game/chatroles gives their info, with their member count
                JSONArray list = new JSONArray();
                List<JSONObject> all = new ArrayList<>(selfGroups.values());
                for (Iterator<String> it = groups.keys(); it.hasNext(); ) all.add(groups.getJSONObject(it.next()));
                for (JSONObject group : all) {
                    if (!group.has("members") || !group.getJSONArray("members").toString().contains("\"" + str(p.get("roleId")) + "\"")) continue;
                    list.put(groupInfo(group));
                }
                return list;
            }
            case "/game/chatgroups": {
                // the data file's channels with the rooms of the asked game; a channel with none of them is left out
                JSONObject answer = new JSONObject(routes.getJSONObject(path).toString());
                JSONArray channels = new JSONArray();
                for (int i = 0; i < answer.getJSONArray("list").length(); i++) {
                    JSONObject channel = answer.getJSONArray("list").getJSONObject(i);
                    JSONArray rooms = channel.getJSONObject("subs").getJSONArray("list");
                    for (int j = rooms.length() - 1; j >= 0; j--) {
                        if (!rooms.getJSONObject(j).optString("gameId").equals(p.get("gameId"))) rooms.remove(j);
                    }
                    if (rooms.length() > 0) channels.put(channel);
                }
                return answer.put("list", channels);
            }
            case "/game/updateselfgroup": {
                // a member renames the self group; its other members' users are told (modifyGroup)
                JSONObject group = selfGroups.get(str(p.get("groupId")));
                if (group == null || !group.getJSONArray("members").toString().contains("\"" + str(p.get("roleId")) + "\"")) throw new Refused("你不在这个群里");
                if (str(p.get("groupName")).trim().isEmpty()) throw new Refused("群名称不能为空");
                group.put("groupName", p.get("groupName")).put("customName", p.get("groupName"));
                JSONObject from = role(p.get("roleId"));
                relay(groupUsers(p.get("groupId"), userId), new JSONObject().put("type", "modifyGroup").put("groupId", num(p.get("groupId")))
                        .put("groupName", p.get("groupName")).put("message", from.optString("roleName") + "将群聊名称修改为" + p.get("groupName"))
                        .put("fromRoleId", num(p.get("roleId"))).put("fromRoleName", from.optString("roleName")).put("gameId", group.optLong("gameId"))
                        .put("messageId", ids.incrementAndGet()).put("time", System.currentTimeMillis() / 1000));
                return new JSONObject();
            }
            case "/game/saveselfgroup": {
                // a member keeps (save 1) or drops (0) the self group from their saved groups
                JSONObject group = selfGroups.get(str(p.get("groupId")));
                if (group == null || !group.getJSONArray("members").toString().contains("\"" + str(p.get("roleId")) + "\"")) throw new Refused("你不在这个群里");
                if (group.optJSONObject("saved") == null) group.put("saved", new JSONObject());
                group.getJSONObject("saved").put(str(p.get("roleId")), num(p.get("save")));
                return new JSONObject();
            }
            case "/game/grouponlines": {
                // who is in the group: its member roles and the roles now in it (a chat room's visitors), with their users'
                // nicknames, online (1) while their user is on the long connection, 20 a page (from 1)
                group(p.get("groupId"));
                JSONArray all = memberRows(inGroup(p.get("groupId"))), list = new JSONArray();
                int from = (int) Math.max(0, (num(p.get("page")) - 1) * 20);
                for (int i = from; i < Math.min(all.length(), from + 20); i++) {
                    list.put(all.getJSONObject(i));
                }
                return new JSONObject().put("adminUins", "").put("onlineNum", all.length()).put("list", list);
            }
            case "/game/groupinfo": {
                // the group's info (with its member count, as the group lists give it) and who is in it (as /game/grouponlines)
                JSONObject info = group(p.get("groupId")).has("members") ? groupInfo(group(p.get("groupId"))) : new JSONObject(group(p.get("groupId")).toString());
                return new JSONObject().put("info", info).put("members", memberRows(inGroup(p.get("groupId"))));
            }
            case "/game/groupmembers": {
                // the group's member roles as contact rows, online (1) while their user is on the long connection; a chat room keeps none
                JSONObject group = group(p.get("groupId"));
                return memberRows(group.has("members") ? group.getJSONArray("members") : new JSONArray());
            }
            case "/game/getbtgroupoptions": {
                // the data file's room options; a kept room's settings with them (btGroupInfo)
                JSONObject options = new JSONObject(routes.getJSONObject(path).toString());
                JSONObject room = battleRooms.get(str(p.get("groupId")));
                if (room != null) {
                    options.put("btGroupInfo", new JSONObject().put("modeId", room.optInt("modeId")).put("slogan", room.optString("slogan"))
                            .put("requireWinRateInfo", room.getJSONObject("requireWinRateInfo")).put("requireLevelInfo", room.getJSONObject("requireLevelInfo")));
                }
                return options;
            }
            case "/game/createbtgroup": {
                // the role's battle room with the options chosen, kept, made an IM group, and the role's battleGroupId
                JSONObject owner = role(p.get("roleId"));
                JSONObject bound = find(roles(boundRoles, userId, p.get("gameId")), str(p.get("roleId")));
                if (bound == null) throw new Refused("请先绑定角色");
                if (battleRooms.containsKey(bound.optString("battleGroupId"))) throw new Refused("你已经有开黑房间了");
                JSONObject options = routes.getJSONObject("/game/getbtgroupoptions");
                JSONObject mode = choice(options.getJSONArray("modelList"), "id", p.get("modeId"));
                String id = String.valueOf(ids.incrementAndGet());
                String name = bound.optString("roleName", owner.optString("roleName")) + "的" + mode.optString("name") + "房间";
                JSONObject room = new JSONObject().put("groupId", num(id)).put("groupName", name).put("groupType", 20101)
                        .put("gameId", num(p.get("gameId"))).put("owner", num(p.get("roleId"))).put("ownerRoleId", num(p.get("roleId")))
                        .put("modeId", mode.optInt("id")).put("slogan", str(p.get("slogan")))
                        .put("requireWinRateInfo", choice(options.getJSONArray("winRateList"), "value", p.get("requireWinRate")))
                        .put("requireLevelInfo", choice(options.getJSONArray("levelList"), "value", p.get("requireLevel")))
                        .put("count", 1).put("members", new JSONArray().put(str(p.get("roleId"))));
                battleRooms.put(id, room);
                bound.put("battleGroupId", num(id));
                com.tencent.imcore.IMCore.get().createServerGroup(id, "ChatRoom", name);
                JSONObject info = new JSONObject(room.toString());
                info.remove("members");
                return new JSONObject().put("groupId", num(id)).put("info", info);
            }
            case "/live/toplist": {
                // the room's fans, 20 a page (from 1): type 1 by the gifts each user sent there (price × number), type 2 by
                // the time each stayed (joined to left by /game/setgrouponline, up to now while in the room), most first
                Map<String, Long> scores = new LinkedHashMap<>();
                if ("1".equals(p.get("type"))) {
                    for (JSONObject gift : roomGifts) {
                        if (gift.optString("groupId").equals(p.get("groupId"))) scores.merge(gift.optString("userId"), gift.optLong("value"), Long::sum);
                    }
                } else {
                    java.util.Set<String> stayed = new java.util.HashSet<>(roomStays.keySet());
                    stayed.addAll(roomJoins.keySet());
                    for (String key : stayed) {
                        if (key.startsWith(p.get("groupId") + ":")) scores.put(key.substring(key.indexOf(':') + 1), stay(key, null));
                    }
                }
                List<Map.Entry<String, Long>> ranked = new ArrayList<>(scores.entrySet());
                ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                int from = (int) Math.max(0, (num(p.get("page")) - 1) * 20);
                JSONArray list = new JSONArray();
                for (int i = from; i < Math.min(ranked.size(), from + 20); i++) {
                    JSONObject user = profile(ranked.get(i).getKey());
                    long value = ranked.get(i).getValue();
                    list.put(new JSONObject().put("userId", num(ranked.get(i).getKey())).put("nickname", user.optString("nickname"))
                            .put("sex", user.optInt("sex")).put("avatar", user.optString("avatar")).put("score", "1".equals(p.get("type"))
                                    ? new JSONArray().put(String.valueOf(value)) : new JSONArray().put(String.valueOf(value / 60000)).put("分").put(String.valueOf(value / 1000 % 60)).put("秒")));
                }
                return new JSONObject().put("pageCount", (ranked.size() + 19) / 20).put("list", list);
            }
            case "/user/receivecomments": {
                // the replies others made to the asker's comments and replies on the data file's articles, newest first, 10 a
                // page (from 1), each with its writer's role and its article's title, date and picture from the feed
                List<JSONObject> found = new ArrayList<>();
                for (Map.Entry<String, List<JSONObject>> info : infoComments.entrySet()) {
                    JSONObject article = dataArticle(info.getKey());
                    for (JSONObject c : article != null ? info.getValue() : new ArrayList<JSONObject>()) {
                        JSONArray replies = c.getJSONArray("subCommentInfos");
                        for (int i = 0; i < replies.length(); i++) {
                            JSONObject reply = replies.getJSONObject(i);
                            String to = reply.optLong("friendUserId") > 0 ? String.valueOf(reply.optLong("friendUserId")) : c.optString("userId");
                            if (!to.equals(str(userId)) || reply.optString("userId").equals(str(userId))) continue;
                            JSONObject row = new JSONObject(reply.toString()).put("iInfoId", article.optLong("iInfoId")).put("title", article.optString("sTitle"))
                                    .put("releaseTime", article.optString("dtReleaseTime")).put("sImageAbbrAddrMiddle", article.optString("sImageAbbrAddrMiddle"))
                                    .put("sex", profile(reply.optString("userId")).optInt("sex"));
                            JSONObject role = role(reply.optString("roleId"));
                            for (String key : new String[]{"roleName", "areaName", "serverName", "roleJob", "level"}) row.putOpt(key, role.opt(key));
                            found.add(row);
                        }
                    }
                }
                found.sort((a, b) -> Long.compare(num(b.optString("commentId")), num(a.optString("commentId"))));
                int from = (int) Math.max(0, (num(p.get("page")) - 1) * 10);
                return new JSONObject().put("commentInfos", new JSONArray(found.subList(Math.min(from, found.size()), Math.min(found.size(), from + 10))))
                        .put("hasMore", from + 10 < found.size());
            }
            case "/game/qrcode": {
                // the asking user's helper QR code, the text the app's scanner takes as its own ({scheme tencentgamehelper,
                // userId}), drawn as a PNG and served from the files
                profile(userId); // an unknown user is refused
                String name = "qrcode-" + str(userId) + ".png";
                uploads.put(name, qrCode(new JSONObject().put("scheme", "tencentgamehelper").put("userId", str(userId)).toString()));
                return "{base}/files/" + name;
            }
            case "/moment/squaretagusers": {
                // the users whose moments the tag's feed (/moment/squaretagmoments) holds, in the feed's order, each once
                JSONArray feed = ((JSONObject) route("/moment/squaretagmoments", new LinkedHashMap<>(p), parts)).getJSONArray("list");
                JSONArray users = new JSONArray();
                for (int i = 0; i < feed.length(); i++) {
                    String author = String.valueOf(feed.getJSONObject(i).optLong("userId"));
                    if (users.toString().contains("\"userId\":" + author + ",")) continue;
                    JSONObject user = profile(author);
                    users.put(new JSONObject().put("userId", num(author)).put("nickname", user.optString("nickname")).put("avatar", user.optString("avatar"))
                            .put("sex", user.optInt("sex")).put("corner", "").put("jumpType", 0));
                }
                return users;
            }
            case "/play/throwegg": {
                // the user's role, its camp's MVP in a lost battle, throws an egg at a teammate, once a battle; kept for the battle's detail
                JSONObject battle = find(routes.getJSONArray("/play/getplaydetail"), "gameSeq", p.get("gameSeq"));
                String camp = battle == null ? "" : camp(battle, p.get("roleId"));
                if (camp.isEmpty() || !owner(p.get("roleId")).equals(str(userId))) throw new Refused("没有这场对局");
                JSONArray team = battle.getJSONArray(camp.equals("blue") ? "acntcampBlue" : "acntcampRed");
                if (battle.optString("wincamp").equals(camp) || find(team, p.get("roleId")).optInt("loseMvp") != 1) throw new Refused("只有败方MVP可以扔鸡蛋");
                if (find(team, p.get("throwEggRoleId")) == null || str(p.get("throwEggRoleId")).equals(p.get("roleId"))) throw new Refused("只能向队友扔鸡蛋");
                if (eggs.containsKey(p.get("gameSeq") + ":" + p.get("roleId"))) throw new Refused("已经扔过鸡蛋了");
                eggs.put(p.get("gameSeq") + ":" + p.get("roleId"), p.get("throwEggRoleId"));
                return new JSONObject();
            }
            case "/game/sponsorgame": {
                // a member of the full room starts the game: its game data, and the other members are told the game starts
                // (startupBattle, isStartUp 1, with the same game data)
                JSONObject room = battleRooms.get(str(p.get("groupId")));
                if (room == null) throw new Refused("开黑房间不存在");
                if (!members(p.get("groupId")).toString().contains("\"" + str(p.get("roleId")) + "\"")) throw new Refused("你不在这个开黑房间");
                String gameData = "roomId=" + room.optLong("groupId") + "&modeId=" + room.optInt("modeId") + "&sponsor=" + str(p.get("roleId"))
                        + "&members=" + members(p.get("groupId")).join(",").replace("\"", "");
                battleRoomNotice(room, "startupBattle", "开黑房间的游戏开始了", new JSONObject().put("sponsorGameData", gameData).put("isStartUp", 1)
                        .put("sponsorRoleId", num(p.get("roleId"))), str(p.get("roleId")));
                return new JSONObject().put("gameData", gameData);
            }
            case "/game/enterbtgroup": {
                // the role joins the room while a seat of its mode is free (a member enters again); the room's info
                JSONObject room = battleRooms.get(str(p.get("groupId")));
                if (room == null) throw new Refused("开黑房间不存在");
                JSONArray members = room.getJSONArray("members");
                if (!members.toString().contains("\"" + str(p.get("roleId")) + "\"")) {
                    JSONObject mode = choice(routes.getJSONObject("/game/getbtgroupoptions").getJSONArray("modelList"), "id", room.optString("modeId"));
                    if (members.length() >= mode.optInt("seatNum", 5)) throw new Refused("房间已满");
                    members.put(str(p.get("roleId")));
                    room.put("count", members.length());
                    // the last seat taken: each member is told the team is full (teamFull, with its own role and the room's mode)
                    if (members.length() >= mode.optInt("seatNum", 5)) battleRoomNotice(room, "teamFull", "开黑房间人已到齐", new JSONObject().put("modeInfo",
                            new JSONObject().put("modeId", String.valueOf(room.optInt("modeId"))).put("modeName", mode.optString("name")).toString()), "");
                }
                JSONObject info = new JSONObject(room.toString());
                info.remove("members");
                return new JSONObject().put("groupId", room.optLong("groupId")).put("info", info);
            }
            case "/game/quitbtgroup":
            case "/game/kickoutbtgroup": {
                // a member leaves (quit) or the owner puts one out (kickRoleId); the owner's quit dissolves the room, so
                // the owner may create another
                JSONObject room = battleRooms.get(str(p.get("groupId")));
                if (room == null) throw new Refused("开黑房间不存在");
                boolean owner = manager(room).equals(p.get("roleId"));
                if (path.equals("/game/kickoutbtgroup") && !owner) throw new Refused("只有房主可以请出成员");
                String leaving = path.equals("/game/kickoutbtgroup") ? str(p.get("kickRoleId")) : str(p.get("roleId"));
                // the members put out are told, as the app reads a room's notice (a dissolved room's ownerQuitGameRoom, a
                // kicked member's kickOutGroup): relayed to their users, or kept for their offline messages
                boolean dissolved = manager(room).equals(leaving);
                JSONArray told = dissolved ? members(p.get("groupId")) : new JSONArray().put(leaving);
                for (int i = 0; i < told.length(); i++) {
                    JSONObject member = role(told.optString(i));
                    if (told.optString(i).equals(p.get("roleId")) || member.length() == 0) continue;
                    JSONObject notice = new JSONObject().put("type", dissolved ? "ownerQuitGameRoom" : "kickOutGroup")
                            .put("message", dissolved ? "房主解散了开黑房间「" + room.optString("groupName") + "」" : "你已被请出开黑房间")
                            .put("groupId", room.optLong("groupId")).put("fromRoleId", num(p.get("roleId"))).put("toRoleId", num(told.optString(i)))
                            .put("gameId", room.optLong("gameId")).put("c2c", 4).put("cross", 1).put("messageId", ids.incrementAndGet()).put("time", System.currentTimeMillis() / 1000);
                    if (relay(java.util.Collections.singletonList(roleUser(told.optString(i))), notice) == 0) offline.add(notice);
                }
                if (manager(room).equals(leaving)) {
                    battleRooms.remove(p.get("groupId"));
                    JSONObject bound = find(roles(boundRoles, userId, p.get("gameId")), leaving);
                    if (bound != null) bound.remove("battleGroupId");
                } else {
                    JSONArray members = room.getJSONArray("members");
                    for (int i = members.length() - 1; i >= 0; i--) {
                        if (members.optString(i).equals(leaving)) members.remove(i);
                    }
                    room.put("count", members.length());
                }
                return new JSONObject();
            }
            case "/game/updatebtgroupsetting": {
                // the owner's new options for the room, as /game/getbtgroupoptions gives them back
                JSONObject room = battleRooms.get(str(p.get("groupId")));
                if (room == null) throw new Refused("开黑房间不存在");
                if (!manager(room).equals(p.get("roleId"))) throw new Refused("只有房主可以修改设置");
                JSONObject options = routes.getJSONObject("/game/getbtgroupoptions");
                // the room's name follows its mode, as /game/createbtgroup names it
                JSONObject mode = choice(options.getJSONArray("modelList"), "id", p.get("modeId"));
                JSONObject bound = find(roles(boundRoles, userId, p.get("gameId")), str(p.get("roleId")));
                String owner = bound != null ? bound.optString("roleName", role(p.get("roleId")).optString("roleName")) : role(p.get("roleId")).optString("roleName");
                room.put("groupName", owner + "的" + mode.optString("name") + "房间");
                room.put("modeId", mode.optInt("id")).put("slogan", str(p.get("slogan")))
                        .put("requireWinRateInfo", choice(options.getJSONArray("winRateList"), "value", p.get("requireWinRate")))
                        .put("requireLevelInfo", choice(options.getJSONArray("levelList"), "value", p.get("requireLevel")));
                return new JSONObject();
            }
            case "/game/invitebtfriend": {
                // an invite naming the room, a text carrying its btGroupId (开黑招募中 opens the room; the inviter's app keeps
                // it as its styled invite, typeName); relayed to the invited side, or kept for an invited user's offline messages
                JSONObject room = battleRooms.get(str(p.get("groupId")));
                if (room == null) throw new Refused("开黑房间不存在");
                JSONObject from = role(p.get("roleId"));
                String text = from.optString("roleName") + "邀请你加入开黑房间「" + room.optString("groupName") + "」（胜率"
                        + room.getJSONObject("requireWinRateInfo").optString("name") + "，段位" + room.getJSONObject("requireLevelInfo").optString("name") + "）";
                JSONObject invite = new JSONObject().put("type", "text").put("message", text).put("typeName", "[开黑邀请]" + room.optString("groupName"))
                        .put("btGroupId", room.optLong("groupId")).put("fromRoleId", num(p.get("roleId"))).put("fromRoleName", from.optString("roleName"))
                        .put("gameId", room.optLong("gameId")).put("messageId", ids.incrementAndGet()).put("time", System.currentTimeMillis() / 1000);
                if (p.containsKey("inviteGroupId")) {
                    relay(groupUsers(p.get("inviteGroupId"), userId), new JSONObject(invite.toString()).put("groupId", num(p.get("inviteGroupId"))));
                } else {
                    String toUser = p.containsKey("inviteUserId") ? p.get("inviteUserId") : roleUser(p.get("inviteRoleId"));
                    JSONObject toThem = new JSONObject(invite.toString()).put("toRoleId", num(p.get("inviteRoleId"))).put("toUserId", num(p.get("inviteUserId")));
                    if (relay(java.util.Collections.singletonList(toUser), chatForm(toThem, userId)) == 0) offline.add(toThem);
                }
                return invite;
            }
            case "/game/getmoneyreceiverlist": {
                // the pack's grabs in order, 20 from lastIndex, each with its role and user (online while connected); the largest is the best luck once all are taken
                JSONObject pack = pack(p.get("moneyId"));
                List<Map.Entry<String, Integer>> taken = new ArrayList<>(grabs.computeIfAbsent(p.get("moneyId"), k -> new LinkedHashMap<>()).entrySet());
                int best = 0;
                for (Map.Entry<String, Integer> grab : taken) best = Math.max(best, grab.getValue());
                int from = (int) num(p.get("lastIndex"));
                JSONArray list = new JSONArray();
                for (int i = from; i < Math.min(taken.size(), from + 20); i++) {
                    JSONObject row = role(taken.get(i).getKey());
                    row.remove("friends");
                    JSONObject user = roleUser(taken.get(i).getKey()).isEmpty() ? new JSONObject() : profile(roleUser(taken.get(i).getKey()));
                    list.put(row.put("packet", taken.get(i).getValue()).put("moneyId", p.get("moneyId")).put("receiverType", pack.optInt("receiverType"))
                            .put("time", grabTimes.getOrDefault(p.get("moneyId") + ":" + taken.get(i).getKey(), 0L))
                            .put("nickname", user.optString("nickname")).put("avatar", user.optString("avatar")).put("online", online(roleUser(taken.get(i).getKey())))
                            .put("bestLuck", taken.size() >= pack.optInt("number") && taken.get(i).getValue() == best));
                }
                return new JSONObject().put("list", list).put("lastIndex", from + 20 < taken.size() ? from + 20 : 0);
            }
            case "/game/buttons": {
                // the data file's buttons of the asked category and parent (the menu tab's button), else none
                JSONObject category = routes.getJSONObject(path).optJSONObject(str(p.get("category")));
                JSONArray buttons = category != null ? category.optJSONArray(str(p.get("parentId"))) : null;
                return buttons != null ? buttons : new JSONArray();
            }
            case "/user/refreshweixintoken": {
                // each WeChat refresh token ("a|b") given before gets a new access token (the refresh token stays); any other an errorcode
                JSONObject answer = new JSONObject();
                for (String token : str(p.get("refreshToken")).split("\\|")) {
                    answer.put(token, wxRefreshTokens.containsKey(token) ? new JSONObject().put("accessToken", java.util.UUID.randomUUID().toString())
                            .put("refreshToken", token) : new JSONObject().put("errorcode", 40030));
                }
                return answer;
            }
            case "/user/validateweixin": {
                // the WeChat account commid signed in again (its code): its name and new tokens
                String uin = wxAccount(p.get("code"));
                if (!uin.equals(p.get("commid"))) throw new Refused("请使用该微信号授权");
                return wxTokens(new JSONObject().put("nickname", uin).put("icon", ""), uin);
            }
            case "/game/recoinfocolumnlist":
            case "/game/subinfocolumnlist": {
                // the data file's columns of the channel: those the user has not subscribed in the game, 10 after
                // lastColumnId; or the subscribed ones, in the order subscribed; each with its subscribers
                JSONArray all = routes.getJSONObject("/game/recoinfocolumnlist").getJSONArray("list");
                java.util.LinkedHashSet<String> subscribed = columnSubs(userId, p.get("gameId"));
                List<JSONObject> chosen = new ArrayList<>();
                if (path.equals("/game/subinfocolumnlist")) {
                    for (String id : subscribed) {
                        JSONObject column = find(all, "columnId", id);
                        if (column != null && column.optString("channelId").equals(p.get("channelId"))) chosen.add(column);
                    }
                } else {
                    boolean after = num(p.get("lastColumnId")) <= 0;
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject column = all.getJSONObject(i);
                        if (after && column.optString("channelId").equals(p.get("channelId")) && !subscribed.contains(column.optString("columnId"))) chosen.add(column);
                        after |= column.optString("columnId").equals(p.get("lastColumnId"));
                    }
                }
                JSONArray list = new JSONArray();
                for (int i = 0; i < Math.min(10, chosen.size()); i++) {
                    int more = 0;
                    for (java.util.LinkedHashSet<String> kept : columnSubs.values()) more += kept.contains(chosen.get(i).optString("columnId")) ? 1 : 0;
                    list.put(new JSONObject(chosen.get(i).toString()).put("subTotal", chosen.get(i).optInt("subTotal") + more));
                }
                return new JSONObject().put("list", list).put("hasMore", chosen.size() > 10 ? 1 : 0);
            }
            case "/game/subinfocolumn": {
                // type 1 subscribes the user to the data file's column in the game, 0 ends it
                if (find(routes.getJSONObject("/game/recoinfocolumnlist").getJSONArray("list"), "columnId", p.get("columnId")) == null) throw new Refused("专栏不存在");
                java.util.LinkedHashSet<String> kept = columnSubs(userId, p.get("gameId"));
                kept.remove(str(p.get("columnId")));
                if ("1".equals(p.get("type"))) kept.add(str(p.get("columnId")));
                return new JSONObject();
            }
            case "/game/listinfoofcolumn":
            case "/game/getsmobamoment": {
                // the data file's articles of the column, pageSize a page (from 1); or the moments of the asked role
                // (0: the asker's roles), newest first, 10 older than dtReleaseTime (s)
                boolean column = path.equals("/game/listinfoofcolumn");
                JSONArray all = column ? routes.getJSONObject("/game/listinfov2").getJSONArray("list") : routes.getJSONObject(path).getJSONArray("list");
                List<String> asked = new ArrayList<>();
                if (!column && num(p.get("roleId")) == 0) {
                    for (JSONObject role : userRoles(userId)) asked.add(role.optString("roleId"));
                } else {
                    asked.add(str(column ? p.get("columnId") : p.get("roleId")));
                }
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                List<JSONObject> found = new ArrayList<>();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    try {
                        if (asked.contains(item.optString(column ? "columnId" : "roleId"))
                                && (column || format.parse(item.optString("dtReleaseTime")).getTime() / 1000 < num(p.get("dtReleaseTime")))) found.add(item);
                    } catch (java.text.ParseException e) {
                        throw new Refused("时间有误");
                    }
                }
                found.sort((a, b) -> b.optString("dtReleaseTime").compareTo(a.optString("dtReleaseTime")));
                int size = column ? routes.getJSONObject("/game/listinfov2").getInt("pageSize") : 10;
                int page = column ? (int) Math.max(1, num(p.get("page"))) : 1;
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                    JSONObject article = article(found.get(i));
                    article.remove("sContent");
                    list.put(article);
                }
                int pages = column ? Math.max(1, (found.size() + size - 1) / size) : found.size() > size ? 2 : 1;
                return new JSONObject().put("totalPages", pages).put("currPage", page).put("list", list);
            }
            case "/game/getpkg":
            case "/app/checkupdate": {
                // the data file's version (of the app, or of the game's own package) is offered only to an older versionCode
                JSONObject update = path.equals("/game/getpkg") ? routes.getJSONObject(path).optJSONObject(str(p.get("gameId"))) : routes.getJSONObject(path);
                if (update == null) return new JSONObject().put("update", false);
                return update.optLong("versionCode") > num(p.get("versionCode")) ? update : new JSONObject().put("update", false);
            }
            case "/game/grabmoney": {
                // an even share of what is left: get 2 (just grabbed), 1 (grabbed before), 3 (past its lifetime), 0 (none left);
                // only the role it was sent to (receiverType 1), or a role in the group it was sent to, may grab it
                JSONObject pack = pack(p.get("moneyId"));
                LinkedHashMap<String, Integer> taken = grabs.computeIfAbsent(p.get("moneyId"), k -> new LinkedHashMap<>());
                JSONObject grab = new JSONObject().put("message", pack.optString("message")).put("messageId", ids.incrementAndGet());
                String roleId = str(p.get("roleId"));
                boolean sentTo = pack.optInt("receiverType") == 1 ? pack.optString("receiver").equals(roleId)
                        : inGroup(pack.optString("receiver")).toString().contains("\"" + roleId + "\"");
                if (!sentTo) throw new Refused("这个红包不是发给你的");
                if (taken.containsKey(roleId)) return grab.put("get", 1).put("packet", taken.get(roleId));
                if (expired(pack)) return grab.put("get", 3).put("packet", 0);
                int leftNum = pack.optInt("number") - taken.size();
                if (leftNum <= 0) return grab.put("get", 0).put("packet", 0);
                int packet = left(pack, taken) / leftNum;
                taken.put(roleId, packet);
                grabTimes.put(p.get("moneyId") + ":" + roleId, System.currentTimeMillis() / 1000);
                return grab.put("get", 2).put("packet", packet);
            }
            case "/game/getmoneyinfo": {
                JSONObject pack = pack(p.get("moneyId"));
                LinkedHashMap<String, Integer> taken = grabs.computeIfAbsent(p.get("moneyId"), k -> new LinkedHashMap<>());
                JSONObject sender = role(pack.optString("senderRoleId")).put("userId", num(roleUser(pack.optString("senderRoleId"))));
                JSONObject info = new JSONObject(pack.toString()).put("moneyId", p.get("moneyId"))
                        .put("senderUserId", roleUser(pack.optString("senderRoleId"))).put("leftNum", pack.optInt("number") - taken.size())
                        .put("leftCurrency", left(pack, taken)).put("isExpire", expired(pack));
                return new JSONObject().put("info", info).put("senderInfo", sender);
            }
            case "/game/getmymoneyinfo":
            case "/game/getmymoneylist": {
                // the packs of the asked role (the info: of the user's roles in the game): received (type 1), each as its
                // sender's role with what was grabbed and when, and sent (type 2), the data file's packs it sent; all in one page
                List<String> mine = new ArrayList<>();
                for (JSONObject role : userRoles(userId)) {
                    if (role.optLong("gameId") == num(p.get("gameId")) && (path.endsWith("info") || role.optString("roleId").equals(p.get("roleId")))) mine.add(role.optString("roleId"));
                }
                JSONArray received = new JSONArray(), sent = new JSONArray();
                long receiveAmount = 0, sendAmount = 0;
                for (String moneyId : (Iterable<String>) packs::keys) {
                    JSONObject pack = packs.getJSONObject(moneyId);
                    Map<String, Integer> taken = grabs.getOrDefault(moneyId, new LinkedHashMap<>());
                    for (String roleId : mine) {
                        if (!taken.containsKey(roleId)) continue;
                        receiveAmount += taken.get(roleId);
                        received.put(role(pack.optString("senderRoleId")).put("packet", taken.get(roleId)).put("moneyId", moneyId)
                                .put("receiverType", pack.optInt("receiverType")).put("time", grabTimes.getOrDefault(moneyId + ":" + roleId, 0L)));
                    }
                    if (!mine.contains(pack.optString("senderRoleId"))) continue;
                    sendAmount += pack.optInt("currency");
                    sent.put(new JSONObject(pack.toString()).put("moneyId", moneyId).put("roleId", pack.optLong("senderRoleId"))
                            .put("leftNum", pack.optInt("number") - taken.size()).put("time", pack.optLong("sendTime")).put("isExpire", expired(pack)));
                }
                if (path.endsWith("info")) return new JSONObject().put("receiveNum", received.length()).put("receiveAmount", receiveAmount)
                        .put("sendNum", sent.length()).put("sendAmount", sendAmount);
                return new JSONObject().put("lastIndex", 0).put("list", "1".equals(p.get("type")) ? received : sent);
            }
            case "/game/exchangemoney": {
                // all the asked role of the user has grabbed and not yet exchanged is exchanged at once
                JSONObject remain = find(((JSONObject) route("/game/getrolemoney", p, parts)).getJSONArray("list"), str(p.get("roleId")));
                if (remain == null || remain.optInt("remain") <= 0) throw new Refused("没有可兑换的红包");
                exchanges.computeIfAbsent(str(userId), k -> new ArrayList<>()).add(role(str(p.get("roleId"))).put("exchange", remain.optInt("remain"))
                        .put("orderId", "ex-" + ids.incrementAndGet()).put("time", System.currentTimeMillis() / 1000).put("status", 1).put("gameId", num(p.get("gameId"))));
                return new JSONObject();
            }
            case "/game/getexchangelist": {
                // the user's exchanges in the game, newest first, in one page
                JSONArray list = new JSONArray();
                List<JSONObject> done = exchanges.getOrDefault(str(userId), new ArrayList<>());
                for (int i = done.size() - 1; i >= 0; i--) {
                    if (done.get(i).optLong("gameId") == num(p.get("gameId"))) list.put(done.get(i));
                }
                return new JSONObject().put("list", list).put("lastIndex", 0);
            }
            case "/game/getrolemoney": {
                // the asking user's roles in the game, with what each has grabbed
                JSONArray list = new JSONArray();
                for (JSONObject role : userRoles(userId)) {
                    if (role.optLong("gameId") != num(p.get("gameId"))) continue;
                    int remain = 0;
                    for (LinkedHashMap<String, Integer> taken : grabs.values()) {
                        Integer packet = taken.get(role.optString("roleId"));
                        if (packet != null) remain += packet;
                    }
                    for (JSONObject done : exchanges.getOrDefault(str(userId), new ArrayList<>())) {
                        if (done.optString("roleId").equals(role.optString("roleId"))) remain -= done.optInt("exchange");
                    }
                    list.put(new JSONObject(role.toString()).put("remain", remain)
                            .put("nickname", profile(userId).optString("nickname")).put("avatar", profile(userId).optString("avatar")));
                }
                return new JSONObject(routes.getJSONObject(path).toString()).put("list", list);
            }
            case "/moment/getlastfeed": {
                // the newest moment of the game in the asker's friend feed: their own, a followed user's or a game friend's
                for (JSONObject m : moments) {
                    if ((num(p.get("gameId")) == 0 || m.optLong("gameId") == num(p.get("gameId"))) && inFeed(userId, m.optString("userId"))) {
                        return new JSONObject().put("isOpen", 1).put("hasNewFeed", 1).put("moment", m);
                    }
                }
                return new JSONObject().put("isOpen", 1).put("hasNewFeed", 0);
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
            case "/moment/home": {
                // the moment page's header of friendUserId: their profile, the background picture they set for the game,
                // and whether the asker may add them (no friend, not themselves)
                String whose = num(p.get("friendUserId")) > 0 ? p.get("friendUserId") : userId;
                JSONObject home = new JSONObject(routes.getJSONObject(path).toString());
                if (whose == null) return home;
                for (String key : new String[]{"nickname", "avatar", "desc", "sex"}) home.put(key, profile(whose).opt(key));
                home.put("bgPic", momentBgPics.getOrDefault(whose + ":" + p.get("gameId"), ""))
                        .put("canAdd", canAdd(userId, whose) ? 1 : 0).put("canAddTip", "加为好友");
                // the asker's own page: the likes and comments on their moments since they last listed them, the newest one's icon
                return whose.equals(userId) ? unreadMomentMsgs(home, userId) : home;
            }
            case "/moment/setbgpic":
                if (str(p.get("image")).isEmpty()) throw new Refused("没有图片");
                momentBgPics.put(userId + ":" + p.get("gameId"), p.get("image"));
                return new JSONObject();
            case "/moment/detail": {
                JSONObject m = moment(num(p.get("momentId")));
                return m != null ? withCanAdd(m, userId) : new JSONObject();
            }
            case "/moment/del":
                moments.remove(moment(num(p.get("momentId"))));
                return new JSONObject();
            case "/moment/feedlist": {
                // the asker's friend feed: their own moments, a followed user's or a game friend's (as /moment/getlastfeed)
                List<JSONObject> feed = new ArrayList<>();
                for (JSONObject m : moments) {
                    if (inFeed(userId, m.optString("userId"))) feed.add(m);
                }
                return withCanAdd(list(feed, null), userId);
            }
            case "/moment/usermoments":
                return withCanAdd(list(moments, p.get("friendUserId")), userId);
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
                        momentMsg(m, userId, num(p.get("roleId")), 1, "", 0);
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
                // a reply names the writer of the comment it answers
                for (JSONObject to : comments(momentId)) {
                    if (to.optLong("commentId") == num(p.get("replyCommentId")) && num(p.get("replyCommentId")) != 0) {
                        c.put("replyUserId", to.optLong("userId")).put("replyRoleId", to.optLong("roleId")).put("replyName", to.optString("name"));
                    }
                }
                comments(momentId).add(c);
                JSONObject m = moment(momentId);
                if (m != null) {
                    momentMsg(m, userId, num(p.get("roleId")), 2, c.optString("text"), id);
                    m.put("commentList", new JSONArray(comments(momentId)).toString());
                    m.put("commentTotal", String.valueOf(comments(momentId).size()));
                    m.put("version", m.optLong("version") + 1);
                }
                return new JSONObject().put("commentId", id);
            }
            case "/moment/unreadmsglist": {
                // likes and comments by others on the user's moments, older than fromTime when given, with their moments
                JSONArray list = new JSONArray();
                JSONArray momentList = new JSONArray();
                for (JSONObject msg : momentMsgs) {
                    if (!msg.optString("ownerUserId").equals(userId)) continue;
                    if (num(p.get("fromTime")) > 0 && msg.optLong("time") >= num(p.get("fromTime"))) continue;
                    list.put(msg);
                    JSONObject m = moment(msg.optLong("momentId"));
                    if (m != null) momentList.put(m);
                }
                Long read = momentMsgRead.get(userId);
                if (list.length() > 0) momentMsgRead.put(userId, list.getJSONObject(0).optLong("time"));
                return new JSONObject().put("list", list).put("momentList", momentList).put("hasMore", 0)
                        .put("lastReadTime", read != null ? read : 0);
            }
            case "/moment/squaretagmoments": {
                // the game's moments for the tag: a hot tag (tagType 1) most liked first, others newest first;
                // older than fromTime when given, without those in fromIds
                JSONArray tags = routes.getJSONObject("/moment/squaretags").getJSONArray("list");
                JSONObject tag = null;
                for (int i = 0; i < tags.length(); i++) {
                    if (String.valueOf(tags.getJSONObject(i).optLong("tagId")).equals(p.get("tagId"))) tag = tags.getJSONObject(i);
                }
                if (tag == null) throw new Refused("没有这个话题");
                List<JSONObject> found = new ArrayList<>();
                List<String> shown = java.util.Arrays.asList(str(p.get("fromIds")).split("[,|]"));
                for (JSONObject m : moments) {
                    if (m.optLong("gameId") != num(p.get("gameId")) || shown.contains(String.valueOf(m.optLong("momentId")))) continue;
                    if (num(p.get("fromTime")) > 0 && m.optLong("time") >= num(p.get("fromTime"))) continue;
                    found.add(m);
                }
                if (tag.optInt("tagType") == 1) {
                    found.sort((a, b) -> Long.compare(num(b.optString("likeTotal")), num(a.optString("likeTotal"))));
                }
                return withCanAdd(list(found, null), userId);
            }
            case "/moment/commentlist":
                return list(comments(num(p.get("momentId"))), null);
            case "/moment/delcomment": {
                String id = p.get("commentId");
                for (Map.Entry<Long, List<JSONObject>> e : momentComments.entrySet()) {
                    if (!e.getValue().removeIf(c -> String.valueOf(c.optLong("commentId")).equals(id))) continue;
                    // the moment answers its comments as they are now
                    JSONObject m = moment(e.getKey());
                    if (m != null) {
                        m.put("commentList", new JSONArray(e.getValue()).toString()).put("commentTotal", String.valueOf(e.getValue().size()))
                                .put("version", m.optLong("version") + 1);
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
                c.put("roleName", role(p.get("roleId")).optString("roleName")); // the role the comment was posted as, which its row names
                c.put("nickname", profile(userId).optString("nickname"));
                c.put("avatar", profile(userId).optString("avatar"));
                c.put("likes", 0);
                c.put("time", System.currentTimeMillis()); // Comment reads milliseconds
                c.put("subCommentInfos", new JSONArray());
                infoComments(p.get("iInfoId")).add(0, c);
                return new JSONObject().put("commentId", id);
            }
            case "/game/postinfosubcomment": {
                // a reply under the comment commentId, newest first among its replies
                JSONObject parent = infoComment(p.get("iInfoId"), p.get("commentId"));
                JSONObject thread = new JSONObject(str(p.get("thrdes")).isEmpty() ? "{}" : p.get("thrdes"));
                String id = String.valueOf(ids.incrementAndGet());
                JSONObject reply = new JSONObject().put("commentId", id).put("parentId", parent.getString("commentId"))
                        .put("message", str(p.get("message"))).put("userId", str(userId)).put("roleId", num(p.get("roleId")))
                        .put("nickname", profile(userId).optString("nickname")).put("avatar", profile(userId).optString("avatar"))
                        .put("friendUserId", num(p.get("friendUserId"))).put("friendRoleId", num(p.get("friendRoleId")))
                        .put("friendNickname", thread.optString("replyName")).put("replyCommentId", str(p.get("replyCommentId")))
                        .put("time", System.currentTimeMillis());
                JSONArray replies = new JSONArray().put(reply);
                JSONArray old = parent.getJSONArray("subCommentInfos");
                for (int i = 0; i < old.length(); i++) replies.put(old.get(i));
                parent.put("subCommentInfos", replies);
                return new JSONObject().put("commentId", id);
            }
            case "/game/infosubcomments": {
                // the replies of the comment after the one the app holds last (subCommentId), 10 a page
                JSONArray replies = infoComment(p.get("iInfoId"), p.get("commentId")).getJSONArray("subCommentInfos");
                int from = 0;
                for (int i = 0; i < replies.length(); i++) {
                    if (replies.getJSONObject(i).optString("commentId").equals(p.get("subCommentId"))) from = i + 1;
                }
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(replies.length(), from + 10); i++) page.put(replies.get(i));
                return new JSONObject().put("subCommentInfos", page).put("hasMore", from + 10 < replies.length());
            }
            case "/user/delinfocomment": {
                // the comment (or a reply under one) of the info, by its writer; data true when done
                boolean found = false;
                for (Iterator<JSONObject> it = infoComments(p.get("iInfoId")).iterator(); it.hasNext(); ) {
                    JSONObject c = it.next();
                    JSONArray replies = c.getJSONArray("subCommentInfos");
                    for (int i = replies.length() - 1; i >= 0; i--) {
                        JSONObject reply = replies.getJSONObject(i);
                        if (!reply.optString("commentId").equals(p.get("commentId"))) continue;
                        if (!reply.optString("userId").equals(userId)) throw new Refused("只能删除自己的评论");
                        replies.remove(i);
                        found = true;
                    }
                    if (c.optString("commentId").equals(p.get("commentId"))) {
                        if (!c.optString("userId").equals(userId)) throw new Refused("只能删除自己的评论");
                        it.remove();
                        found = true;
                    }
                }
                if (!found) throw new Refused("评论不存在");
                return true;
            }
            case "/user/addcommentlike": {
                // like 1 likes the comment, 0 takes the like back; data true when done
                JSONObject comment = infoComment(p.get("iInfoId"), p.get("commentId"));
                java.util.Set<String> likers = commentLikes.computeIfAbsent(comment.getString("commentId"), k -> new java.util.HashSet<>());
                if ("1".equals(p.get("like"))) likers.add(str(userId)); else likers.remove(str(userId));
                return true;
            }
            case "/user/addlike": {
                // like 1 likes the article or web page iInfoId, 0 takes the like back
                String infoId = str(p.get("iInfoId"));
                if (dataArticle(infoId) == null && !urlInfoIds.containsValue(infoId)) throw new Refused("资讯不存在");
                java.util.Set<String> likers = infoLikes.computeIfAbsent(infoId, k -> new java.util.HashSet<>());
                if ("1".equals(p.get("like"))) likers.add(str(userId)); else likers.remove(str(userId));
                return new JSONObject().put("like", likers.contains(str(userId)) ? 1 : 0).put("likes", likes(infoId));
            }
            case "/game/infocomments": {
                // page (from 1) of 10 comments, newest first, with their likes as the asking user sees them
                List<JSONObject> all = infoComments(p.get("iInfoId"));
                int from = (int) Math.max(0, (num(p.get("page")) - 1) * 10);
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(all.size(), from + 10); i++) {
                    java.util.Set<String> likers = commentLikes.getOrDefault(all.get(i).getString("commentId"), java.util.Collections.emptySet());
                    JSONObject row = new JSONObject(all.get(i).toString()).put("likes", likers.size()).put("like", likers.contains(str(userId)) ? 1 : 0);
                    // its first 3 replies; the others come by /game/infosubcomments
                    JSONArray replies = row.getJSONArray("subCommentInfos");
                    while (replies.length() > 3) replies.remove(3);
                    page.put(row.put("more", all.get(i).getJSONArray("subCommentInfos").length() > 3 ? 1 : 0));
                }
                return new JSONObject().put("commentInfos", page).put("total", all.size()).put("hasMore", from + 10 < all.size());
            }
            case "/game/infohotandmycomments": {
                // the asker's own comments on the article (newest 3; hasMore when there are others, which /user/infocomments
                // gives) and its hot ones (liked at least once, most liked first, at most 10), each with its likes as the
                // asker sees them and its first 3 replies
                List<JSONObject> mine = new ArrayList<>();
                List<JSONObject> hot = new ArrayList<>();
                for (JSONObject c : infoComments(p.get("iInfoId"))) {
                    java.util.Set<String> likers = commentLikes.getOrDefault(c.getString("commentId"), java.util.Collections.emptySet());
                    JSONObject row = new JSONObject(c.toString()).put("likes", likers.size()).put("like", likers.contains(str(userId)) ? 1 : 0);
                    JSONArray replies = row.getJSONArray("subCommentInfos");
                    while (replies.length() > 3) replies.remove(3);
                    row.put("more", c.getJSONArray("subCommentInfos").length() > 3 ? 1 : 0);
                    if (c.optString("userId").equals(str(userId))) mine.add(row);
                    if (!likers.isEmpty()) hot.add(row);
                }
                hot.sort(java.util.Comparator.comparingInt(c -> -c.optInt("likes")));
                return new JSONObject().put("userCommentInfos", new JSONArray(mine.subList(0, Math.min(3, mine.size()))))
                        .put("hotCommentInfos", new JSONArray(hot.subList(0, Math.min(10, hot.size())))).put("hasMore", mine.size() > 3);
            }
            case "/user/infocomments": {
                // the asking user's own comments on the article, older than commentId (all when 0), newest first, 10 a page
                JSONArray page = new JSONArray();
                int mine = 0;
                for (JSONObject c : infoComments(p.get("iInfoId"))) {
                    if (!c.optString("userId").equals(str(userId)) || (num(p.get("commentId")) > 0 && num(c.optString("commentId")) >= num(p.get("commentId")))) continue;
                    if (mine++ < 10) page.put(c);
                }
                return new JSONObject().put("commentInfos", page).put("hasMore", mine > 10);
            }
            case "/game/updateinfoview": {
                // one more view of the article, which its views (热度) count from then on
                if (dataArticle(str(p.get("iInfoId"))) == null) throw new Refused("资讯不存在");
                infoViews.merge(p.get("iInfoId"), 1, Integer::sum);
                return new JSONObject();
            }
            case "/game/roleinfos": {
                // the asked roles (roleIds joined by |) as contact rows, each with its owner (userId, nickname) as the chats read it
                JSONArray list = new JSONArray();
                for (String roleId : str(p.get("roleIds")).split("\\|")) {
                    JSONObject row = role(roleId);
                    if (row.length() == 0) continue;
                    row.remove("friends");
                    String owner = owner(roleId);
                    list.put(owner.isEmpty() ? row : row.put("userId", num(owner)).put("nickname", profile(owner).optString("nickname")));
                }
                return new JSONObject().put("list", list);
            }
            case "/game/allrolelist": {
                // the asked user's roles whose cards are displayed, their ids by game, as the role card page reads them
                JSONObject answer = new JSONObject();
                for (JSONObject role : userRoles(p.get("friendUserId"))) {
                    if (role.optInt("display", 1) == 0) continue;
                    if (!answer.has(role.optString("gameId"))) answer.put(role.optString("gameId"), new JSONArray());
                    answer.getJSONArray(role.optString("gameId")).put(role.optString("roleId"));
                }
                return answer;
            }
            case "/game/getinfosfromtag": {
                // the data file's articles of the asked tag (the tag's article ids in the data file), 10 a page
                JSONArray ids = routes.getJSONObject(path).optJSONArray(str(p.get("tagId")));
                ids = ids != null ? ids : new JSONArray();
                JSONArray articles = routes.getJSONObject("/game/listinfov2").getJSONArray("list");
                int page = (int) Math.max(1, num(p.get("page")));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * 10; i < Math.min(ids.length(), page * 10); i++) {
                    JSONObject article = article(find(articles, "iInfoId", ids.optString(i)));
                    article.remove("sContent");
                    list.put(article);
                }
                return new JSONObject().put("list", list).put("currPage", page).put("totalPages", Math.max(1, (ids.length() + 9) / 10));
            }
            case "/user/addurl": {
                // a web page the user collects, kept among their collections (url:ADDRESS) as a row that opens the address
                String url = str(p.get("url"));
                collectedPages.put(userId + " " + url, new JSONObject().put("sTitle", str(p.get("sTitle"))).put("dtReleaseTime", str(p.get("dtReleaseTime")))
                        .put("sImageAbbrAddrMiddle", str(p.get("sImageAbbrAddrMiddle"))).put("sIsRedirect", "1").put("sRedirectAddress", url)
                        .put("urlType", num(p.get("urlType"))));
                collections(userId).remove("url:" + url);
                collections(userId).add("url:" + url);
                return new JSONObject();
            }
            case "/game/geturlcommentinfo": {
                // a web page's comment bar: each page address gets its own comment target, with the comments posted to it
                String id = urlInfoIds.computeIfAbsent(str(p.get("url")), k -> String.valueOf(ids.incrementAndGet()));
                return new JSONObject().put("iInfoId", Long.parseLong(id)).put("iCmtAticleId", id).put("commentSource", 0)
                        .put("commentDomain", "127.0.0.1").put("like", infoLikes.getOrDefault(id, new java.util.HashSet<>()).contains(str(userId)) ? 1 : 0)
                        .put("likes", likes(id)).put("comments", infoComments(id).size());
            }
            case "/game/searchinfo": {
                // the articles whose title holds the keyword, 10 a page (from 1)
                JSONArray articles = routes.getJSONObject("/game/listinfov2").getJSONArray("list");
                List<JSONObject> found = new ArrayList<>();
                for (int i = 0; i < articles.length(); i++) {
                    String keyword = str(p.get("keyword")).trim().toLowerCase();
                    if (!keyword.isEmpty() && articles.getJSONObject(i).optString("sTitle").toLowerCase().contains(keyword)) {
                        found.add(articles.getJSONObject(i));
                    }
                }
                int page = (int) Math.max(1, num(p.get("page")));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) list.put(found.get(i));
                return new JSONObject().put("totalPages", Math.max(1, (found.size() + 9) / 10)).put("currPage", page).put("list", list);
            }
            case "/search/getresults":
            case "/search/getresultbytype": {
                // the general search: the data file's articles whose title or text holds the keyword, as one 资讯 column
                // (layout news, each article in its param); no column when none does; by type, the 资讯 (info) column's page, or 用户 (stranger)
                String keyword = str(p.get("keyword")).trim().toLowerCase();
                JSONArray articles = routes.getJSONObject("/game/listinfov2").getJSONArray("list");
                JSONArray found = new JSONArray();
                for (int i = 0; i < articles.length(); i++) {
                    JSONObject article = article(articles.getJSONObject(i));
                    String text = article.optString("sTitle") + " " + article.optString("sContent").replaceAll("<[^>]*>", "");
                    article.remove("sContent");
                    if (!keyword.isEmpty() && text.toLowerCase().contains(keyword)) found.put(new JSONObject().put("param", article.toString()));
                }
                // 用户: the game's roles of other users whose name holds the keyword, as contact rows, in one page; the
                // general search of the 聊天 tab (source stranger) gives them as its 用户 column
                JSONArray named = new JSONArray();
                for (String roleId : (Iterable<String>) roles::keys) {
                    JSONObject role = roles.getJSONObject(roleId);
                    if ((num(p.get("page")) == 1 || "stranger".equals(p.get("source"))) && !keyword.isEmpty() && role.optString("gameId").equals(p.get("gameId"))
                            && role.optString("roleName").toLowerCase().contains(keyword) && !owner(roleId).equals(str(userId))) named.put(roleId);
                }
                if (path.equals("/search/getresultbytype") && "stranger".equals(p.get("type"))) {
                    return new JSONObject().put("name", "用户").put("type", "stranger").put("layout", "stranger").put("list", memberRows(named));
                }
                if (path.equals("/search/getresultbytype")) {
                    // 10 a page from page 1; other types find nothing
                    JSONArray page = new JSONArray();
                    for (int i = (int) (num(p.get("page")) - 1) * 10; "info".equals(p.get("type")) && i >= 0 && i < Math.min(found.length(), num(p.get("page")) * 10); i++) page.put(found.get(i));
                    return new JSONObject().put("name", "资讯").put("type", p.get("type")).put("layout", "news").put("list", page);
                }
                JSONArray columns = new JSONArray();
                if (found.length() > 0) columns.put(new JSONObject().put("name", "资讯").put("type", "info").put("layout", "news").put("more", "0").put("list", found));
                if (named.length() > 0) columns.put(new JSONObject().put("name", "用户").put("type", "stranger").put("layout", "stranger").put("more", "0").put("list", memberRows(named)));
                return columns;
            }
            case "/game/listinfov2": {
                // the data file's articles of the asked channel (type), pageSize a page (from 1), each with its comment count
                JSONObject feed = new JSONObject(routes.getJSONObject(path).toString());
                JSONArray all = (JSONArray) feed.remove("list");
                JSONArray articles = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("channelId").equals(p.get("type"))) articles.put(all.getJSONObject(i));
                }
                int size = (int) feed.remove("pageSize");
                int page = (int) Math.max(1, num(p.get("page")));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(articles.length(), page * size); i++) {
                    JSONObject article = article(articles.getJSONObject(i));
                    article.remove("sContent");
                    list.put(article);
                }
                return feed.put("totalPages", Math.max(1, (articles.length() + size - 1) / size)).put("currPage", page).put("list", list);
            }
            case "/game/detailinfov2": {
                // the article iInfoId with its body, whether the asking user likes it and has collected it
                JSONObject article = dataArticle(str(p.get("iInfoId")));
                if (article == null) throw new Refused("资讯不存在");
                return article(article).put("like", infoLikes.getOrDefault(str(p.get("iInfoId")), new java.util.HashSet<>()).contains(str(userId)) ? 1 : 0)
                        .put("collection", collections(userId).contains(p.get("iInfoId")) ? 1 : 0);
            }
            case "/user/addcollection":
            case "/user/delcollection":
            case "/user/incollection": {
                // the user's collection of articles (and 王者时刻 moments) of the data file: add, remove, or whether it holds iInfoId
                if (dataArticle(str(p.get("iInfoId"))) == null) throw new Refused("资讯不存在");
                java.util.LinkedHashSet<String> kept = collections(userId);
                if (path.equals("/user/incollection")) return kept.contains(p.get("iInfoId"));
                kept.remove(p.get("iInfoId"));
                if (path.equals("/user/addcollection")) kept.add(p.get("iInfoId"));
                return new JSONObject();
            }
            case "/user/getcollections": {
                // the user's collected articles, newest first, 10 from lastIndex; lastIndex 0 when no more
                List<String> kept = new ArrayList<>(collections(userId));
                java.util.Collections.reverse(kept);
                int from = (int) num(p.get("lastIndex"));
                JSONArray list = new JSONArray();
                for (int i = from; i < Math.min(kept.size(), from + 10); i++) {
                    JSONObject article = kept.get(i).startsWith("url:") ? new JSONObject(collectedPages.get(userId + " " + kept.get(i).substring(4)).toString())
                            : article(dataArticle(kept.get(i)));
                    article.remove("sContent");
                    list.put(article);
                }
                return new JSONObject().put("list", list).put("lastIndex", from + 10 < kept.size() ? from + 10 : 0);
            }
            case "/user/updateuserinfo": {
                JSONObject profile = profile(userId);
                if (p.containsKey("nickname") && p.get("nickname").trim().isEmpty()) throw new Refused("昵称不能为空");
                if (p.containsKey("nickname") && p.get("nickname").length() > 12) throw new Refused("昵称不能超过12个字");
                if (p.containsKey("sex") && !p.get("sex").equals(profile.optString("sex"))) {
                    // a user may change the sex as often as sexTimes says (once)
                    if (profile.optInt("sexTimes") <= 0) throw new Refused("性别修改次数已用完");
                    profile.put("sexTimes", profile.optInt("sexTimes") - 1);
                }
                for (String key : new String[]{"nickname", "sex", "avatar", "desc"}) {
                    if (p.containsKey(key)) profile.put(key, p.get(key));
                }
                return new JSONObject();
            }
            case "/user/addavatar": {
                // the posted picture becomes the profile's avatar, kept and served at its URL on this server
                String url = "{base}/files/" + keep("avatar-", parts);
                profile(userId).put("avatar", url);
                avatars(userId).add(0, url);
                return new JSONObject().put("avatar", url);
            }
            case "/game/addroleavatar": {
                // the posted picture becomes the icon of the user's role, which its lists and card answer from then on
                JSONObject own = find(userRoles(userId), str(p.get("roleId")));
                if (own == null) throw new Refused("角色不存在");
                String url = "{base}/files/" + keep("roleavatar-", parts);
                own.put("roleIcon", url);
                if (roles.has(str(p.get("roleId")))) roles.getJSONObject(str(p.get("roleId"))).put("roleIcon", url);
                return new JSONObject().put("roleIcon", url);
            }
            case "/game/uploadbangbangimg":
                // the web page's picture, kept; the answer is its address
                return "{base}/files/" + keep("picture-", parts);
            case "/user/avatars": {
                JSONArray avatars = new JSONArray();
                for (String avatar : avatars(p.get("friendUserId"))) avatars.put(new JSONObject().put("avatar", avatar).put("smallUrl", avatar).put("originUrl", avatar));
                return avatars;
            }
            case "/user/adjustavatar": {
                // the user's avatars in the posted order (addresses joined by ","); the first is shown from then on
                List<String> kept = avatars(userId), ordered = new ArrayList<>();
                for (String avatar : str(p.get("avatars")).split(",")) {
                    if (kept.remove(avatar.replace(getAddress(), "{base}"))) ordered.add(avatar.replace(getAddress(), "{base}"));
                }
                kept.addAll(0, ordered);
                profile(userId).put("avatar", kept.isEmpty() ? "" : kept.get(0));
                return new JSONObject();
            }
            case "/user/delavatar": {
                // one of the user's avatars removed; the newest left (or none) is shown from then on
                List<String> kept = avatars(userId);
                if (!kept.remove(str(p.get("avatar")).replace(getAddress(), "{base}"))) throw new Refused("头像不存在");
                profile(userId).put("avatar", kept.isEmpty() ? "" : kept.get(0));
                return new JSONObject();
            }
            case "/user/setoffaccfollow":
                // the user's follow (1) or unfollow (0) of an official account, which the account list answers from then on
                officialFollows.computeIfAbsent(str(userId), k -> new HashMap<>()).put(str(p.get("accountId")), (int) num(p.get("follow")));
                return true;
            case "/user/offaccs":
                return officialAccounts(userId, routes.getJSONArray(path));
            case "/user/offaccsetting":
            case "/user/setoffacc": {
                // the official account's message types (the data file's) with the user's own switches (on until turned off)
                JSONArray types = routes.getJSONObject("/user/offaccsetting").optJSONArray(str(p.get("accountId")));
                if (types == null) throw new Refused("公众号不存在");
                Map<String, Integer> notify = officialNotify.computeIfAbsent(userId + ":" + p.get("accountId"), k -> new HashMap<>());
                if (path.equals("/user/setoffacc")) {
                    if (find(types, "type", p.get("messageType")) == null) throw new Refused("没有这种消息");
                    notify.put(p.get("messageType"), (int) num(p.get("notify")));
                    return new JSONObject();
                }
                JSONArray settings = new JSONArray();
                for (int i = 0; i < types.length(); i++) {
                    JSONObject type = new JSONObject(types.getJSONObject(i).toString());
                    settings.put(type.put("notify", notify.getOrDefault(type.optString("type"), 1)));
                }
                return settings;
            }
            case "/user/getconfig":
            case "/user/setconfig": {
                // the user's settings (the stranger message box), as posted; none until the user sets one
                JSONObject config = userConfigs.computeIfAbsent(str(userId), k -> new JSONObject());
                if (path.equals("/user/setconfig") && p.containsKey("strangerMessageBox")) config.put("strangerMessageBox", (int) num(p.get("strangerMessageBox")));
                return config;
            }
            case "/user/optpush":
            case "/user/updateoptpushstate": {
                // the zone maintenance reminder of the game, kept per user, and the servers the user's roles
                // of the game are on, with their state (the data file's /game/server)
                String key = userId + ":" + p.get("gameId");
                if (path.equals("/user/updateoptpushstate")) {
                    optPush.put(key, "on".equals(p.get("optPush")));
                    return new JSONObject();
                }
                JSONArray servers = new JSONArray();
                JSONArray areas = routes.getJSONArray("/game/server");
                for (JSONObject role : userRoles(userId)) {
                    if (!role.optString("gameId").equals(p.get("gameId")) || find(servers, "serverId", role.optString("serverId")) != null) continue;
                    JSONObject area = find(areas, "areaId", role.optString("areaId"));
                    JSONObject server = area == null ? null : find(area.getJSONArray("servers"), "serverId", role.optString("serverId"));
                    if (server == null) continue;
                    servers.put(new JSONObject(server.toString()).put("areaId", area.optInt("areaId")).put("areaName", area.optString("areaName"))
                            .put("areaStatus", area.optInt("areaStatus")));
                }
                return new JSONObject().put("optPush", optPush.getOrDefault(key, false)).put("showStatus", 1).put("servers", servers);
            }
            case "/user/getuserinfo": {
                String whose = p.containsKey("friendUserId") ? p.get("friendUserId") : userId;
                if (whose.equals(userId)) return counters(whose);
                profile(whose); // a user id no user has is refused
                if (userId != null) {
                    // a look at another user's page is a visit
                    LinkedHashMap<String, Long> visitors = visits.computeIfAbsent(whose, k -> new LinkedHashMap<>());
                    visitors.remove(userId);
                    visitors.put(userId, System.currentTimeMillis() / 1000);
                }
                // another user's page: what the asker may do towards them, and the data file's menu as the relation allows
                // (删除好友 for a friend, 加入黑名单 for one not blacklisted)
                boolean black = blacklist(userId).contains(whose);
                JSONArray menu = new JSONArray();
                for (int i = 0; i < routes.getJSONArray("userMenu").length(); i++) {
                    JSONObject item = routes.getJSONArray("userMenu").getJSONObject(i);
                    if (!(item.has("3") && !friends(userId).containsKey(whose)) && !(item.has("2") && black)) menu.put(item);
                }
                return withMainRole(counters(whose), whose, p.get("gameId")).put("canChat", !black)
                        .put("canAdd", !black && !friends(userId).containsKey(whose)).put("menuList", menu.toString());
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
            case "/user/blacklist": {
                // the users the asker blacklisted, as contact rows
                JSONArray list = new JSONArray();
                for (String id : blacklist(userId)) list.put(new JSONObject(profile(id).toString()).put("userId", num(id)));
                return new JSONObject().put("list", list);
            }
            case "/user/getuserbyuin": {
                // the user of the data file whose QQ number is uin
                for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                    String id = it.next();
                    if (users.getJSONObject(id).optString("uin").equals(str(p.get("uin")).trim())) {
                        return new JSONObject(profile(id).toString()).put("userId", num(id));
                    }
                }
                throw new Refused("没有查询到该QQ号信息");
            }
            case "/user/getbevisits":
            case "/user/getbefriends": {
                // the visitors of friendUserId's page (newest first, with the visit's time (s)) or the users who follow them, 20 from lastIndex
                List<String> who = new ArrayList<>();
                if (path.equals("/user/getbevisits")) {
                    who.addAll(visits.getOrDefault(p.get("friendUserId"), new LinkedHashMap<>()).keySet());
                    java.util.Collections.reverse(who);
                } else {
                    for (Map.Entry<String, Map<String, JSONObject>> e : friends.entrySet()) {
                        if (e.getValue().containsKey(p.get("friendUserId"))) who.add(e.getKey());
                    }
                }
                int from = (int) num(p.get("lastIndex"));
                JSONArray list = new JSONArray();
                for (int i = from; i < Math.min(who.size(), from + 20); i++) {
                    list.put(new JSONObject(profile(who.get(i)).toString()).put("userId", num(who.get(i)))
                            .putOpt("time", !path.equals("/user/getbevisits") ? null : visits.getOrDefault(p.get("friendUserId"), new LinkedHashMap<>()).get(who.get(i))));
                }
                return new JSONObject().put("list", list).put("lastIndex", from + 20 < who.size() ? from + 20 : 0);
            }
            case "/game/friends": {
                // the role's game friends, as the data file's roles name them
                JSONArray list = new JSONArray();
                JSONArray friendIds = role(p.get("roleId")).optJSONArray("friends");
                for (int i = 0; friendIds != null && i < friendIds.length(); i++) {
                    JSONObject friend = new JSONObject(role(friendIds.optString(i)).toString());
                    friend.remove("friends");
                    friend.remove("menu");
                    // the role's online notice of this friend (/game/setmessage)
                    friend.put("notify", chatSetting(p.get("roleId") + ":friend:" + friendIds.optString(i), null).optInt("notify"));
                    String user = roleUser(friendIds.optString(i));
                    friend.put("online", online(user));
                    list.put(user.isEmpty() ? friend : friend.put("userId", num(user)).put("nickname", profile(user).optString("nickname")));
                }
                return new JSONObject().put("list", sortedFriends(list, p.get("sort")));
            }
            case "/game/sendmessage": {
                // kept for its receiver's offline messages; a location (link 8) gets the geo key its distance is asked by;
                // a shared card (link 2) goes as a link message
                long now = System.currentTimeMillis() / 1000;
                JSONArray links = str(p.get("links")).startsWith("[") ? new JSONArray(p.get("links")) : new JSONArray();
                JSONArray link = links.optJSONArray(0);
                boolean located = link != null && link.optInt(0) == 8;
                if (located) {
                    JSONObject place = new JSONObject(link.optString(3, "{}"));
                    String key = "geo-" + ids.incrementAndGet();
                    place.put("key", key);
                    link.put(3, place.toString());
                    geos.put(key, new JSONObject().put("sendUserId", num(userId)).put("positions", new JSONObject()
                            .put(str(userId), place.put("time", now))));
                }
                long messageId = ids.incrementAndGet();
                long from = num(p.get("fromRoleId"));
                JSONObject msg = new JSONObject().put("type", located ? "geoMap" : link != null && link.optInt(0) == 7 ? "photo"
                        : link != null && link.optInt(0) == 2 ? "link" : "text").put("message", str(p.get("message")))
                        .put("links", links.toString()).put("fromRoleId", from).put("gameId", role(String.valueOf(from)).optLong("gameId"))
                        .put("fromRoleName", role(String.valueOf(from)).optString("roleName")).put("nickname", profile(userId).optString("nickname"))
                        .put("messageId", messageId).put("time", now);
                if (num(p.get("groupId")) == 0) {
                    // to a user or role: relayed to the addressed user when connected, else kept for their offline messages
                    JSONObject toThem = chatForm(msg.put("toRoleId", num(p.get("toRoleId"))).put("toUserId", num(p.get("toUserId"))), userId);
                    String toUser = num(p.get("toUserId")) > 0 ? p.get("toUserId") : roleUser(p.get("toRoleId"));
                    if (num(p.get("toUserId")) > 0 && !friends(toUser).containsKey(str(userId))) {
                        // a user who is no friend of the addressed user is a stranger to them
                        strangers.computeIfAbsent(toUser, k -> new java.util.LinkedHashSet<>()).remove(str(userId));
                        strangers.get(toUser).add(str(userId));
                    }
                    if (relay(java.util.Collections.singletonList(toUser), toThem) == 0) offline.add(toThem);
                } else {
                    // to a group: kept for its members' offline group messages and the room's messages; relayed to the
                    // users of its other members and of the roles now in it, as a role's message (c2c 4) whichever game the app shows,
                    // with a self or data file group's type (groupType), by which the app asks for a group it has not kept yet
                    // a muted member's text is refused until the mute ends; a host's carries its host type
                    long mutedUntil = mutes.getOrDefault(str(p.get("groupId")) + ":" + from, 0L);
                    if (mutedUntil > now) throw new Refused("你已被禁言，" + ((mutedUntil - now + 59) / 60) + "分钟后可以发言");
                    msg.put("hostType", hostType(p.get("groupId"), String.valueOf(from)));
                    groupMessages.add(msg.put("groupId", num(p.get("groupId"))));
                    JSONObject kept = selfGroups.getOrDefault(str(p.get("groupId")), groups.optJSONObject(str(p.get("groupId"))));
                    relay(groupUsers(p.get("groupId"), userId), new JSONObject(msg.toString()).put("c2c", 4).put("cross", 1)
                            .putOpt("groupType", kept != null ? kept.opt("groupType") : null));
                }
                JSONObject sent = new JSONObject().put("messageId", messageId).put("time", now);
                return links.length() > 0 ? sent.put("links", links.toString()) : sent;
            }
            case "/game/offlinemessage":
            case "/game/receivedmessage": {
                // what was sent to the user or to one of their roles while away, until the app reports it received
                // (messageIds a|b, which it sends for the messages it kept); a message of a group (a group's or room's
                // notice), which the app never reports, is handed out once
                JSONArray list = new JSONArray();
                List<String> received = java.util.Arrays.asList(str(p.get("messageIds")).split("\\|"));
                for (Iterator<JSONObject> it = offline.iterator(); it.hasNext(); ) {
                    JSONObject msg = it.next();
                    if (String.valueOf(msg.optLong("toUserId")).equals(userId) || roleUser(String.valueOf(msg.optLong("toRoleId"))).equals(userId)) {
                        boolean got = received.contains(msg.optString("messageId"));
                        if (!got) list.put(msg);
                        if (got || path.equals("/game/offlinemessage") && msg.optLong("groupId") > 0) it.remove();
                    }
                }
                return path.equals("/game/offlinemessage") ? list : new JSONObject();
            }
            case "/game/offlinegroupmessage":
            case "/game/groupmessage": {
                // the messages after maxMessageId of the user's groups in the game (a role of theirs a member), or of the
                // asked group (a chat room's to anyone, a group's with members to its members); a room has no host messages (type 1)
                java.util.Set<String> own = new java.util.HashSet<>();
                for (JSONObject role : userRoles(userId)) own.add(role.optString("roleId"));
                JSONArray list = new JSONArray();
                for (JSONObject msg : "1".equals(p.get("type")) ? new ArrayList<JSONObject>() : groupMessages) {
                    String groupId = msg.optString("groupId");
                    JSONArray members = members(groupId);
                    boolean member = false;
                    for (int i = 0; i < members.length(); i++) member |= own.contains(members.optString(i));
                    boolean asked = path.equals("/game/groupmessage") ? groupId.equals(p.get("groupId")) && (member || members.length() == 0)
                            : member && msg.optString("gameId").equals(p.get("gameId"));
                    if (asked && msg.optLong("messageId") > num(p.get("maxMessageId"))) list.put(msg);
                }
                return list;
            }
            case "/user/getgeomap": {
                // everyone who looked at the location, each at their distance from the sender's place
                JSONObject geo = geos.get(str(p.get("key")));
                if (geo == null) throw new Refused("位置信息已失效");
                JSONObject positions = geo.getJSONObject("positions");
                long now = System.currentTimeMillis() / 1000;
                if (!str(userId).equals(String.valueOf(geo.optLong("sendUserId")))) {
                    positions.put(str(userId), new JSONObject().put("latitude", p.get("latitude")).put("longitude", p.get("longitude")).put("time", now));
                }
                JSONObject sender = positions.getJSONObject(String.valueOf(geo.optLong("sendUserId")));
                JSONArray list = new JSONArray();
                for (Iterator<String> it = positions.keys(); it.hasNext(); ) {
                    String id = it.next();
                    JSONObject at = positions.getJSONObject(id);
                    long dist = Math.round(distance(sender, at));
                    list.put(new JSONObject(profile(id).toString()).put("userId", num(id)).put("time", at.optLong("time"))
                            .put("dist", dist).put("distStr", dist < 1000 ? dist + "m" : String.format(java.util.Locale.ROOT, "%.1fkm", dist / 1000.0)));
                }
                return new JSONObject().put("sendUserId", geo.optLong("sendUserId")).put("time", now).put("list", list);
            }
            case "/user/addlocation":
            case "/user/dellocation":
                // the user's place for nearby people, kept until cleared; the profile tells whether one is kept
                if (path.equals("/user/addlocation")) {
                    places.put(str(userId), new JSONObject().put("latitude", p.get("latitude")).put("longitude", p.get("longitude")));
                } else {
                    places.remove(str(userId));
                }
                profile(userId).put("location", places.containsKey(str(userId)) ? 1 : 0);
                return new JSONObject();
            case "/user/getnearby": {
                // the other users who posted a place, of the asked sex (0 all), nearest first, at most count
                JSONObject here = places.get(str(userId));
                List<JSONObject> near = new ArrayList<>();
                for (Map.Entry<String, JSONObject> place : places.entrySet()) {
                    JSONObject who = profile(place.getKey());
                    if (here == null || place.getKey().equals(str(userId)) || num(p.get("sex")) != 0 && who.optInt("sex") != num(p.get("sex"))) continue;
                    long dist = Math.round(distance(here, place.getValue()));
                    near.add(new JSONObject(who.toString()).put("userId", num(place.getKey())).put("distance", dist)
                            .put("dist", dist < 1000 ? dist + "m" : String.format(java.util.Locale.ROOT, "%.1fkm", dist / 1000.0)));
                }
                near.sort(java.util.Comparator.comparingLong(o -> o.optLong("distance")));
                long count = p.containsKey("count") ? num(p.get("count")) : near.size();
                return new JSONObject().put("hasMore", false).put("list", new JSONArray(near.subList(0, (int) Math.min(count, near.size()))));
            }
            case "/moment/squarerecousers": {
                // the users the asker may add: the data file's users but the asker, their friends and those they blacklisted
                JSONArray advised = new JSONArray();
                for (String other : (Iterable<String>) users::keys) {
                    if (other.equals(str(userId)) || friends(userId).containsKey(other) || blacklist(userId).contains(other)) continue;
                    advised.put(new JSONObject(profile(other).toString()).put("userId", num(other)));
                }
                return advised;
            }
            case "/user/addfriend": {
                // one user, or several joined by "|"; an unknown user is refused (profile)
                JSONObject friend = new JSONObject();
                for (String friendId : str(p.get("friendUserId")).split("\\|")) {
                    friend = new JSONObject(profile(friendId).toString()).put("userId", num(friendId));
                    friends(userId).put(friendId, friend);
                }
                // what the asker may do towards them now, as /user/addblacklist answers it
                return withMainRole(new JSONObject(friend.toString()), friend.optString("userId"), p.get("gameId"))
                        .put("canChat", !blacklist(userId).contains(friend.optString("userId"))).put("canAdd", false);
            }
            case "/user/delfriend": {
                // the removed friend is the remover's stranger from now on (the app asks /user/strangers next);
                // what the asker may do towards them now, as /user/addblacklist answers it
                String friendId = str(p.get("friendUserId"));
                if (friends(userId).remove(friendId) != null) strangers.computeIfAbsent(str(userId), k -> new java.util.LinkedHashSet<>()).add(friendId);
                boolean black = blacklist(userId).contains(friendId);
                return new JSONObject().put("canChat", !black).put("canAdd", !black);
            }
            case "/user/friends": {
                // each friend with their main role in the asked game; isInteract 1 for a friend who has also added the asker
                JSONArray list = new JSONArray();
                for (JSONObject friend : friends(userId).values()) {
                    list.put(withMainRole(new JSONObject(friend.toString()), friend.optString("userId"), p.get("gameId"))
                            .put("isInteract", friends(friend.optString("userId")).containsKey(str(userId)) ? 1 : 0));
                }
                return new JSONObject().put("list", list);
            }
            case "/user/strangers": {
                // the users who sent the user a message while no friend (newest first), with their main role in the game
                List<String> who = new ArrayList<>(strangers.getOrDefault(str(userId), new java.util.LinkedHashSet<>()));
                java.util.Collections.reverse(who);
                JSONArray list = new JSONArray();
                for (String id : who) {
                    if (friends(userId).containsKey(id)) continue;
                    list.put(withMainRole(new JSONObject(profile(id).toString()).put("userId", num(id)), id, p.get("gameId")));
                }
                return new JSONObject().put("list", list);
            }
            case "/user/delstranger":
                if (strangers.getOrDefault(str(userId), new java.util.LinkedHashSet<>()).remove(p.get("friendUserId"))) return new JSONObject();
                throw new Refused("陌生人不存在");
            case "/user/addremarks": {
                // the asker's remark on a user (friendUserId) or a role (friendRoleId); an empty one removes it
                boolean user = p.containsKey("friendUserId");
                if (user) profile(p.get("friendUserId"));
                else if (role(p.get("friendRoleId")).length() == 0) throw new Refused("角色不存在");
                JSONObject mine = remarks(userId).getJSONObject(user ? "userRemarks" : "roleRemarks");
                String id = user ? p.get("friendUserId") : p.get("friendRoleId");
                if (str(p.get("remark")).isEmpty()) mine.remove(id); else mine.put(id, p.get("remark"));
                // the time of the user's last change, which a sign-in's lastGetRemarkTime is compared with
                remarks(userId).put("time", System.currentTimeMillis() / 1000);
                return new JSONObject().put("lastGetRemarkTime", remarks(userId).getLong("time"));
            }
            case "/user/getremarks":
                return remarks(userId);
            case "/user/friendsetting":
            case "/user/setfriend":
                // the user's settings of the chat with another user (shield, mute), as /game/setmessage keeps a role's
                profile(p.get("friendUserId"));
                return chatSetting(userId + ":" + p.get("friendUserId"), path.equals("/user/setfriend") ? p : null);
            case "/game/sendproposefriend": {
                // a friend request of the proposer's role to the respondent's, kept by its requestId and sent as a system message (stype 0)
                if (role(p.get("respondentRoleId")).length() == 0) throw new Refused("角色不存在");
                long requestId = ids.incrementAndGet();
                friendRequests.put(String.valueOf(requestId), new String[]{str(p.get("proposerRoleId")), str(p.get("respondentRoleId"))});
                sysMsg(p.get("proposerRoleId"), p.get("respondentRoleId"), "请求添加你为好友",
                        new JSONObject().put("stype", 0).put("requestId", requestId).put("from", "app"));
                return new JSONObject().put("requestId", requestId);
            }
            case "/game/sendresponsefriend": {
                // the respondent's answer: agreed (result 1), the two roles are game friends; the proposer is told (stype 1)
                String[] request = friendRequests.get(str(p.get("requestId")));
                if (request == null || !request[1].equals(p.get("respondentRoleId"))) throw new Refused("好友请求不存在");
                friendRequests.remove(p.get("requestId"));
                boolean agreed = "1".equals(p.get("result"));
                for (int i = 0; agreed && i < 2; i++) {
                    JSONObject role = roles.optJSONObject(request[i]);
                    if (role == null) continue;
                    if (!role.has("friends")) role.put("friends", new JSONArray());
                    if (!holds(role.getJSONArray("friends"), (int) num(request[1 - i]))) role.getJSONArray("friends").put(num(request[1 - i]));
                }
                sysMsg(request[1], request[0], agreed ? "同意了你的好友请求" : "拒绝了你的好友请求",
                        new JSONObject().put("stype", 1).put("result", agreed ? 1 : 0).put("requestId", num(p.get("requestId"))).put("from", "app"));
                return new JSONObject();
            }
            case "/game/senddelfriend": {
                // the user's role and its game friend are friends no more, on both sides
                if (find(userRoles(userId), str(p.get("roleId"))) == null) throw new Refused("角色不存在");
                String[] pair = {str(p.get("roleId")), str(p.get("friendRoleId"))};
                for (int i = 0; i < 2; i++) {
                    JSONArray friendIds = roles.has(pair[i]) ? roles.getJSONObject(pair[i]).optJSONArray("friends") : null;
                    for (int j = friendIds == null ? -1 : friendIds.length() - 1; j >= 0; j--) {
                        if (friendIds.optString(j).equals(pair[1 - i])) friendIds.remove(j);
                    }
                }
                return new JSONObject();
            }
            case "/game/getsignin":
                return signIns(p.get("roleId"));
            case "/game/signin": {
                // a day of this or last month that may still be signed (…CanSignin), while today's and the month's chances last
                JSONObject calendar = signIns(p.get("roleId"));
                String today = calendar.getString("today");
                String date = str(p.get("date"));
                String month = date.length() == 10 && date.startsWith(today.substring(0, 7)) ? "currMonth"
                        : date.length() == 10 && date.startsWith(lastMonth(today)) ? "lastMonth" : null;
                int day = month == null ? 0 : (int) num(date.substring(8));
                JSONArray can = month == null ? new JSONArray() : calendar.getJSONArray(month + "CanSignin");
                int at = -1;
                for (int i = 0; i < can.length(); i++) {
                    if (can.optInt(i) == day) at = i;
                }
                if (at < 0) throw new Refused("这一天不能补签");
                if (calendar.optInt("todayRemain") <= 0 || calendar.optInt("monthRemain") <= 0) throw new Refused("补签次数已用完");
                can.remove(at);
                calendar.getJSONArray(month + "Signin").put(day);
                calendar.put("todayRemain", calendar.optInt("todayRemain") - 1).put("monthRemain", calendar.optInt("monthRemain") - 1);
                return new JSONObject();
            }
            case "/game/geteventmatchlist":
            case "/game/getpointinfolist":
            case "/game/geteliminationinfolist": {
                // the league eId of the data file: its matches (A组, B组... by sName), group points, or a page of its competes
                JSONObject league = leagues.optJSONObject(str(p.get("eId")));
                if (league == null) throw new Refused("没有这个赛事");
                if (path.equals("/game/getpointinfolist")) return new JSONObject().put("list", league.getJSONArray("points"));
                if (path.equals("/game/geteventmatchlist")) return new JSONObject().put("list", league.getJSONArray("matches")).put("hasMore", false);
                JSONArray all = league.getJSONArray("eliminations");
                int page = (int) Math.max(1, num(p.get("page")));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * 10; i < Math.min(all.length(), page * 10); i++) list.put(all.get(i));
                return new JSONObject().put("list", list).put("pageCount", Math.max(1, (all.length() + 9) / 10));
            }
            case "/user/login":
            case "/user/rplogin": {
                // the sign-in's own account (a new one gets a userId, kept, and the sign-in's nick),
                // with the IM user signature for it, valid for a day
                String openid = str(p.get("appOpenid")).isEmpty() ? str(p.get("code")) : p.get("appOpenid");
                String account = "wx".equals(p.get("loginType")) ? "wx:" + openid : "qq:" + str(p.get("uin"));
                if (account.equals("wx:") || account.equals("qq:") || account.equals("qq:0")) {
                    throw new JSONException("no account signed in");
                }
                String id = signInAccounts.get(account);
                if (id == null) {
                    signInAccounts.put(account, id = String.valueOf(ids.incrementAndGet()));
                    // the new account's profile, named by the sign-in's nick
                    profiles.put(id, new JSONObject().put("nickname", str(p.get("nickname")).isEmpty() ? "玩家" + id : p.get("nickname"))
                            .put("sex", 1).put("avatar", "").put("sexTimes", 1));
                }
                // remarks are to be fetched when changed after the client's lastGetRemarkTime (e.g. on another device), the
                // game accounts when changed since the sign-in answered at lastLoginTime (e.g. taken by another user)
                JSONObject login = new JSONObject(routes.getJSONObject("/user/login").toString()).put("userId", id)
                        .put("nickname", profile(id).optString("nickname")).put("needRemarks", remarks(id).optLong("time") > num(p.get("lastGetRemarkTime")))
                        .put("needAllUin", accountsChanged.getOrDefault(id, -1L) >= num(p.get("lastLoginTime"))).put("time", System.currentTimeMillis());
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
                // the user's game accounts, and each game they follow with no account (left) as an entry with no uin, so the
                // app drops its accounts there (the app selects the games the answer names)
                JSONArray all = new JSONArray();
                for (Map<String, JSONObject> accounts : accountsOf(userId).values()) {
                    for (JSONObject account : accounts.values()) all.put(account);
                }
                for (int i = 0; i < games(userId).length(); i++) {
                    if (accounts(userId, games(userId).optString(i)).isEmpty()) all.put(new JSONObject().put("gameId", games(userId).optLong(i)).put("uin", ""));
                }
                return all;
            }
            case "/game/sendmoney": {
                // a pack's message to its receiver (the role's user, or the group's members) as /game/sendmessage relays it:
                // the sender's pack moneyId of the order sent again, else the paid order's pack, made once (sent now, kept
                // with the data file's packs)
                long now = System.currentTimeMillis() / 1000;
                String moneyId = str(p.get("moneyId"));
                JSONObject pack = packs.optJSONObject(moneyId);
                JSONObject order = orders.get(str(p.get("orderId")));
                if (pack == null || !pack.optString("orderId").equals(p.get("orderId"))) {
                    if (order == null || order.optLong("senderRoleId") != num(p.get("roleId"))) throw new Refused("红包订单不存在");
                    if (order.has("sent")) return order.getJSONObject("sent");
                    moneyId = "m-" + ids.incrementAndGet();
                    packs.put(moneyId, pack = new JSONObject(order.toString()).put("sendTime", now));
                } else if (pack.optLong("senderRoleId") != num(p.get("roleId"))) {
                    throw new Refused("红包订单不存在");
                }
                JSONArray links = new JSONArray().put(new JSONArray().put(3).put(0).put(2)
                        .put(new JSONObject().put("moneyId", moneyId).put("message", pack.optString("message")).toString()));
                JSONObject msg = new JSONObject().put("type", "money").put("message", "").put("links", links.toString())
                        .put("fromRoleId", num(p.get("roleId"))).put("gameId", num(p.get("gameId"))).put("fromRoleName", role(p.get("roleId")).optString("roleName"))
                        .put("nickname", profile(userId).optString("nickname")).put("messageId", ids.incrementAndGet()).put("time", now);
                if (pack.optInt("receiverType") == 1) {
                    JSONObject toThem = chatForm(msg.put("toRoleId", pack.optLong("receiver")), userId);
                    if (relay(java.util.Collections.singletonList(roleUser(pack.optString("receiver"))), toThem) == 0) offline.add(toThem);
                } else {
                    groupMessages.add(msg.put("groupId", pack.optLong("receiver")));
                    relay(groupUsers(pack.optString("receiver"), userId), new JSONObject(msg.toString()).put("c2c", 4).put("cross", 1));
                }
                JSONObject sent = new JSONObject().put("links", links.toString()).put("messageId", msg.optLong("messageId")).put("time", now);
                if (order != null && !order.has("sent")) order.put("sent", sent);
                return sent;
            }
            case "/user/unbinduin": {
                // the game account uin leaves each game of the user it is in, with its bound roles; the accounts left answer,
                // and a game left with none is named by an entry with no uin (so the app drops its accounts there)
                JSONArray none = new JSONArray();
                for (String gameId : new ArrayList<>(accountsOf(userId).keySet())) {
                    if (!accounts(userId, gameId).containsKey(str(p.get("uin")))) continue;
                    Map<String, String> one = new LinkedHashMap<>(p);
                    one.put("gameId", gameId);
                    route("/user/delgameuin", one, parts);
                    if (accounts(userId, gameId).isEmpty()) none.put(new JSONObject().put("gameId", num(gameId)).put("uin", ""));
                }
                JSONArray left = (JSONArray) route("/user/alluin", p, parts);
                for (int i = 0; i < none.length(); i++) left.put(none.get(i));
                return left;
            }
            case "/user/gameuin":
                return new JSONArray(accounts(userId, p.get("gameId")).values());
            case "/user/addgameuin": {
                // a QQ account by its uin, a WeChat one by its code's WeChat user; the first account is the main one
                Map<String, JSONObject> accounts = accounts(userId, p.get("gameId"));
                String uin = "wx".equals(p.get("loginType")) ? wxAccount(p.get("code")) : str(p.get("uin"));
                // held by another user: refused (-30005) unless forced, then taken from them with their roles of it
                for (String other : new ArrayList<>(gameAccounts.keySet())) {
                    if (other.equals(String.valueOf(userId)) || !accounts(other, p.get("gameId")).containsKey(uin)) continue;
                    if (!"on".equals(p.get("force"))) throw new Refused("账号已绑定到另外一个登录账号", -30005);
                    Map<String, String> theirs = new LinkedHashMap<>(p);
                    theirs.put("userId", other);
                    theirs.put("uin", uin);
                    route("/user/delgameuin", theirs, parts);
                }
                JSONObject account = accounts.get(uin);
                if (account == null) {
                    account = new JSONObject().put("gameId", num(p.get("gameId"))).put("uin", uin).put("icon", "")
                            .put("nickname", str(p.get("nickname")).isEmpty() ? uin : p.get("nickname"))
                            .put("isMainUin", accounts.isEmpty());
                    accounts.put(uin, account);
                    accountsChanged.put(str(userId), System.currentTimeMillis());
                }
                // a WeChat account is answered with its new tokens
                return "wx".equals(p.get("loginType")) ? wxTokens(new JSONObject(account.toString()), uin) : account;
            }
            case "/user/delgameuin": {
                Map<String, JSONObject> accounts = accounts(userId, p.get("gameId"));
                JSONObject gone = accounts.remove(str(p.get("uin")));
                if (gone != null) accountsChanged.put(str(userId), System.currentTimeMillis());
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
                // a mobile game binds every role the game account holds in it, but those the user removed
                JSONArray held = gameRoles.optJSONArray(str(p.get("uin")));
                for (int i = 0; held != null && i < held.length(); i++) {
                    JSONObject role = held.getJSONObject(i);
                    if (find(roles(removedRoles, userId, p.get("gameId")), role.optString("roleId")) != null) continue;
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
            case "/game/setrolevest": {
                // a bound role (not the main one) becomes a vest (1), its user hidden behind it, or not (0);
                // the role lists and the chats read it from then on
                JSONObject bound = find(roles(boundRoles, userId, p.get("gameId")), str(p.get("roleId")));
                if (bound == null) throw new Refused("角色不存在");
                if (bound.optBoolean("isMainRole") && "1".equals(p.get("vest"))) throw new Refused("该角色已为大号，无法设置为马甲");
                bound.put("vest", (int) num(p.get("vest")));
                if (roles.has(p.get("roleId"))) roles.getJSONObject(p.get("roleId")).put("vest", (int) num(p.get("vest")));
                return new JSONObject();
            }
            case "/game/chatroles": {
                // the bound roles, each with the self groups, battle rooms and data file groups it is in (groupIds), and those groups
                JSONArray chatRoles = new JSONArray();
                JSONArray chatGroups = new JSONArray();
                java.util.Set<String> listed = new java.util.HashSet<>();
                Map<String, JSONObject> fileGroups = new LinkedHashMap<>();
                for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                    String id = it.next();
                    if (groups.getJSONObject(id).has("members")) fileGroups.put(id, groups.getJSONObject(id));
                }
                for (JSONObject role : roles(boundRoles, userId, p.get("gameId"))) {
                    JSONArray groupIds = new JSONArray();
                    for (Map<String, JSONObject> kept : java.util.Arrays.asList(selfGroups, battleRooms, fileGroups)) {
                        for (JSONObject group : kept.values()) {
                            if (!group.getJSONArray("members").toString().contains("\"" + role.optString("roleId") + "\"")) continue;
                            groupIds.put(group.optString("groupId"));
                            if (listed.add(group.optString("groupId"))) chatGroups.put(new JSONObject().put("info", groupInfo(group)));
                        }
                    }
                    chatRoles.put(new JSONObject(role.toString()).put("groupIds", groupIds.toString()));
                }
                return new JSONObject().put("roles", chatRoles).put("groups", chatGroups);
            }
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
                // the role as the server's role table has it, with its user (roleUser) and their nickname
                JSONObject role = role(p.get("roleId"));
                if (role.length() == 0) throw new JSONException("no role " + p.get("roleId"));
                String user = roleUser(p.get("roleId"));
                return user.isEmpty() ? role : role.put("userId", num(user)).put("nickname", profile(user).optString("nickname"));
            }
            case "/game/allrolelistv2": {
                // the asked user's roles by game (only the asked game's when given), each game's main role first
                JSONObject answer = new JSONObject();
                for (JSONObject role : userRoles(p.get("friendUserId"))) {
                    String gameId = role.optString("gameId");
                    if (p.containsKey("gameId") && !gameId.equals(p.get("gameId"))) continue;
                    if (!answer.has(gameId)) answer.put(gameId, new JSONArray());
                    answer.getJSONArray(gameId).put(new JSONObject(role.toString()).put("userId", num(p.get("friendUserId"))));
                }
                return answer;
            }
            case "/game/rolecard": {
                // the card of the asked role (when none is asked, the user's first role of the game) from the server's role data
                String roleId = str(p.get("roleId"));
                for (JSONObject own : roleId.isEmpty() ? userRoles(userId) : new ArrayList<JSONObject>()) {
                    if (roleId.isEmpty() && own.optString("gameId").equals(p.get("gameId"))) roleId = own.optString("roleId");
                }
                JSONObject role = roles.has(roleId) ? role(roleId) : null;
                if (role == null) throw new Refused("角色不存在");
                // its level and job (roleDesc; 王者荣耀's card shows the job from roleJob itself), and the values the server keeps for it as name/value rows (rcList)
                JSONArray desc = new JSONArray().put(role.has("level") ? "LV." + role.optString("level") : "");
                return new JSONObject(role.toString()).put("roleId", num(roleId)).put("jobName", role.optString("roleJob"))
                        .put("roleDesc", role.optInt("gameId") == 20001 ? desc : desc.put(role.optString("roleJob")))
                        .put("rcList", role.has("scores") ? role.getJSONArray("scores") : new JSONArray())
                        .put("areaServerText", role.optString("areaName") + " " + role.optString("serverName")).put("roleUrl", routes.getJSONObject(path).optString("roleUrl"))
                        .put("canChat", !owner(roleId).equals(str(userId)) && !blacklist(userId).contains(owner(roleId)))
                        // another user's role the asker's role (myRoleId) is no game friend of may be asked to be one
                        .put("canAddGf", p.containsKey("myRoleId") && !owner(roleId).equals(str(userId))
                                && !holds(role.optJSONArray("friends") != null ? role.getJSONArray("friends") : new JSONArray(), (int) num(p.get("myRoleId"))));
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

    /** "blue" or "red": the camp the role played in in the battle; "" when it did not play. */
    private static String camp(JSONObject battle, String roleId) {
        return find(battle.optJSONArray("acntcampBlue"), roleId) != null ? "blue"
                : find(battle.optJSONArray("acntcampRed"), roleId) != null ? "red" : "";
    }

    /**
     * A message to a user or role in the form the addressed side's chat reads it (ChatMsgHelper.mapC2cType), as the
     * app picks a chat (ChatActivity.startChat): a side is its user unless its role is a vest (see vest), else its
     * role; c2c 1 user to user, 2 user to role, 3 role to user, 4 role to role.
     */
    private JSONObject chatForm(JSONObject msg, String userId) throws JSONException {
        long from = msg.optLong("fromRoleId");
        long to = msg.optLong("toRoleId");
        long fromUser = from == 0 || vest(String.valueOf(from)) == 0 ? num(userId) : 0;
        long toUser = msg.optLong("toUserId") > 0 ? msg.optLong("toUserId") : vest(String.valueOf(to)) == 0 ? num(roleUser(String.valueOf(to))) : 0;
        // a private message reaches its user whichever game the app shows (cross)
        return msg.put("fUserId", fromUser).put("toUserId", toUser).put("c2c", fromUser > 0 ? (toUser > 0 ? 1 : 2) : (toUser > 0 ? 3 : 4)).put("cross", 1);
    }

    /** Role roleId's "vest" as its user's role list answers it, which Role.parseRole reads (1 when absent): the bound role's, else the role table's. */
    private int vest(String roleId) throws JSONException {
        JSONObject bound = find(userRoles(roleUser(roleId)), roleId);
        return (bound != null ? bound : role(roleId)).optInt("vest", 1);
    }

    /** Tells each of users a self group's notice from role from (its type and group in notice): relayed, or kept for their offline messages (c2c 4). */
    private void tellGroupUsers(List<String> users, JSONObject notice, JSONObject from, String message, long gameId) throws JSONException {
        for (String member : users) {
            JSONObject told = new JSONObject(notice.toString()).put("message", message).put("toUserId", num(member))
                    .put("fromRoleId", from.optLong("roleId")).put("fromRoleName", from.optString("roleName")).put("gameId", gameId)
                    .put("messageId", ids.incrementAndGet()).put("time", System.currentTimeMillis() / 1000);
            if (relay(java.util.Collections.singletonList(member), told) == 0) offline.add(told.put("c2c", 4));
        }
    }

    /** 1 while user is on the long connection, else 0. */
    private int online(String user) {
        return relay != null && relay.users().contains(user) ? 1 : 0;
    }

    /**
     * Pushes the message to each connected user of users ("chatMessage"); answers to how many connections. A group's
     * message goes in a batch of no game (gameId 0): the app keeps only private (c2c) messages of a batch of a game
     * other than its own (ChatMessageNetScene), and the data file's groups are of another game than this build's.
     */
    private int relay(List<String> users, JSONObject msg) throws JSONException {
        int sent = 0;
        for (String user : users) {
            if (relay != null && !str(user).isEmpty()) {
                sent += relay.push(user, "chatMessage", new JSONObject().put("gameId", msg.has("c2c") ? msg.optLong("gameId") : 0).put("notify", 1)
                        .put("param", new JSONArray().put(msg)));
            }
        }
        return sent;
    }

    /**
     * The data file's roles of member ids, each without its friends and with the user among whose roles it is (who bound
     * it, else the data file's: userId), their nickname and whether they are on the long connection (online 1).
     */
    private JSONArray memberRows(JSONArray members) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = role(members.optString(i));
            if (member.length() == 0) continue;
            member.remove("friends");
            String user = roleUser(members.optString(i));
            member.put("online", online(user));
            list.put(user.isEmpty() ? member : member.put("userId", num(user)).put("nickname", profile(user).optString("nickname")));
        }
        return list;
    }

    /**
     * A system message (sysMsg, its link 6 carrying info and a msgId) from role fromRoleId to role toRoleId, as the
     * app's system-message path reads it: relayed to the addressed role's user when connected, else kept for their
     * offline messages.
     */
    private void sysMsg(String fromRoleId, String toRoleId, String text, JSONObject info) throws JSONException {
        long messageId = ids.incrementAndGet();
        JSONObject from = role(fromRoleId);
        JSONArray link = new JSONArray().put(6).put(0).put(0).put(info.put("msgId", "sys-" + messageId).toString());
        JSONObject msg = new JSONObject().put("type", "sysMsg").put("message", text).put("links", new JSONArray().put(link))
                .put("fromRoleId", num(fromRoleId)).put("toRoleId", num(toRoleId)).put("fromRoleName", from.optString("roleName"))
                .put("fromRoleDesc", from.optString("areaName") + " " + from.optString("serverName")).put("gameId", from.optLong("gameId"))
                .put("c2c", 4).put("cross", 1).put("messageId", messageId).put("time", System.currentTimeMillis() / 1000);
        if (relay(java.util.Collections.singletonList(roleUser(toRoleId)), msg) == 0) offline.add(msg);
    }

    /** The member roles of a self group, battle room or data file group; none for a chat room. */
    private JSONArray members(String groupId) throws JSONException {
        JSONObject group = selfGroups.containsKey(str(groupId)) ? selfGroups.get(groupId)
                : battleRooms.containsKey(str(groupId)) ? battleRooms.get(groupId) : groups.optJSONObject(str(groupId));
        return group != null && group.has("members") ? new JSONArray(group.getJSONArray("members").toString()) : new JSONArray();
    }

    /** The roles in a group: its members, then the roles now in it that are not (a chat room's visitors). */
    private JSONArray inGroup(String groupId) throws JSONException {
        JSONArray in = members(groupId);
        for (String roleId : onlineRoles.getOrDefault(str(groupId), java.util.Collections.emptySet())) {
            if (!in.toString().contains("\"" + roleId + "\"")) in.put(roleId);
        }
        return in;
    }

    /** Roles a room's host invited up (/game/setgrouphost hostType 1), by room id. */
    private final Map<String, java.util.LinkedHashSet<String>> roomHosts = new HashMap<>();
    /** When each muted role's mute in a room ends (seconds), by "groupId:roleId"; how often each role was muted and kicked. */
    private final Map<String, Long> mutes = new HashMap<>();
    private final Map<String, Integer> muteCounts = new HashMap<>(), kickCounts = new HashMap<>();

    /** The host role ids of a room: the data file group's "hosts", then those invited up since. */
    private JSONArray hosts(String groupId) throws JSONException {
        JSONObject group = groups.optJSONObject(str(groupId));
        JSONArray hosts = group != null && group.has("hosts") ? new JSONArray(group.getJSONArray("hosts").toString()) : new JSONArray();
        for (String roleId : roomHosts.getOrDefault(str(groupId), new java.util.LinkedHashSet<>())) {
            if (!hosts.toString().contains("\"" + roleId + "\"")) hosts.put(roleId);
        }
        return hosts;
    }

    /** A role's host type in a room: 2 for the data file's hosts, 1 for one invited up, else 0. */
    private int hostType(String groupId, String roleId) throws JSONException {
        JSONObject group = groups.optJSONObject(str(groupId));
        if (group != null && group.has("hosts") && group.getJSONArray("hosts").toString().contains("\"" + str(roleId) + "\"")) return 2;
        return roomHosts.getOrDefault(str(groupId), new java.util.LinkedHashSet<>()).contains(str(roleId)) ? 1 : 0;
    }

    /** The role of userId that hosts the room (host type 2); else refused. */
    private String roomHost(String groupId, String userId) throws JSONException {
        for (JSONObject role : userRoles(userId)) {
            if (hostType(groupId, role.optString("roleId")) == 2) return role.optString("roleId");
        }
        throw new Refused("只有主持人可以操作");
    }

    /**
     * The hall a role entering a room is placed in: the room while it has room for the role, else the sub hall it was
     * in last (subGroupId) or the first of the room's "subs" that has room; refused when all are full.
     */
    private JSONObject hall(JSONObject room, Map<String, String> p) throws JSONException {
        if (hasRoom(room, p.get("roleIds"))) return room;
        JSONArray subs = room.optJSONArray("subs");
        for (int i = -1; subs != null && i < subs.length(); i++) {
            String id = i < 0 ? str(p.get("subGroupId")) : subs.getString(i);
            JSONObject sub = liveRooms.optJSONObject(id);
            if (sub != null && subs.toString().contains("\"" + id + "\"") && hasRoom(sub, p.get("roleIds"))) return sub;
        }
        throw new Refused("聊天室人数已满");
    }

    /** Whether the room has room for the (first) role of roleIds: no data file "size", the role in it, or fewer online than the size. */
    private boolean hasRoom(JSONObject room, String roleIds) {
        java.util.Set<String> online = onlineRoles.getOrDefault(room.optString("groupId"), new java.util.LinkedHashSet<>());
        return !room.has("size") || online.contains(str(roleIds).split("[,|]")[0]) || room.optInt("onlineNum") + online.size() < room.optInt("size");
    }

    /** The teams users backed (/game/supportmatchteam), by match id then user id. */
    private final Map<String, Map<String, String>> supports = new HashMap<>();

    /** A live room's answer with its current match's support counts and the team userId backed. */
    private JSONObject match(JSONObject room, String userId) throws JSONException {
        JSONObject match = room.optJSONObject("currentMatch");
        if (match == null) return room;
        Map<String, String> backed = supports.getOrDefault(match.optString("mId"), new HashMap<>());
        int a = 0, b = 0;
        for (String team : backed.values()) {
            if (team.equals(match.optString("aid"))) a++; else b++;
        }
        match.put("aSupNum", a).put("bSupNum", b).put("supTeamId", backed.getOrDefault(str(userId), "")).put("currentTime", System.currentTimeMillis() / 1000);
        return room;
    }

    /**
     * A gift sent in a live room, as the room's sendGift message (its gift in link 14, as the sender's app builds it):
     * kept with the room's messages and relayed to the users of the other roles in it; its message id.
     */
    private long giftGiven(JSONObject gift, Map<String, String> p, String userId) throws JSONException {
        String from = str(p.get("roleId"));
        JSONObject given = new JSONObject().put("giftName", gift.optString("name")).put("number", num(p.get("number")))
                .put("giftId", gift.optLong("id")).put("price", gift.optInt("price")).put("anchor", num(p.get("anchor")));
        JSONObject msg = new JSONObject().put("type", "sendGift").put("message", "送了" + num(p.get("number")) + "个【" + gift.optString("name") + "】")
                .put("links", new JSONArray().put(new JSONArray().put(14).put(0).put(2).put(given.toString())).toString())
                .put("fromRoleId", num(from)).put("gameId", role(from).optLong("gameId")).put("fromRoleName", role(from).optString("roleName"))
                .put("nickname", profile(userId).optString("nickname")).put("messageId", ids.incrementAndGet())
                .put("time", System.currentTimeMillis() / 1000).put("groupId", num(p.get("groupId")));
        groupMessages.add(msg);
        relay(groupUsers(str(p.get("groupId")), userId), new JSONObject(msg.toString()).put("c2c", 4).put("cross", 1));
        return msg.getLong("messageId");
    }

    /** Tells the users of the other roles in live room groupId that its live began (1) or ended (0), as a liveStatus message. */
    private void liveStatus(String groupId, int status, String userId) throws JSONException {
        relay(groupUsers(groupId, userId), new JSONObject().put("type", "liveStatus").put("groupId", num(groupId))
                .put("data", new JSONObject().put("liveStatus", status).toString()).put("message", "").put("messageId", ids.incrementAndGet())
                .put("time", System.currentTimeMillis() / 1000).put("c2c", 4).put("cross", 1));
    }

    /** The users of the roles in a group (inGroup): each role's user who bound it, else the data file's (userId); but userId. */
    private List<String> groupUsers(String groupId, String userId) throws JSONException {
        List<String> users = new ArrayList<>();
        JSONArray members = inGroup(groupId);
        for (int i = 0; i < members.length(); i++) {
            String user = roleUser(members.optString(i));
            if (!user.isEmpty() && !user.equals(userId) && !users.contains(user)) users.add(user);
        }
        return users;
    }

    /** The entry of a room option list whose key holds value, else its first entry. */
    private static JSONObject choice(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(str(value))) return list.getJSONObject(i);
        }
        return list.getJSONObject(0);
    }

    /** userId's main role in the game (the bound main role, else the server's first role of the user), or {}. */
    private JSONObject mainRole(String userId, String gameId) throws JSONException {
        for (JSONObject role : userRoles(userId)) {
            if (role.optString("gameId").equals(str(gameId))) return role;
        }
        return new JSONObject();
    }

    /** A user row with the user's main role in the game (roleId, roleName, ...), as a friend row carries it. */
    private JSONObject withMainRole(JSONObject row, String userId, String gameId) throws JSONException {
        JSONObject main = mainRole(userId, gameId);
        for (String key : new String[]{"roleId", "roleName", "roleJob", "level", "areaName", "serverName"}) {
            if (main.has(key)) row.put(key, main.get(key));
        }
        return row;
    }

    /** A game's first bound role becomes the main one when none is left. */
    private static void mainRoleLeft(List<JSONObject> bound) throws JSONException {
        for (JSONObject role : bound) {
            if (role.optBoolean("isMainRole")) return;
        }
        if (!bound.isEmpty()) bound.get(0).put("isMainRole", true);
    }

    /** The roles of userId: its bound ones (each game's main one first), then the data file's roles of that user. */
    private List<JSONObject> userRoles(String userId) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        Map<String, List<JSONObject>> bound = boundRoles.get(str(userId));
        for (List<JSONObject> game : bound != null ? bound.values() : new ArrayList<List<JSONObject>>()) {
            for (JSONObject role : game) {
                all.add(role.optBoolean("isMainRole") ? 0 : all.size(), role);
            }
        }
        for (Iterator<String> it = roles.keys(); it.hasNext(); ) {
            String roleId = it.next();
            if (roles.getJSONObject(roleId).optString("userId").equals(str(userId)) && find(all, roleId) == null) all.add(role(roleId));
        }
        return all;
    }

    /** "userId:gameId" -> the ids of the columns the user subscribed in the game, oldest first (/game/subinfocolumn). */
    private final Map<String, java.util.LinkedHashSet<String>> columnSubs = new HashMap<>();

    /** WeChat sign-in codes used (each once); refresh tokens given -> their WeChat account. */
    private final java.util.Set<String> wxCodes = new java.util.HashSet<>();
    private final Map<String, String> wxRefreshTokens = new HashMap<>();

    /** The WeChat account of a one-time code from WeChat's sign-in stand-in ("wxUser.<random>"): the user's id; else refused. */
    private String wxAccount(String code) {
        int dot = str(code).lastIndexOf('.');
        if (dot <= 0 || !wxCodes.add(code)) throw new Refused("微信授权已失效，请重新授权");
        return code.substring(0, dot);
    }

    /** answer with new access and refresh tokens of WeChat account uin (the refresh token kept) and its game openid. */
    private JSONObject wxTokens(JSONObject answer, String uin) throws JSONException {
        String refresh = java.util.UUID.randomUUID().toString();
        wxRefreshTokens.put(refresh, uin);
        return answer.put("accessToken", java.util.UUID.randomUUID().toString()).put("refreshToken", refresh).put("appOpenid", uin);
    }

    private java.util.LinkedHashSet<String> columnSubs(String userId, String gameId) {
        return columnSubs.computeIfAbsent(str(userId) + ":" + str(gameId), k -> new java.util.LinkedHashSet<>());
    }

    /** The data file's role roleId that game account uin holds in gameId, as the role lists answer it; else null. */
    private JSONObject gameRole(String uin, String gameId, String roleId) throws JSONException {
        JSONObject role = find(gameRoles.optJSONArray(String.valueOf(uin)), roleId);
        if (role == null || !role.optString("gameId").equals(gameId)) return null;
        // a bound role's card is displayed (no route of the app hides it); it is no vest unless the data file or its user makes it one
        return new JSONObject(role.toString()).put("uin", uin).put("common", 1).put("receive", 1).put("isMainRole", false).put("display", 1)
                .put("vest", role.optInt("vest", 0));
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

    /**
     * The time (ms) the user of key "groupId:userId" stayed in the live room: before, and since joining while in it.
     * online true joins (if not in it), false leaves, null only reads.
     */
    private long stay(String key, Boolean online) {
        Long joined = roomJoins.get(key);
        long now = System.currentTimeMillis();
        if (Boolean.TRUE.equals(online) && joined == null) roomJoins.put(key, now);
        if (Boolean.FALSE.equals(online) && joined != null) roomStays.merge(key, now - roomJoins.remove(key), Long::sum);
        return roomStays.getOrDefault(key, 0L) + (roomJoins.containsKey(key) ? now - roomJoins.get(key) : 0);
    }

    /** text as a QR code PNG (ZXing), 4 pixels a module. */
    private static byte[] qrCode(String text) {
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth() * 4, matrix.getHeight() * 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, matrix.get(x / 4, y / 4) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (com.google.zxing.WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A battle room's notice of type (teamFull, startupBattle) relayed to the user of each member but the role except, as
     * the app reads it: no c2c, its data {gameId, roleId (the member's own), groupId, and fields}.
     */
    private void battleRoomNotice(JSONObject room, String type, String text, JSONObject fields, String except) throws JSONException {
        JSONArray members = room.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.optString(i).equals(except)) continue;
            JSONObject data = new JSONObject(fields.toString()).put("gameId", room.optLong("gameId")).put("roleId", num(members.optString(i))).put("groupId", room.optLong("groupId"));
            relay(java.util.Collections.singletonList(owner(members.optString(i))), new JSONObject().put("type", type).put("message", text)
                    .put("groupId", room.optLong("groupId")).put("gameId", room.optLong("gameId")).put("data", data.toString())
                    .put("messageId", ids.incrementAndGet()).put("time", System.currentTimeMillis() / 1000));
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

    /** Whether the asker may add whose as a friend: someone else, not a friend yet, not blacklisted. */
    private boolean canAdd(String userId, String whose) {
        return userId != null && !str(userId).equals(whose) && !friends(userId).containsKey(whose) && !blacklist(userId).contains(whose);
    }

    /** A copy of the moment, or of each moment of a list answer, telling the asker whether they may add its author. */
    private JSONObject withCanAdd(JSONObject answer, String userId) throws JSONException {
        JSONArray list = answer.optJSONArray("list");
        if (list == null) return new JSONObject(answer.toString()).put("canAdd", canAdd(userId, String.valueOf(answer.optLong("userId"))) ? 1 : 0);
        JSONArray asked = new JSONArray();
        for (int i = 0; i < list.length(); i++) asked.put(withCanAdd(list.getJSONObject(i), userId));
        return new JSONObject(answer.toString()).put("list", asked);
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

    /** The profile of userId: the data file's entry (or the one made at its first sign-in), then the edits posted since; else refused. */
    private JSONObject profile(String userId) throws JSONException {
        String key = String.valueOf(userId);
        JSONObject profile = profiles.get(key);
        if (profile == null) {
            JSONObject seed = users.optJSONObject(key);
            if (seed == null) throw new Refused("用户不存在");
            profile = new JSONObject(seed.toString());
            if (!profile.has("sexTimes")) profile.put("sexTimes", 1);
            profiles.put(key, profile);
        }
        return profile;
    }

    /** The user's avatars, newest first: those posted, else the profile's own. */
    private List<String> avatars(String userId) throws JSONException {
        List<String> kept = avatars.get(str(userId));
        if (kept == null) {
            String avatar = profile(userId).optString("avatar");
            avatars.put(str(userId), kept = new ArrayList<>());
            if (!avatar.isEmpty()) kept.add(avatar);
        }
        return kept;
    }

    /** The chat's settings kept under key, 0 where none was set; posted, when given, changes those it names (not -1). */
    private JSONObject chatSetting(String key, Map<String, String> posted) throws JSONException {
        JSONObject setting = chatSettings.computeIfAbsent(key, k -> new JSONObject());
        for (String name : new String[]{"shield", "notify", "mute"}) {
            if (posted != null && posted.containsKey(name) && num(posted.get(name)) != -1) setting.put(name, (int) num(posted.get(name)));
        }
        return new JSONObject().put("shield", setting.optInt("shield")).put("notify", setting.optInt("notify")).put("mute", setting.optInt("mute"));
    }

    private java.util.LinkedHashSet<String> collections(String userId) {
        return collections.computeIfAbsent(String.valueOf(userId), k -> new java.util.LinkedHashSet<>());
    }

    /** The entry of list whose key reads value; else null. */
    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i) != null && list.optJSONObject(i).optString(key).equals(str(value))) return list.optJSONObject(i);
        }
        return null;
    }

    /** The moment page's header with the user's unread moment messages: their count and the newest one's user's icon. */
    private JSONObject unreadMomentMsgs(JSONObject home, String userId) throws JSONException {
        Long read = momentMsgRead.get(userId);
        int unread = 0;
        for (JSONObject msg : momentMsgs) {
            if (!msg.optString("ownerUserId").equals(userId) || (read != null && msg.optLong("time") <= read)) continue;
            if (unread++ == 0) home.put("lastRoleIcon", profile(msg.optString("userId")).optString("avatar"));
        }
        return home.put("unreadNum", unread);
    }

    /** Game friends in the order the role's menu offers: sort 1 by role name, else as the data file lists them. */
    private static JSONArray sortedFriends(JSONArray friends, String sort) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < friends.length(); i++) list.add(friends.getJSONObject(i));
        if ("1".equals(sort)) list.sort(java.util.Comparator.comparing(f -> f.optString("roleName")));
        return new JSONArray(list);
    }

    private java.util.Set<String> blacklist(String userId) {
        return blacklists.computeIfAbsent(String.valueOf(userId), k -> new java.util.HashSet<>());
    }

    private JSONObject remarks(String userId) throws JSONException {
        JSONObject mine = remarks.get(str(userId));
        if (mine == null) remarks.put(str(userId), mine = new JSONObject().put("userRemarks", new JSONObject()).put("roleRemarks", new JSONObject()));
        return mine;
    }

    /**
     * A copy of the profile of userId with its page's counters: the visitors of today (server's date) and in all, as
     * /user/getbevisits lists them, and the users who follow them (followed), as /user/getbefriends lists them.
     */
    private JSONObject counters(String userId) throws JSONException {
        JSONObject answer = new JSONObject(profile(userId).toString());
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        int today = 0, followed = 0;
        Map<String, Long> visitors = visits.getOrDefault(str(userId), new LinkedHashMap<>());
        for (long time : visitors.values()) today += time >= dayStart ? 1 : 0;
        for (Map<String, JSONObject> theirs : friends.values()) followed += theirs.containsKey(str(userId)) ? 1 : 0;
        return answer.put("todayNum", today).put("totalNum", visitors.size()).put("followed", followed);
    }

    /** Whether userId's friend feed holds author's moments: the user's own, a followed user's or a game friend's of one of their roles. */
    private boolean inFeed(String userId, String author) throws JSONException {
        if (str(userId).equals(author) || friends(userId).containsKey(author)) return true;
        for (JSONObject mine : userRoles(userId)) {
            JSONArray friendIds = role(mine.optString("roleId")).optJSONArray("friends");
            for (int i = 0; friendIds != null && i < friendIds.length(); i++) {
                if (roleUser(friendIds.optString(i)).equals(author)) return true;
            }
        }
        return false;
    }

    /**
     * A live room of the data file as the asking user sees it: a join (/game/setgrouponline, online 1)
     * or a leave (online 0) of the roles posted changes its online count; the room's anchor alone is
     * told isAnchor and gets the push address.
     */
    private JSONObject liveRoom(String path, JSONObject room, Map<String, String> p) throws JSONException {
        java.util.Set<String> online = onlineRoles.computeIfAbsent(str(p.get("groupId")), k -> new java.util.LinkedHashSet<>());
        for (String roleId : path.equals("/game/setgrouponline") ? str(p.get("roleIds")).split("[,|]") : new String[0]) {
            if (roleId.isEmpty()) continue;
            if ("0".equals(p.get("online"))) online.remove(roleId); else online.add(roleId);
        }
        if (path.equals("/game/setgrouponline")) stay(p.get("groupId") + ":" + str(p.get("userId")), !"0".equals(p.get("online")));
        JSONObject answer = new JSONObject(room.toString()).put("onlineNum", room.optInt("onlineNum") + online.size());
        JSONObject live = answer.optJSONObject("liveInfo");
        if (live != null) {
            boolean anchor = live.optString("anchor").equals(str(p.get("userId")));
            if (anchor && path.equals("/game/setgrouponline") && "0".equals(p.get("online")) && liveNow.remove(str(p.get("groupId")))) {
                liveStatus(p.get("groupId"), 0, str(p.get("userId")));
            }
            if (liveNow.contains(str(p.get("groupId")))) live.put("liveStatus", 1);
            live.put("isAnchor", anchor).put("followed", live.optInt("followed") + counters(live.optString("anchor")).optInt("followed"));
            if (!anchor) live.remove("pushUrl");
        }
        return answer;
    }

    /** A group of the data file ("groups", or a chat room of /game/getnextgradegroups) or a self group; else refused. */
    private JSONObject group(String groupId) throws JSONException {
        JSONObject group = selfGroups.containsKey(str(groupId)) ? selfGroups.get(groupId)
                : battleRooms.containsKey(str(groupId)) ? battleRooms.get(groupId) : groups.optJSONObject(str(groupId));
        JSONArray rooms = routes.getJSONObject("/game/getnextgradegroups").getJSONArray("list");
        for (int i = 0; group == null && i < rooms.length(); i++) {
            if (String.valueOf(rooms.getJSONObject(i).optLong("groupId")).equals(groupId)) group = rooms.getJSONObject(i);
        }
        if (group == null) throw new Refused("群不存在");
        return group;
    }

    /** The role id that manages the group: its maker for a self group, else the data file's manager ("" for none). */
    private static String manager(JSONObject group) {
        return group.has("ownerRoleId") ? String.valueOf(group.optLong("ownerRoleId"))
                : group.has("managerRoleId") ? String.valueOf(group.optLong("managerRoleId")) : "";
    }

    /** The group's info without its members, with their number (count, and memberCount), as the group lists give it. */
    private static JSONObject groupInfo(JSONObject group) throws JSONException {
        JSONObject info = new JSONObject(group.toString());
        info.put("count", info.getJSONArray("members").length()).put("memberCount", info.getJSONArray("members").length()).remove("members");
        return info;
    }

    /**
     * The user whose role roleId is: the user who bound it, else the data file's role's, else the user holding its
     * game account (uin) or signing in with it as QQ ("" for none).
     */
    private String owner(String roleId) throws JSONException {
        for (Map.Entry<String, Map<String, List<JSONObject>>> user : boundRoles.entrySet()) {
            for (List<JSONObject> game : user.getValue().values()) {
                if (find(game, roleId) != null) return user.getKey();
            }
        }
        if (role(roleId).has("userId")) return role(roleId).optString("userId");
        String uin = role(roleId).optString("uin");
        for (Map.Entry<String, Map<String, Map<String, JSONObject>>> user : gameAccounts.entrySet()) {
            for (Map<String, JSONObject> game : user.getValue().values()) {
                if (game.containsKey(uin)) return user.getKey();
            }
        }
        return signInAccounts.getOrDefault("qq:" + uin, "");
    }

    /** The user of role roleId: the user who bound it (owner, when the role is among their roles), else the data file's role's userId ("" for none). */
    private String roleUser(String roleId) throws JSONException {
        String owner = owner(roleId);
        return find(userRoles(owner), roleId) != null ? owner : role(roleId).optString("userId");
    }

    /** The data file's role roleId with its id, else an empty object. */
    private JSONObject role(String roleId) throws JSONException {
        JSONObject role = roles.optJSONObject(str(roleId));
        return role != null ? new JSONObject(role.toString()).put("roleId", num(roleId)) : new JSONObject();
    }

    /** The data file's pack moneyId; else refused. */
    private JSONObject pack(String moneyId) {
        JSONObject pack = packs.optJSONObject(str(moneyId));
        if (pack == null) throw new Refused("红包不存在");
        return pack;
    }

    private static int left(JSONObject pack, Map<String, Integer> taken) {
        int left = pack.optInt("currency");
        for (int packet : taken.values()) left -= packet;
        return left;
    }

    /**
     * The role's sign-in calendar on the server's date: the data file's signed days (this month's
     * before today), then what the role signed since. A missed day may be signed again from the
     * same day of last month on: the days before today, and last month's from today's number on.
     */
    private JSONObject signIns(String roleId) throws JSONException {
        JSONObject calendar = signIns.get(str(roleId));
        if (calendar == null) {
            java.time.LocalDate today = java.time.LocalDate.now();
            calendar = new JSONObject(routes.getJSONObject("/game/getsignin").toString()).put("today", today.toString());
            JSONArray signed = new JSONArray();
            JSONArray can = new JSONArray();
            JSONArray lastCan = new JSONArray();
            for (int day = 1; day < today.getDayOfMonth(); day++) {
                (holds(calendar.getJSONArray("currMonthSignin"), day) ? signed : can).put(day);
            }
            for (int day = today.getDayOfMonth(); day <= today.minusMonths(1).lengthOfMonth(); day++) {
                if (!holds(calendar.getJSONArray("lastMonthSignin"), day)) lastCan.put(day);
            }
            signIns.put(str(roleId), calendar.put("currMonthSignin", signed).put("currMonthCanSignin", can).put("lastMonthCanSignin", lastCan));
        }
        return calendar;
    }

    /** Whether the pack is past its lifetime (the data file's packLifetime, s) from its send time. */
    private boolean expired(JSONObject pack) {
        return System.currentTimeMillis() / 1000 > pack.optLong("sendTime") + packLifetime;
    }

    private static boolean holds(JSONArray days, int day) {
        for (int i = 0; i < days.length(); i++) {
            if (days.optInt(i) == day) return true;
        }
        return false;
    }

    /** "yyyy-MM" of the month before the date "yyyy-MM-dd". */
    private static String lastMonth(String date) {
        return java.time.LocalDate.parse(date).minusMonths(1).toString().substring(0, 7);
    }

    /** Tells the moment's owner that userId liked (type 1) or commented on (type 2) it, unless it is their own. */
    private void momentMsg(JSONObject moment, String userId, long roleId, int type, String text, long commentId) throws JSONException {
        if (String.valueOf(moment.optLong("userId")).equals(userId)) return;
        momentMsgs.add(0, new JSONObject().put("ownerUserId", String.valueOf(moment.optLong("userId")))
                .put("momentId", moment.optLong("momentId")).put("userId", num(userId)).put("roleId", roleId).put("name", profile(userId).optString("nickname"))
                .put("sex", profile(userId).optInt("sex")).put("type", type).put("text", text).put("commentId", commentId)
                .put("time", System.currentTimeMillis() / 1000));
    }

    /** An article of the data file as the feed and detail answer it: new comments (isNew 1) with the count of its comments and likes. */
    private JSONObject article(JSONObject article) throws JSONException {
        return new JSONObject(article.toString()).put("isNew", 1).put("comments", infoComments(article.optString("iInfoId")).size())
                .put("likes", likes(article.optString("iInfoId"))).putOpt("views", infoViews.get(article.optString("iInfoId")));
    }

    /** The data file's article or 王者时刻 moment infoId; else null. */
    private JSONObject dataArticle(String infoId) throws JSONException {
        for (String feed : new String[]{"/game/listinfov2", "/game/getsmobamoment"}) {
            JSONArray articles = routes.getJSONObject(feed).getJSONArray("list");
            for (int i = 0; i < articles.length(); i++) {
                if (articles.getJSONObject(i).optString("iInfoId").equals(infoId)) return articles.getJSONObject(i);
            }
        }
        return null;
    }

    /** The likes of info infoId: the data file's article's (a web page has none), and the users' likes posted since. */
    private int likes(String infoId) throws JSONException {
        JSONObject article = dataArticle(infoId);
        return (article != null ? article.optInt("likes") : 0) + infoLikes.getOrDefault(infoId, new java.util.HashSet<>()).size();
    }

    /** The comment commentId of the info; else refused. */
    private JSONObject infoComment(String infoId, String commentId) {
        for (JSONObject c : infoComments(infoId)) {
            if (c.optString("commentId").equals(commentId)) return c;
        }
        throw new Refused("评论不存在");
    }

    /** Keeps the posted file (the first file part) as PREFIX-ID.jpg and gives that name; refused without one. */
    private String keep(String prefix, Map<String, byte[]> parts) {
        if (parts.isEmpty()) throw new Refused("没有上传文件");
        String name = prefix + ids.incrementAndGet() + ".jpg";
        uploads.put(name, parts.values().iterator().next());
        return name;
    }

    /** Metres between two places {latitude, longitude} (haversine). */
    private static double distance(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians(a.optDouble("latitude")), lat2 = Math.toRadians(b.optDouble("latitude"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.optDouble("longitude") - a.optDouble("longitude"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Map<String, JSONObject> friends(String userId) {
        Map<String, JSONObject> map = friends.get(String.valueOf(userId));
        if (map == null) friends.put(String.valueOf(userId), map = new LinkedHashMap<>());
        return map;
    }

    /** The data file's official accounts with the user's own follows. */
    private JSONArray officialAccounts(String userId, JSONArray accounts) throws JSONException {
        JSONArray answer = new JSONArray(accounts.toString());
        Map<String, Integer> follows = officialFollows.getOrDefault(str(userId), new HashMap<>());
        for (int i = 0; i < answer.length(); i++) {
            Integer follow = follows.get(answer.getJSONObject(i).optString("accountId"));
            if (follow != null) answer.getJSONObject(i).put("follow", follow);
        }
        return answer;
    }

    /** A picture moment's posted pictures [{p: address, s: "WxH"}] as the feeds read them: thumb, original, width, height. */
    private static String pictures(String content) throws JSONException {
        JSONArray posted = new JSONArray(content.isEmpty() ? "[]" : content), shown = new JSONArray();
        for (int i = 0; i < posted.length(); i++) {
            String[] size = posted.getJSONObject(i).optString("s").split("x");
            String address = posted.getJSONObject(i).optString("p");
            shown.put(new JSONObject().put("thumb", address).put("original", address)
                    .put("width", num(size[0])).put("height", size.length > 1 ? num(size[1]) : 0));
        }
        return shown.toString();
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

    /** Text fields of a multipart body; file parts are noted by name as "(file)", their bytes kept in files. */
    private static void parseMultipart(String body, Map<String, String> params, Map<String, byte[]> files) {
        for (String part : body.split("--[^\r\n]+\r\n")) {
            int nameAt = part.indexOf("name=\"");
            int split = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || split < 0) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (part.substring(0, split).contains("filename=")) {
                params.put(name, "(file)");
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
