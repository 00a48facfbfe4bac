/*
 * A fake e-solat page server for the tests: start() binds a free localhost port and points the
 * JVM's HTTP proxy properties at it, so the program's page requests land here. Tests fill TIMES
 * per zone before a fetch and read REQUESTS to see that a fetch happened; printedBy captures
 * console output.
 */
package my.dalvoto.mysolat;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tests' own page server in the e-solat page form, reached through the JVM's proxy settings
 * as the program reaches the real one. A zone with no entry in TIMES gets a page with no times.
 */
class ESolatTestServer {

    static final Map<String, String[]> TIMES = new ConcurrentHashMap<>();
    static final Map<String, Integer> REQUESTS = new ConcurrentHashMap<>();
    static final String[] NAMES = {"Imsak", "Subuh", "Syuruk", "Zohor", "Asar", "Maghrib", "Isyak"};
    private static HttpServer server;

    /**
     * Synchronized and guarded by the null check, so test classes sharing one JVM start a single
     * server; port 0 lets the system pick a free port, which is read back for the proxy property
     * below.
     */
    static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/solat.php", exchange -> {
                // Keeps what follows kod= up to the next &, e.g. "a=1&kod=sgr04&b=2" gives
                // "sgr04"; a query without kod= is left whole and becomes the key.
                String kod = exchange.getRequestURI().getQuery().replaceAll(".*kod=([^&]*).*", "$1");
                REQUESTS.merge(kod, 1, Integer::sum);
                StringBuilder page = new StringBuilder("<html>\n<body>\n<table>\n");
                // Each array holds at most seven times, labelled by index from NAMES; an unseeded
                // zone gets a table with no rows.
                String[] times = TIMES.getOrDefault(kod, new String[0]);
                for (int i = 0; i < times.length; i++) {
                    page.append("<tr><td>").append(NAMES[i]).append("</td><td><font color=#267878><b>")
                            .append(times[i]).append("</b></font></td></tr>\n");
                }
                byte[] body = page.append("</table>\n</body>\n</html>\n").toString().getBytes();
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
    }

    /** What a console run prints. */
    static String printedBy(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, and the old stream is put back in finally even when run throws, such as on a
        // failed assertion.
        System.setOut(new PrintStream(printed, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
