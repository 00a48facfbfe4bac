/*
 * Runs the console entry of MySolatAdapter and expects jhr04's times, zero-padded, and that zone
 * code printed; it starts the shared server itself so it also runs alone.
 */
package my.dalvoto.mysolat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import org.junit.jupiter.api.Test;

class MySolatAdapterTest {

    @Test
    void consoleRunPrintsJhr04sTimes() throws IOException {
        ESolatTestServer.start();
        ESolatTestServer.TIMES.put("jhr04", new String[]{"5:30", "5:40", "7:04", "13:05", "16:30", "19:05", "20:20"});

        String printed = ESolatTestServer.printedBy(() -> MySolatAdapter.main(new String[0]));

        assertTrue(printed.contains("vSolatTime=[05:30, 05:40, 07:04, 13:05, 16:30, 19:05, 20:20]"), printed);
        assertTrue(printed.contains("getStrSelectedKodNegeri()=jhr04"), printed);
    }
}
