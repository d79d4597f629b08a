// Stand-in for the vendor's REST server (not part of the app): a multipart/form-data body parser
// for its POST /media.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a multipart/form-data body (RFC 7578) into its parts.
 */
final class Multipart
{
    /** One part: its form field name, file name (null for a plain field) and bytes. */
    record Part(String name, String fileName, byte[] data)
    {
    }

    private static final Pattern NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private Multipart()
    {
    }

    static List<Part> parse(byte[] body, String boundary)
    {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            // "--" after the delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String name = null;
            String fileName = null;
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase(Locale.US).startsWith("content-disposition:")) {
                    name = group(NAME, line);
                    fileName = group(FILE_NAME, line);
                }
            }
            parts.add(new Part(name, fileName, Arrays.copyOfRange(body, headerEnd + 4, next)));
            at = next + 2;
        }
        return parts;
    }

    private static String group(Pattern p, String s)
    {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int skipLineEnd(byte[] b, int i)
    {
        return i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n' ? i + 2 : i;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from)
    {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
