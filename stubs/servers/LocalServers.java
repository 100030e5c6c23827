// Stand-in: starts the local replacements of the app's servers (HttpStandIn for every https://<host>.example
// endpoint and the Retrofit API, FtpStandIn for the FTP server of the Firebase node app_ftp) and the setting that
// points the app at them without touching its URL literals. Everything listens on 127.0.0.1 only.
package servers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import api.ApiClient;

/**
 * {@code LocalServers.start()} (idempotent, once per JVM) starts both servers and sets:
 * <ul>
 * <li>a JVM-wide URLStreamHandlerFactory: {@code https://<anything>.example/<path>} is sent to
 * {@code http://127.0.0.1:<port>/<path>} (other https URLs keep the JDK's handler);</li>
 * <li>system property {@code comptable.api.url} = {@code http://127.0.0.1:<port>/}, the base URL that api.ApiClient reads;</li>
 * <li>a JVM-wide ProxySelector that sends the app's FTP connections (app_ftp's host, port 21: commons-net's
 * FTPClient.connect(host) reads no port) through a loopback SOCKS relay to the FTP stand-in's free port.</li>
 * </ul>
 * Robolectric may load this class once per sandbox in one JVM: the servers, ports and recorded data live in
 * JDK objects kept in the system properties, so every sandbox sees the same ones.
 */
public final class LocalServers {

    static final String STORE = "comptable.servers.store";
    public static final String HTTP_PORT = "comptable.http.port";
    public static final String API_URL = "comptable.api.url";

    private LocalServers() {
    }

    public static void start() {
        synchronized (store()) { // one lock for the JVM, whichever sandbox loaded this class
            if (System.getProperty(HTTP_PORT) == null) {
                try {
                    int httpPort = HttpStandIn.start();
                    File root = Files.createTempDirectory("comptable-ftp").toFile();
                    DataSnapshot ftp = FirebaseDatabase.getInstance().getReference("app_ftp").get().getResult();
                    FtpStandIn.start(root, String.valueOf(ftp.child("host").getValue()),
                            String.valueOf(ftp.child("connexion").getValue()), String.valueOf(ftp.child("pass").getValue()));
                    store().put("ftp.root", root);
                    mapExampleHosts();
                    System.setProperty(HTTP_PORT, String.valueOf(httpPort));
                    System.setProperty(API_URL, "http://127.0.0.1:" + httpPort + "/");
                    System.out.println("Local servers: http://127.0.0.1:" + httpPort + "/ for https://*.example/, FTP root " + root);
                } catch (Exception e) {
                    throw new IllegalStateException("local servers cannot start", e);
                }
            }
        }
        // an ApiClient made before (in this sandbox) on another base URL is made again on this one
        if (ApiClient.instance != null && !ApiClient.instance.retrofit.baseUrl().toString().equals(System.getProperty(API_URL))) {
            ApiClient.instance = null;
        }
    }

    /** What was sent to the HTTP stand-in at this path (e.g. "/hour/get_hour.php"), oldest first, each with "answer". */
    public static List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (requests()) {
            for (Map<String, String> r : requests()) {
                if (r.get("path").equals(path)) found.add(r);
            }
        }
        return found;
    }

    /** The online shop kept for this ref_entreprise (its fields, "stock" and "visite"), or null. */
    public static Map<String, Object> shop(String ref) {
        return shops().get(ref);
    }

    /** The FTP stand-in's root folder (a temp folder). */
    public static File ftpRoot() {
        return (File) store().get("ftp.root");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> store() {
        System.getProperties().putIfAbsent(STORE, new ConcurrentHashMap<String, Object>());
        return (Map<String, Object>) System.getProperties().get(STORE);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, String>> requests() {
        store().putIfAbsent("requests", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        return (List<Map<String, String>>) store().get("requests");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> shops() {
        store().putIfAbsent("shops", new ConcurrentHashMap<String, Map<String, Object>>());
        return (Map<String, Map<String, Object>>) store().get("shops");
    }

    /** https://<host>.example/<path> → http://127.0.0.1:<port>/<path>; can be set once per JVM. */
    private static void mapExampleHosts() throws IOException {
        final URL jdkHttps = new URL("https://localhost/"); // keeps the JDK's https handler for the other hosts
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return openConnection(u, null);
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                    String port = System.getProperty(HTTP_PORT);
                    if (u.getHost().endsWith(".example") && port != null) {
                        return new URL("http://127.0.0.1:" + port + u.getFile()).openConnection(Proxy.NO_PROXY);
                    }
                    URL real = new URL(jdkHttps, u.toExternalForm());
                    return proxy == null ? real.openConnection() : real.openConnection(proxy);
                }
            });
        } catch (Error alreadySet) {
            System.err.println("Local servers: a URLStreamHandlerFactory is already set, https://*.example is not mapped: " + alreadySet);
        }
    }
}
