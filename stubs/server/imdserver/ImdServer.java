/*
 * Replacement for the imd-api server the app calls, which can't be had here. It answers the URLs
 * the app builds, from the forecast days in stubs/server/imd-data.csv:
 *   /imd-api/index.php/rest_server/dates             [first date, last date]
 *   /imd-api/index.php/rest_server/forecast/id/<id>  the district's days
 *   /imd-api/index.php/rest_server/pentad/id/<id>    two pentads computed from those days
 *   /imd-api/index.php/rest_server/feedback/?district_id&date&rain&humidity&tmin&tmax
 *                                                    stores the change, answers "success"
 *   /agro-new/DATA/imd_gfs_images_daily/<param>_<file id>.png  a PNG drawn per parameter and day
 * A line with only a district id lists a district with no forecast yet: its forecast and pentad are [].
 * Start: java stubs/server/imdserver/ImdServer.java [port] [data file]
 */
package imdserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Serves forecast JSON and drawn PNGs on a loopback HTTP server, from a CSV read once into the
 * days map. The constructor loads the data and starts listening, so the server answers as soon as
 * it returns, until stop() is called. Every request goes through handle, which picks a branch by
 * path and replies through json or send. The feedback branch overwrites stored day arrays in
 * place, so later forecast and pentad answers show the new values, and handle is synchronized so
 * those writes never overlap a read.
 */
public class ImdServer {
    private static final String API = "/imd-api/index.php/rest_server/";
    /**
     * Only these four parameter names with a decimal file id match; any other image path falls
     * through to the 404 branch.
     */
    private static final Pattern IMAGE = Pattern.compile("/agro-new/DATA/imd_gfs_images_daily/(rain|tmax|tmin|rh)_(\\d+)\\.png");
    private static final List<String> PARAMS = Arrays.asList("rain", "tmax", "tmin", "rh");
    /**
     * Gives both the JSON key order and the index layout of every stored day array: 0 date, 1
     * rain, 2 humidity, 3 tmax, 4 tmin, which the feedback branch and pentads index into directly.
     */
    private static final String[] FIELDS = {"forecast_date", "rainfall", "humidity", "temperature_max", "temperature_min"};

    /** district id -> forecast date -> the day's values, in FIELDS order */
    private final Map<String, TreeMap<String, String[]>> days = new HashMap<>();
    private final HttpServer server;

    public ImdServer(int port, String dataFile) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
        // Skips the header row. A six-cell row such as "12,2020-01-01,3.2,80,31,18" stores
        // [2020-01-01,3.2,80,31,18] under district 12 and that date; a row with any other cell
        // count still registers the district, with no days.
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",");
            TreeMap<String, String[]> district = days.computeIfAbsent(cells[0], k -> new TreeMap<>());
            if (cells.length == 6) district.put(cells[1], Arrays.copyOfRange(cells, 1, 6));
        }
        // Port 0 lets the system pick a free port, which port() then reports.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher image = IMAGE.matcher(path);
        if (image.matches()) {
            send(exchange, 200, "image/png", png(image.group(1), Integer.parseInt(image.group(2))));
        } else if (path.equals(API + "dates")) {
            List<String> all = new ArrayList<>();
            // Dates from all districts are sorted as strings, so the reply holds the lexically
            // first and last date.
            for (TreeMap<String, String[]> district : days.values()) all.addAll(district.keySet());
            all.sort(null);
            json(exchange, all.isEmpty() ? "[]" : "[\"" + all.get(0) + "\",\"" + all.get(all.size() - 1) + "\"]");
        } else if (path.startsWith(API + "forecast/id/") && days.containsKey(tail(path))) {
            StringBuilder out = new StringBuilder("[");
            for (String[] day : days.get(tail(path)).values()) {
                // After the opening bracket, the length exceeds 1 only once an object has been
                // written, so commas go between objects only.
                out.append(out.length() > 1 ? "," : "").append("{");
                for (int i = 0; i < FIELDS.length; i++)
                    out.append(i > 0 ? "," : "").append('"').append(FIELDS[i]).append("\":\"").append(day[i]).append('"');
                out.append("}");
            }
            json(exchange, out.append("]").toString());
        } else if (path.startsWith(API + "pentad/id/") && days.containsKey(tail(path))) {
            // TreeMap values come in date order, so each pentad covers five consecutive stored
            // days from the earliest.
            json(exchange, pentads(new ArrayList<>(days.get(tail(path)).values())));
        } else if (path.startsWith(API + "feedback")) {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            TreeMap<String, String[]> district = days.get(q.get("district_id"));
            String[] day = district == null ? null : district.get(q.get("date"));
            // This order puts rain, humidity, tmax and tmin at indexes 1 to 4, matching FIELDS;
            // the date at index 0 is kept.
            String[] values = {q.get("rain"), q.get("humidity"), q.get("tmax"), q.get("tmin")};
            boolean ok = day != null;
            // All four values must be plain decimals such as 12 or -3.5; a missing or non-matching
            // value, or an unknown district or date, leaves the day unchanged and answers failure.
            for (String v : values) ok &= v != null && v.matches("-?\\d+(\\.\\d+)?");
            if (ok) System.arraycopy(values, 0, day, 1, 4);
            json(exchange, ok ? "\"success\"" : "\"failure\"");
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Each pentad: total rain, mean humidity and temperatures, days of 2.5 mm or more, wet or dry. */
    private static String pentads(List<String[]> list) {
        StringBuilder out = new StringBuilder("[");
        // Only whole five-day blocks, at most two: 12 days give two pentads, 7 days give one, 4
        // days give [].
        for (int start = 0; start + 5 <= list.size() && start < 10; start += 5) {
            double rain = 0, humidity = 0, tmax = 0, tmin = 0;
            int rainy = 0;
            for (String[] day : list.subList(start, start + 5)) {
                double r = Double.parseDouble(day[1]);
                rain += r;
                rainy += r >= 2.5 ? 1 : 0;
                // Dividing each day by 5 sums to the block mean; rain is summed instead, so rain
                // 0, 3, 2.5, 1, 4 gives 10.5 with three rainy days, hence Wet.
                humidity += Double.parseDouble(day[2]) / 5;
                tmax += Double.parseDouble(day[3]) / 5;
                tmin += Double.parseDouble(day[4]) / 5;
            }
            // Locale.US keeps a decimal point regardless of the default locale.
            out.append(start > 0 ? "," : "").append(String.format(java.util.Locale.US,
                    "{\"rainfall\":\"%.1f\",\"humidity\":\"%.0f\",\"temp_max\":\"%.1f\",\"temp_min\":\"%.1f\","
                            + "\"num_rainy_days\":\"%d\",\"spell_type\":\"%s\"}",
                    rain, humidity, tmax, tmin, rainy, rainy >= 3 ? "Wet" : "Dry"));
        }
        return out.append("]").toString();
    }

    /** A field of the parameter's colour, lighter for each later day. */
    private static byte[] png(String param, int fileId) throws IOException {
        // Colour follows PARAMS order: rain blue, tmax red, tmin orange, rh green; the regex
        // guarantees indexOf finds the name.
        Color base = new Color[] {Color.BLUE, Color.RED, Color.ORANGE, Color.GREEN}[PARAMS.indexOf(param)];
        // Shade rises with the id and caps at 1 from 80; each channel moves up to 80% of the way
        // to 255, so blue with id 40 gives red and green 102, blue 255.
        float shade = Math.min(1f, fileId / 80f);
        Color color = new Color(base.getRed() + (int) ((255 - base.getRed()) * shade * 0.8f),
                base.getGreen() + (int) ((255 - base.getGreen()) * shade * 0.8f),
                base.getBlue() + (int) ((255 - base.getBlue()) * shade * 0.8f));
        BufferedImage image = new BufferedImage(90, 51, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 90; x++)
            for (int y = 0; y < 51; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String tail(String path) {
        // Takes the text after the last slash, so a trailing slash yields an empty id.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or an empty name are skipped, and a repeated name keeps its
                // last value.
                if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return q;
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Headers must go out with the exact length before the body is written; closing the stream
        // ends the exchange.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        // Falls back to port 8080 and a data path relative to the working directory.
        ImdServer server = new ImdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/imd-data.csv");
        System.out.println("imd-api replacement on http://127.0.0.1:" + server.port());
    }
}
