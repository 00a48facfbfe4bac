/*
 * Stand-in for JAKIM's e-solat web server, which can't be reached from here. It answers
 * GET /solat.php?kod=<zone> with a page of the zone's seven times for today in Malaysia, computed
 * for one representative place of the zone. The program reaches it through the JVM's proxy
 * settings: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
 */
package esolat;

import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ESolatServer {

    static final ZoneId MALAYSIA = ZoneId.of("Asia/Kuala_Lumpur");

    /** Zone code, then the latitude and longitude of one place in that zone. */
    static final Object[][] ZONES = {
        {"jhr01", 2.45, 104.52}, {"jhr02", 1.49, 103.74}, {"jhr03", 2.03, 103.32}, {"jhr04", 1.85, 102.93},
        {"kdh01", 6.12, 100.37}, {"kdh02", 5.65, 100.49}, {"kdh03", 5.68, 100.92}, {"kdh04", 5.37, 100.56},
        {"kdh05", 6.35, 99.80}, {"kdh06", 5.79, 100.43}, {"ktn01", 6.13, 102.24}, {"ktn03", 4.88, 101.96},
        {"mlk01", 2.19, 102.25}, {"ngs01", 2.47, 102.23}, {"ngs02", 2.73, 101.94}, {"phg01", 2.79, 104.17},
        {"phg02", 3.81, 103.33}, {"phg03", 3.45, 102.42}, {"phg04", 3.79, 101.86}, {"phg05", 3.37, 101.78},
        {"phg06", 4.47, 101.38}, {"prk01", 4.20, 101.26}, {"prk02", 4.60, 101.09}, {"prk03", 5.43, 101.12},
        {"prk04", 5.55, 101.33}, {"prk05", 4.03, 101.02}, {"prk06", 4.85, 100.73}, {"prk07", 4.86, 100.79},
        {"pls01", 6.44, 100.20}, {"png01", 5.41, 100.33}, {"sbh01", 5.84, 118.12}, {"sbh02", 5.89, 117.56},
        {"sbh03", 5.03, 118.33}, {"sbh04", 4.24, 117.89}, {"sbh05", 6.88, 116.85}, {"sbh06", 6.08, 116.56},
        {"sbh07", 5.98, 116.07}, {"sbh08", 5.34, 116.16}, {"sbh09", 5.35, 115.75}, {"sgr01", 3.07, 101.52},
        {"sgr02", 3.04, 101.45}, {"sgr03", 3.14, 101.69}, {"sgr04", 2.93, 101.70}, {"swk01", 4.75, 115.00},
        {"swk02", 4.40, 113.99}, {"swk03", 3.17, 113.03}, {"swk04", 2.29, 111.83}, {"swk05", 2.13, 111.52},
        {"swk06", 1.24, 111.46}, {"swk07", 1.46, 110.49}, {"swk08", 1.55, 110.36}, {"trg01", 5.33, 103.14},
        {"trg02", 5.74, 102.49}, {"trg03", 5.07, 103.01}, {"trg04", 4.23, 103.42}, {"wly02", 5.28, 115.23}};

    static final String[] NAMES = {"Imsak", "Subuh", "Syuruk", "Zohor", "Asar", "Maghrib", "Isyak"};

    public static void main(String[] args) throws IOException {
        Map<String, Coordinates> zones = new HashMap<>();
        for (Object[] zone : ZONES) {
            zones.put((String) zone[0], new Coordinates((Double) zone[1], (Double) zone[2]));
        }
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8089");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // A proxied request carries the absolute URI; the context is matched by its path alone.
        server.createContext("/solat.php", exchange -> answer(exchange, zones));
        server.start();
        System.out.println("e-solat stand-in listening on localhost:" + port);
    }

    static void answer(HttpExchange exchange, Map<String, Coordinates> zones) throws IOException {
        String kod = null;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("kod=")) {
                kod = pair.substring(4).toLowerCase();
            }
        }
        StringBuilder page = new StringBuilder("<html><head><title>e-solat</title></head><body>\n<table>\n");
        Coordinates coordinates = kod == null ? null : zones.get(kod);
        if (coordinates != null) {
            LocalDate today = LocalDate.now(MALAYSIA);
            CalculationParameters parameters = new CalculationParameters(20.0, 18.0);
            parameters.madhab = Madhab.SHAFI;
            PrayerTimes prayerTimes = new PrayerTimes(coordinates,
                    new DateComponents(today.getYear(), today.getMonthValue(), today.getDayOfMonth()), parameters);
            Date[] times = {new Date(prayerTimes.fajr.getTime() - 10 * 60 * 1000), prayerTimes.fajr,
                prayerTimes.sunrise, prayerTimes.dhuhr, prayerTimes.asr, prayerTimes.maghrib, prayerTimes.isha};
            SimpleDateFormat format = new SimpleDateFormat("H:mm");
            format.setTimeZone(TimeZone.getTimeZone(MALAYSIA));
            for (int i = 0; i < NAMES.length; i++) {
                page.append("<tr>\n<td>").append(NAMES[i]).append("</td>\n<td><font color=#267878><b>")
                        .append(format.format(times[i])).append("</b></font></td>\n</tr>\n");
            }
        }
        byte[] body = page.append("</table>\n</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
