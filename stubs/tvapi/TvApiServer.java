// Stand-in for the TV service's API (https://tvapp.example/api/), which can't be had here.
// Run alone: java stubs/tvapi/TvApiServer.java 8080  (serves http://127.0.0.1:8080/api/)
// It keeps its own users, packages, channels and a day's programme schedule, and computes each
// answer from them and the clock. Each logo is a solid disc in its channel's own colour; video and
// DRM licences are not served.
package tvapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class TvApiServer {
    // login -> password, and the packages each user bought
    static final Map<String, String> PASSWORDS = Map.of("jan", "tajne123", "anna", "kino456");
    static final Map<String, List<String>> PACKAGES = Map.of("jan", List.of("Filmy"), "anna", List.of("Filmy", "Sport"));

    // number, name, package ("" = free), guide name ("" = no guide), with a DRM licence
    static final String[][] CHANNELS = {
            {"1", "TVO Info", "", "tvo_info", ""},
            {"2", "TVO Film", "Filmy", "tvo_film", "drm"},
            {"3", "TVO Sport", "Sport", "tvo_sport", ""},
            {"4", "TVO Muzyka", "", "", ""},
    };

    // guide name -> the day's programmes: start, title, category, year, rating, director, cast, description
    static final Map<String, String[][]> SCHEDULE = Map.of(
            "tvo_info", new String[][]{
                    {"00:00", "Nocne wiadomości", "Informacje", "", "", "", "", "Przegląd wydarzeń dnia."},
                    {"06:00", "Poranek TVO", "Magazyn", "", "", "", "Ewa Nowak", "Wiadomości, pogoda i goście."},
                    {"12:00", "Serwis południowy", "Informacje", "", "", "", "", ""},
                    {"18:00", "Wieczór z kraju", "Reportaż", "2024", "12", "Piotr Lis", "", "Reportaże z całej Polski."},
                    {"21:00", "Fakty dnia", "Informacje", "", "", "", "", "Najważniejsze informacje."}},
            "tvo_film", new String[][]{
                    {"08:00", "Rejs", "Komedia", "1970", "12", "Marek Piwowski", "Stanisław Tym, Zdzisław Maklakiewicz", "Rejs statkiem po Wiśle."},
                    {"14:00", "Potop", "Historyczny", "1974", "12", "Jerzy Hoffman", "Daniel Olbrychski, Małgorzata Braunek", "Ekranizacja powieści Sienkiewicza."},
                    {"20:00", "Seksmisja", "Komedia", "1983", "16", "Juliusz Machulski", "Jerzy Stuhr, Olgierd Łukaszewicz", "Dwaj mężczyźni budzą się w przyszłości."},
                    {"23:00", "Kino nocne", "Dramat", "", "18", "", "", ""}},
            "tvo_sport", new String[][]{
                    {"06:00", "Studio sportowe", "Sport", "", "", "", "", ""},
                    {"17:00", "Piłka nożna: Ekstraklasa", "Sport", "", "", "", "", "Mecz na żywo."},
                    {"22:00", "Skróty dnia", "Sport", "", "", "", "", ""}});

    static final ZoneId ZONE = ZoneId.of("Europe/Warsaw");

    public Clock clock;
    final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> login
    public final List<String> firebaseTokens = new CopyOnWriteArrayList<>();

    public TvApiServer(Clock clock) {
        this.clock = clock;
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/logo/", this::logo);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new TvApiServer(Clock.systemDefaultZone()).start(port);
        System.out.println("TV API stand-in: http://127.0.0.1:" + port + "/api/");
    }

    void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String answer = answer(form, base);
        send(exchange, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    public String answer(Map<String, String> form, String base) {
        String action = form.getOrDefault("action", "");
        String user = tokens.get(form.getOrDefault("token", ""));
        switch (action) {
            case "getToken":
                String login = form.getOrDefault("login", "");
                String token = null;
                if (!login.isEmpty() && form.getOrDefault("pass", "").equals(PASSWORDS.get(login))) {
                    token = UUID.randomUUID().toString();
                    tokens.put(token, login);
                }
                return js(Map.of("token", token == null ? NULL : token));
            case "setFirebaseToken":
                firebaseTokens.add(form.getOrDefault("firebaseToken", ""));
                return js(Map.of("saved", "1"));
            case "getPlaylist":
                if (user == null) {
                    return "Unauthorized request";
                }
                return js(playlist(PACKAGES.get(user), base));
            case "getBasePlaylist":
                return js(playlist(List.of(), base));
            case "getEpgForChannel":
                if (!SCHEDULE.containsKey(form.getOrDefault("channel", ""))) {
                    return json(Map.of("error", "Unknown channel"));
                }
                return js(epg(form.get("channel")));
            default:
                return json(Map.of("error", "Unknown action"));
        }
    }

    List<Object> playlist(List<String> bought, String base) {
        List<Object> list = new ArrayList<>();
        for (String[] c : CHANNELS) {
            Map<String, Object> channel = new LinkedHashMap<>();
            channel.put("number", c[0]);
            channel.put("name", c[1]);
            channel.put("logoUrl", base + "/logo/" + c[0] + ".png");
            channel.put("hlsUrl", base + "/live/" + c[0] + "/index.m3u8");
            if (!c[3].isEmpty()) {
                channel.put("epgName", c[3]);
            }
            if (!c[4].isEmpty()) {
                channel.put("drmLicenseUrl", base + "/drm/" + c[0]);
            }
            Map<String, Object> now = c[3].isEmpty() ? Map.of() : epg(c[3]);
            channel.put("nowPlaying", now.getOrDefault("title", ""));
            channel.put("progress", now.get("progress") == NULL ? "" : now.getOrDefault("progress", ""));
            if (!c[2].isEmpty() && !bought.contains(c[2])) {
                channel.put("disable", "1");
                channel.put("msg", "pakiet " + c[2]);
                channel.put("paymentUrl", "https://www.tvapp.example/pakiety/" + c[2].toLowerCase());
            }
            list.add(channel);
        }
        return list;
    }

    // The programme on air now; a programme runs until the next one starts (the last until midnight)
    Map<String, Object> epg(String channel) {
        String[][] day = SCHEDULE.get(channel);
        int minute = LocalTime.now(clock.withZone(ZONE)).toSecondOfDay() / 60;
        String[] onAir = null;
        int start = 0;
        int end = 24 * 60;
        for (int i = 0; i < day.length; i++) {
            int from = minutes(day[i][0]);
            int to = i + 1 < day.length ? minutes(day[i + 1][0]) : 24 * 60;
            if (minute >= from && minute < to) {
                onAir = day[i];
                start = from;
                end = to;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        String[] keys = {"", "title", "category", "date", "rating", "director", "actor", "desc"};
        for (int i = 1; i < keys.length; i++) {
            data.put(keys[i], onAir == null ? "" : onAir[i]);
        }
        data.put("nowPlaying", onAir == null ? "" : onAir[0] + " " + onAir[1]);
        data.put("duration", onAir == null ? "" : (end - start) + " min");
        data.put("nowPlayingTime", onAir == null ? NULL : (minute - start) + " min");
        data.put("progress", onAir == null ? NULL : (minute - start) * 100 / (end - start));
        return data;
    }

    static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    void logo(HttpExchange exchange) throws IOException {
        int number = Integer.parseInt(exchange.getRequestURI().getPath().replaceAll("\\D", ""));
        BufferedImage logo = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = logo.createGraphics();
        graphics.setColor(Color.getHSBColor(number / (float) CHANNELS.length, 0.7f, 0.9f));
        graphics.fillOval(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(logo, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // JSON ##########################################################################################

    static final Object NULL = new Object();

    static String js(Object data) {
        return json(Map.of("js", Map.of("data", data)));
    }

    static String json(Object value) {
        if (value == NULL) {
            return "null";
        } else if (value instanceof Number) {
            return value.toString();
        } else if (value instanceof Map) {
            List<String> members = new ArrayList<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                members.add(json(e.getKey()) + ":" + json(e.getValue()));
            }
            return "{" + String.join(",", members) + "}";
        } else if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(json(item));
            }
            return "[" + String.join(",", items) + "]";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : value.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
