/*
 * Stand-in for the app's offers server, which can't be had here. It does that server's work from
 * the data folder (stubs/offers-server by default), on 127.0.0.1, in the forms the app reads:
 * settings.txt holds the config line, companies.txt a store a line (id,name), offers.txt an offer
 * a line (id#title#thumbnail#pages#views#start date#end date#store id), and pages/ID/N.jpg,
 * thumbs/ and comps/ID.jpg its images. Views, installs, tokens and message counts are kept in
 * memory. Start: java -cp target/classes offersserver.OffersServer [port] [data folder]
 */
package offersserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OffersServer {
    public static final int PORT = 8765;
    private final HttpServer http;
    private final File data;
    private final String settings;
    private final Map<String, String> companies = new LinkedHashMap<>();
    private final List<String[]> offers = new ArrayList<>();
    /** Counts of installs, views:OFFER, delivered:MSG and opened:MSG. */
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();
    /** Registered push tokens, each with its app. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    public OffersServer(int port, File data) throws IOException {
        this.data = data;
        settings = new String(Files.readAllBytes(new File(data, "settings.txt").toPath()), StandardCharsets.UTF_8).trim();
        for (String line : lines("companies.txt")) {
            String[] pair = line.split(",", 2);
            companies.put(pair[0], pair[1]);
        }
        for (String line : lines("offers.txt")) {
            offers.add(line.split("#"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    private List<String> lines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith(";")) lines.add(line.trim());
        }
        return lines;
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private void count(String key) {
        counts.merge(key, 1, Integer::sum);
    }

    /** Offer fields: 0 id, 1 title, 2 thumbnail, 3 pages, 4 views, 5 start, 6 end, 7 store id. */
    private String offerList(Comparator<String[]> order, String storeId, int... fields) {
        List<String[]> list = new ArrayList<>();
        for (String[] offer : offers) {
            if (storeId == null || offer[7].equals(storeId)) list.add(offer);
        }
        list.sort(order);
        StringBuilder out = new StringBuilder().append(list.size());
        for (String[] offer : list) {
            for (int field : fields) {
                // an offer's views: those in offers.txt and those counted since
                out.append('#').append(field == 4 ? Integer.parseInt(offer[4]) + counts.getOrDefault("views:" + offer[0], 0) : offer[field]);
            }
            out.append('#').append(offer[7]).append('#').append(companies.get(offer[7]));
        }
        return out.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String body = null;
        File image = null;
        if (path.equals("/andr/config/config3.php")) {
            if ("1".equals(q.get("n"))) count("installs");
            body = settings;
        } else if (path.equals("/andr/main_offers.php")) {
            // star: newest first by start date; long: latest-ending first
            int key = "long".equals(q.get("t")) ? 6 : 5;
            body = offerList(Comparator.comparing((String[] o) -> o[key]).reversed(), null, 0, 1, 2, 3, 4, 6);
        } else if (path.equals("/andr/companies.php")) {
            StringBuilder out = new StringBuilder().append(companies.size());
            companies.forEach((id, name) -> out.append(',').append(id).append(',').append(name));
            body = out.toString();
        } else if (path.equals("/andr/comp_offers.php")) {
            body = offerList(Comparator.comparing((String[] o) -> o[5]).reversed(), q.get("md"), 0, 1, 2, 3, 5, 6);
        } else if (path.equals("/andr/offviews.php")) {
            count("views:" + q.get("d"));
            body = "1";
        } else if (path.equals("/register.php") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            tokens.put(form.get("regId"), form.get("app"));
            body = "1";
        } else if (path.equals("/ack/incre_msg.php")) {
            count("delivered:" + q.get("msg_id"));
            body = "1";
        } else if (path.equals("/ack/incre_open_msg.php")) {
            count("opened:" + q.get("msg_id"));
            body = "1";
        } else if (path.startsWith("/offers/") || path.startsWith("/allthumb/")) {
            image = new File(data, "pages" + path.substring(path.indexOf('/', 1)));
        } else if (path.startsWith("/thumbs/") || path.startsWith("/comps/")) {
            image = new File(data, path.substring(1));
        }
        byte[] out;
        if (body != null) {
            out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        } else if (image != null && image.isFile()) {
            out = Files.readAllBytes(image.toPath());
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/offers-server");
        new OffersServer(port, data).start();
        System.out.println("Offers server on http://127.0.0.1:" + port + "/ serving " + data);
    }
}
