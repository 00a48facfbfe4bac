/*
 * Drives the real window against ESolatTestServer: BeforeAll seeds sgr04 and jhr04, runs
 * MySolatFrame.main and waits for the first frame to show. Tests must run in @Order, since each
 * leaves the zone box where the next expects it and test 3 reads a request count that test 2
 * created. Zone box indexes are tied to seeded codes: 50 to sgr04, 1 to jhr04, 3 to jhr01, 4 to
 * kdh06, and 2 to a zone left unseeded.
 */
package my.dalvoto.mysolat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemTray;
import java.lang.reflect.Field;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One window, started by MySolatFrame.main as a user starts it, and used by each test in turn.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MySolatFrameTest {

    /**
     * Given to the server already in padded form and reused as the text each time label is
     * expected to show.
     */
    static final String[] SGR04 = {"05:37", "05:47", "07:11", "13:10", "16:34", "19:08", "20:23"};
    static final String[] JHR04 = {"05:30", "05:40", "07:04", "13:05", "16:30", "19:05", "20:20"};
    static MySolatFrame frame;

    @BeforeAll
    static void startWindow() throws Exception {
        ESolatTestServer.start();
        ESolatTestServer.TIMES.put("sgr04", SGR04);
        ESolatTestServer.TIMES.put("jhr04", JHR04);
        MySolatFrame.main(new String[0]);
        // The first frame is taken as the program's window; main may show it later, so this polls
        // for up to 10 s.
        waitFor(() -> Frame.getFrames().length > 0 && Frame.getFrames()[0].isShowing(), 10000);
        frame = (MySolatFrame) Frame.getFrames()[0];
    }

    @Test
    @Order(1)
    void startShowsTitleIconNotesAndPutrajayasTimes() {
        assertEquals("My Malaysia Solat Time version 1.1", frame.getTitle());
        assertNotNull(frame.getIconImage());
        String notes = find(frame, JTextArea.class, area -> true).getText();
        assertTrue(notes.startsWith("My Malaysia Solat Time version 1.1\n"), notes);
        // Index 50 is expected to be selected at start with sgr04's times, and the update stamp in
        // yyyy/MM/dd HH:mm:ss form.
        assertEquals(50, frame.cbxKodNegeri.getSelectedIndex());
        assertTimesShown(SGR04);
        assertTrue(frame.lblLastUpdate.getText().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    @Order(2)
    void choosingAZoneShowsItsTimes() throws Exception {
        // Run through invokeAndWait so the selection's listeners finish on the event thread before
        // the labels are checked.
        SwingUtilities.invokeAndWait(() -> frame.cbxKodNegeri.setSelectedIndex(1));

        assertTimesShown(JHR04);
    }

    @Test
    @Order(3)
    void refreshFetchesTheSelectedZoneAgain() throws Exception {
        // Unboxing needs a count for jhr04, which test 2's fetch left; run alone, this test fails
        // here.
        int requests = ESolatTestServer.REQUESTS.get("jhr04");
        // Cleared so that a non-empty stamp afterwards shows the click wrote it again.
        frame.lblLastUpdate.setText("");

        SwingUtilities.invokeAndWait(() -> find(frame, AbstractButton.class, b -> b.getText().equals("Refresh")).doClick());

        assertEquals(requests + 1, ESolatTestServer.REQUESTS.get("jhr04"));
        assertFalse(frame.lblLastUpdate.getText().isEmpty());
    }

    @Test
    @Order(4)
    void aZoneWithoutTimesShowsPlaceholders() throws Exception {
        // Index 2's zone has no TIMES entry, so its page has no rows and every label should show
        // "-".
        SwingUtilities.invokeAndWait(() -> frame.cbxKodNegeri.setSelectedIndex(2));

        assertTimesShown(new String[]{"-", "-", "-", "-", "-", "-", "-"});
    }

    @Test
    @Order(5)
    void minMaxViewResizesTheWindow() throws Exception {
        AbstractButton button = find(frame, AbstractButton.class, b -> b.getText().equals("<< Min View"));

        SwingUtilities.invokeAndWait(button::doClick);
        // Each click flips between 250 by 385 and 618 by 444 and swaps the button text; the same
        // button object is kept.
        assertEquals(new Dimension(250, 385), frame.getSize());
        assertEquals(">> Max View", button.getText());

        SwingUtilities.invokeAndWait(button::doClick);
        assertEquals(new Dimension(618, 444), frame.getSize());
        assertEquals("<< Min View", button.getText());
    }

    /**
     * Zone jhr01 gets its Zohor at the next whole minute; the clock and countdown run up to it, the
     * athan plays at it, and unchecking "Play Athan Reminder" stops it.
     */
    @Test
    @Order(6)
    void athanPlaysAtSolatTimeAndUncheckingStopsIt() throws Exception {
        // Waits until second 2 to 49, so the next whole minute is about 10 s or more away; from
        // 12:00:55 it waits to 12:01:02, and Zohor becomes 12:02.
        while (LocalTime.now().getSecond() >= 50 || LocalTime.now().getSecond() < 2) {
            Thread.sleep(200);
        }
        LocalTime zohor = LocalTime.now().truncatedTo(ChronoUnit.MINUTES).plusMinutes(1);
        // Skipped near midnight so the seven times, Zohor minus 3 to plus 3 minutes, stay within
        // one day.
        Assumptions.assumeTrue(zohor.isAfter(LocalTime.of(0, 3)) && zohor.isBefore(LocalTime.of(23, 56)));
        String[] times = new String[7];
        for (int i = 0; i < 7; i++) {
            // Unpadded hours as on the page; with Zohor at 12:02 this gives 11:59, 12:00, 12:01,
            // 12:02, 12:03, 12:04 and 12:05.
            times[i] = zohor.plusMinutes(i - 3).format(DateTimeFormatter.ofPattern("H:mm"));
        }
        ESolatTestServer.TIMES.put("jhr01", times);
        SwingUtilities.invokeAndWait(() -> frame.cbxKodNegeri.setSelectedIndex(3));

        String clock = frame.lblTimeClock.getText();
        // Waits for a clock tick after the zone switch before reading the next-time and countdown
        // labels.
        waitFor(() -> !frame.lblTimeClock.getText().equals(clock), 3000);
        String zohorText = zohor.format(DateTimeFormatter.ofPattern("HH:mm"));
        assertEquals("Zohor = " + zohorText, frame.lblNextSolatTime.getText());
        // Between about 10 and 58 s remain, so either 0 or 1 minute is accepted.
        assertTrue(frame.lblTimeRemaining.getText().matches("0\\.0 hour & [01] minutes"), frame.lblTimeRemaining.getText());
        // Reads the first tray icon, so a system tray is needed here.
        assertTrue(SystemTray.getSystemTray().getTrayIcons()[0].getToolTip().startsWith("Next solat time: Zohor = " + zohorText));

        // Asar turning blue and Zohor back to black mark Zohor as passed; 80 s covers up to a
        // minute's wait plus ticks.
        waitFor(() -> Color.BLUE.equals(frame.lblAsar.getForeground()), 80000);
        assertEquals(Color.BLACK, frame.lblZohor.getForeground());
        // The sound thread must have been started, and a running Clip must appear within 3 s.
        assertNotEquals(Thread.State.NEW, frame.mySolatAdapter.threadPlaySound.getState());
        waitFor(() -> athanPlaying(), 3000);

        // Unchecking the box is expected to stop every running Clip within 3 s.
        SwingUtilities.invokeAndWait(() -> frame.chkPlayAthanReminder.doClick());
        waitFor(() -> !athanPlaying(), 3000);
    }

    /**
     * The day held is set back, as at midnight; the next tick fetches the times again. A new day
     * whose fetch finds no times keeps the clock running, and the day after fetches them again.
     */
    @Test
    @Order(7)
    void aNewDayReloadsTheTimes() throws Exception {
        ESolatTestServer.TIMES.put("kdh06", SGR04);
        SwingUtilities.invokeAndWait(() -> frame.cbxKodNegeri.setSelectedIndex(4));
        int requests = ESolatTestServer.REQUESTS.get("kdh06");

        startANewDay();
        waitFor(() -> ESolatTestServer.REQUESTS.get("kdh06") == requests + 1, 3000);

        ESolatTestServer.TIMES.remove("kdh06");
        startANewDay();
        waitFor(() -> ESolatTestServer.REQUESTS.get("kdh06") == requests + 2, 3000);
        // An empty task lets event-thread work queued before it run before the labels are read.
        SwingUtilities.invokeAndWait(() -> { });
        assertTimesShown(new String[]{"-", "-", "-", "-", "-", "-", "-"});
        // The clock must keep ticking after a day whose fetch found no times.
        String clock = frame.lblTimeClock.getText();
        waitFor(() -> !frame.lblTimeClock.getText().equals(clock), 3000);

        ESolatTestServer.TIMES.put("kdh06", SGR04);
        startANewDay();
        waitFor(() -> ESolatTestServer.REQUESTS.get("kdh06") == requests + 3, 3000);
        SwingUtilities.invokeAndWait(() -> { });
        assertTimesShown(SGR04);
    }

    static void startANewDay() throws Exception {
        // setInt needs the private field to be an int despite its prefix; the checked exception
        // cannot leave the lambda, so it is rethrown unchecked.
        Field strDayInRecord = MySolatAdapter.class.getDeclaredField("strDayInRecord");
        strDayInRecord.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                strDayInRecord.setInt(frame.mySolatAdapter, 0);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    static void assertTimesShown(String[] expected) {
        // Labels in NAMES order, so a failure names the solat whose label differs.
        JLabel[] labels = {frame.lblImsakTime, frame.lblSubuhTime, frame.lblSyurukTime, frame.lblZohorTime,
            frame.lblAsarTime, frame.lblMaghribTime, frame.lblIsyakTime};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(expected[i], labels[i].getText(), ESolatTestServer.NAMES[i]);
        }
    }

    static boolean athanPlaying() {
        // Looks through every mixer's source lines for a Clip that is running, returning at the
        // first one found.
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            for (Line line : AudioSystem.getMixer(info).getSourceLines()) {
                if (line instanceof Clip && ((Clip) line).isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first in component order; a container is tested itself before its children, and null
     * means no match anywhere below.
     */
    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> which) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && which.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls every 50 ms and fails with the wait length once the deadline passes; a condition
     * already true returns at once.
     */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "waited " + millis + " ms");
            Thread.sleep(50);
        }
    }
}
