package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's two API servers, which cannot be reached here: api-test.example
 * (schedules, live matches, match details, commentary) and hindi-api.example (sports list, feeds,
 * articles, ad-network preferences, crash-log upload). It serves every call of API/SKRequest from
 * the JSON files in replacement/data/ on the class path.
 * <p>
 * The app is pointed at it through the JVM proxy properties http.proxyHost and http.proxyPort,
 * which start() sets. Requests are routed by path alone, so the host named in the URL does not
 * matter. Match dates are computed at start from the current date: each schedule entry gives a
 * day offset from today and a start time.
 */
public class ReplacementServer {

    /**
     * Articles per feed page. Offsets past the end give an empty page.
     */
    private static final int FEED_PAGE_SIZE = 10;

    /**
     * Commentary entries in the first match_full answer and in each older page.
     */
    private static final int COMMENTARY_PAGE_SIZE = 10;

    /**
     * Seconds between two commentary entries. The newest entry is stamped 30 s before start.
     */
    private static final long COMMENTARY_STEP_SECONDS = 40;

    private static final String SCHEDULE_PREFIX = "/v2/events/cricket/hindi/";
    private static final String MATCH_FULL_PREFIX = "/v2/scores/cricket/v4/match_full/";
    private static final String COMMENTARY_PREFIX = "/v2/scores/cricket/commentary/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final byte[] png;

    /**
     * Schedule entries in date order, with "date" filled in the entry and in each of its scores.
     */
    private final List<JsonObject> schedule = new ArrayList<>();
    /**
     * Match details by summary id, without their commentary.
     */
    private final Map<String, JsonObject> matches = new HashMap<>();
    /**
     * Commentary by match id, newest entry first, with "timestamp" filled.
     */
    private final Map<String, List<JsonObject>> commentary = new HashMap<>();
    /**
     * Each sport's articles, newest first, by request path ("/" + sport_url + sport_slug).
     */
    private final Map<String, List<JsonObject>> feeds = new HashMap<>();
    /**
     * Every article by slug, the last path segment of its url.
     */
    private final Map<String, JsonObject> articles = new HashMap<>();
    private final JsonArray sports;
    private final JsonArray adNetworkPreferences;

    private final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, AtomicInteger> requestCounts = new ConcurrentHashMap<>();

    private ReplacementServer(int port) throws IOException {
        sports = readData("sports.json").getAsJsonArray();
        adNetworkPreferences = readData("ad_network_preferences.json").getAsJsonArray();
        loadSchedule(readData("schedule.json").getAsJsonArray());
        loadMatches(readData("matches.json").getAsJsonArray());
        loadFeeds(readData("feeds.json").getAsJsonObject());
        png = makePng();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the given port (0 picks a free one) and points the JVM's HTTP proxy
     * properties at it.
     */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer replacementServer = new ReplacementServer(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(replacementServer.port()));
        return replacementServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Stops the server. The proxy properties keep pointing at its closed port, so the app's
     * requests then fail at once on this machine, as with a server that is down, and none leaves it.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The crash-log forms accepted so far, in arrival order, each field name to its value.
     */
    public List<Map<String, String>> crashReports() {
        synchronized (crashReports) {
            return new ArrayList<>(crashReports);
        }
    }

    /**
     * How many requests reached the given path, e.g. "/get-hindi-sports-list", whatever their
     * answer.
     */
    public int requestCount(String path) {
        AtomicInteger count = requestCounts.get(path);
        return count == null ? 0 : count.get();
    }

    /**
     * Puts a new commentary entry, given as JSON, at the top of a match's list, stamped now, as a
     * live match gains one: the next match_full answers carry it as the newest entry.
     */
    public void addCommentary(String matchId, String json) {
        JsonObject comment = new JsonParser().parse(json).getAsJsonObject();
        comment.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        List<JsonObject> comments = new ArrayList<>(commentary.get(matchId));
        comments.add(0, comment);
        commentary.put(matchId, comments);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer replacementServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(replacementServer.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requestCounts.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/catch-hindi-cricket-app-error-logs")) {
                receiveCrashReport(exchange);
            } else if (path.startsWith("/img/") && path.endsWith(".png")
                    || path.startsWith("/vi/") && path.endsWith("/hqdefault.jpg")) { // a video's thumbnail
                send(exchange, 200, "image/png", png);
            } else {
                JsonElement answer = answer(path, query);
                if (answer == null) {
                    sendJson(exchange, 404, "{\"error\": \"not found\"}");
                } else {
                    sendJson(exchange, 200, gson.toJson(answer));
                }
            }
        } catch (NumberFormatException e) {
            sendJson(exchange, 400, "{\"error\": \"bad number\"}");
        }
    }

    /**
     * The JSON for a GET path, or null when the path, match, page key or slug is unknown.
     */
    private JsonElement answer(String path, Map<String, String> query) {
        if (path.equals(SCHEDULE_PREFIX + "live_matches")) {
            return liveMatches();
        } else if (path.startsWith(SCHEDULE_PREFIX + "by_month/")) {
            return month(path.substring((SCHEDULE_PREFIX + "by_month/").length()));
        } else if (path.startsWith(MATCH_FULL_PREFIX)) {
            return matchFull(path.substring(MATCH_FULL_PREFIX.length()), query.get("over_key"), query.get("lasttime"));
        } else if (path.startsWith(COMMENTARY_PREFIX) && path.endsWith("/hindi")) {
            String[] parts = path.substring(COMMENTARY_PREFIX.length()).split("/");
            return parts.length == 3 ? olderCommentary(parts[0], parts[1]) : null;
        } else if (path.startsWith("/post/")) {
            return articles.get(path.substring("/post/".length()));
        } else if (path.equals("/get-hindi-sports-list")) {
            return sports;
        } else if (path.equals("/get-ad-network-preferences")) {
            return adNetworkPreferences;
        } else if (feeds.containsKey(path)) {
            String offset = query.get("offset");
            return feedPage(feeds.get(path), offset == null ? 0 : Integer.parseInt(offset));
        }
        return null;
    }

    /**
     * The schedule entries whose first match has status "started".
     */
    private JsonArray liveMatches() {
        JsonArray live = new JsonArray();
        for (JsonObject entry : schedule) {
            JsonArray scores = entry.getAsJsonArray("scores");
            if (scores.size() > 0 && "started".equals(scores.get(0).getAsJsonObject().get("status").getAsString())) {
                live.add(entry);
            }
        }
        return live;
    }

    /**
     * The month's entries in date order, for a slug such as "032017"; null for a malformed slug.
     */
    private JsonArray month(String monthSlug) {
        if (!monthSlug.matches("(0[1-9]|1[0-2])\\d{4}")) {
            return null;
        }
        String monthAndYear = "/" + monthSlug.substring(0, 2) + "/" + monthSlug.substring(2);
        JsonArray entries = new JsonArray();
        for (JsonObject entry : schedule) {
            if (entry.get("date").getAsString().endsWith(monthAndYear)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * The match with new commentary. An over_key held in the list gives the entries newer than
     * it; otherwise a lasttime gives the entries stamped after it; with neither, the newest page.
     */
    private JsonObject matchFull(String matchId, String overKey, String lastTime) {
        JsonObject match = matches.get(matchId);
        if (match == null) {
            return null;
        }
        List<JsonObject> comments = commentary.get(matchId);
        List<JsonObject> newComments = new ArrayList<>();
        int keyIndex = indexOf(comments, overKey);
        if (keyIndex > -1) {
            newComments = comments.subList(0, keyIndex);
        } else if (lastTime != null && !lastTime.isEmpty()) {
            long after = Long.parseLong(lastTime);
            for (JsonObject comment : comments) {
                if (comment.get("timestamp").getAsLong() > after) {
                    newComments.add(comment);
                }
            }
        } else {
            newComments = comments.subList(0, Math.min(COMMENTARY_PAGE_SIZE, comments.size()));
        }
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> member : match.entrySet()) {
            answer.add(member.getKey(), member.getValue());
        }
        answer.add("commentary", toArray(newComments));
        answer.add("dirty", new JsonArray());
        return answer;
    }

    /**
     * The page of entries older than overId, or null for an unknown match or entry.
     */
    private JsonObject olderCommentary(String matchId, String overId) {
        List<JsonObject> comments = commentary.get(matchId);
        int index = comments == null ? -1 : indexOf(comments, overId);
        if (index < 0) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.add("commentary", toArray(comments.subList(index + 1, Math.min(index + 1 + COMMENTARY_PAGE_SIZE, comments.size()))));
        return answer;
    }

    /**
     * Articles from offset on, at most one page, without their content and slideshow.
     */
    private JsonObject feedPage(List<JsonObject> sportArticles, int offset) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < sportArticles.size() && i < offset + FEED_PAGE_SIZE; i++) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> member : sportArticles.get(i).entrySet()) {
                if (!member.getKey().equals("content") && !member.getKey().equals("slideshow")) {
                    item.add(member.getKey(), member.getValue());
                }
            }
            page.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("feeds", page);
        return answer;
    }

    /**
     * Keeps a posted form and answers 200; a form without errorCause answers 400.
     */
    private void receiveCrashReport(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            sendJson(exchange, 405, "{\"error\": \"POST only\"}");
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (!form.containsKey("errorCause")) {
            sendJson(exchange, 400, "{\"error\": \"errorCause missing\"}");
            return;
        }
        crashReports.add(form);
        sendJson(exchange, 200, "{\"status\": \"saved\"}");
    }

    /**
     * Fills each entry's and each match's "date" as dd/MM/yyyy from its "day_offset", then sorts
     * the entries by date, keeping the data's order within a day.
     */
    private void loadSchedule(JsonArray entries) {
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
        final Map<JsonObject, LocalDate> days = new IdentityHashMap<>();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            LocalDate day = LocalDate.now().plusDays(entry.remove("day_offset").getAsLong());
            days.put(entry, day);
            entry.addProperty("date", day.format(dateFormat));
            for (JsonElement score : entry.getAsJsonArray("scores")) {
                score.getAsJsonObject().addProperty("date", day.format(dateFormat));
            }
            schedule.add(entry);
        }
        Collections.sort(schedule, (one, two) -> days.get(one).compareTo(days.get(two)));
        for (JsonObject entry : schedule) {
            for (JsonElement score : entry.getAsJsonArray("scores")) {
                JsonObject match = score.getAsJsonObject();
                ZonedDateTime start = days.get(entry).atTime(LocalTime.parse(match.get("time").getAsString())).atZone(ZoneId.systemDefault());
                match.addProperty("start_epoch", start.toEpochSecond());
            }
        }
    }

    /**
     * Keeps each match by its summary id, with summary.timestamp taken from its schedule entry's
     * start, and its commentary apart, stamped backwards from now.
     */
    private void loadMatches(JsonArray matchList) {
        Map<String, Long> starts = new HashMap<>();
        for (JsonObject entry : schedule) {
            for (JsonElement score : entry.getAsJsonArray("scores")) {
                starts.put(score.getAsJsonObject().get("id").getAsString(), score.getAsJsonObject().remove("start_epoch").getAsLong());
            }
        }
        long stamp = System.currentTimeMillis() / 1000 - 30;
        for (JsonElement element : matchList) {
            JsonObject match = element.getAsJsonObject();
            JsonObject summary = match.getAsJsonObject("summary");
            String id = summary.get("id").getAsString();
            summary.addProperty("timestamp", starts.get(id));
            List<JsonObject> comments = new ArrayList<>();
            JsonArray data = match.remove("commentary").getAsJsonArray();
            for (int i = 0; i < data.size(); i++) {
                JsonObject comment = data.get(i).getAsJsonObject();
                comment.addProperty("timestamp", String.valueOf(stamp - i * COMMENTARY_STEP_SECONDS));
                comments.add(comment);
            }
            matches.put(id, match);
            commentary.put(id, comments);
        }
    }

    /**
     * Keeps each sport's articles under its feed path, filling "date" from "hours_ago".
     */
    private void loadFeeds(JsonObject feedsBySport) {
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("d MMMM yyyy, HH:mm", new Locale("hi", "IN"));
        for (JsonElement element : sports) {
            JsonObject sport = element.getAsJsonObject();
            String slug = sport.get("sport_slug").getAsString();
            List<JsonObject> sportArticles = new ArrayList<>();
            for (JsonElement article : feedsBySport.getAsJsonArray(slug)) {
                JsonObject item = article.getAsJsonObject();
                if (!item.has("url")) { // an ad entry
                    sportArticles.add(item);
                    continue;
                }
                long hoursAgo = item.remove("hours_ago").getAsLong();
                item.addProperty("date", ZonedDateTime.now().minusHours(hoursAgo).format(dateFormat));
                String url = item.get("url").getAsString();
                articles.put(url.substring(url.lastIndexOf('/') + 1), item);
                sportArticles.add(item);
            }
            feeds.put("/" + sport.get("sport_url").getAsString() + slug, sportArticles);
        }
    }

    private static int indexOf(List<JsonObject> comments, String id) {
        for (int i = 0; id != null && i < comments.size(); i++) {
            if (id.equals(comments.get(i).getAsJsonObject("id").get("id").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    private static JsonElement readData(String name) throws IOException {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) {
                throw new IOException("replacement/data/" + name + " is not on the class path");
            }
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /**
     * Splits "a=1&b=x%20y" into its decoded fields; a null or empty text gives an empty map.
     */
    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * A small 16:9 image of one plain colour, answered for every image URL in the data and for
     * each video thumbnail.
     */
    private static byte[] makePng() throws IOException {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 9; y++) {
                image.setRGB(x, y, new Color(0x2e, 0x7d, 0x32).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
