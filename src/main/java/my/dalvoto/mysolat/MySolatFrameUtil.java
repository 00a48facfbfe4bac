/*
 * Static helpers that write MySolatAdapter's results into the frame's labels. Each returns without
 * doing anything when the frame is null, which lets the adapter run without a window.
 * updateFrameWaktuSolat fills the seven time labels and greys every prayer label. It then colours
 * the entry just passed black and the next one blue, from the index the adapter passes, and stamps
 * the update time.
 */
package my.dalvoto.mysolat;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class MySolatFrameUtil {

    /**
     * Called at the start of every tick, so both labels show "-" whenever the adapter returns
     * before setting them, as with no valid list.
     */
    public static void resetLabelSolatTimeAndTimeRemaining(MySolatFrame mySolatFrame) {

        if (mySolatFrame != null) {
            mySolatFrame.lblNextSolatTime.setText("-");
            mySolatFrame.lblTimeRemaining.setText("-");
        }
    }

    /**
     * The adapter passes text such as "1.0 hour & 30 minutes"; it is shown as given.
     */
    public static void setLabelTimeRemaining(MySolatFrame mySolatFrame,
            String strTimeRemaining) {

        if (mySolatFrame != null) {
            mySolatFrame.lblTimeRemaining.setText(strTimeRemaining);
        }
    }

    /**
     * The adapter passes text such as "Asar = 16:40", or tomorrow's Imsak once every time today
     * has passed.
     */
    public static void setLabelNextSolatTime(MySolatFrame mySolatFrame,
            String strLblNextSolatTime) {

        if (mySolatFrame != null) {
            mySolatFrame.lblNextSolatTime.setText(strLblNextSolatTime);
        }
    }

    /**
     * Uses the same "HH:mm:ss" pattern the adapter builds for its string comparisons.
     */
    public static void setLabelTimeClock(MySolatFrame mySolatFrame, Calendar calNow) {

        if (mySolatFrame != null) {
            mySolatFrame.lblTimeClock.setText(String.format("%1$tH:%1$tM:%1$tS", calNow));
        }
    }

    /**
     * nextSolatTimeIndex is the position of the next time (0 to 6) or -1. The times are shown only
     * when vSolatTime holds exactly seven entries; any other list, null included, shows "-" in all
     * seven labels.
     */
    public static void updateFrameWaktuSolat(MySolatFrame mySolatFrame, int nextSolatTimeIndex, Vector<String> vSolatTime) {

        if (mySolatFrame != null) {

            if (vSolatTime != null && vSolatTime.size() == JakimSolatTime.CORRECT_TOTAL_SOLAT_TIME_FROM_JAKIM) {
                mySolatFrame.lblImsakTime.setText(vSolatTime.elementAt(0));
                mySolatFrame.lblSubuhTime.setText(vSolatTime.elementAt(1));
                mySolatFrame.lblSyurukTime.setText(vSolatTime.elementAt(2));
                mySolatFrame.lblZohorTime.setText(vSolatTime.elementAt(3));
                mySolatFrame.lblAsarTime.setText(vSolatTime.elementAt(4));
                mySolatFrame.lblMaghribTime.setText(vSolatTime.elementAt(5));
                mySolatFrame.lblIsyakTime.setText(vSolatTime.elementAt(6));
            } else {
                mySolatFrame.lblImsakTime.setText("-");
                mySolatFrame.lblSubuhTime.setText("-");
                mySolatFrame.lblSyurukTime.setText("-");
                mySolatFrame.lblZohorTime.setText("-");
                mySolatFrame.lblAsarTime.setText("-");
                mySolatFrame.lblMaghribTime.setText("-");
                mySolatFrame.lblIsyakTime.setText("-");
            }

            // Gray for every entry, black for the time just passed, blue for the next one.
            Color colorDefaultColor = Color.GRAY;
            Color colorCurrentSolat = Color.BLACK;
            Color colorNextSolat = Color.BLUE;

            // Every label is first reset to gray, so a highlight from an earlier call does not
            // linger. An index outside 0 to 6, such as -1, matches no branch below and leaves all
            // of them gray.
            mySolatFrame.lblImsak.setForeground(colorDefaultColor);
            mySolatFrame.lblImsak.setForeground(colorDefaultColor);
            mySolatFrame.lblSubuh.setForeground(colorDefaultColor);
            mySolatFrame.lblSyuruk.setForeground(colorDefaultColor);
            mySolatFrame.lblZohor.setForeground(colorDefaultColor);
            mySolatFrame.lblAsar.setForeground(colorDefaultColor);
            mySolatFrame.lblMaghrib.setForeground(colorDefaultColor);
            mySolatFrame.lblIsyak.setForeground(colorDefaultColor);

            mySolatFrame.lblImsakTime.setForeground(colorDefaultColor);
            mySolatFrame.lblImsakTime.setForeground(colorDefaultColor);
            mySolatFrame.lblSubuhTime.setForeground(colorDefaultColor);
            mySolatFrame.lblSyurukTime.setForeground(colorDefaultColor);
            mySolatFrame.lblZohorTime.setForeground(colorDefaultColor);
            mySolatFrame.lblAsarTime.setForeground(colorDefaultColor);
            mySolatFrame.lblMaghribTime.setForeground(colorDefaultColor);
            mySolatFrame.lblIsyakTime.setForeground(colorDefaultColor);

            //mark current solat time with different color from next solat time color
            if (nextSolatTimeIndex == MySolatAdapter.SolatTime.Imsak.getIndex()) {
                // Next is Imsak (0), so the entry just passed wraps to Isyak, the last time of the
                // previous day.
                mySolatFrame.lblIsyak.setForeground(colorCurrentSolat);
                mySolatFrame.lblIsyakTime.setForeground(colorCurrentSolat);
                mySolatFrame.lblImsak.setForeground(colorNextSolat);
                mySolatFrame.lblImsakTime.setForeground(colorNextSolat);
            } else if (nextSolatTimeIndex == MySolatAdapter.SolatTime.Subuh.getIndex()) {
                mySolatFrame.lblImsak.setForeground(colorCurrentSolat);
                mySolatFrame.lblImsakTime.setForeground(colorCurrentSolat);
                mySolatFrame.lblSubuh.setForeground(colorNextSolat);
                mySolatFrame.lblSubuhTime.setForeground(colorNextSolat);
            } else if (nextSolatTimeIndex == MySolatAdapter.SolatTime.Syuruk.getIndex()) {
                mySolatFrame.lblSubuh.setForeground(colorCurrentSolat);
                mySolatFrame.lblSubuhTime.setForeground(colorCurrentSolat);
                mySolatFrame.lblSyuruk.setForeground(colorNextSolat);
                mySolatFrame.lblSyurukTime.setForeground(colorNextSolat);
            } else if (nextSolatTimeIndex == MySolatAdapter.SolatTime.Zohor.getIndex()) {
                mySolatFrame.lblSyuruk.setForeground(colorCurrentSolat);
                mySolatFrame.lblSyurukTime.setForeground(colorCurrentSolat);
                mySolatFrame.lblZohor.setForeground(colorNextSolat);
                mySolatFrame.lblZohorTime.setForeground(colorNextSolat);
            } else if (nextSolatTimeIndex == MySolatAdapter.SolatTime.Asar.getIndex()) {
                mySolatFrame.lblZohor.setForeground(colorCurrentSolat);
                mySolatFrame.lblZohorTime.setForeground(colorCurrentSolat);
                mySolatFrame.lblAsar.setForeground(colorNextSolat);
                mySolatFrame.lblAsarTime.setForeground(colorNextSolat);
            } else if (nextSolatTimeIndex == MySolatAdapter.SolatTime.Maghrib.getIndex()) {
                mySolatFrame.lblAsar.setForeground(colorCurrentSolat);
                mySolatFrame.lblAsarTime.setForeground(colorCurrentSolat);
                mySolatFrame.lblMaghrib.setForeground(colorNextSolat);
                mySolatFrame.lblMaghribTime.setForeground(colorNextSolat);
            } else if (nextSolatTimeIndex == MySolatAdapter.SolatTime.Isyak.getIndex()) {
                mySolatFrame.lblMaghrib.setForeground(colorCurrentSolat);
                mySolatFrame.lblMaghribTime.setForeground(colorCurrentSolat);
                mySolatFrame.lblIsyak.setForeground(colorNextSolat);
                mySolatFrame.lblIsyakTime.setForeground(colorNextSolat);
            }

            //UPDATE LAST UPDATED DATETIME
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Shows when the display was last rebuilt, not when the times were fetched; the
            // adapter also calls this at each exact prayer time.
            Date date = new Date();
            mySolatFrame.lblLastUpdate.setText(dateFormat.format(date));
        }
    }
}
