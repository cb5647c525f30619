// Stand-in for the Pinterest web server (www.pinterest.com): a small HTTP/1.1 server on 127.0.0.1 that answers the
// requests PinDownloader makes (home page, client context, sign-in, pin and board pages, PinResource, board and
// related-pin feeds, media files) from the data set in PinterestData. A plain socket server, because the request
// lines carry raw JSON that com.sun.net.httpserver refuses.
package com.lorrovio.pinterestdownloader.stub;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class PinterestServer {
    public static final String EMAIL = "user@example.com", PASSWORD = "secret";
    public static final String CATS_BOARD = "/demo/cats/", VIDEOS_BOARD = "/demo/videos/", SKETCHES_BOARD = "/demo/sketches/";
    public static final String IMAGE_PIN = "/pin/1001/", VIDEO_PIN = "/pin/2001/", GIF_PIN = "/pin/2002/", REDIRECT_PIN = "/pin/9001/";
    static final String APP_VERSION = "5e1c2a7";

    record Board(String id, String path, boolean pagePins, String name, List<Pin> pins) {}
    record Pin(String id, Board board, String media, String description) {}
    record Response(int code, String type, byte[] body, String... cookies) {}

    private final ServerSocket socket;
    private final String baseUrl;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, Board> boards = new LinkedHashMap<>();
    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private final Map<String, String> redirects = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PinterestServer() throws IOException {
        for (String line : PinterestData.DATA.split("\n")) {
            String[] f = line.split(" ", 5);
            switch (f[0]) {
                case "A" -> accounts.put(f[1], new String[]{f[2], f[3]});
                case "B" -> boards.put(f[1], new Board(f[1], f[2], f[3].equals("pins"), f[4], new ArrayList<>()));
                case "R" -> redirects.put(f[1], f[2]);
                case "P" -> {
                    String[] range = (f[1] + "-" + f[1]).split("-");
                    Board board = boards.get(f[2]);
                    for (long id = Long.parseLong(range[0]), first = id; id <= Long.parseLong(range[1]); id++) {
                        Pin pin = new Pin(String.valueOf(id), board, f[3], range[0].equals(range[1]) ? f[4] : f[4] + " " + (id - first + 1));
                        board.pins().add(pin);
                        pins.put(pin.id(), pin);
                    }
                }
            }
        }
        // Listens on loopback only, on a free port the system picks, over plain HTTP, where the
        // real site is served over HTTPS.
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        baseUrl = "http://127.0.0.1:" + socket.getLocalPort();
    }

    public static PinterestServer start() throws IOException {
        PinterestServer server = new PinterestServer();
        Thread accept = new Thread(() -> {
            while (!server.socket.isClosed()) {
                try {
                    Socket s = server.socket.accept();
                    Thread t = new Thread(() -> server.serve(s), "pinterest-stub");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "pinterest-stub-accept");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** Paths (without query) of the requests served so far, in arrival order. */
    public List<String> requests() {
        return Collections.unmodifiableList(requests);
    }

    /** True when the cookie header carries a _pinterest_sess this server issued at a sign-in. */
    public boolean isSession(String cookieHeader) {
        String sess = cookieHeader == null ? null : cookies(cookieHeader).get("_pinterest_sess");
        return sess != null && sessions.containsKey(sess);
    }

    public int pinCount(String boardPath) {
        return boards.values().stream().filter(b -> b.path().equals(boardPath)).mapToInt(b -> b.pins().size()).sum();
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                headers.merge(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim(), (a, b) -> a + "; " + b);
            }
            // Only a Content-Length body is read; a chunked request body is not decoded, though
            // HTTP/1.1 servers must accept chunked bodies.
            String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))), StandardCharsets.UTF_8);
            int q = line[1].indexOf('?');
            String path = q < 0 ? line[1] : line[1].substring(0, q);
            requests.add(path);
            Response r;
            try {
                r = handle(line[0], path, form(q < 0 ? "" : line[1].substring(q + 1)), headers, body);
            } catch (RuntimeException e) {
                r = error(400, "Bad request: " + e);
            }
            // The reason phrase is OK below 400 and Error otherwise, not the standard phrase for
            // the code, and every connection closes after one response, where HTTP/1.1 keeps it
            // open by default.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + r.code() + (r.code() < 400 ? " OK" : " Error") + "\r\nContent-Type: " + r.type()
                    + "\r\nContent-Length: " + r.body().length + "\r\nConnection: close\r\n");
            for (String c : r.cookies()) {
                head.append("Set-Cookie: ").append(c).append("\r\n");
            }
            OutputStream out = s.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body());
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private Response handle(String method, String path, Map<String, String> query, Map<String, String> headers, String body) throws IOException {
        Map<String, String> cookies = cookies(headers.getOrDefault("cookie", ""));
        String data = query.getOrDefault("data", "");
        Matcher m;
        if (path.equals("/")) {
            return new Response(200, "text/html; charset=utf-8", page("Pinterest", "{\"resources\":{\"data\":{}}}"), "csrftoken=" + token() + "; Path=/");
        } else if (path.startsWith("/_ngjs/resource/UserExperienceResource/get/")) {
            String group = Integer.toHexString(cookies.getOrDefault("csrftoken", "").hashCode());
            return json(200, "{\"client_context\":{\"app_version\":\"" + APP_VERSION + "\",\"experiment_hash\":\"" + group + "\"}}");
        } else if (path.equals("/resource/UserSessionResource/create/")) {
            if (!method.equals("POST")) {
                return error(405, "Method not allowed");
            }
            data = form(body).getOrDefault("data", "");
            String email = field(data, "username_or_email"), csrf = cookies.get("csrftoken");
            String[] account = email == null ? null : accounts.get(email);
            if (csrf != null && !csrf.equals(headers.get("x-csrftoken"))) {
                return error(403, "CSRF verification failed");
            } else if (account == null || !account[0].equals(field(data, "password"))) {
                return error(401, account == null ? "The email you entered does not belong to any account." : "The password you entered is incorrect.");
            }
            String sess = token();
            sessions.put(sess, email);
            return json(200, "{\"resource_response\":{\"status\":\"success\",\"data\":{\"username\":" + q(account[1]) + ",\"email\":" + q(email) + "}}}",
                    "_pinterest_sess=" + sess + "; Path=/; HttpOnly", "_auth=1; Path=/");
        } else if (path.equals("/resource/PinResource/get/")) {
            String id = field(data, "id");
            if (redirects.containsKey(id)) {
                return json(200, "{\"resource_response\":{\"status\":\"success\",\"data\":{\"redirect_url\":\"/pin/" + redirects.get(id) + "/\"}}}");
            }
            return pins.containsKey(id) ? json(200, "{\"resource_response\":{\"status\":\"success\",\"data\":" + pinJson(pins.get(id)) + "}}") : error(404, "Pin not found");
        } else if (path.equals("/resource/BoardFeedResource/get/")) {
            Board board = boards.get(field(data, "board_id"));
            return board == null ? error(404, "Board not found") : feed(board.pins(), data);
        } else if (path.equals("/resource/RelatedPinFeedResource/get/")) {
            Pin pin = pins.get(field(data, "pin"));
            return pin == null ? error(404, "Pin not found") : feed(pin.board().pins().stream().filter(p -> p != pin).collect(Collectors.toList()), data);
        } else if ((m = Pattern.compile("/media/(\\d+)\\.(\\w+)").matcher(path)).matches() && pins.containsKey(m.group(1))) {
            return media(pins.get(m.group(1)), m.group(2));
        } else if ((m = Pattern.compile("/pin/(\\d+)/").matcher(path)).matches() && (pins.containsKey(m.group(1)) || redirects.containsKey(m.group(1)))) {
            Pin pin = pins.get(m.group(1));
            String state = pin == null ? "{}" : "{\"PinPageResource\":{" + q("field_set_key=detailed,id=" + pin.id()) + ":{\"data\":" + pinJson(pin) + "}}}";
            return new Response(200, "text/html; charset=utf-8", page(pin == null ? "Pin" : pin.description(), "{\"resources\":{\"data\":" + state + "}}"));
        }
        for (Board b : boards.values()) {
            if (b.path().equals(path)) {
                String state = b.pagePins()
                        ? "{\"pins\":{" + b.pins().stream().map(p -> q(p.id()) + ":" + pinJson(p)).collect(Collectors.joining(",")) + "},\"resources\":{\"data\":{}}}"
                        : "{\"resources\":{\"data\":{\"BoardPageResource\":{" + q("board_id=" + b.id()) + ":{\"data\":{\"id\":" + q(b.id()) + ",\"url\":" + q(b.path())
                        + ",\"name\":" + q(b.name()) + ",\"pin_count\":" + b.pins().size() + "}}}}}}";
                return new Response(200, "text/html; charset=utf-8", page(b.name(), state));
            }
        }
        return error(404, "Not found");
    }

    /** One page of the list from the request's page_size and bookmark; the next bookmark is "-end-" after the last page. */
    private Response feed(List<Pin> list, String data) {
        String size = field(data, "page_size"), bookmark = field(data, "bookmarks");
        int from = bookmark == null || bookmark.isEmpty() ? 0 : bookmark.equals("-end-") ? list.size()
                : Integer.parseInt(new String(Base64.getUrlDecoder().decode(bookmark), StandardCharsets.UTF_8).substring("offset:".length()));
        int to = Math.min(list.size(), from + (size == null ? 10 : Integer.parseInt(size)));
        String next = to < list.size() ? Base64.getUrlEncoder().withoutPadding().encodeToString(("offset:" + to).getBytes(StandardCharsets.UTF_8)) : "-end-";
        return json(200, "{\"resource_response\":{\"status\":\"success\",\"data\":[" + list.subList(Math.min(from, to), to).stream().map(this::pinJson).collect(Collectors.joining(","))
                + "]},\"resource\":{\"options\":{\"page_size\":" + (to - Math.min(from, to)) + ",\"bookmarks\":[" + q(next) + "]}}}");
    }

    private String pinJson(Pin p) {
        // Media URLs lead back to this server, where Pinterest serves pin media from its separate
        // pinimg hosts.
        String media = baseUrl + "/media/" + p.id() + ".";
        return "{\"id\":" + q(p.id()) + ",\"type\":\"pin\",\"description\":" + q(p.description()) + ",\"images\":{\"orig\":{\"url\":" + q(media + (p.media().equals("mp4") ? "jpg" : p.media()))
                + ",\"width\":" + size(p) + ",\"height\":" + size(p) + "}},\"board\":{\"id\":" + q(p.board().id()) + ",\"url\":" + q(p.board().path()) + ",\"name\":" + q(p.board().name()) + "},\"videos\":"
                + (p.media().equals("mp4") ? "{\"video_list\":{\"V_HLSV4\":{\"url\":" + q(media + "m3u8") + "},\"V_720P\":{\"url\":" + q(media + "mp4") + "}}}" : "null") + "}";
    }

    /** The pin's media file made now: an image in the pin's own colours, or for a video pin its thumbnail, playlist and clip. */
    private Response media(Pin p, String ext) throws IOException {
        boolean video = p.media().equals("mp4");
        if (video && ext.equals("m3u8")) {
            // A master playlist whose only variant is the .mp4 itself, where HLS expects each
            // variant to be a media playlist of segments.
            return new Response(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\n" + p.id() + ".mp4\n").getBytes(StandardCharsets.UTF_8));
        } else if (video && ext.equals("mp4")) {
            // A few bytes of MP4 box headers around the pin id, not a playable clip.
            byte[] clip = ("\0\0\0\u0018ftypmp42\0\0\0\0mp42isom\0\0\0\u0010mdat" + "pin" + p.id() + "\0\0\0\0\0").getBytes(StandardCharsets.ISO_8859_1);
            return new Response(200, "video/mp4", clip);
        } else if (!ext.equals(video ? "jpg" : p.media())) {
            return error(404, "Not found");
        }
        // Unlike real pin images, the picture is a square of diagonal bands 8 pixels wide in one
        // colour and its complement, both taken from the hash of the pin id; pin 1001 hashes to
        // 1507424, and 1507424 mod 5 is 4, so its side is 48 + 4 * 8 = 80.
        int n = size(p), color = p.id().hashCode() * 0x9E3779B1;
        BufferedImage image = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                image.setRGB(x, y, ((x + y) / 8) % 2 == 0 ? color & 0xFFFFFF : ~color & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, ext.equals("jpg") ? "jpeg" : ext, out);
        return new Response(200, ext.equals("jpg") ? "image/jpeg" : "image/" + ext, out.toByteArray());
    }

    private static int size(Pin p) {
        return 48 + Math.floorMod(p.id().hashCode(), 5) * 8;
    }

    private static byte[] page(String title, String state) {
        return ("<!DOCTYPE html>\n<html><head><title>" + title + "</title></head><body><div id=\"root\"></div>\n"
                + "<script type='application/json' id='initial-state'>" + state + "</script>\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static Response json(int code, String body, String... cookies) {
        return new Response(code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), cookies);
    }

    private static Response error(int code, String message) {
        return json(code, "{\"resource_response\":{\"status\":\"failure\",\"error\":{\"http_status\":" + code + ",\"message\":" + q(message) + "}}}");
    }

    /** The value of the first "key": in the JSON text: a string, a number or the first string of a (nested) array. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[*\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,\\]}\\s]*))").matcher(json);
        return !m.find() ? null : m.group(1) != null ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2);
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static Map<String, String> cookies(String header) {
        Map<String, String> map = new HashMap<>();
        for (String c : header.split("[;,]")) {
            int eq = c.indexOf('=');
            if (eq > 0) {
                map.putIfAbsent(c.substring(0, eq).trim(), c.substring(eq + 1).trim().replace("\"", ""));
            }
        }
        return map;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1).replace("\r", "");
    }
}
