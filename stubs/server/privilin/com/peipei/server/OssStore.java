/*
 * Content-MD5 is used in the signature but never checked against the body, and Date is never
 * checked for clock skew. OSS rejects the first with InvalidDigest and the second with
 * RequestTimeTooSkewed.
 */
package privilin.com.peipei.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The OSS object store the uploads reach through the SDK's proxy setting: PUT stores an object of
 * a bucket, GET returns it. A PUT must carry the signature that oss/sign gives for its
 * canonical request, as OSS checks it.
 */
final class OssStore {

    private final Accounts accounts;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    OssStore(Accounts accounts) {
        this.accounts = accounts;
    }

    byte[] get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    void put(String bucket, String key, byte[] data, String type) {
        objects.put(bucket + "/" + key, data);
        types.put(bucket + "/" + key, type);
    }

    void handle(HttpExchange ex, String bucket) throws IOException {
        String key = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceFirst("^/", "");
        String id = bucket + "/" + key;
        byte[] body = PeipeiServer.read(ex.getRequestBody());
        Headers h = ex.getRequestHeaders();
        ex.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        switch (ex.getRequestMethod()) {
            case "PUT":
                String expected = "OSS " + Accounts.OSS_KEY_ID + ":" + accounts.ossSign(canonical(ex, bucket, key));
                if (!expected.equals(h.getFirst("Authorization"))) {
                    error(ex, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match");
                    return;
                }
                objects.put(id, body);
                types.put(id, h.getFirst("Content-Type") == null ? "application/octet-stream" : h.getFirst("Content-Type"));
                ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                PeipeiServer.send(ex, 200, "application/xml", new byte[0]);
                return;
            case "GET":
                byte[] data = objects.get(id);
                if (data == null) {
                    error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                ex.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
                PeipeiServer.send(ex, 200, types.get(id), data);
                return;
            // HEAD, DELETE and every other verb get 405 here, while OSS itself serves HEAD and
            // DELETE on objects.
            default:
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed");
        }
    }

    /** VERB, Content-MD5, Content-Type, Date, the x-oss- headers sorted, then /bucket/key. */
    private static String canonical(HttpExchange ex, String bucket, String key) {
        Headers h = ex.getRequestHeaders();
        StringBuilder sb = new StringBuilder(ex.getRequestMethod()).append('\n')
                .append(nz(h.getFirst("Content-MD5"))).append('\n')
                .append(nz(h.getFirst("Content-Type"))).append('\n')
                .append(nz(h.getFirst("Date"))).append('\n');
        Map<String, String> oss = new TreeMap<>();
        for (Map.Entry<String, java.util.List<String>> e : h.entrySet()) {
            String name = e.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) oss.put(name, e.getValue().get(0).trim());
        }
        for (Map.Entry<String, String> e : oss.entrySet()) sb.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        return sb.append('/').append(bucket).append('/').append(key).toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + ex.getResponseHeaders().getFirst("x-oss-request-id") + "</RequestId></Error>";
        PeipeiServer.send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(byte[] data) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
