package my.dalvoto.mysolat;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;

/**
 * Stands in the system tray with the frame's icon. Its tooltip tells the next solat time and the
 * remaining time; at a solat time it shows the reminder as a tray message.
 */
public class MySolatTrayIcon {

    private TrayIcon trayIcon = null;

    /**
     * Throws where the desktop has no system tray; the adapter then goes on without one.
     */
    public MySolatTrayIcon(MySolatFrame mySolatFrame) throws AWTException {

        trayIcon = new TrayIcon(mySolatFrame.getIconImage(), mySolatFrame.getTitle());
        trayIcon.setImageAutoSize(true);
        SystemTray.getSystemTray().add(trayIcon);
    }

    public void updateTrayIconToolTip_NextSolatTimeInfo(String strNextSolatTimeInfo) {

        trayIcon.setToolTip(strNextSolatTimeInfo);
    }

    public void updateTrayMessage_SolatTimeReminder(String strSolatTimeReminder) {

        trayIcon.displayMessage(MySolatAdapter.STR_PORGRAM_NAME, strSolatTimeReminder, TrayIcon.MessageType.INFO);
    }
}
