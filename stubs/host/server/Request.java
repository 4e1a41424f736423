// Stand-in for the app's own server: the form fields (and uploaded files) of one request.
package server;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<Upload> files = new ArrayList<Upload>();

    /** Fields of the query string and of the body (url-encoded or multipart/form-data). */
    Request(String rawQuery, String contentType, byte[] body) {
        if (rawQuery != null)
            parseUrlEncoded(rawQuery);
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data") && boundary.find())
            parseMultipart(body, boundary.group(1));
        else if (body.length > 0)
            parseUrlEncoded(new String(body, UTF_8));
    }

    public String param(String name) {
        return params.get(name);
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public Map<String, String> params() {
        return params;
    }

    /** The first uploaded file, or null. */
    /** The rows of the page that the fields pageno (from 1) and perpagerecord ask for; empty outside the rows. */
    public JSONArray page(JSONArray rows) throws JSONException {
        int perPage = Integer.parseInt(param("perpagerecord"));
        int from = (Integer.parseInt(param("pageno")) - 1) * perPage;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); from >= 0 && i < Math.min(from + perPage, rows.length()); i++)
            page.put(rows.get(i));
        return page;
    }

    public Upload file() {
        return files.isEmpty() ? null : files.get(0);
    }

    private void parseUrlEncoded(String text) {
        for (String pair : text.split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so string positions are byte positions.
        String text = new String(body, LATIN_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start))
                break;
            start = text.indexOf("\r\n", start);
            int headerEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
            if (headerEnd < 0)
                break;
            int next = text.indexOf("\r\n" + delimiter, headerEnd + 4);
            if (next < 0)
                break;
            String headers = new String(text.substring(Math.min(start + 2, headerEnd), headerEnd).getBytes(LATIN_1), UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            if (filename.find())
                files.add(new Upload(filename.group(1), data));
            else if (name.find())
                params.put(name.group(1), new String(data, UTF_8));
            pos = next + 2;
        }
    }
}
