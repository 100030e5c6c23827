// Stand-in: this file stands in for the app's web servers (the https://<host>.example PHP endpoints and the
// Retrofit licence API of api.ApiService), which cannot be had here. One JDK HTTP server on 127.0.0.1 records every
// request and answers from what it stores, in the format each caller parses. Licence and payment endpoints only
// record: they never grant a licence.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints (path → what it does → answer):
 * <ul>
 * <li>/mobile_version1/update_user_data_version_mobile_1.php, …/logs_abonnements.php, /cdrc/comptable_pc/mail.php,
 * /affiliation/retrait_affiliation.php, /licence/*.php (Retrofit), /insert_sauvegarde_log.php: recorded → "Fait";</li>
 * <li>/extract_sauvegarde_log.php (user_id): the backups recorded by insert_sauvegarde_log for that user →
 * JSON [{"date_time": …}];</li>
 * <li>/online_entreprise/add_online_business.php: creates (→ "fait") or updates (→ "update") the shop of ref_entreprise;
 * edit_online_store.php (entreprise, numero), add_online_stock.php (prod_id …), delete_online_stock.php (all of the
 * shop's stock), check_visite.php (keeps expiration → the shop's visit count); GET /?ref=… (shops.example): the shop
 * page, which counts the visit and shows the stock while the shop's expiration is not past;</li>
 * <li>/affiliation/check_affilie_client.php (ref_entreprise): the users whose recorded update_user_data has
 * PARRAIN = ref → JSON [{nom, prenom, expiration}]; check_affilie_comm.php → [{"commission": …}], the sum of
 * commissions credited to ref: nothing credits one here, since no payment is ever taken;</li>
 * <li>/hour/get_hour.php: today's date, dd-MM-yyyy;</li>
 * <li>/pay/index.php, /activation/index.php (payment pages): recorded → a page saying no payment is taken here.</li>
 * </ul>
 */
final class HttpStandIn implements HttpHandler {

    static int start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpStandIn());
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "http-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("path", exchange.getRequestURI().getPath());
        request.put("method", exchange.getRequestMethod());
        form(exchange.getRequestURI().getRawQuery(), request);
        form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), request);
        int code = 200;
        String answer;
        try {
            answer = answer(request.get("path"), request);
        } catch (Exception e) {
            code = 500;
            answer = "Erreur " + e;
        }
        if (answer == null) {
            code = 404;
            answer = "Introuvable";
        }
        request.put("answer", answer);
        LocalServers.requests().add(request);
        boolean page = answer.startsWith("<");
        byte[] body = answer.getBytes(page ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html; charset=UTF-8" : "text/plain; charset=ISO-8859-1"));
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answer(String path, Map<String, String> f) throws Exception {
        String ref = f.getOrDefault("ref_entreprise", f.getOrDefault("ref", ""));
        Map<String, Object> shop = LocalServers.shops().get(ref);
        switch (path) {
            case "/mobile_version1/update_user_data_version_mobile_1.php":
            case "/logs_abonnements.php":
            case "/cdrc/comptable_pc/mail.php":
            case "/affiliation/retrait_affiliation.php":
            case "/insert_sauvegarde_log.php":
            case "/licence/register_activation.php":
            case "/licence/send_activation.php":
            case "/licence/register_licence.php":
            case "/licence/submit_licence_request.php":
                return "Fait";
            case "/extract_sauvegarde_log.php": {
                JSONArray backups = new JSONArray();
                for (Map<String, String> r : LocalServers.requests("/insert_sauvegarde_log.php")) {
                    if (r.get("user_id").equals(f.get("user_id"))) backups.put(new JSONObject().put("date_time", r.get("date_time")));
                }
                return backups.toString();
            }
            case "/online_entreprise/add_online_business.php": {
                boolean known = shop != null;
                if (!known) {
                    shop = new ConcurrentHashMap<>();
                    shop.put("stock", new ConcurrentHashMap<String, Map<String, String>>());
                    shop.put("visite", 0);
                }
                for (Map.Entry<String, String> e : f.entrySet()) {
                    if (!e.getKey().equals("path") && !e.getKey().equals("method") && !e.getKey().equals("visite")) shop.put(e.getKey(), e.getValue());
                }
                LocalServers.shops().put(ref, shop);
                return known ? "update" : "fait";
            }
            case "/online_entreprise/edit_online_store.php":
                if (shop == null) return "Boutique introuvable";
                shop.put("entreprise", f.getOrDefault("entreprise", ""));
                shop.put("numero", f.getOrDefault("numero", ""));
                return "Boutique modifiée";
            case "/online_entreprise/add_online_stock.php": {
                if (shop == null) return "Boutique introuvable";
                Map<String, String> item = new LinkedHashMap<>();
                for (String key : new String[] {"designation", "quantite", "prix_vente", "image"}) item.put(key, f.getOrDefault(key, ""));
                stock(shop).put(f.getOrDefault("prod_id", ""), item);
                return "fait";
            }
            case "/online_entreprise/delete_online_stock.php": {
                if (shop == null) return "Boutique introuvable";
                int count = stock(shop).size();
                stock(shop).clear();
                return count + " produit(s) retiré(s)";
            }
            case "/online_entreprise/check_visite.php":
                if (shop == null) return "Boutique introuvable";
                shop.put("expiration", f.getOrDefault("expiration", ""));
                return String.valueOf(shop.get("visite"));
            case "/":
                if (shop == null) return "<html><body><p>Boutique introuvable</p></body></html>";
                if (expired(String.valueOf(shop.get("expiration")))) return "<html><body><p>Boutique indisponible</p></body></html>";
                shop.put("visite", (Integer) shop.get("visite") + 1);
                StringBuilder page = new StringBuilder("<html><body><h1>" + shop.get("entreprise") + "</h1><ul>");
                for (Map<String, String> item : stock(shop).values()) {
                    page.append("<li>").append(item.get("designation")).append(" : ").append(item.get("prix_vente")).append("</li>");
                }
                return page.append("</ul></body></html>").toString();
            case "/affiliation/check_affilie_client.php": {
                Map<String, JSONObject> clients = new LinkedHashMap<>();
                for (Map<String, String> r : LocalServers.requests("/mobile_version1/update_user_data_version_mobile_1.php")) {
                    if (!ref.isEmpty() && ref.equals(r.get("PARRAIN"))) {
                        clients.put(r.get("user_id"), new JSONObject().put("nom", r.get("nom")).put("prenom", r.get("prenom"))
                                .put("expiration", r.get("expiration")));
                    }
                }
                return new JSONArray(clients.values()).toString();
            }
            case "/affiliation/check_affilie_comm.php": {
                Object credited = LocalServers.store().getOrDefault("commission." + ref, 0L);
                return new JSONArray().put(new JSONObject().put("commission", String.valueOf(credited))).toString();
            }
            case "/hour/get_hour.php":
                return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            case "/pay/index.php":
            case "/activation/index.php":
                return "<html><body><p>Paiement indisponible : aucun paiement n'est pris ici et aucune licence n'est accordée.</p></body></html>";
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, String>> stock(Map<String, Object> shop) {
        return (Map<String, Map<String, String>>) shop.get("stock");
    }

    private static boolean expired(String date) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy").parse(date).before(new SimpleDateFormat("dd-MM-yyyy").parse(
                    new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
        } catch (ParseException e) {
            return false;
        }
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
