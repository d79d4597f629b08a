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
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with main(String[]) or, from a test JVM, with start() (once; later calls return the running
 * server); stop() ends it. Settings: system properties stubserver.port (443),
 * stubserver.keystore, stubserver.keystorePassword (changeit), stubserver.data
 * (stubs/server/data.json) and stubserver.accessTokenSeconds (3600).
 */
public final class StubServer
{
    /** Host put into media, thumbnail and upload URLs. */
    public static final String MEDIA_HOST = "mediastore.example";
    private static final String MEDIA_BASE = "https://" + MEDIA_HOST;
    private static final long REFRESH_TOKEN_SECONDS = 14L * 24 * 3600;

    private static StubServer sRunning;

    private final HttpsServer mServer;
    private final ExecutorService mExecutor;
    private final Store mStore;
    private final long mAccessSeconds;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    /** A reply: status, content type and body (null for none). */
    private record Reply(int status, String type, byte[] body)
    {
    }

    private StubServer(int port, String keystore, String password, Path data) throws Exception
    {
        if (System.getProperty("java.awt.headless") == null)
        {
            System.setProperty("java.awt.headless", "true");
        }
        mStore = new Store(data);
        mAccessSeconds = Long.getLong("stubserver.accessTokenSeconds", 3600L);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore))
        {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mExecutor = Executors.newCachedThreadPool(r ->
        {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        System.out.println("stubserver: listening on https://127.0.0.1:" + port + " (data " + data + ")");
    }

    /** Args (each optional, else the system property): port, keystore, keystore password, data file. */
    public static void main(String[] args) throws Exception
    {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 443),
                args.length > 1 ? args[1] : System.getProperty("stubserver.keystore"),
                args.length > 2 ? args[2] : System.getProperty("stubserver.keystorePassword", "changeit"),
                args.length > 3 ? args[3] : System.getProperty("stubserver.data", "stubs/server/data.json"));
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
        if (sRunning == null)
        {
            if (keystore == null)
            {
                throw new IllegalArgumentException("stubserver.keystore is not set");
            }
            sRunning = new StubServer(port, keystore, password, Path.of(data));
        }
        return sRunning;
    }

    public static synchronized void stop()
    {
        if (sRunning != null)
        {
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
        try
        {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (mStore)
            {
                reply = route(method, path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            reply = text(500, "server error: " + e);
        }
        System.out.println("stubserver: " + method + " " + path + " -> " + reply.status());
        try
        {
            if (reply.type() != null)
            {
                ex.getResponseHeaders().set("Content-Type", reply.type());
            }
            boolean noBody = reply.body() == null || reply.body().length == 0 || method.equals("HEAD");
            ex.sendResponseHeaders(reply.status(), noBody ? -1 : reply.body().length);
            if (!noBody)
            {
                ex.getResponseBody().write(reply.body());
            }
        }
        catch (Exception e)
        {
            System.out.println("stubserver: failed to answer: " + e);
        }
        finally
        {
            ex.close();
        }
    }

    private Reply route(String method, String path, String query, Headers headers, byte[] body) throws Exception
    {
        int api = path.indexOf("/api/");
        if (api >= 0)
        {
            String sub = path.substring(api + 5);
            if (method.equals("POST") && sub.equals("Photo/AuthenticateUser"))
            {
                return mp1Login(json(body));
            }
            if (method.equals("POST") && sub.equals("v1/RepairOrder/RepairOrders"))
            {
                return mp1RepairOrders(json(body));
            }
            if (method.equals("POST") && sub.startsWith("v1/RepairOrder/RepairOrder/"))
            {
                return mp1RepairOrder(json(body), sub.substring("v1/RepairOrder/RepairOrder/".length()));
            }
            if (method.equals("POST") && sub.equals("v1/Media/UploadURLs"))
            {
                return mp1UploadUrls(json(body));
            }
            if (method.equals("POST") && sub.equals("v1/Media/AddMediaFile"))
            {
                return mp1AddMediaFile(json(body));
            }
            if (method.equals("POST") && sub.equals("v1/RepairOrder/TransferMediaFiles"))
            {
                return mp1Transfer(json(body));
            }
            if (method.equals("DELETE") && sub.equals("v1/Media/DeleteMediaFile"))
            {
                return mp1Delete(json(body));
            }
            return text(404, "no such API");
        }
        if (method.equals("POST") && path.equals("/auth/login"))
        {
            return mp2Login(json(body));
        }
        if (method.equals("POST") && path.equals("/auth/refresh"))
        {
            return mp2Refresh(json(body));
        }
        if (method.equals("GET") && path.startsWith("/files/"))
        {
            Store.Media m = mStore.media.get(intOr(path.split("/")[2], -1));
            return m == null ? text(404, "no such media") : new Reply(200, Store.contentType(m), m.bytes);
        }
        if (method.equals("GET") && path.startsWith("/thumbs/"))
        {
            Store.Media m = mStore.media.get(intOr(path.split("/")[2].replace(".png", ""), -1));
            return m == null ? text(404, "no such media") : new Reply(200, "image/png", m.thumb);
        }
        if (method.equals("PUT") && path.startsWith("/upload/"))
        {
            return putUpload(path, headers, body);
        }
        if (path.equals("/repairorder") || path.startsWith("/media"))
        {
            Store.Token token = mp2Token(headers);
            if (token == null)
            {
                return text(401, "missing, unknown or expired access token");
            }
            String unit = headers.getFirst("X-OrgUnitCacheKey");
            if (unit == null || token.user.orgUnits.stream().noneMatch(u -> u.key.equals(unit)))
            {
                return text(403, "X-OrgUnitCacheKey is not one of the user's organisation units");
            }
            return mp2(method, path, query, headers, body, token.user, unit);
        }
        return text(404, "not found");
    }

    // region MP1

    private Reply mp1Login(JsonObject req)
    {
        Store.Mp1User user = mp1User(str(req, "DealershipIdentifier"), str(req, "UserName"), str(req, "Password"));
        JsonObject res = new JsonObject();
        if (user == null)
        {
            res.add("UserRoles", new JsonArray());
            res.addProperty("UserName", str(req, "UserName"));
            res.addProperty("ClientID", 0);
            res.add("ShopList", new JsonArray());
            res.addProperty("IsAuthenticated", false);
            return json(200, res);
        }
        res.add("UserRoles", mGson.toJsonTree(user.roles));
        res.addProperty("UserName", user.userName);
        res.addProperty("FirstName", user.firstName);
        res.addProperty("LastName", user.lastName);
        res.addProperty("ClientID", user.clientId);
        JsonArray shops = new JsonArray();
        for (Store.Shop s : user.shops)
        {
            JsonObject o = new JsonObject();
            o.addProperty("ShopId", s.shopId);
            o.addProperty("MpiShopNumber", s.mpiShopNumber);
            o.addProperty("ShopName", s.shopName);
            shops.add(o);
        }
        res.add("ShopList", shops);
        res.addProperty("IsAuthenticated", true);
        return json(200, res);
    }

    private Store.Mp1User mp1User(String dealer, String name, String password)
    {
        for (Store.Mp1User u : mStore.mp1Users)
        {
            if (u.dealerId.equalsIgnoreCase(nz(dealer).trim()) && u.userName.equalsIgnoreCase(nz(name).trim())
                    && u.password.equals(password))
            {
                return u;
            }
        }
        return null;
    }

    /** The credentials of UserInfo (or of a flat body): dealer, user, password, ClientID and one of the user's ShopIDs. */
    private Store.Mp1User mp1Auth(JsonObject info)
    {
        if (info == null)
        {
            return null;
        }
        Store.Mp1User u = mp1User(str(info, "DealershipIdentifier"), str(info, "UserName"), str(info, "Password"));
        int shopId = num(info, "ShopID");
        if (u == null || u.clientId != num(info, "ClientID") || u.shops.stream().noneMatch(s -> s.shopId == shopId))
        {
            return null;
        }
        return u;
    }

    private boolean inShops(Store.Mp1User u, Store.RepairOrder ro)
    {
        return ro != null && u.shops.stream().anyMatch(s -> s.shopId == ro.shopId);
    }

    private Reply mp1RepairOrders(JsonObject req)
    {
        JsonObject info = obj(req, "UserInfo");
        Store.Mp1User u = mp1Auth(info);
        if (u == null)
        {
            return text(401, "bad credentials");
        }
        int shopId = num(info, "ShopID");
        String status = nz(str(req, "RoStatus"));
        boolean mine = bool(req, "MyROs");
        boolean hasMedia = bool(req, "HasMedia");
        JsonArray list = new JsonArray();
        for (Store.RepairOrder ro : sortedRepairOrders())
        {
            int count = mStore.mediaOf(ro.id).size();
            if (ro.shopId != shopId || (status.equalsIgnoreCase("Open") && !ro.open)
                    || (status.equalsIgnoreCase("Closed") && ro.open)
                    || (mine && !u.userName.equalsIgnoreCase(ro.assignedTo)) || (hasMedia && count == 0))
            {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("RepairOrderID", ro.id);
            o.addProperty("VIN", ro.vin);
            o.addProperty("CreatedAt", ro.createdAt);
            o.addProperty("MediaCount", count);
            o.addProperty("DmsRepairOrderNumber", ro.dms);
            o.addProperty("ThumbnailUrl", thumbnailOf(ro));
            list.add(o);
        }
        return json(200, list);
    }

    private Reply mp1RepairOrder(JsonObject req, String roId)
    {
        Store.Mp1User u = mp1Auth(req);
        if (u == null)
        {
            return text(401, "bad credentials");
        }
        Store.RepairOrder ro = mStore.repairOrders.get(intOr(roId, -1));
        if (!inShops(u, ro))
        {
            return text(404, "no such repair order");
        }
        JsonObject res = new JsonObject();
        res.addProperty("RepairOrderID", ro.id);
        res.addProperty("VIN", ro.vin);
        JsonArray details = new JsonArray();
        for (Store.Media m : mStore.mediaOf(ro.id))
        {
            details.add(mediaDetailMp1(m));
        }
        res.add("MediaDetail", details);
        return json(200, res);
    }

    private JsonObject mediaDetailMp1(Store.Media m)
    {
        JsonObject o = new JsonObject();
        o.addProperty("MediaDetailId", m.id);
        o.addProperty("MediaTypeId", m.typeId);
        o.addProperty("Name", m.name);
        o.addProperty("Caption", m.caption);
        o.addProperty("CreatedAt", m.createdAt);
        o.addProperty("MediaSASUrl", mediaUrl(m));
        o.addProperty("MediaSASThumbnailUrl", thumbUrl(m));
        o.addProperty("RoRecId", m.recommendationResultId);
        return o;
    }

    private Reply mp1UploadUrls(JsonObject req)
    {
        Store.Mp1User u = mp1Auth(obj(req, "UserInfo"));
        if (u == null)
        {
            return text(401, "bad credentials");
        }
        Store.RepairOrder ro = mStore.repairOrders.get(num(req, "RepairOrderID"));
        if (!inShops(u, ro))
        {
            return text(404, "no such repair order");
        }
        Store.Slot slot = mStore.newSlot(str(req, "MediaFormat"), ro.id, str(req, "VIN"));
        JsonObject res = new JsonObject();
        res.addProperty("FileName", slot.fileName);
        res.addProperty("MediaUploadUrl", MEDIA_BASE + "/upload/" + slot.id + "/" + slot.fileName);
        res.addProperty("MediaUploadThumbnailUrl", MEDIA_BASE + "/upload/" + slot.id + "/thumbnail.png");
        return json(200, res);
    }

    /** PUT of raw bytes to an upload slot URL (the media file or its thumbnail), as a blob store takes it. */
    private Reply putUpload(String path, Headers headers, byte[] body)
    {
        String[] parts = path.split("/");
        Store.Slot slot = parts.length == 4 ? mStore.slots.get(parts[2]) : null;
        if (slot == null)
        {
            return text(404, "no such upload slot");
        }
        if (headers.getFirst("x-ms-blob-type") == null)
        {
            return text(400, "x-ms-blob-type header missing");
        }
        if (parts[3].equals("thumbnail.png"))
        {
            slot.thumb = body;
        }
        else if (parts[3].equals(slot.fileName))
        {
            slot.bytes = body;
        }
        else
        {
            return text(404, "no such upload slot");
        }
        return new Reply(201, null, null);
    }

    private Reply mp1AddMediaFile(JsonObject req)
    {
        Store.Mp1User u = mp1Auth(obj(req, "UserInfo"));
        if (u == null)
        {
            return text(401, "bad credentials");
        }
        String fileName = str(req, "FileName");
        Store.Slot slot = mStore.slots.values().stream().filter(s -> s.fileName.equals(fileName)).findFirst().orElse(null);
        Store.RepairOrder ro = mStore.repairOrders.get(num(req, "RepairOrderID"));
        if (slot == null || !inShops(u, ro))
        {
            return text(404, "no such upload or repair order");
        }
        if (slot.bytes == null)
        {
            return text(400, "the file was not uploaded");
        }
        Store.Media m = new Store.Media();
        m.roId = ro.id;
        m.typeId = Store.typeOfFormat(slot.format);
        m.name = slot.fileName;
        m.caption = "";
        m.createdAt = Store.now();
        m.createdBy = u.userName;
        m.bytes = slot.bytes;
        m.thumb = slot.thumb != null ? slot.thumb : m.typeId == 1 ? Store.thumbnailOf(m.bytes) : Store.placeholderPng(96, 96, 0, m.typeId);
        mStore.addMedia(m);
        mStore.slots.remove(slot.id);
        return json(200, mediaDetailMp1(m));
    }

    private Reply mp1Transfer(JsonObject req)
    {
        Store.Mp1User u = mp1Auth(obj(req, "UserInfo"));
        if (u == null)
        {
            return text(401, "bad credentials");
        }
        Store.Media m = mStore.media.get(num(req, "MediaDetailID"));
        Store.RepairOrder to = mStore.repairOrders.get(num(req, "NewRepairOrderId"));
        if (m == null || !inShops(u, mStore.repairOrders.get(m.roId)) || !inShops(u, to))
        {
            return text(404, "no such media or repair order");
        }
        m.roId = to.id;
        return new Reply(200, null, null);
    }

    private Reply mp1Delete(JsonObject req)
    {
        Store.Mp1User u = mp1Auth(obj(req, "UserInfo"));
        if (u == null)
        {
            return text(401, "bad credentials");
        }
        Store.Media m = mStore.media.get(num(req, "MediaDetailID"));
        if (m == null || !inShops(u, mStore.repairOrders.get(m.roId)))
        {
            return text(404, "no such media");
        }
        mStore.media.remove(m.id);
        return new Reply(200, null, null);
    }

    // endregion

    // region MP2

    private Reply mp2Login(JsonObject req)
    {
        for (Store.Mp2User u : mStore.mp2Users)
        {
            if (u.email.equalsIgnoreCase(nz(str(req, "username")).trim()) && u.password.equals(str(req, "password")))
            {
                return json(200, session(mStore.newToken(u, mAccessSeconds, REFRESH_TOKEN_SECONDS)));
            }
        }
        return json(400, error("invalid_grant", "The user name or password is incorrect."));
    }

    private Reply mp2Refresh(JsonObject req)
    {
        Store.Token old = mStore.refreshTokens.get(nz(str(req, "token")));
        if (old == null || old.refreshExpires < System.currentTimeMillis())
        {
            return json(400, error("invalid_grant", "The refresh token is invalid or expired."));
        }
        return json(200, session(mStore.newToken(old.user, mAccessSeconds, REFRESH_TOKEN_SECONDS)));
    }

    private JsonObject session(Store.Token t)
    {
        Store.Mp2User u = t.user;
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.access);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", String.valueOf((t.accessExpires - t.issued) / 1000));
        o.addProperty("refresh_token", t.refresh);
        o.addProperty("refresh_token_expires", Store.tokenDate(t.refreshExpires));
        o.addProperty(".issued", Store.tokenDate(t.issued));
        o.addProperty(".expires", Store.tokenDate(t.accessExpires));
        o.addProperty("username", u.email);
        o.addProperty("user_cache_key", u.userCacheKey);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("preferred_language_id", "1");
        JsonArray units = new JsonArray();
        for (Store.OrgUnit ou : u.orgUnits)
        {
            JsonObject j = new JsonObject();
            j.addProperty("organizationUnitCacheKey", ou.key);
            j.addProperty("organizationUnitName", ou.name);
            j.add("applicationRoles", mGson.toJsonTree(ou.roles));
            j.add("applicationPermissions", mGson.toJsonTree(ou.permissions));
            units.add(j);
        }
        o.add("organization_units", units);
        return o;
    }

    /** The token of an "Authorization: <token_type> <access_token>" header, if known and not expired. */
    private Store.Token mp2Token(Headers headers)
    {
        String auth = headers.getFirst("Authorization");
        String[] parts = auth == null ? new String[0] : auth.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer"))
        {
            return null;
        }
        Store.Token t = mStore.accessTokens.get(parts[1]);
        return t == null || t.accessExpires < System.currentTimeMillis() ? null : t;
    }

    private Reply mp2(String method, String path, String query, Headers headers, byte[] body, Store.Mp2User user, String unit)
            throws Exception
    {
        if (method.equals("GET") && path.equals("/repairorder"))
        {
            Map<String, String> q = query(query);
            boolean withMedia = Boolean.parseBoolean(q.get("excludeWithoutMedia"));
            boolean mine = Boolean.parseBoolean(q.get("excludeUnassigned"));
            JsonArray list = new JsonArray();
            for (Store.RepairOrder ro : sortedRepairOrders())
            {
                int count = mStore.mediaOf(ro.id).size();
                if (!unit.equals(ro.orgUnit) || !ro.open || (withMedia && count == 0)
                        || (mine && !user.email.equalsIgnoreCase(ro.assignedTo)))
                {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("dmsRepairOrderNumber", ro.dms);
                o.addProperty("id", ro.id);
                o.addProperty("vin", ro.vin);
                o.addProperty("createdAt", ro.createdAt);
                o.addProperty("defaultThumbnail", thumbnailOf(ro));
                o.addProperty("imageCount", count);
                list.add(o);
            }
            return json(200, list);
        }
        if (method.equals("GET") && path.startsWith("/media/vehicle/"))
        {
            String vin = path.substring("/media/vehicle/".length());
            JsonArray list = new JsonArray();
            for (Store.RepairOrder ro : mStore.repairOrders.values())
            {
                if (unit.equals(ro.orgUnit) && ro.vin.equalsIgnoreCase(vin))
                {
                    List<Store.Media> media = mStore.mediaOf(ro.id);
                    for (int i = 0; i < media.size(); i++)
                    {
                        list.add(mediaModel(media.get(i), i + 1));
                    }
                }
            }
            return json(200, list);
        }
        if (method.equals("POST") && path.equals("/media"))
        {
            return mp2Upload(headers, body, user, unit);
        }
        if (method.equals("POST") && path.equals("/media/transfer"))
        {
            JsonObject req = json(body);
            Store.RepairOrder to = mStore.repairOrders.get(num(req, "newRepairOrderId"));
            List<Store.Media> moving = mediaByIds(req == null ? null : req.get("mediaItemIds"), unit);
            if (to == null || !unit.equals(to.orgUnit) || moving == null)
            {
                return text(404, "no such media or repair order");
            }
            JsonArray moved = new JsonArray();
            for (Store.Media m : moving)
            {
                m.roId = to.id;
                moved.add(mediaModel(m, 0));
            }
            return json(200, moved);
        }
        if (method.equals("DELETE") && path.equals("/media"))
        {
            List<Store.Media> deleting = mediaByIds(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)), unit);
            if (deleting == null)
            {
                return text(404, "no such media");
            }
            deleting.forEach(m -> mStore.media.remove(m.id));
            return new Reply(200, null, null);
        }
        if (method.equals("DELETE") && path.startsWith("/media/repairorder/"))
        {
            Store.RepairOrder ro = mStore.repairOrders.get(intOr(path.substring("/media/repairorder/".length()), -1));
            if (ro == null || !unit.equals(ro.orgUnit))
            {
                return text(404, "no such repair order");
            }
            mStore.mediaOf(ro.id).forEach(m -> mStore.media.remove(m.id));
            return new Reply(200, null, null);
        }
        return text(404, "not found");
    }

    /** The media of a JSON array of ids, all in the organisation unit; null if any is unknown. */
    private List<Store.Media> mediaByIds(JsonElement ids, String unit)
    {
        if (ids == null || !ids.isJsonArray())
        {
            return null;
        }
        List<Store.Media> list = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray())
        {
            Store.Media m = mStore.media.get(id.getAsInt());
            Store.RepairOrder ro = m == null ? null : mStore.repairOrders.get(m.roId);
            if (ro == null || !unit.equals(ro.orgUnit))
            {
                return null;
            }
            list.add(m);
        }
        return list;
    }

    private JsonObject mediaModel(Store.Media m, int displayOrder)
    {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("displayOrder", displayOrder);
        o.addProperty("mediaUrl", mediaUrl(m));
        o.addProperty("repairOrderId", m.roId);
        o.addProperty("recommendationResultId", m.recommendationResultId);
        o.addProperty("mediaTypeId", m.typeId);
        o.addProperty("description", m.caption);
        o.addProperty("createdBy", m.createdBy);
        o.addProperty("createdAt", m.createdAt);
        return o;
    }

    /** Multipart POST /media: part "file" (the bytes, file name in its Content-Disposition) and part "detail" (JSON). */
    private Reply mp2Upload(Headers headers, byte[] body, Store.Mp2User user, String unit)
    {
        String type = nz(headers.getFirst("Content-Type"));
        int b = type.toLowerCase(Locale.US).indexOf("boundary=");
        if (!type.toLowerCase(Locale.US).startsWith("multipart/form-data") || b < 0)
        {
            return text(400, "multipart/form-data with a boundary expected");
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        Multipart.Part file = null;
        Multipart.Part detail = null;
        for (Multipart.Part p : Multipart.parse(body, boundary))
        {
            if ("file".equals(p.name()))
            {
                file = p;
            }
            else if ("detail".equals(p.name()))
            {
                detail = p;
            }
        }
        if (file == null || detail == null)
        {
            return text(400, "parts \"file\" and \"detail\" expected");
        }
        JsonObject d = json(detail.data());
        Store.RepairOrder ro = mStore.repairOrders.get(num(d, "repairOrderId"));
        if (ro == null || !unit.equals(ro.orgUnit))
        {
            return text(404, "no such repair order");
        }
        Store.Media m = new Store.Media();
        m.roId = ro.id;
        m.typeId = num(d, "mediaTypeId");
        m.recommendationResultId = num(d, "recommendationResultId");
        m.caption = str(d, "description");
        String fileName = nz(file.fileName()).replace('\\', '/');
        m.name = fileName.substring(fileName.lastIndexOf('/') + 1);
        m.createdAt = Store.now();
        m.createdBy = user.email;
        m.bytes = file.data();
        m.thumb = m.typeId == 1 ? Store.thumbnailOf(m.bytes) : Store.placeholderPng(96, 96, 0, m.typeId);
        mStore.addMedia(m);
        return json(201, mediaModel(m, mStore.mediaOf(ro.id).size()));
    }

    // endregion

    // region helpers

    private List<Store.RepairOrder> sortedRepairOrders()
    {
        List<Store.RepairOrder> list = new ArrayList<>(mStore.repairOrders.values());
        list.sort(Comparator.comparing((Store.RepairOrder r) -> nz(r.createdAt)).reversed());
        return list;
    }

    private String thumbnailOf(Store.RepairOrder ro)
    {
        List<Store.Media> media = mStore.mediaOf(ro.id);
        return media.isEmpty() ? null : thumbUrl(media.get(0));
    }

    private static String mediaUrl(Store.Media m)
    {
        return MEDIA_BASE + "/files/" + m.id + "/" + m.name;
    }

    private static String thumbUrl(Store.Media m)
    {
        return MEDIA_BASE + "/thumbs/" + m.id + ".png";
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> map = new java.util.HashMap<>();
        for (String pair : nz(raw).split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JsonObject json(byte[] body)
    {
        try
        {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        }
        catch (RuntimeException e)
        {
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
        try
        {
            return Integer.parseInt(nz(s).trim());
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }

    private static JsonObject error(String code, String description)
    {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_description", description);
        return o;
    }

    private Reply json(int status, JsonElement body)
    {
        return new Reply(status, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String message)
    {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    // endregion
}
