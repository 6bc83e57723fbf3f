package contentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls, which cannot be reached here: the content API
 * (platform.example and its mirrors), the media and image hosts, the tracker (track.example)
 * and the TalraLio API. One HTTPS server on 127.0.0.1:443 answers them all (stubs/hosts points the
 * names here); every answer is computed from catalog.json. Tracker hits and TalraLio events are
 * answered and written to target/content-server.log.
 */
public final class ContentServer {

    private static final String API = "https://platform.example/v1/syndication";
    private static final String MEDIA = "https://media.example";
    private static final String IMAGES = "https://img.example";
    private static final DateTimeFormatter RFC_822 =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    private static HttpsServer server;

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode catalog;
    private final PrintWriter log;

    private ContentServer(File catalogFile, File logFile) throws IOException {
        catalog = mapper.readTree(catalogFile);
        logFile.getParentFile().mkdirs();
        log = new PrintWriter(new FileWriter(logFile, true), true);
    }

    /**
     * Starts the server once per JVM, with the catalog and certificate of the project in baseDir.
     */
    public static synchronized void start(File baseDir) throws Exception {
        if (server != null) {
            return;
        }
        final ContentServer content = new ContentServer(new File(baseDir, "stubs/contentserver/catalog.json"),
                new File(baseDir, "target/content-server.log"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(baseDir, "target/stub-server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                content.handle(exchange);
            } catch (Exception e) {
                content.log.println("ERROR " + exchange.getRequestURI() + " " + e);
                content.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        content.log.println("Started on 127.0.0.1:443");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // The app's RestTemplate expands a whole URL into "{url}" and so sends its '?' as "%3F":
        // such a path carries the query.
        String[] rawPath = exchange.getRequestURI().getRawPath().split("%3F|%3f", 2);
        if (query == null && rawPath.length == 2) {
            path = decode(rawPath[0]);
            query = rawPath[1];
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        log.println(exchange.getRequestMethod() + " " + host + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));

        Matcher m;
        if (host.equals("track.example")) {
            log.println("TRACK " + decode(query));
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/sdk/open-event")) {
            log.println("TALRALIO open-event " + decode(body));
            sendJson(exchange, mapper.createObjectNode().put("status", "ok"));
        } else if ((m = match("/media/(\\d+)\\.mp4", path)) != null) {
            exchange.getResponseHeaders().add("Location", MEDIA + "/files/" + m.group(1) + ".mp4");
            send(exchange, 302, "text/plain", new byte[0]);
        } else if ((m = match("/files/(\\d+)\\.mp4", path)) != null) {
            // The body holds only ftyp and moov headers with no tracks, so a player can read the
            // duration but gets no frames to show.
            send(exchange, 200, "video/mp4", mp4(video(Long.parseLong(m.group(1))).get("duration").asLong()));
        } else if ((m = match("/(thumbs|valteto/image/upload)/.*?([\\w-]+)\\.png", path)) != null) {
            send(exchange, 200, "image/png", png(m.group(2)));
        } else if (path.equals("/v1/syndication/rp")) {
            ArrayNode entries = mapper.createArrayNode();
            for (JsonNode entry : catalog.get("richPlaylist")) {
                entries.addObject().put("name", entry.get("name").asText())
                        .put("link", API + "/p/" + entry.get("playlist").asInt())
                        .put("featured", entry.get("featured").asBoolean());
            }
            sendJson(exchange, entries);
        } else if (path.equals("/v1/syndication/c")) {
            ObjectNode answer = mapper.createObjectNode();
            ArrayNode channels = answer.putArray("channels");
            for (JsonNode channel : catalog.get("channels")) {
                ObjectNode c = channels.addObject();
                c.put("name", channel.get("name").asText())
                        .put("avatar_cl_url", IMAGES + "/valteto/image/upload/v1/" + channel.get("avatar").asText() + ".png")
                        .put("featured", channel.get("featured").asBoolean());
                c.putObject("links").put("popular", API + "/p/" + channel.get("popular").asInt())
                        .put("featured", API + "/p/" + channel.get("featured_playlist").asInt())
                        .put("latest", API + "/p/" + channel.get("latest").asInt());
            }
            sendJson(exchange, answer);
        } else if ((m = match("/v1/syndication/a/14/w/(\\d+)", path)) != null) {
            JsonNode info = find(catalog.get("playlistInfos"), Integer.parseInt(m.group(1)));
            if (info == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            ObjectNode answer = mapper.createObjectNode().put("name", info.get("name").asText());
            answer.putObject("configuration").put("adtag", info.get("adtag").asText())
                    .put("first_ad", info.get("firstAd").asInt()).put("ad_interval", info.get("adInterval").asInt());
            answer.put("playlist", API + "/p/" + info.get("playlist").asInt());
            answer.set("playlist_data", playlist(find(catalog.get("playlists"), info.get("playlist").asInt())));
            sendJson(exchange, answer);
        } else if ((m = match("/v1/syndication/p/(\\d+)", path)) != null) {
            JsonNode playlist = find(catalog.get("playlists"), Integer.parseInt(m.group(1)));
            if (playlist == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            sendJson(exchange, playlist(playlist));
        } else if ((m = match("/v1/syndication/v/(\\d+)/related", path)) != null) {
            JsonNode video = video(Long.parseLong(m.group(1)));
            Set<String> tags = tags(video);
            List<JsonNode> related = new ArrayList<>();
            for (JsonNode other : catalog.get("videos")) {
                if (other != video && !disjoint(tags, tags(other))) {
                    related.add(other);
                }
            }
            sendJson(exchange, playlist(0, "Related to " + video.get("name").asText(), related, true));
        } else if (path.equals("/v1/syndication/v")) {
            sendJson(exchange, search(decode(query)));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * The three /v queries: newest first, any of the tags, or a keyword in name or description.
     */
    private ObjectNode search(String query) {
        List<JsonNode> videos = new ArrayList<>();
        catalog.get("videos").forEach(videos::add);
        Matcher m;
        if (query.equals("sort=recent")) {
            videos.sort(Comparator.comparing((JsonNode v) -> Instant.parse(v.get("updated").asText())).reversed());
            return playlist(0, "New", videos, true);
        } else if ((m = match("q=tags:(.*)", query)) != null) {
            Set<String> wanted = new HashSet<>(Arrays.asList(m.group(1).toLowerCase(Locale.ROOT).split(",")));
            videos.removeIf(v -> disjoint(wanted, tags(v)));
            return playlist(0, "Tagged " + m.group(1), videos, true);
        }
        String term = query.replaceAll(".*term=", "").toLowerCase(Locale.ROOT);
        videos.removeIf(v -> !(v.get("name").asText() + " " + v.get("description").asText())
                .toLowerCase(Locale.ROOT).contains(term));
        return playlist(0, "Search " + term, videos, true);
    }

    private ObjectNode playlist(JsonNode playlist) {
        List<JsonNode> videos = new ArrayList<>();
        for (JsonNode id : playlist.get("videos")) {
            videos.add(video(id.asLong()));
        }
        return playlist(playlist.get("id").asLong(), playlist.get("name").asText(), videos,
                playlist.get("ordered").asBoolean());
    }

    private ObjectNode playlist(long id, String name, List<JsonNode> videos, boolean ordered) {
        ObjectNode answer = mapper.createObjectNode().put("id", id).put("guid", "playlist-" + id)
                .put("name", name).put("link", API + "/p/" + id).put("ordered", ordered);
        ArrayNode list = answer.putArray("videos");
        for (JsonNode v : videos) {
            long videoId = v.get("id").asLong();
            ObjectNode video = list.addObject().put("id", videoId).put("name", v.get("name").asText())
                    .put("description", v.get("description").asText())
                    .put("channel_title", v.get("channel").asText())
                    .put("duration", v.get("duration").asLong()).put("like_count", v.get("likes").asInt())
                    .put("updated_at", RFC_822.format(Instant.parse(v.get("updated").asText())));
            video.putArray("thumbnails")
                    .add(mapper.createObjectNode().put("url", IMAGES + "/thumbs/small/" + videoId + ".png").put("width", 160).put("height", 90))
                    .add(mapper.createObjectNode().put("url", IMAGES + "/thumbs/large/" + videoId + ".png").put("width", 640).put("height", 360));
            video.putArray("contents")
                    .add(mapper.createObjectNode().put("url", MEDIA + "/media/" + videoId + ".mp4").put("type", "video/mp4")
                            .put("width", 640).put("height", 360).put("duration", v.get("duration").asLong()));
            video.putArray("tags").addAll((ArrayNode) v.get("tags"));
        }
        return answer;
    }

    private JsonNode video(long id) {
        for (JsonNode video : catalog.get("videos")) {
            if (video.get("id").asLong() == id) {
                return video;
            }
        }
        throw new IllegalArgumentException("No video " + id);
    }

    private static JsonNode find(JsonNode list, int id) {
        for (JsonNode node : list) {
            if (node.get("id").asInt() == id) {
                return node;
            }
        }
        return null;
    }

    private static Set<String> tags(JsonNode video) {
        Set<String> tags = new HashSet<>();
        video.get("tags").forEach(t -> tags.add(t.asText()));
        return tags;
    }

    private static boolean disjoint(Set<String> a, Set<String> b) {
        for (String s : a) {
            if (b.contains(s)) {
                return false;
            }
        }
        return true;
    }

    private static Matcher match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text == null ? "" : text);
        return m.matches() ? m : null;
    }

    private static String decode(String text) {
        return text == null ? "" : URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * The smallest MP4 that states a duration: an ftyp box and a moov box holding a version 0 mvhd
     * (timescale 1000).
     */
    private static byte[] mp4(long durationSeconds) {
        ByteBuffer b = ByteBuffer.allocate(16 + 8 + 108);
        b.putInt(16).put("ftyp".getBytes(StandardCharsets.US_ASCII)).put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((int) (durationSeconds * 1000)).putInt(0x00010000).putShort((short) 0x0100);
        return b.array();
    }

    /**
     * A plain placeholder picture: one solid disc whose colour follows the name.
     */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x263238));
        g.fillRect(0, 0, 160, 90);
        // Neighbouring ids lie a golden-ratio turn apart on the colour wheel, so they differ clearly.
        long number = name.matches("\\d+") ? Long.parseLong(name) : name.hashCode();
        g.setColor(Color.getHSBColor((float) (number * 0.618034 % 1), 0.6f, 0.9f));
        g.fillOval(50, 15, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, JsonNode json) throws IOException {
        send(exchange, 200, "application/json", mapper.writeValueAsBytes(json));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
