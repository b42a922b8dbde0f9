/*
 * Stand-in for the app's content server (http://api1.appserver.example/1.0/), not the real thing.
 * It also serves a stand-in for Weibo's OAuth 1.0 API through WeiboStandIn. JDK only, on
 * 127.0.0.1 port 80; stubs/hosts points both host names here. Items come from stubs/items.txt.
 * Run from the project root:
 *   javac -d target/standin stubs/server/standin/*.java && java -cp target/standin standin.StandInServer
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StandInServer {
    static final String BASE = "http://api1.appserver.example/1.0/?content_id=";
    static final String[] TYPES = { "joke", "every", "en", "2b" };
    static final int BATCH = 5;

    static class Item { int id, type, favs, shares; String text; boolean pic; }

    static HttpServer server;
    static final Map<Integer, Item> items = new LinkedHashMap<>();
    static int cursor;

    public static void main(String[] args) {
        start();
        System.out.println(server != null ? "StandInServer: content server and Weibo stand-in on http://127.0.0.1:80/"
                : "StandInServer: port 80 already in use, assuming a server is running there");
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            loadItems();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
            s.createContext("/1.0/", StandInServer::handle);
            WeiboStandIn.register(s);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
            server = s;
        } catch (BindException e) {
            // Someone already serves port 80; assume it is this server.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Lines "id|type|text|picture"; lines starting with # are comments.
    static void loadItems() throws IOException {
        items.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/items.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            Item it = new Item();
            it.id = Integer.parseInt(f[0].trim());
            it.type = List.of(TYPES).indexOf(f[1].trim());
            it.text = f[2].trim();
            it.pic = "1".equals(f[3].trim());
            items.put(it.id, it);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        WeiboStandIn.form(ex.getRequestURI().getRawQuery(), q);
        String ac = q.getOrDefault("ac", "");
        String[] flags = q.getOrDefault("contenttype", "").split(",");
        String id = q.getOrDefault("content_id", "");
        Item it = id.matches("\\d{1,9}") ? items.get(Integer.valueOf(id)) : null;
        if (ac.equals("content_get") && flags.length == 4) {
            send(ex, 200, "text/xml", feed(flags));
        } else if (ac.equals("content_get")) {
            send(ex, 400, "text/plain", "bad contenttype");
        } else if (it == null) {
            send(ex, id.matches("\\d+") ? 404 : 400, "text/plain", "no item " + id);
        } else if (ac.equals("fav") || ac.equals("share")) {
            send(ex, 200, "text/plain", ac + " " + it.id + " " + count(it, ac.equals("fav")));
        } else if (ac.equals("page")) {
            send(ex, 200, "text/html", page(it, q.containsKey("base64")));
        } else if (!ac.equals("bpic") && !ac.equals("sharepic") && !ac.equals("BigPicture")) {
            send(ex, 400, "text/plain", "unknown ac " + ac);
        } else if (!it.pic) {
            send(ex, 404, "text/plain", "item " + it.id + " has no picture");
        } else {
            send(ex, 200, "image/png", ac.equals("sharepic") ? png(it, 120, 90) : png(it, 320, 240));
        }
    }

    static synchronized int count(Item it, boolean fav) {
        return fav ? ++it.favs : ++it.shares;
    }

    // The next batch of the flagged items, cycling through them.
    static synchronized String feed(String[] flags) {
        List<Item> flagged = new ArrayList<>();
        for (Item it : items.values()) if (it.type >= 0 && "1".equals(flags[it.type].trim())) flagged.add(it);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data>\n");
        int n = Math.min(BATCH, flagged.size());
        for (int i = 0; i < n; i++) {
            Item it = flagged.get((cursor + i) % flagged.size());
            String url = BASE + it.id + "&ac=";
            sb.append("<item><contentid>").append(it.id).append("</contentid>")
                    .append("<contenturl>").append(esc(url + "page")).append("</contenturl>")
                    .append("<sharecount>").append(it.shares).append("</sharecount>")
                    .append("<favcount>").append(it.favs).append("</favcount>")
                    .append("<bpic>").append(it.pic ? esc(url + "bpic") : "").append("</bpic>")
                    .append("<sharetext>").append(esc(it.text)).append("</sharetext>")
                    .append("<sharepic>").append(it.pic ? esc(url + "sharepic") : "0").append("</sharepic></item>\n");
        }
        cursor += BATCH;
        return sb.append("</data>\n").toString();
    }

    // The item's page; with base64 the picture is inlined so the stored page reads offline.
    static String page(Item it, boolean base64) throws IOException {
        String url = BASE + it.id + "&ac=";
        String img = "";
        if (it.pic) {
            String src = base64 ? "data:image/png;base64," + Base64.getEncoder().encodeToString(png(it, 320, 240)) : url + "bpic";
            img = "<img src=\"" + src + "\" style=\"max-width:100%\">";
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + it.id + "</title></head><body>\n"
                + "<a href=\"" + url + "BigPicture\"><p>" + esc(it.text) + "</p>" + img + "</a>\n</body></html>\n";
    }

    // A solid colour that differs per item.
    static byte[] png(Item it, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(it.id * 0.137f % 1f, 0.6f, 0.9f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
