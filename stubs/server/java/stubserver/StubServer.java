// Stand-in for the vendor's REST server (not part of the app): one HTTPS server on 127.0.0.1 that
// answers the MP1 API (mobileapi.vendor.example), the MP2 auth and photos APIs
// (ssoapi / photosapi.photoservice.example) and the media store (mediastore.example).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with main(String[]) or, from a test JVM, with start() (once per JVM; later calls return
 * the running server); stop() ends it. System properties: stubserver.port (443),
 * stubserver.keystore, stubserver.keystorePassword (changeit), stubserver.data
 * (stubs/server/data.json), stubserver.accessTokenSeconds (3600).
 */
public final class StubServer
{
    /** Host of the media, thumbnail and upload URLs the server hands out. */
    public static final String MEDIA_HOST = "mediastore.example";
    private static final long REFRESH_TOKEN_SECONDS = 14L * 24 * 3600;

    private static StubServer sRunning;

    private final HttpsServer mServer;
    private final ExecutorService mExecutor;
    private final Store mStore;
    private final String mMediaBase;
    private final long mAccessSeconds = Long.getLong("stubserver.accessTokenSeconds", 3600L);
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    /** A reply: status, content type and body (null for none). */
    private record Reply(int status, String type, byte[] body)
    {
    }

    /** Thrown by a handler to answer with an error status and a plain-text message. */
    private static final class Fail extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        final int mStatus;

        Fail(int status, String message)
        {
            super(message);
            mStatus = status;
        }
    }

    private StubServer(int port, String keystore, String password, Path data) throws Exception
    {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        mStore = new Store(data);
        mMediaBase = "https://" + MEDIA_HOST + (port == 443 ? "" : ":" + port);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1")), port), 50);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        System.out.println("stubserver: listening on https://" + System.getProperty("stubserver.address", "127.0.0.1") + ":" + port + " (data " + data + ")");
    }

    /** Args, each optional (else the system property): port, keystore, keystore password, data file. */
    public static void main(String[] args) throws Exception
    {
        String[] keys = {"stubserver.port", "stubserver.keystore", "stubserver.keystorePassword", "stubserver.data"};
        for (int i = 0; i < Math.min(args.length, keys.length); i++) {
            System.setProperty(keys[i], args[i]);
        }
        start();
    }

    /** Starts the server from the system properties, once per JVM. */
    public static synchronized StubServer start() throws Exception
    {
        return start(Integer.getInteger("stubserver.port", 443), System.getProperty("stubserver.keystore"),
                System.getProperty("stubserver.keystorePassword", "changeit"),
                System.getProperty("stubserver.data", "stubs/server/data.json"));
    }

    public static synchronized StubServer start(int port, String keystore, String password, String data) throws Exception
    {
        if (sRunning == null) {
            if (keystore == null) {
                throw new IllegalArgumentException("stubserver.keystore is not set");
            }
            sRunning = new StubServer(port, keystore, password, Path.of(data));
        }
        return sRunning;
    }

    public static synchronized void stop()
    {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mExecutor.shutdownNow();
            sRunning = null;
        }
    }

    private void handle(HttpExchange ex)
    {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (mStore) {
                reply = route(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            }
        } catch (Fail f) {
            reply = new Reply(f.mStatus, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("stubserver: " + method + " " + path + " -> " + reply.status());
        try {
            if (reply.type() != null) {
                ex.getResponseHeaders().set("Content-Type", reply.type());
            }
            boolean noBody = reply.body() == null || reply.body().length == 0;
            ex.sendResponseHeaders(reply.status(), noBody ? -1 : reply.body().length);
            if (!noBody) {
                ex.getResponseBody().write(reply.body());
            }
        } catch (Exception e) {
            System.out.println("stubserver: failed to answer: " + e);
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String path, String query, Headers headers, byte[] body) throws Exception
    {
        String call = method + " " + path;
        int api = path.indexOf("/api/");
        if (api >= 0) {
            // MP1: https://mobileapi.vendor.example/<build>/api/...
            switch (method + " " + path.substring(api + 5)) {
                case "POST Photo/AuthenticateUser":
                    return mp1Login(json(body));
                case "POST v1/RepairOrder/RepairOrders":
                    return mp1RepairOrders(json(body));
                case "POST v1/Media/UploadURLs":
                    return mp1UploadUrls(json(body));
                case "POST v1/Media/AddMediaFile":
                    return mp1AddMediaFile(json(body));
                case "POST v1/RepairOrder/TransferMediaFiles":
                    return mp1Transfer(json(body));
                case "DELETE v1/Media/DeleteMediaFile":
                    return mp1Delete(json(body));
                default:
                    String prefix = "POST " + path.substring(0, api + 5) + "v1/RepairOrder/RepairOrder/";
                    require(call.startsWith(prefix), 404, "no such API");
                    return mp1RepairOrder(json(body), call.substring(prefix.length()));
            }
        }
        if (call.equals("POST /auth/login")) {
            return mp2Login(json(body));
        }
        if (call.equals("POST /auth/refresh")) {
            return mp2Refresh(json(body));
        }
        if (call.startsWith("GET /files/") || call.startsWith("GET /thumbs/")) {
            // Media store: /files/{id}/{name} and /thumbs/{id}.png
            boolean thumb = call.startsWith("GET /thumbs/");
            Store.Media m = mStore.media.get(intOr(path.split("/")[2].replace(".png", ""), -1));
            require(m != null, 404, "no such media");
            byte[] bytes = thumb ? m.thumb : m.bytes;
            return new Reply(200, Store.contentType(bytes, thumb ? 1 : m.typeId), bytes);
        }
        if (call.startsWith("PUT /upload/")) {
            return putUpload(path, headers, body);
        }
        require(path.equals("/repairorder") || path.startsWith("/media"), 404, "not found");
        Store.Token token = mp2Token(headers);
        require(token != null, 401, "missing, unknown or expired access token");
        String unit = headers.getFirst("X-OrgUnitCacheKey");
        require(unit != null && token.user.orgUnits.stream().anyMatch(u -> u.key.equals(unit)), 403,
                "X-OrgUnitCacheKey is not one of the user's organisation units");
        return mp2(call, query, headers, body, token.user, unit);
    }

    // region MP1

    private Reply mp1Login(JsonObject req)
    {
        Store.Mp1User user = mp1User(str(req, "DealershipIdentifier"), str(req, "UserName"), str(req, "Password"));
        JsonArray shops = new JsonArray();
        for (Store.Shop s : user == null ? List.<Store.Shop>of() : user.shops) {
            shops.add(jo("ShopId", s.shopId, "MpiShopNumber", s.mpiShopNumber, "ShopName", s.shopName));
        }
        return json(200, jo("UserRoles", user == null ? List.of() : user.roles,
                "UserName", user == null ? str(req, "UserName") : user.userName,
                "FirstName", user == null ? null : user.firstName, "LastName", user == null ? null : user.lastName,
                "ClientID", user == null ? 0 : user.clientId, "ShopList", shops, "IsAuthenticated", user != null));
    }

    private Store.Mp1User mp1User(String dealer, String name, String password)
    {
        return mStore.mp1Users.stream().filter(u -> u.dealerId.equalsIgnoreCase(nz(dealer).trim())
                && u.userName.equalsIgnoreCase(nz(name).trim()) && u.password.equals(password)).findFirst().orElse(null);
    }

    /** Checks UserInfo (or a flat body): dealer, user, password, ClientID and one of the user's ShopIDs. */
    private Store.Mp1User mp1Auth(JsonObject info)
    {
        Store.Mp1User u = info == null ? null : mp1User(str(info, "DealershipIdentifier"), str(info, "UserName"), str(info, "Password"));
        int shopId = num(info, "ShopID");
        require(u != null && u.clientId == num(info, "ClientID") && u.shops.stream().anyMatch(s -> s.shopId == shopId),
                401, "bad credentials");
        return u;
    }

    /** The repair order if it is in one of the user's shops, else a 404. */
    private Store.RepairOrder mp1RepairOrderOf(Store.Mp1User u, int roId)
    {
        Store.RepairOrder ro = mStore.repairOrders.get(roId);
        require(ro != null && u.shops.stream().anyMatch(s -> s.shopId == ro.shopId), 404, "no such repair order");
        return ro;
    }

    private Store.Media mp1MediaOf(Store.Mp1User u, int mediaId)
    {
        Store.Media m = mStore.media.get(mediaId);
        require(m != null, 404, "no such media");
        mp1RepairOrderOf(u, m.roId);
        return m;
    }

    private Reply mp1RepairOrders(JsonObject req)
    {
        JsonObject info = obj(req, "UserInfo");
        Store.Mp1User u = mp1Auth(info);
        String status = nz(str(req, "RoStatus"));
        JsonArray list = new JsonArray();
        for (Store.RepairOrder ro : sortedRepairOrders()) {
            int count = mStore.mediaOf(ro.id).size();
            if (ro.shopId != num(info, "ShopID") || (status.equalsIgnoreCase("Open") && !ro.open)
                    || (status.equalsIgnoreCase("Closed") && ro.open)
                    || (bool(req, "MyROs") && !u.userName.equalsIgnoreCase(ro.assignedTo)) || (bool(req, "HasMedia") && count == 0)) {
                continue;
            }
            list.add(jo("RepairOrderID", ro.id, "VIN", ro.vin, "CreatedAt", ro.createdAt, "MediaCount", count,
                    "DmsRepairOrderNumber", ro.dms, "ThumbnailUrl", thumbnailOf(ro)));
        }
        return json(200, list);
    }

    private Reply mp1RepairOrder(JsonObject req, String roId)
    {
        Store.RepairOrder ro = mp1RepairOrderOf(mp1Auth(req), intOr(roId, -1));
        JsonArray details = new JsonArray();
        mStore.mediaOf(ro.id).forEach(m -> details.add(mediaDetailMp1(m)));
        return json(200, jo("RepairOrderID", ro.id, "VIN", ro.vin, "MediaDetail", details));
    }

    private JsonObject mediaDetailMp1(Store.Media m)
    {
        return jo("MediaDetailId", m.id, "MediaTypeId", m.typeId, "Name", m.name, "Caption", m.caption,
                "CreatedAt", m.createdAt, "MediaSASUrl", mediaUrl(m), "MediaSASThumbnailUrl", thumbUrl(m),
                "RoRecId", m.recommendationResultId);
    }

    private Reply mp1UploadUrls(JsonObject req)
    {
        Store.RepairOrder ro = mp1RepairOrderOf(mp1Auth(obj(req, "UserInfo")), num(req, "RepairOrderID"));
        Store.Slot slot = mStore.newSlot(str(req, "MediaFormat"), ro.id, str(req, "VIN"));
        String url = mMediaBase + "/upload/" + slot.id + "/";
        return json(200, jo("FileName", slot.fileName, "MediaUploadUrl", url + slot.fileName,
                "MediaUploadThumbnailUrl", url + "thumbnail.png"));
    }

    /** PUT of raw bytes (the media file or its thumbnail) to an upload slot, as a blob store takes it: 201. */
    private Reply putUpload(String path, Headers headers, byte[] body)
    {
        String[] parts = path.split("/");
        Store.Slot slot = parts.length == 4 ? mStore.slots.get(parts[2]) : null;
        require(slot != null && (parts[3].equals(slot.fileName) || parts[3].equals("thumbnail.png")), 404, "no such upload slot");
        require(headers.getFirst("x-ms-blob-type") != null, 400, "x-ms-blob-type header missing");
        if (parts[3].equals(slot.fileName)) {
            slot.bytes = body;
        } else {
            slot.thumb = body;
        }
        return new Reply(201, null, null);
    }

    private Reply mp1AddMediaFile(JsonObject req)
    {
        Store.Mp1User u = mp1Auth(obj(req, "UserInfo"));
        Store.RepairOrder ro = mp1RepairOrderOf(u, num(req, "RepairOrderID"));
        String fileName = str(req, "FileName");
        Store.Slot slot = mStore.slots.values().stream().filter(s -> s.fileName.equals(fileName)).findFirst().orElse(null);
        require(slot != null, 404, "no such upload");
        require(slot.bytes != null, 400, "the file was not uploaded");
        Store.Media m = new Store.Media();
        m.roId = ro.id;
        m.typeId = Store.typeOfFormat(slot.format);
        m.name = slot.fileName;
        m.caption = "";
        m.createdBy = u.userName;
        m.bytes = slot.bytes;
        m.thumb = slot.thumb;
        mStore.slots.remove(slot.id);
        return json(200, mediaDetailMp1(addMedia(m)));
    }

    private Reply mp1Transfer(JsonObject req)
    {
        Store.Mp1User u = mp1Auth(obj(req, "UserInfo"));
        Store.Media m = mp1MediaOf(u, num(req, "MediaDetailID"));
        m.roId = mp1RepairOrderOf(u, num(req, "NewRepairOrderId")).id;
        return new Reply(200, null, null);
    }

    private Reply mp1Delete(JsonObject req)
    {
        mStore.media.remove(mp1MediaOf(mp1Auth(obj(req, "UserInfo")), num(req, "MediaDetailID")).id);
        return new Reply(200, null, null);
    }

    // endregion

    // region MP2

    private Reply mp2Login(JsonObject req)
    {
        for (Store.Mp2User u : mStore.mp2Users) {
            if (u.email.equalsIgnoreCase(nz(str(req, "username")).trim()) && u.password.equals(str(req, "password"))) {
                return json(200, session(mStore.newToken(u, mAccessSeconds, REFRESH_TOKEN_SECONDS)));
            }
        }
        return json(400, error("The user name or password is incorrect."));
    }

    /** New tokens for a known, unexpired refresh token; earlier tokens stay valid until they expire. */
    private Reply mp2Refresh(JsonObject req)
    {
        Store.Token old = mStore.refreshTokens.get(nz(str(req, "token")));
        if (old == null || old.refreshExpires < System.currentTimeMillis()) {
            return json(400, error("The refresh token is invalid or expired."));
        }
        return json(200, session(mStore.newToken(old.user, mAccessSeconds, REFRESH_TOKEN_SECONDS)));
    }

    private JsonObject session(Store.Token t)
    {
        Store.Mp2User u = t.user;
        JsonArray units = new JsonArray();
        for (Store.OrgUnit ou : u.orgUnits) {
            units.add(jo("organizationUnitCacheKey", ou.key, "organizationUnitName", ou.name,
                    "applicationRoles", ou.roles, "applicationPermissions", ou.permissions));
        }
        return jo("access_token", t.access, "token_type", "bearer", "expires_in", String.valueOf((t.accessExpires - t.issued) / 1000),
                "refresh_token", t.refresh, "refresh_token_expires", Store.tokenDate(t.refreshExpires),
                ".issued", Store.tokenDate(t.issued), ".expires", Store.tokenDate(t.accessExpires), "username", u.email,
                "user_cache_key", u.userCacheKey, "first_name", u.firstName, "last_name", u.lastName,
                "preferred_language_id", "1", "organization_units", units);
    }

    /** The token of an "Authorization: <token_type> <access_token>" header, if known and unexpired. */
    private Store.Token mp2Token(Headers headers)
    {
        String[] parts = nz(headers.getFirst("Authorization")).trim().split("\\s+");
        Store.Token t = parts.length == 2 && parts[0].equalsIgnoreCase("bearer") ? mStore.accessTokens.get(parts[1]) : null;
        return t == null || t.accessExpires < System.currentTimeMillis() ? null : t;
    }

    private Reply mp2(String call, String query, Headers headers, byte[] body, Store.Mp2User user, String unit)
    {
        if (call.equals("GET /repairorder")) {
            Map<String, String> q = query(query);
            JsonArray list = new JsonArray();
            for (Store.RepairOrder ro : sortedRepairOrders()) {
                int count = mStore.mediaOf(ro.id).size();
                if (!unit.equals(ro.orgUnit) || !ro.open || (Boolean.parseBoolean(q.get("excludeWithoutMedia")) && count == 0)
                        || (Boolean.parseBoolean(q.get("excludeUnassigned")) && !user.email.equalsIgnoreCase(ro.assignedTo))) {
                    continue;
                }
                list.add(jo("dmsRepairOrderNumber", ro.dms, "id", ro.id, "vin", ro.vin, "createdAt", ro.createdAt,
                        "defaultThumbnail", thumbnailOf(ro), "imageCount", count));
            }
            return json(200, list);
        }
        if (call.startsWith("GET /media/vehicle/")) {
            String vin = call.substring("GET /media/vehicle/".length());
            JsonArray list = new JsonArray();
            for (Store.RepairOrder ro : mStore.repairOrders.values()) {
                if (unit.equals(ro.orgUnit) && ro.vin.equalsIgnoreCase(vin)) {
                    List<Store.Media> media = mStore.mediaOf(ro.id);
                    for (int i = 0; i < media.size(); i++) {
                        list.add(mediaModel(media.get(i), i + 1));
                    }
                }
            }
            return json(200, list);
        }
        if (call.equals("POST /media")) {
            return mp2Upload(headers, body, user, unit);
        }
        if (call.equals("POST /media/transfer")) {
            JsonObject req = json(body);
            Store.RepairOrder to = mp2RepairOrderOf(unit, num(req, "newRepairOrderId"));
            JsonArray moved = new JsonArray();
            for (Store.Media m : mediaByIds(req == null ? null : req.get("mediaItemIds"), unit)) {
                m.roId = to.id;
                moved.add(mediaModel(m, 0));
            }
            return json(200, moved);
        }
        if (call.equals("DELETE /media")) {
            mediaByIds(parse(body), unit).forEach(m -> mStore.media.remove(m.id));
            return new Reply(200, null, null);
        }
        if (call.startsWith("DELETE /media/repairorder/")) {
            Store.RepairOrder ro = mp2RepairOrderOf(unit, intOr(call.substring("DELETE /media/repairorder/".length()), -1));
            mStore.mediaOf(ro.id).forEach(m -> mStore.media.remove(m.id));
            return new Reply(200, null, null);
        }
        throw new Fail(404, "not found");
    }

    private Store.RepairOrder mp2RepairOrderOf(String unit, int roId)
    {
        Store.RepairOrder ro = mStore.repairOrders.get(roId);
        require(ro != null && unit.equals(ro.orgUnit), 404, "no such repair order");
        return ro;
    }

    /** The media of a JSON array of ids, all in the organisation unit; else a 404 (nothing changes). */
    private List<Store.Media> mediaByIds(JsonElement ids, String unit)
    {
        require(ids != null && ids.isJsonArray(), 400, "an array of media ids expected");
        List<Store.Media> list = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            Store.Media m = mStore.media.get(id.getAsInt());
            require(m != null, 404, "no such media: " + id);
            mp2RepairOrderOf(unit, m.roId);
            list.add(m);
        }
        return list;
    }

    private JsonObject mediaModel(Store.Media m, int displayOrder)
    {
        return jo("id", m.id, "displayOrder", displayOrder, "mediaUrl", mediaUrl(m), "repairOrderId", m.roId,
                "recommendationResultId", m.recommendationResultId, "mediaTypeId", m.typeId, "description", m.caption,
                "createdBy", m.createdBy, "createdAt", m.createdAt);
    }

    /** Multipart POST /media: part "file" (bytes; file name in its Content-Disposition) and part "detail" (JSON). */
    private Reply mp2Upload(Headers headers, byte[] body, Store.Mp2User user, String unit)
    {
        String type = nz(headers.getFirst("Content-Type"));
        int b = type.toLowerCase(Locale.US).indexOf("boundary=");
        require(type.toLowerCase(Locale.US).startsWith("multipart/form-data") && b >= 0, 400, "multipart/form-data expected");
        Map<String, Multipart.Part> parts = new HashMap<>();
        for (Multipart.Part p : Multipart.parse(body, type.substring(b + 9).split(";")[0].trim().replace("\"", ""))) {
            parts.put(p.name(), p);
        }
        require(parts.containsKey("file") && parts.containsKey("detail"), 400, "parts \"file\" and \"detail\" expected");
        JsonObject d = json(parts.get("detail").data());
        Store.Media m = new Store.Media();
        m.roId = mp2RepairOrderOf(unit, num(d, "repairOrderId")).id;
        m.typeId = num(d, "mediaTypeId");
        m.recommendationResultId = num(d, "recommendationResultId");
        m.caption = str(d, "description");
        String fileName = nz(parts.get("file").fileName()).replace('\\', '/');
        m.name = fileName.substring(fileName.lastIndexOf('/') + 1);
        m.createdBy = user.email;
        m.bytes = parts.get("file").data();
        addMedia(m);
        return json(201, mediaModel(m, mStore.mediaOf(m.roId).size()));
    }

    // endregion

    // region helpers

    private Store.Media addMedia(Store.Media m)
    {
        m.createdAt = Store.now();
        if (m.thumb == null) {
            m.thumb = m.typeId == 1 ? m.bytes : Store.placeholderPng(96, 96, m.roId, m.typeId);
        }
        return mStore.addMedia(m);
    }

    private List<Store.RepairOrder> sortedRepairOrders()
    {
        List<Store.RepairOrder> list = new ArrayList<>(mStore.repairOrders.values());
        list.sort(Comparator.comparing((Store.RepairOrder r) -> nz(r.createdAt)).reversed());
        return list;
    }

    /** The thumbnail URL of the repair order's first media, or null without media. */
    private String thumbnailOf(Store.RepairOrder ro)
    {
        List<Store.Media> media = mStore.mediaOf(ro.id);
        return media.isEmpty() ? null : thumbUrl(media.get(0));
    }

    private String mediaUrl(Store.Media m)
    {
        return mMediaBase + "/files/" + m.id + "/" + m.name;
    }

    private String thumbUrl(Store.Media m)
    {
        return mMediaBase + "/thumbs/" + m.id + ".png";
    }

    private static void require(boolean condition, int status, String message)
    {
        if (!condition) {
            throw new Fail(status, message);
        }
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> map = new HashMap<>();
        for (String pair : nz(raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JsonObject json(byte[] body)
    {
        JsonElement e = parse(body);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonElement parse(byte[] body)
    {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject obj(JsonObject o, String key)
    {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static String str(JsonObject o, String key)
    {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key)
    {
        return intOr(str(o, key), 0);
    }

    private static boolean bool(JsonObject o, String key)
    {
        return Boolean.parseBoolean(str(o, key));
    }

    private static int intOr(String s, int fallback)
    {
        try {
            return Integer.parseInt(nz(s).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }

    private JsonObject error(String description)
    {
        return jo("error", "invalid_grant", "error_description", description);
    }

    /** A JSON object of key / value pairs; null values are left out when written. */
    private JsonObject jo(Object... keysAndValues)
    {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], mGson.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private Reply json(int status, JsonElement body)
    {
        return new Reply(status, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    // endregion
}
