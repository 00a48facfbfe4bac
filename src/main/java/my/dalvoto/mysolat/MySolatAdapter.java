/*
 * Drives the live display: a Swing timer fires every second, updates the clock label, and works
 * out which of the seven prayer times comes next and how long remains. Times come from
 * JakimSolatTime through reloadSolatTime, which also runs by itself when the day of month changes
 * and daily refresh is on. Each tick writes the frame's labels through MySolatFrameUtil and the
 * tray tooltip. At the exact second of a time it shows a reminder and may start the athan sound.
 * The timer callback and reloadSolatTime share all of this state through fields.
 */
package my.dalvoto.mysolat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

public class MySolatAdapter {

    public static String STR_PORGRAM_NAME = "My Malaysia Solat Time";
    public static String STR_PORGRAM_VERSION = "1.1";
    public ThreadPlaySound threadPlaySound = null;
    public MySolatTrayIcon mySolatTrayIcon = null;
    JakimSolatTime jakimSolatTime = new JakimSolatTime();
    private MySolatFrame mySolatFrame = null;
    /**
     * Same order as the fetched vector and the SolatTime indices, so index i names
     * vSolatTime.get(i).
     */
    private String[] strSolatName = new String[]{"Imsak", "Subuh", "Syuruk",
        "Zohor", "Asar", "Maghrib", "Isyak"};
    private String strCurrentTime = "";
    private Date dateNow = null;
    private Date dateNextSolat = null;
    /**
     * Time to the next prayer as fractional hours, which checkNextSolatTime splits into whole
     * hours and rounded minutes.
     */
    private Double diffTimeToNextSolatHourMinutes = 0.0;
    private Double diffTimeToNextSolatHour = 0.0;
    private long diffTimeToNextSolatMinutes = 0;
    private Calendar calNow = null;
    private Calendar calNextSolatTime = null;
    //check current day so that we know there is a day change - for daily refresh to retrieve solat time
    private int strDayInRecord = 0;
    /**
     * Day of month at the latest tick; a difference from strDayInRecord signals a new day.
     */
    private int strCurrentDay = 0;
    private String strSolatTime = "";
    /**
     * When false, a day change still updates strDayInRecord but no fetch happens.
     */
    private boolean isDailyRefreshSolatTime = true;

    /**
     * Each constant's index is its position in strSolatName and vSolatTime; MySolatFrameUtil
     * compares nextSolatTimeIndex against these.
     */
    public enum SolatTime {

        Imsak(0),
        Subuh(1),
        Syuruk(2),
        Zohor(3),
        Asar(4),
        Maghrib(5),
        Isyak(6);
        private int solatTimeIndex;

        SolatTime(int index) {
            this.solatTimeIndex = index;
        }

        public int getIndex() {
            return this.solatTimeIndex;
        }
    }
    /**
     * -1 while no valid seven-entry list is loaded; otherwise the position of the next time, which
     * reloadSolatTime prints and passes to the frame.
     */
    private int nextSolatTimeIndex = -1;
    private Vector<String> vSolatTime;

    /**
     * Creates the tray icon only when a frame is given; a failure there is logged and leaves it
     * null. It then records today's day and starts the one-second timer.
     */
    MySolatAdapter(MySolatFrame ownerMySolatFrame) {

        mySolatFrame = ownerMySolatFrame;

        try {
            if (mySolatFrame != null) {
                this.mySolatTrayIcon = new MySolatTrayIcon(mySolatFrame);
            }
        } catch (Exception ex) {
            Logger.getLogger(MySolatAdapter.class.getName()).log(Level.SEVERE, null, ex);
        }

        //initialize current day
        calNow = Calendar.getInstance();
        strCurrentDay = calNow.get(Calendar.DAY_OF_MONTH);
        strDayInRecord = strCurrentDay;

        final Timer t = new Timer(1000, new ClockListener());
        t.start();
    }

    class ClockListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // A fresh Calendar each tick; checkNextSolatTime and checkDailyRefreshSolatTime both
            // read this shared calNow.
            calNow = Calendar.getInstance();
            MySolatFrameUtil.setLabelTimeClock(mySolatFrame, calNow);
            checkNextSolatTime();

        }
    }

    private void checkDailyRefreshSolatTime() {

        //get current day
        strCurrentDay = calNow.get(Calendar.DAY_OF_MONTH);
        if (strDayInRecord != strCurrentDay) {
            System.out.println("strDayInRecord=" + strDayInRecord + ", strCurrentDay=" + strCurrentDay);
            //daily refresh solat time
            strDayInRecord = strCurrentDay;

            // strDayInRecord was updated before this, so the checkNextSolatTime that
            // reloadSolatTime calls sees no day change and does not reload again.
            if (isDailyRefreshSolatTime) {
                reloadSolatTime();
            }
        }
    }

    private void checkNextSolatTime() {

        MySolatFrameUtil.resetLabelSolatTimeAndTimeRemaining(mySolatFrame);

        // Runs before the list is checked, so a tick without valid times still triggers the daily
        // reload, and a reload that fails is caught by the checks below.
        checkDailyRefreshSolatTime();

        if (vSolatTime == null) {
            nextSolatTimeIndex = -1;
            return;
        }

        if (vSolatTime.size() != JakimSolatTime.CORRECT_TOTAL_SOLAT_TIME_FROM_JAKIM) {
            nextSolatTimeIndex = -1;
            return;
        }

        // Times are "HH:mm" and the clock is formatted "HH:mm:ss", so appending ":00" lets plain
        // string comparison order them. The loop stops at the first time not yet passed; if all
        // have passed, the last index (Isyak) is used. E.g. at 14:10:05 with Zohor "13:20" and
        // Asar "16:40", i stops at 4.
        for (int i = 0; i < vSolatTime.size(); i++) {
            strCurrentTime = String.format("%1$tH:%1$tM:%1$tS", calNow);
            strSolatTime = vSolatTime.get(i) + ":00";

            //next solat time still not found
            if (strSolatTime.compareTo(strCurrentTime) < 0 && i != vSolatTime.size() - 1) {
                continue;
            }

            nextSolatTimeIndex = i;

            // True only during a tick whose clock reads the time's own hour and minute at second
            // 00.
            if (strSolatTime.compareTo(strCurrentTime) == 0) {
                // Next solat time is now
                String strSolatTimeReminder = "";
                if (strSolatName[i].equals("Imsak") || strSolatName[i].equals("Syuruk")) {
                    strSolatTimeReminder = "Now is " + strSolatName[i] + " time";
                } else {
                    strSolatTimeReminder = "Now is solat time for " + strSolatName[i];
                }

                System.out.println(Calendar.getInstance().getTime() + " : " + strSolatTimeReminder);

                //update tray tooltip with solat time reminder
                if (mySolatTrayIcon != null) {
                    mySolatTrayIcon.updateTrayMessage_SolatTimeReminder(strSolatTimeReminder);
                }

                //reminder sound - play athan
                //play athan for all solat time except imsak & syuruk
                if (!strSolatName[i].equals("Imsak") && !strSolatName[i].equals("Syuruk")) {
                    System.out.println("Playing athan...");
                    playAthan();
                }

                //move to the following solat time - refresh display after one has passed
                int MAX_SOLAT_TIME_INDEX = 6;
                // Wraps past the last entry: Isyak 6 gives (6+1)%7 = 0, so Imsak is highlighted
                // next.
                nextSolatTimeIndex = (nextSolatTimeIndex + 1) % (MAX_SOLAT_TIME_INDEX + 1);

                //UPDATE DISPLAY SOLAT TIME
                MySolatFrameUtil.updateFrameWaktuSolat(mySolatFrame, nextSolatTimeIndex, vSolatTime);
            }

            //check for next solat left time
            //label solat time
            String strLblNextSolatTime = "";
            // Cloned from now, and only hour and minute are set below, so seconds and milliseconds
            // match now and the difference is a whole number of minutes.
            calNextSolatTime = (Calendar) calNow.clone();

            //next solat time can be found
            if (strSolatTime.compareTo(strCurrentTime) >= 0) {
                strLblNextSolatTime = strSolatName[i] + " = " + vSolatTime.get(i);

                calNextSolatTime.set(Calendar.HOUR_OF_DAY,
                        Integer.valueOf(vSolatTime.get(i).substring(0, 2)).intValue());
                calNextSolatTime.set(Calendar.MINUTE,
                        Integer.valueOf(vSolatTime.get(i).substring(3, 5)).intValue());
            } //loop to first element
            else {
                // Every time today has passed, so the target is tomorrow's first time.
                strLblNextSolatTime = strSolatName[0] + " = " + vSolatTime.get(0);

                calNextSolatTime.add(Calendar.DATE, 1);
                calNextSolatTime.set(Calendar.HOUR_OF_DAY,
                        Integer.valueOf(vSolatTime.get(0).substring(0, 2)).intValue());
                calNextSolatTime.set(Calendar.MINUTE,
                        Integer.valueOf(vSolatTime.get(0).substring(3, 5)).intValue());
            }

            MySolatFrameUtil.setLabelNextSolatTime(mySolatFrame, strLblNextSolatTime);


            //DATE DIFFERENCE STUFFS
            dateNow = calNow.getTime();
            dateNextSolat = calNextSolatTime.getTime();

            //difference in hours (fractional)
            diffTimeToNextSolatHourMinutes = (double) (dateNextSolat.getTime() - dateNow.getTime())
                    / (60 * 60 * 1000);

            // Example: at 12:00:30 with the next time 13:30, the target is 13:30:30, 1.5 hours
            // away, giving 1.0 hour and round(0.5*60) = 30 minutes; rounding absorbs floating
            // error, and the Double hour prints with ".0".
            diffTimeToNextSolatHour = Math.floor(diffTimeToNextSolatHourMinutes);
            diffTimeToNextSolatMinutes = Math.round((diffTimeToNextSolatHourMinutes - diffTimeToNextSolatHour) * 60);

            //update display remaining left time until next solat time
            MySolatFrameUtil.setLabelTimeRemaining(mySolatFrame,
                    diffTimeToNextSolatHour + " hour & " + diffTimeToNextSolatMinutes + " minutes");

            //update tray icon tool tip
            String strNextSolatTimeInfo = "Next solat time: " + strLblNextSolatTime
                    + "\nRemaining time: " + diffTimeToNextSolatHour + " hour & "
                    + diffTimeToNextSolatMinutes + " minutes";

            if (mySolatTrayIcon != null) {
                mySolatTrayIcon.updateTrayIconToolTip_NextSolatTimeInfo(strNextSolatTimeInfo);
            }

            //end of loop
            break;
        }
    }

    /**
     * idxKodNegeri is a position in JakimSolatTime.strKodNegeriArray; an index outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setKodNegeri(int idxKodNegeri) {

        jakimSolatTime.setStrSelectedKodNegeri(JakimSolatTime.strKodNegeriArray[idxKodNegeri]);
    }

    /**
     * Fetches for the selected code, recomputes the next time and repaints all seven labels. A
     * failed fetch leaves vSolatTime null, so the index becomes -1 and the labels show "-".
     */
    public void reloadSolatTime() {

        System.out.println("");
        System.out.println(Calendar.getInstance().getTime() + ": reloadSolatTime()");

        try {
            vSolatTime = jakimSolatTime.getSolatTimeFromJakimWebsite();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        checkNextSolatTime();

        System.out.println("vSolatTime=" + vSolatTime);
        System.out.println("jakimSolatTime.getStrSelectedKodNegeri()=" + jakimSolatTime.getStrSelectedKodNegeri());
        // Guarded because -1 marks no valid list, and vSolatTime may then be null.
        if (nextSolatTimeIndex >= 0) {
            System.out.println("strSolatName[nextSolatTimeIndex]=" + strSolatName[nextSolatTimeIndex]);
            System.out.println("vSolatTime[nextSolatTimeIndex]=" + vSolatTime.elementAt(nextSolatTimeIndex));
        }

        //UPDATE DISPLAY SOLAT TIME
        MySolatFrameUtil.updateFrameWaktuSolat(mySolatFrame, nextSolatTimeIndex, vSolatTime);

        System.out.println("-------------------------------");
    }

    public void setIsDailyRefreshSolatTime(boolean isDaily) {
        isDailyRefreshSolatTime = isDaily;
    }

    private void playAthan() {

        // Reads the frame's checkbox directly, so this path relies on a frame being present.
        if (mySolatFrame.chkPlayAthanReminder.isSelected()) {
            threadPlaySound = new ThreadPlaySound("athan.wav");
            // start() runs it on its own thread, so the timer's thread goes on ticking.
            threadPlaySound.start();
        }
    }

    /**
     * Runs with no frame, so results go only to the console, using the code at index 1.
     */
    public static void main(String[] args) {

        MySolatAdapter mySolatAdapter = new MySolatAdapter(null);

        mySolatAdapter.setKodNegeri(1);
        mySolatAdapter.reloadSolatTime();

    }
}
