// Stand-in for the app's readings servers (api1/api2/db.airdata.example) and city-list servers (air-api.*.example).
// Run: java stubs/AirDataServer.java <port> <city list file> <readings file>   (port 0 picks a free one)
// The app reaches it through http.proxyHost=127.0.0.1 and http.proxyPort=<port>; it answers whatever host is named.
// Readings file: lines "station_id unix_seconds value" (value in mg/m3); lines starting with # are skipped.
// Both files are read on every request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AirDataServer {
    static Path cityList, readings;

    public static void main(String[] args) throws IOException {
        cityList = Path.of(args[1]);
        readings = Path.of(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", AirDataServer::handle);
        server.start();
        System.out.println("AirDataServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = null;
        try {
            if (path.length == 3 && path[1].equals("city")) {
                body = city(Integer.parseInt(path[2]));
            } else if (path.length == 3 && path[1].equals("check")) {
                String list = Files.readString(cityList);
                Object version = ((Map<?, ?>) new Json(list).value()).get("version");
                body = ((Number) version).longValue() > Long.parseLong(path[2]) ? list : "{}";
            }
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The city's stations with their last 24 hours of readings and their daily means of the last 30 days. */
    @SuppressWarnings("unchecked")
    static String city(int id) throws IOException {
        List<Object> stations = null;
        for (Object province : (List<?>) ((Map<?, ?>) new Json(Files.readString(cityList)).value()).get("provinces")) {
            for (Object city : (List<?>) ((Map<?, ?>) province).get("cities")) {
                if (((Number) ((Map<?, ?>) city).get("id")).intValue() == id) {
                    stations = (List<Object>) ((Map<?, ?>) city).get("stations");
                }
            }
        }
        if (stations == null) {
            return null;
        }
        Map<Integer, TreeMap<Long, Double>> byStation = new LinkedHashMap<>();
        for (String line : Files.readAllLines(readings)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 3 && !f[0].startsWith("#")) {
                byStation.computeIfAbsent(Integer.parseInt(f[0]), k -> new TreeMap<>())
                        .put(Long.parseLong(f[1]), Double.parseDouble(f[2]));
            }
        }
        StringBuilder out = new StringBuilder("{\"id\":" + id + ",\"stations\":[");
        for (int i = 0; i < stations.size(); i++) {
            int station = ((Number) ((Map<?, ?>) stations.get(i)).get("id")).intValue();
            TreeMap<Long, Double> values = byStation.getOrDefault(station, new TreeMap<>());
            StringBuilder hours = new StringBuilder();
            TreeMap<Long, double[]> days = new TreeMap<>();
            for (Map.Entry<Long, Double> v : values.entrySet()) {
                if (v.getKey() >= values.lastKey() - 86400) {
                    hours.append(hours.length() > 0 ? "," : "")
                            .append("{\"time\":").append(v.getKey()).append(",\"value\":").append(v.getValue()).append('}');
                }
                double[] sum = days.computeIfAbsent(Math.floorDiv(v.getKey(), 86400L) * 86400, k -> new double[2]);
                sum[0] += v.getValue();
                sum[1]++;
            }
            while (days.size() > 30) {
                days.pollFirstEntry();
            }
            StringBuilder daily = new StringBuilder();
            for (Map.Entry<Long, double[]> d : days.entrySet()) {
                daily.append(daily.length() > 0 ? "," : "")
                        .append("{\"day\":").append(d.getKey()).append(",\"value\":").append(d.getValue()[0] / d.getValue()[1]).append('}');
            }
            out.append(i > 0 ? "," : "").append("{\"id\":").append(station)
                    .append(",\"hour_values\":[").append(hours).append("],\"day_values\":[").append(daily).append("]}");
        }
        return out.append("]}").toString();
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers Doubles or Longs. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                for (skip(); s.charAt(i) != '}'; skip()) {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                    }
                }
                i++;
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                for (skip(); s.charAt(i) != ']'; skip()) {
                    list.add(value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                    }
                }
                i++;
                return list;
            } else if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    if (s.charAt(i) == '\\') {
                        char e = s.charAt(++i);
                        if (e == 'u') {
                            b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                            i += 4;
                        } else {
                            // An escaped r, b or f gives the letter itself here, unlike JSON,
                            // where those escapes stand for carriage return, backspace and form
                            // feed.
                            b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
                        }
                    } else {
                        b.append(s.charAt(i));
                    }
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            } else if (word.equals("null")) {
                return null;
            }
            return word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
