/*
 * A plain stand-in for Weibo's OAuth 1.0 API (a sign-in service), not the real one. It keeps its
 * tokens, users and statuses in memory and makes the OAuth checks (HMAC-SHA1 signature, token,
 * verifier) so that the app's own signing runs for real. JDK only; StandInServer registers it.
 * The signature base string is the app's own scheme: only the SIGNED keys below are signed.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WeiboStandIn {
    static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
    static final String CONSUMER_SECRET = "YOUR_WEIBO_APP_SECRET";
    static final String[] SIGNED = { "oauth_consumer_key", "oauth_nonce", "oauth_signature_method", "oauth_timestamp",
            "oauth_token", "oauth_verifier", "oauth_version", "source" };

    // request token -> {secret, callback, verifier, screen name}
    static final Map<String, String[]> requestTokens = new HashMap<>();
    // access token -> {secret, user id}
    static final Map<String, String[]> accessTokens = new HashMap<>();
    static final Map<String, String> userIds = new HashMap<>(), screenNames = new HashMap<>();
    // user id + "\n" + text of every status posted
    static final Set<String> statuses = new HashSet<>();
    static final SecureRandom random = new SecureRandom();
    static long nextId = 1000001;

    public static void register(HttpServer server) {
        for (String path : new String[] { "/oauth/", "/users/", "/statuses/" }) server.createContext(path, WeiboStandIn::handle);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
        else form(new String(body, StandardCharsets.UTF_8), p);
        // Signed values: the OAuth header and the request's own parameters.
        Map<String, String> all = new HashMap<>(p);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
        while (m.find()) all.put(m.group(1), dec(m.group(2)));
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":80$", "");
        String url = "http://" + host + path, method = ex.getRequestMethod(), token = all.get("oauth_token");

        if (path.equals("/oauth/request_token")) {
            if (!signed(method, url, all, "")) { error(ex, 401, "40107:Error: signature_invalid!"); return; }
            if (all.get("oauth_callback") == null) { error(ex, 400, "40106:Error: oauth_callback is missing!"); return; }
            String t = rand(), secret = rand();
            requestTokens.put(t, new String[] { secret, all.get("oauth_callback"), null, null });
            StandInServer.send(ex, 200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=" + secret);
        } else if (path.equals("/oauth/authorize")) {
            // Any non-empty userId signs in and passwd is never read, unlike the real Weibo
            // sign-in, which checks the password. Each new name becomes a new user at the access
            // token step.
            String[] rt = requestTokens.get(p.get("oauth_token"));
            String name = p.getOrDefault("userId", "");
            if (rt == null) {
                error(ex, 401, "40113:Error: token_rejected!");
            } else if (name.isEmpty()) {
                StandInServer.send(ex, 200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>\n"
                        + "<form method=\"post\" action=\"/oauth/authorize\">\n"
                        + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + p.get("oauth_token") + "\">\n"
                        + "User name <input type=\"text\" name=\"userId\"><br>\n"
                        + "Password <input type=\"password\" name=\"passwd\"><br>\n"
                        + "<input type=\"submit\" value=\"Sign in\">\n</form>\n</body></html>\n");
            } else {
                rt[2] = String.valueOf(100000 + random.nextInt(900000));
                rt[3] = name;
                ex.getResponseHeaders().set("Location", rt[1] + (rt[1].contains("?") ? "&" : "?")
                        + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + rt[2]);
                StandInServer.send(ex, 302, "text/plain", "");
            }
        } else if (path.equals("/oauth/access_token")) {
            String[] rt = requestTokens.get(token);
            if (rt == null) { error(ex, 401, "40113:Error: token_rejected!"); return; }
            if (!signed(method, url, all, rt[0])) { error(ex, 401, "40107:Error: signature_invalid!"); return; }
            if (rt[2] == null || !rt[2].equals(all.get("oauth_verifier"))) { error(ex, 401, "40118:Error: verifier_fail!"); return; }
            requestTokens.remove(token);
            String uid = userIds.computeIfAbsent(rt[3], n -> String.valueOf(nextId++)), t = rand(), secret = rand();
            screenNames.put(uid, rt[3]);
            accessTokens.put(t, new String[] { secret, uid });
            StandInServer.send(ex, 200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=" + secret + "&user_id=" + uid);
        } else {
            String[] at = accessTokens.get(token);
            if (at == null) { error(ex, 401, "40113:Error: token_rejected!"); return; }
            if (!signed(method, url, all, at[0])) { error(ex, 401, "40107:Error: signature_invalid!"); return; }
            String user = "{\"id\":" + at[1] + ",\"screen_name\":\"" + json(screenNames.get(at[1])) + "\"}";
            String status = p.getOrDefault("status", "");
            if (path.equals("/users/show.json")) {
                String uid = p.getOrDefault("user_id", at[1]);
                if (!screenNames.containsKey(uid)) { error(ex, 400, "20003:Error: user does not exists!"); return; }
                StandInServer.send(ex, 200, "application/json", "{\"id\":" + uid + ",\"screen_name\":\"" + json(screenNames.get(uid)) + "\"}");
            } else if (!path.equals("/statuses/update.json") && !path.equals("/statuses/upload.json")) {
                error(ex, 404, "40400:Error: no such api!");
            } else if (status.isEmpty()) {
                error(ex, 400, "40012:Error: content is null!");
            } else if (path.endsWith("upload.json") && files.getOrDefault("pic", new byte[0]).length == 0) {
                error(ex, 400, "40045:Error: pic is missing!");
            } else if (!statuses.add(at[1] + "\n" + status)) {
                error(ex, 400, "40025:Error: repeated weibo text!");
            } else {
                StandInServer.send(ex, 200, "application/json", "{\"id\":" + nextId++ + ",\"text\":\"" + json(status) + "\",\"user\":" + user + "}");
            }
        }
    }

    // The app's scheme: METHOD&enc(url)&enc(the SIGNED keys present, as enc(k)=enc(v) joined by &),
    // key enc(consumer secret)&enc(token secret).
    static boolean signed(String method, String url, Map<String, String> all, String tokenSecret) {
        // Only the SIGNED keys that are present enter the base string, in their fixed order. OAuth
        // 1.0 itself signs every request and oauth_ parameter sorted by name, but here status and
        // oauth_callback stay outside the signature.
        StringBuilder ps = new StringBuilder();
        for (String k : SIGNED) {
            if (all.get(k) != null) ps.append(ps.length() == 0 ? "" : "&").append(enc(k)).append('=').append(enc(all.get(k)));
        }
        String base = method + "&" + enc(url) + "&" + enc(ps.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(CONSUMER_SECRET) + "&" + enc(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = Base64.getEncoder().encode(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return CONSUMER_KEY.equals(all.get("oauth_consumer_key"))
                    && MessageDigest.isEqual(expected, String.valueOf(all.get("oauth_signature")).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    static void form(String s, Map<String, String> p) {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) p.putIfAbsent(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
    }

    // Fields go to p (UTF-8 text), parts with a filename to files.
    static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find() || !part.endsWith("\r\n")) continue;
            byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) files.put(name.group(1), data);
            else p.putIfAbsent(name.group(1), new String(data, StandardCharsets.UTF_8));
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String rand() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    static void error(HttpExchange ex, int code, String error) throws IOException {
        StandInServer.send(ex, code, "application/json", "{\"request\":\"" + json(ex.getRequestURI().getPath()) + "\",\"error_code\":\""
                + code + "\",\"error\":\"" + json(error) + "\"}");
    }
}
