// Stand-in for the vendor's REST server (not part of the app): the in-memory state it keeps,
// seeded from stubs/server/data.json.
package stubserver;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Users, repair orders, media with their bytes, upload slots and tokens. Callers synchronize on the
 * store.
 */
final class Store
{
    static final class Shop
    {
        int shopId, mpiShopNumber;
        String shopName;
    }

    static final class Mp1User
    {
        String dealerId, userName, password, firstName, lastName;
        int clientId;
        List<String> roles = new ArrayList<>();
        List<Shop> shops = new ArrayList<>();
    }

    static final class OrgUnit
    {
        String key, name;
        List<Integer> roles = new ArrayList<>(), permissions = new ArrayList<>();
    }

    static final class Mp2User
    {
        String email, password, userCacheKey, firstName, lastName;
        List<OrgUnit> orgUnits = new ArrayList<>();
    }

    static final class RepairOrder
    {
        int id, shopId;
        String dms, vin, createdAt, orgUnit;
        boolean open;
        /** MP1 user name or MP2 e-mail of the assigned user; null when unassigned. */
        String assignedTo;
        /** Only read from the seed file. */
        List<Media> media;
    }

    static final class Media
    {
        int id, roId, typeId, recommendationResultId;
        String name, caption, createdAt, createdBy;
        transient byte[] bytes, thumb;
    }

    static final class Slot
    {
        String id, fileName, format, vin;
        int roId;
        byte[] bytes, thumb;
    }

    static final class Token
    {
        String access, refresh;
        Mp2User user;
        long issued, accessExpires, refreshExpires;
    }

    private static final class Seed
    {
        List<Mp1User> mp1Users;
        List<Mp2User> mp2Users;
        List<RepairOrder> repairOrders;
    }

    final List<Mp1User> mp1Users;
    final List<Mp2User> mp2Users;
    final Map<Integer, RepairOrder> repairOrders = new LinkedHashMap<>();
    final Map<Integer, Media> media = new LinkedHashMap<>();
    final Map<String, Slot> slots = new HashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, Token> refreshTokens = new HashMap<>();
    private int mNextMediaId = 5001;
    private int mNextSlotId = 1;

    Store(Path dataFile) throws IOException
    {
        Seed seed;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        mp1Users = seed.mp1Users;
        mp2Users = seed.mp2Users;
        for (RepairOrder ro : seed.repairOrders) {
            repairOrders.put(ro.id, ro);
            if (ro.media != null) {
                for (Media m : ro.media) {
                    m.roId = ro.id;
                    m.bytes = seedBytes(m);
                    m.thumb = m.typeId == 1 ? m.bytes : placeholderPng(96, 96, mNextMediaId, m.typeId);
                    addMedia(m);
                }
                ro.media = null;
            }
        }
    }

    Media addMedia(Media m)
    {
        m.id = mNextMediaId++;
        media.put(m.id, m);
        return m;
    }

    Slot newSlot(String format, int roId, String vin)
    {
        Slot slot = new Slot();
        slot.id = "S" + (mNextSlotId++) + "-" + randomHex().substring(0, 8);
        String ext = format == null || format.isBlank() ? "bin" : format.trim().toLowerCase(Locale.US);
        slot.fileName = (ext.equals("mp4") ? "VID_" : "IMG_") + System.currentTimeMillis() + "_" + slot.id + "." + ext;
        slot.format = ext;
        slot.roId = roId;
        slot.vin = vin;
        slots.put(slot.id, slot);
        return slot;
    }

    Token newToken(Mp2User user, long accessSeconds, long refreshSeconds)
    {
        Token token = new Token();
        token.user = user;
        token.access = randomHex() + randomHex();
        token.refresh = randomHex() + randomHex();
        token.issued = System.currentTimeMillis();
        token.accessExpires = token.issued + accessSeconds * 1000L;
        token.refreshExpires = token.issued + refreshSeconds * 1000L;
        accessTokens.put(token.access, token);
        refreshTokens.put(token.refresh, token);
        return token;
    }

    List<Media> mediaOf(int roId)
    {
        return media.values().stream().filter(m -> m.roId == roId).collect(Collectors.toList());
    }

    private static String randomHex()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** "2024-05-02T08:15:00" style, as the seed file and the repair order lists use. */
    static String now()
    {
        return format("yyyy-MM-dd'T'HH:mm:ss", System.currentTimeMillis());
    }

    /** The app's DateHelper format: "EEE, dd MMM yyyy HH:mm:ss z" in GMT. */
    static String tokenDate(long millis)
    {
        return format("EEE, dd MMM yyyy HH:mm:ss z", millis);
    }

    private static String format(String pattern, long millis)
    {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    static int typeOfFormat(String format)
    {
        String f = format == null ? "" : format.toLowerCase(Locale.US);
        return f.endsWith("jpg") || f.endsWith("jpeg") || f.endsWith("png") ? 1 : f.endsWith("mp4") ? 2 : 3;
    }

    /** The content type of media bytes: PNG and JPEG by their signature, else by the media type. */
    static String contentType(byte[] bytes, int typeId)
    {
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') {
            return "image/png";
        }
        return typeId == 1 || (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8)
                ? "image/jpeg" : typeId == 2 ? "video/mp4" : "audio/mp4";
    }

    private byte[] seedBytes(Media m)
    {
        if (m.typeId == 1) {
            return encode(picture(320, 240, mNextMediaId, 1), "jpg");
        }
        // An ISO base media file header ("ftyp" box, brand isom or M4A) and an empty "mdat" box.
        String boxes = "\0\0\0\u0014ftyp" + (m.typeId == 2 ? "isom" : "M4A ") + "\0\0\u0002\0mp41\0\0\0\u0008mdat";
        return boxes.getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] placeholderPng(int w, int h, int seed, int typeId)
    {
        return encode(picture(w, h, seed, typeId), "png");
    }

    private static BufferedImage picture(int w, int h, int seed, int typeId)
    {
        Color[] palette = {new Color(0x2E86C1), new Color(0x28B463), new Color(0xD35400), new Color(0x8E44AD), new Color(0xC0392B)};
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(palette[Math.floorMod(seed, palette.length)]);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        if (typeId == 2) {
            g.fillPolygon(new int[] {w / 3, w / 3, 2 * w / 3}, new int[] {h / 4, 3 * h / 4, h / 2}, 3);
        } else {
            g.fillOval(w / 4, h / 4, w / 2, h / 2);
            g.setColor(Color.DARK_GRAY);
            g.fillRect(w / 2 - w / 16, h / 2 - h / 16, w / 8, h / 8);
        }
        g.dispose();
        return img;
    }

    private static byte[] encode(BufferedImage img, String format)
    {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
