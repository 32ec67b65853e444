/*
 * Routes every request through handle by path. /v1/ calls go to api, which first finds the user
 * whose token matches access_token. Pictures and videos are made from a media's id. Post data, a
 * sign-in redirect and a plain page cover the rest of the paths. Users and media live in
 * insertion-ordered maps, so they must be added before the requests that look them up.
 */
package instagram.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/**
 * STAND-IN for Instagram, which can't be had here: a small HTTP server on 127.0.0.1 that holds
 * users (each with a token) and their media, and answers the old v1 API, the media bytes, the
 * post pages' "?__a=1" data, the token sign-in and plain web pages from that data.
 * Start it with {@link #start()}; {@link #baseUrl()} is what PicstagrabServicePrefs.apiBaseUrl takes.
 */
public class InstagramServer {

    public static final int PAGE_SIZE = 3;

    public static class User {
        public final String id, username, token;
        final List<Media> media = new ArrayList<>();

        User(String id, String username, String token) {
            this.id = id;
            this.username = username;
            this.token = token;
        }
    }

    public static class Media {
        public final String id, code, type, caption;
        public final User owner;
        final String[] tags;
        final int color;
        final List<Media> children = new ArrayList<>();

        Media(String id, String type, String caption, User owner, int color, String... tags) {
            this.id = id;
            this.code = "C" + id;
            this.type = type;
            this.caption = caption;
            this.owner = owner;
            this.color = color;
            this.tags = tags;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Media> media = new LinkedHashMap<>();
    private HttpServer server;
    private User signingIn;
    private volatile CountDownLatch pictures = new CountDownLatch(0);

    public User addUser(String id, String username, String token) {
        User user = new User(id, username, token);
        users.put(id, user);
        return user;
    }

    /** Adds a post, newest first; type is image, video or carousel (children "image"/"video"). */
    public Media addMedia(User owner, String id, String type, String caption, String... tags) {
        Media m = new Media(id, type, caption, owner, 0xFF000000 | (id.hashCode() * 0x9E3779B1 & 0xFFFFFF), tags);
        owner.media.add(0, m);
        media.put(id, m);
        return m;
    }

    public Media addChild(Media carousel, String type) {
        Media child = new Media(carousel.id + "_" + carousel.children.size(), type, null, carousel.owner,
                0xFF000000 | (carousel.children.size() + 1) * 0x3F7F1F, new String[0]);
        carousel.children.add(child);
        media.put(child.id, child);
        return child;
    }

    /** The user whose token the next /oauth/authorize hands out; the first user until set. */
    public void signInAs(User user) {
        signingIn = user;
    }

    /** Until releasePictures, the pictures are answered late, as over a slow network. */
    public void holdPictures() {
        pictures = new CountDownLatch(1);
    }

    public void releasePictures() {
        pictures.countDown();
    }

    public InstagramServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        releasePictures();
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String imageUrl(String mediaId) {
        return baseUrl() + "/images/" + mediaId + ".png";
    }

    public String videoUrl(String mediaId) {
        return baseUrl() + "/videos/" + mediaId + ".mp4";
    }

    public String link(Media m) {
        return "https://www.instagram.com/p/" + m.code + "/";
    }

    /** The colour of a picture's pixels, as served at imageUrl. */
    public int colorOf(String mediaId) {
        if (mediaId.startsWith("user-")) return 0xFF808080;
        return media.get(mediaId).color;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/v1/")) {
                api(ex, path.substring(3), q);
            } else if (path.startsWith("/images/")) {
                pictures.await();
                String id = path.substring(8, path.length() - 4);
                if (!id.startsWith("user-") && !media.containsKey(id)) send(ex, 404, "text/plain", bytes("no such image"));
                else send(ex, 200, "image/png", png(colorOf(id), q.containsKey("size") ? Integer.parseInt(q.get("size")) : 64));
            } else if (path.startsWith("/videos/") && media.containsKey(path.substring(8, path.length() - 4))) {
                send(ex, 200, "video/mp4", video(path.substring(8, path.length() - 4)));
            } else if (path.startsWith("/p/") && "1".equals(q.get("__a"))) {
                Media m = byCode(path.split("/")[2]);
                if (m == null) error(ex, 404, "APINotFoundError", "invalid media code");
                else json(ex, 200, map("graphql", map("shortcode_media", shortcodeMedia(m))));
            } else if (path.equals("/oauth/authorize")) {
                // Redirects at once with the token in the fragment. There is no login or consent
                // page, unlike Instagram.
                User user = signingIn != null ? signingIn : users.values().iterator().next();
                ex.getResponseHeaders().add("Location", q.get("redirect_uri") + "#access_token=" + user.token);
                send(ex, 302, "text/plain", new byte[0]);
            } else {
                // Any other path gets a short text page instead of Instagram's HTML.
                send(ex, 200, "text/plain; charset=utf-8", bytes("Stand-in page for " + ex.getRequestURI()));
            }
        } catch (RuntimeException | InterruptedException e) {
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        }
    }

    private void api(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        User self = null;
        // Every /v1/ call without a matching token is refused with 400 before its path is even
        // looked at.
        for (User u : users.values()) if (u.token.equals(q.get("access_token"))) self = u;
        if (self == null) {
            error(ex, 400, "OAuthAccessTokenException", "The access_token provided is invalid.");
        } else if (path.equals("/users/self")) {
            json(ex, 200, map("meta", map("code", 200), "data", user(self)));
        } else if (path.equals("/users/self/media/recent")) {
            int from = 0;
            if (q.containsKey("max_id")) from = self.media.indexOf(media.get(q.get("max_id")));
            List<Object> page = new ArrayList<>();
            for (int i = from; i < Math.min(from + PAGE_SIZE, self.media.size()); i++) page.add(mediaJson(self.media.get(i)));
            Map<String, Object> pagination = map();
            if (from + PAGE_SIZE < self.media.size()) {
                String next = self.media.get(from + PAGE_SIZE).id;
                pagination = map("next_max_id", next, "next_url",
                        baseUrl() + "/v1/users/self/media/recent?access_token=" + self.token + "&max_id=" + next);
            }
            json(ex, 200, map("pagination", pagination, "meta", map("code", 200), "data", page));
        } else if (path.startsWith("/media/")) {
            Media m = media.get(path.substring(7));
            if (m == null) error(ex, 400, "APINotFoundError", "invalid media id");
            else json(ex, 200, map("meta", map("code", 200), "data", mediaJson(m)));
        } else if (path.equals("/users/search")) {
            List<Object> found = new ArrayList<>();
            for (User u : users.values()) if (u.username.contains(q.getOrDefault("q", ""))) found.add(user(u));
            json(ex, 200, map("meta", map("code", 200), "data", found));
        } else if (path.equals("/tags/search")) {
            Map<String, Integer> counts = new TreeMap<>();
            for (Media m : media.values())
                for (String tag : m.tags) if (tag.contains(q.getOrDefault("q", ""))) counts.merge(tag, 1, Integer::sum);
            List<Object> found = new ArrayList<>();
            counts.forEach((tag, count) -> found.add(map("name", tag, "media_count", count)));
            json(ex, 200, map("meta", map("code", 200), "data", found));
        } else {
            error(ex, 404, "APINotFoundError", "this endpoint does not exist");
        }
    }

    private Map<String, Object> user(User u) {
        return map("id", u.id, "username", u.username, "full_name", u.username, "profile_picture",
                imageUrl("user-" + u.id), "bio", "", "website", "");
    }

    private Map<String, Object> resolutions(String url) {
        return map("thumbnail", map("url", url + "?size=150", "width", 150, "height", 150),
                "low_resolution", map("url", url + "?size=320", "width", 320, "height", 320),
                "standard_resolution", map("url", url + "?size=640", "width", 640, "height", 640));
    }

    private Map<String, Object> mediaJson(Media m) {
        // Every post gets the same created_time, and no likes or comments, unlike Instagram's
        // per-post values.
        Map<String, Object> json = map("id", m.id, "type", m.type, "created_time", "1500000000", "link", link(m),
                "filter", "Normal", "tags", Arrays.asList(m.tags), "user", user(m.owner),
                "caption", m.caption == null ? null : map("text", m.caption),
                "images", resolutions(imageUrl(m.id)), "users_in_photo", new ArrayList<>(),
                "likes", map("count", 0), "comments", map("count", 0), "user_has_liked", false);
        if (m.type.equals("video")) json.put("videos", resolutions(videoUrl(m.id)));
        if (m.type.equals("carousel")) {
            List<Object> children = new ArrayList<>();
            for (Media c : m.children) {
                children.add(c.type.equals("video")
                        ? map("type", "video", "videos", resolutions(videoUrl(c.id)), "users_in_photo", new ArrayList<>())
                        : map("type", "image", "images", resolutions(imageUrl(c.id)), "users_in_photo", new ArrayList<>()));
            }
            json.put("carousel_media", children);
        }
        return json;
    }

    private Map<String, Object> shortcodeMedia(Media m) {
        Map<String, Object> json = map("id", m.id, "shortcode", m.code, "display_url", imageUrl(m.id),
                "is_video", m.type.equals("video"),
                "owner", map("id", m.owner.id, "username", m.owner.username, "profile_pic_url", imageUrl("user-" + m.owner.id)),
                "edge_media_to_caption", map("edges", m.caption == null ? new ArrayList<>()
                        : Arrays.asList(map("node", map("text", m.caption)))));
        if (m.type.equals("video")) json.put("video_url", videoUrl(m.id));
        if (m.type.equals("carousel")) {
            List<Object> edges = new ArrayList<>();
            for (Media c : m.children) {
                Map<String, Object> node = map("display_url", imageUrl(c.id), "is_video", c.type.equals("video"));
                if (c.type.equals("video")) node.put("video_url", videoUrl(c.id));
                edges.add(map("node", node));
            }
            json.put("edge_sidecar_to_children", map("edges", edges));
        }
        return json;
    }

    private Media byCode(String code) {
        for (Media m : media.values()) if (m.code.equals(code)) return m;
        return null;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : null);
        }
        return q;
    }

    /**
     * Each picture is a square filled with one colour, 64 pixels wide when no size is asked, where
     * Instagram serves the real photo.
     */
    private static byte[] png(int argb, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An MP4 "ftyp" box followed by a "free" box naming the media: enough to tell files apart. */
    private static byte[] video(String mediaId) {
        byte[] name = bytes(mediaId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'});
        out.writeBytes(new byte[]{0, 0, 0, (byte) (8 + name.length), 'f', 'r', 'e', 'e'});
        out.writeBytes(name);
        return out.toByteArray();
    }

    private void error(HttpExchange ex, int status, String type, String message) throws IOException {
        json(ex, status, map("meta", map("code", status, "error_type", type, "error_message", message)));
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", bytes(gson.toJson(body)));
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
