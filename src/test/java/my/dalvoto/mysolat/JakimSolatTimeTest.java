/*
 * Tests JakimSolatTime against ESolatTestServer, where sgr04 has all seven times, kdh01 four and
 * zzz99 none: main is expected to print sgr04's times zero-padded, an incomplete page to give null
 * with a failure message, and a refused connection to give null.
 */
package my.dalvoto.mysolat;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JakimSolatTimeTest {

    @BeforeAll
    static void startServer() throws IOException {
        ESolatTestServer.start();
        ESolatTestServer.TIMES.put("sgr04", new String[]{"5:37", "5:47", "7:11", "13:10", "16:34", "19:08", "20:23"});
        ESolatTestServer.TIMES.put("kdh01", new String[]{"5:40", "5:50", "7:15", "13:16"});
    }

    @Test
    void mainPrintsSgr04sSevenTimesInOrder() {
        // Run with no arguments, main is expected to fetch sgr04; the page's "5:37" must appear as
        // "05:37".
        String printed = ESolatTestServer.printedBy(() -> JakimSolatTime.main(new String[0]));

        assertTrue(printed.contains("vSolatTime=[05:37, 05:47, 07:11, 13:10, 16:34, 19:08, 20:23]"), printed);
    }

    @Test
    void pageWithoutAllSevenTimesGivesNull() {
        for (String kod : new String[]{"kdh01", "zzz99"}) {
            JakimSolatTime jakimSolatTime = new JakimSolatTime();
            jakimSolatTime.setStrSelectedKodNegeri(kod);

            String printed = ESolatTestServer.printedBy(() -> assertNull(jakimSolatTime.getSolatTimeFromJakimWebsite()));

            assertTrue(printed.contains("extracting solat time failed"), printed);
        }
    }

    @Test
    void unreachableServerGivesNull() throws IOException {
        String port = System.getProperty("http.proxyPort");
        // A port bound and then closed has nothing listening, so the connection is refused; the
        // server's port is put back in finally for later tests in the JVM.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            JakimSolatTime jakimSolatTime = new JakimSolatTime();
            jakimSolatTime.setStrSelectedKodNegeri("sgr04");
            assertNull(jakimSolatTime.getSolatTimeFromJakimWebsite());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
