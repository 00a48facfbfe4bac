/*
 * Downloads a prayer-time web page for the selected code and extracts seven "HH:mm" times into a
 * shared vector. The page is read into one string and cut into table rows at each "<tr>". Each row
 * naming Imsak, Subuh, Syuruk, Zohor, Asar, Maghrib or Isyak yields one time, in page order. A
 * caller sets the code with setStrSelectedKodNegeri before calling the public
 * getSolatTimeFromJakimWebsite. That call returns the vector when it holds exactly seven entries
 * and null otherwise.
 */
package my.dalvoto.mysolat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JakimSolatTime {

    /**
     * When true, prints the raw page, each row and each extracted time to standard output.
     */
    boolean DEBUG = false;
    /**
     * Expected number of times; any other count is treated as a failed fetch here, in
     * MySolatAdapter and in MySolatFrameUtil.
     */
    public static int CORRECT_TOTAL_SOLAT_TIME_FROM_JAKIM = 7;

    /**
     * MySolatAdapter.setKodNegeri picks a code by its position in this array, so reordering it
     * changes what each index fetches.
     */
    public static String[] strKodNegeriArray = new String[]{"jhr02", "jhr04",
        "jhr03", "jhr01", "kdh06", "kdh01", "kdh05", "kdh02", "kdh03", "kdh04",
        "ktn03", "ktn01", "mlk01", "ngs02", "ngs01", "phg05", "phg04", "phg03",
        "phg06", "phg02", "phg01", "prk07", "prk02", "prk01", "prk03", "prk04",
        "prk05", "prk06", "pls01", "png01", "sbh09", "sbh08", "sbh07", "sbh06",
        "sbh05", "sbh03", "sbh02", "sbh01", "sbh04", "swk01", "swk08", "swk07",
        "swk06", "swk05", "swk04", "swk03", "swk02", "sgr01", "sgr02", "sgr03",
        "sgr04", "trg01", "trg04", "trg03", "trg02", "wly02"};
    private String strSelectedKodNegeri;

    public String getStrSelectedKodNegeri() {
        return strSelectedKodNegeri;
    }

    public void setStrSelectedKodNegeri(String strSelectedKodNegeri) {
        this.strSelectedKodNegeri = strSelectedKodNegeri;
    }
    /**
     * One instance is reused by every fetch: it is cleared and refilled in place and returned
     * itself, so a vector a caller kept from an earlier fetch changes with the next one.
     */
    private Vector<String> vSolatTime = new Vector<String>();

    /**
     * Gives callers either the complete seven-entry list or null, never a partial one.
     */
    private Vector<String> getSavedSolatTime() {

        if (vSolatTime.size() == CORRECT_TOTAL_SOLAT_TIME_FROM_JAKIM) {
            return vSolatTime;
        } else {
            System.out.println("vSolatTime.size()=" + vSolatTime.size());
            System.out.println("No valid solat time found");
            return null;
        }
    }

    public Vector<String> getSolatTimeFromJakimWebsite() {

        return getSolatTimeFromJakimWebsite(strSelectedKodNegeri);
    }

    private Vector<String> getSolatTimeFromJakimWebsite(String strKodNegeri) {

        // Cleared first so times from an earlier fetch cannot mix with this page's rows.
        vSolatTime.clear();
        try {
            URL url = new URL("http://www.e-solat.gov.my/solat.php?kod="
                    + strKodNegeri + "&lang=BM&url=URL");

            URLConnection urlConnect = url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnect.getInputStream()));

            Vector<String> vHTMLWebPage = new Vector<String>();

            String inputLine;
            String strHtmlJakimSolatTime = "";

            while ((inputLine = in.readLine()) != null) {
                strHtmlJakimSolatTime += inputLine;
            }

            if (DEBUG) {
                System.out.println("strHtmlJakimSolatTime=[" + strHtmlJakimSolatTime + "]");
            }

            //new line before each <tr> tag, then delimitted a new line and insert into vector
            strHtmlJakimSolatTime = strHtmlJakimSolatTime.replace("<tr>", "\n<tr>");
            // Lines were joined without separators in the read loop above, so the only newlines are
            // those inserted before each <tr>; each element is one table row.
            String[] strHtmlJakimSolatTimeArray = strHtmlJakimSolatTime.split("\n");
            for (int i = 0; i < strHtmlJakimSolatTimeArray.length; i++) {
                if (DEBUG) {
                    System.out.println("strHtmlJakimSolatTimeArray[" + i + "]=[" + strHtmlJakimSolatTimeArray[i] + "]");
                }
                vHTMLWebPage.add(strHtmlJakimSolatTimeArray[i]);
            }
            
            in.close();

            //find html tag contains solat time and save it
            for (int i = 0; i < vHTMLWebPage.size(); i++) {
                // Rows are kept in page order, and each matching row adds one entry even if it
                // names several prayers; MySolatAdapter reads the result by position as Imsak to
                // Isyak.
                if (vHTMLWebPage.get(i).contains("Imsak")
                        || vHTMLWebPage.get(i).contains("Subuh")
                        || vHTMLWebPage.get(i).contains("Syuruk")
                        || vHTMLWebPage.get(i).contains("Zohor")
                        || vHTMLWebPage.get(i).contains("Asar")
                        || vHTMLWebPage.get(i).contains("Maghrib")
                        || vHTMLWebPage.get(i).contains("Isyak")) {

                    String strHTMLSolatTime = vHTMLWebPage.get(i);

                    // get solat time
                    strHTMLSolatTime = strHTMLSolatTime.replace(" ", "");

                    // Spaces are stripped first so the markers match; 11 is the length of
                    // "#267878><b>", so strIdx points just past it. If "</b></font>" is absent,
                    // endIdx is -1 and substring throws, ending the fetch in the catch below.
                    int strIdx = strHTMLSolatTime.lastIndexOf("#267878><b>") + 11;
                    int endIdx = strHTMLSolatTime.lastIndexOf("</b></font>");
                    if (DEBUG) {
                        System.out.println("strHTMLSolatTime=[" + strHTMLSolatTime + "]");
                    }

                    String strSolatTime = strHTMLSolatTime.substring(strIdx, endIdx);

                    // Pads a one-digit hour, then writes ":" at position 2: "5:50" becomes
                    // "05:50", and "13.05" becomes "13:05".
                    if (strSolatTime.length() == 4) {
                        strSolatTime = "0" + strSolatTime;
                    }
                    strSolatTime = strSolatTime.substring(0, 2) + ":" + strSolatTime.substring(3, 5);

                    vSolatTime.add(strSolatTime);
                    if (DEBUG) {
                        System.out.println("strSolatTime=[" + strSolatTime + "]");
                    }
                }
            }

            //release memory
            vHTMLWebPage.clear();

            //get's the solat time from Jakim failed. Reset vector
            if (vSolatTime.size() != CORRECT_TOTAL_SOLAT_TIME_FROM_JAKIM) {
                System.out.println("vSolatTime.size()=" + vSolatTime.size());
                System.out.println("extracting solat time failed");
                vSolatTime.clear();
            }
        } catch (Exception ex) {
            // The vector keeps whatever was added before the failure; getSavedSolatTime below
            // still returns null unless it holds exactly seven.
            Logger.getLogger(MySolatAdapter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return getSavedSolatTime();
    }

    public static void main(String[] args) {

        JakimSolatTime jakimSolatTime = new JakimSolatTime();
        jakimSolatTime.setStrSelectedKodNegeri("sgr04");

        jakimSolatTime.getSolatTimeFromJakimWebsite();
        System.out.println("vSolatTime=" + jakimSolatTime.getSavedSolatTime());
    }
}
