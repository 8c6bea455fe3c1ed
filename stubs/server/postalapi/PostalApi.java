package postalapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the postal-code web API that rest/RestClient.java asks
 * (http://api.postal-lookup.example/api/v0/zips), which can't be had here. It answers search.json
 * and x0402.json over the places in zips.tsv beside it. The app's URL stays: the JVM reaches this
 * server as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=the port), and
 * HttpURLConnection then sends it the absolute URL.
 */
public class PostalApi {
    static final int PAGE_SIZE = 10;

    /** One place, and the name and yomi of its municipality. */
    static final class Place {
        String code, x0402, address, yomi, city, cityYomi;
        boolean business;
    }

    final List<Place> places = new ArrayList<>();
    final HttpServer server;

    PostalApi() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PostalApi.class.getResourceAsStream("zips.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.isEmpty()) {
                    continue;
                }
                String[] f = line.split("\t");
                Place place = new Place();
                place.code = f[0];
                place.x0402 = f[1];
                place.address = f[2] + f[3] + f[4];
                place.yomi = f[5] + f[6] + f[7];
                place.city = f[3];
                place.cityYomi = f[6];
                place.business = f[8].equals("1");
                places.add(place);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on a free port of this machine and points the JVM's HTTP proxy at it.
     */
    public static PostalApi startAsProxy() throws IOException {
        PostalApi api = new PostalApi();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.server.getAddress().getPort()));
        return api;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body = null;
        if (path.endsWith("/api/v0/zips/search.json")) {
            body = search(query);
        } else if (path.endsWith("/api/v0/zips/x0402.json")) {
            body = x0402s(query.getOrDefault("x0401", ""));
        }
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /**
     * word: every space-separated term stands in the address or the yomi. code: the code starts
     * with it. x0401 / x0402: the place lies in that prefecture / municipality. type=1 leaves
     * business entries out.
     */
    String search(Map<String, String> query) {
        String code = query.getOrDefault("code", "");
        String x0401 = query.getOrDefault("x0401", "");
        String x0402 = query.getOrDefault("x0402", "");
        String[] terms = query.getOrDefault("word", "").replace('　', ' ').trim().split(" +");
        boolean withoutBusiness = "1".equals(query.get("type"));
        List<Place> hits = new ArrayList<>();
        for (Place place : places) {
            boolean match = place.code.startsWith(code) && place.x0402.startsWith(x0401)
                    && place.x0402.startsWith(x0402) && !(withoutBusiness && place.business);
            for (String term : terms) {
                match &= place.address.contains(term) || place.yomi.contains(term);
            }
            if (match) {
                hits.add(place);
            }
        }
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            // an unreadable page is the first one
        }
        StringBuilder zips = new StringBuilder();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
            Place place = hits.get(i);
            zips.append(zips.length() > 0 ? "," : "").append(item(place.code, place.address, place.yomi));
        }
        int totalPages = (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        return "{\"zips\":[" + zips + "],\"count\":" + hits.size() + ",\"current_page\":" + page
                + ",\"total_pages\":" + totalPages + "}";
    }

    /** The municipalities of one prefecture in the data, by code. */
    String x0402s(String x0401) {
        Map<String, String> cities = new TreeMap<>();
        for (Place place : places) {
            if (!x0401.isEmpty() && place.x0402.startsWith(x0401)) {
                cities.putIfAbsent(place.x0402, item(place.x0402, place.city, place.cityYomi));
            }
        }
        return "{\"x0402s\":[" + String.join(",", cities.values()) + "]}";
    }

    static String item(String code, String address, String yomi) {
        return "{\"code\":\"" + code + "\",\"address\":\"" + address + "\",\"yomi\":\"" + yomi + "\"}";
    }
}
