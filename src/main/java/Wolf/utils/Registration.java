/*
 * Encodes, decodes, stores and checks 15-character registration codes that pack a two-letter kind,
 * a four-digit day count, a version digit, a six-character user and a two-digit checksum in
 * scattered positions. Codes are read from a reversed byte file or, when Platform.getOS() returns
 * 1, from the registry first, with an applet parameter as a last resort; readCode feeds expires,
 * registered and trialAllowed. The static code field is shared: every constructor overwrites it,
 * and getCode and saveCode read it, so a code must be saved before another Registration is built.
 * register shows an entry dialog and exits the process on applet runs or on errors.
 */
package Wolf.utils;

import Wolf.WolfBase;
import Wolf.io.FileNames;

import BriteRia.EnterRegistration;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.JOptionPane;

import localization.Local;
import localization.LocalizationKeys;

public class Registration implements LocalizationKeys {

    private static final String productID = "MB";
    private static final String trialID = "TR";
    private static final int defaultTrialLength = 30;
    /**
     * Days added to today for a new trial; replaced by the number in /images/trial.txt when that
     * reads.
     */
    private static int trialLength = defaultTrialLength;
    private static final int thisVersion = 4;
    /**
     * Shared by all instances and last written by whichever constructor ran most recently; getCode
     * and saveCode read it.
     */
    private static String code;
    private String id;
    private int date; //code Days Since 1 Jan 2001
    private String user;
    private int version;
    private int checksum;

    static {
        try {
            // Any failure, such as a missing resource or non-numeric text, keeps the default.
            String trialString = Utils.readResourceText("/images/trial.txt");
            trialLength = Integer.parseInt(trialString.trim());
        } catch (Throwable ignore) {
            Session.logIgnoredException(ignore);
            trialLength = defaultTrialLength;
        }
    }

    /**
     * Decodes an upper-cased code, e.g. "TR0425WLF101213": id TR, date from positions 2, 9, 12, 14
     * = 0123, user from 6-8, 4, 10, 13 = WLF201, version 4, checksum from 5 and 11 = 51.
     */
    public Registration(String code) {
        this.checksum = -1;
        code = code.toUpperCase();
        Registration.code = code;
        // A wrong length leaves id and user null and checksum -1, which cannot equal getChecksum,
        // so isValid returns false; non-digits in numeric positions make Integer.valueOf throw
        // instead.
        if (code.length() != 15) {
            return;
        }

        id = code.substring(0, 2);
        String datestring = code.substring(2, 3) + code.substring(9, 10) + code.substring(12, 13) + code.substring(14, 15);
        date = Integer.valueOf(datestring);
        String printable = code.substring(6, 9) + code.substring(4, 5) + code.substring(10, 11) + code.substring(13, 14);
        user = printable;
        version = Integer.valueOf(code.substring(3, 4));
        String chksum = code.substring(5, 6) + code.substring(11, 12);
        checksum = Integer.valueOf(chksum);
    }

    /**
     * Date becomes the difference from Dates.dayNumber(31, 12, 2000); the checksum is computed
     * before createCode lays out the string, and user needs at least six characters.
     */
    public Registration(String product, String user, int day, int month, int year, int version) {
        id = product;
        this.user = user.toUpperCase();
        date = Dates.dayNumber(day, month, year) - Dates.dayNumber(31, 12, 2000);
        this.version = version;
        this.checksum = this.getChecksum();
        createCode();
    }

    public static void checkRegistration(Frame frame) {

        if (!registered()) {
            register(frame);
        }
    }

    private void createCode() {
        String datestring = Integer.toString(date);
        // Pads so date 123 becomes "0123"; the checksum gets one leading zero, so 7 becomes "07".
        while (datestring.length() < 4) {
            datestring = "0" + datestring;
        }
        String chksum = Integer.toString(this.checksum);
        if (chksum.length() == 1) {
            chksum = "0" + chksum;
        }

        // Interleaves the fields in the positions the decoding constructor reads back: id TR, date
        // "0123", version 4, user WLF201, checksum "51" give "TR0425WLF101213".
        code = id
                + datestring.charAt(0)
                + Integer.toString(version)
                + user.charAt(3)
                + chksum.charAt(0)
                + user.substring(0, 3)
                + datestring.charAt(1)
                + user.charAt(4)
                + chksum.charAt(1)
                + datestring.charAt(2)
                + user.charAt(5)
                + datestring.charAt(3);
    }

    /**
     * Returns -1 when nothing is stored or date is 0, at most 1 for product codes, otherwise the
     * days from today to the code's date, negative once passed.
     */
    public static int expires() {
        Registration code = readCode();

        if (code == null || code.date == 0) {
            return -1;
        }

        if (code.id.equals(productID)) {
            return Math.min(1, code.date - today());
        } else {
            return code.date - today();
        }
    }

    /**
     * Sums the four date digits, the first three user characters as offsets from 'A', the last
     * three as offsets from '0', and the version, modulo 100; for date 123, WLF201, version 4: 6 +
     * 38 + 3 + 4 = 51.
     */
    private int getChecksum() {
        int checksum = date / 1000;

        checksum += (date / 100) % 10 + (date / 10) % 10 + date % 10;

        if ((user != null) && (user.length() == 6)) {
            checksum += user.charAt(0) + user.charAt(1) + user.charAt(2) - (65 * 3);
            checksum += user.charAt(3) + user.charAt(4) + user.charAt(5) - (3 * 48);
        }

        checksum += version;

        checksum %= 100;
        return checksum;
    }

    public static String getCode() {
        return code;
    }

    private static File getRegistrationFile() {
        return new File(FileNames.concatPath(Platform.getRegistrationFolder(), "mbreg.bin"));
    }

    public boolean isValid() {
        // With IS_40 set, a code below version 4 fails even with a matching checksum.
        if (WolfBase.IS_40) { // 4.x apps must be V4
            if ((checksum != this.getChecksum()) || (version < 4)) {
                return false;
            }
        } else if (checksum != this.getChecksum()) {
            return false;
        }

        // Product codes with a good checksum pass regardless of date; trial codes pass only with
        // date 0 outside an applet when the user starts before 'N', or while their date is after
        // today.
        if (productID.equals(id)) {
            return true;
        }

        if (!trialID.equals(id)) {
            return false;
        }

        // reg codes with date == 0 are accepted outside applets
        if (((date == 0 && !WolfBase.isApplet()) && (user.charAt(0) < 'N')) || (date > today())) {
            return true;
        }

        return false;
    }

    private static Registration readCode() {
        // The placeholder is fully overwritten: the file holds each character minus 48 in reverse
        // order, so index 14 is filled first, undoing saveCode.
        StringBuffer buff = new StringBuffer("123456789ABCDEF");
        InputStream f;
        try {
            // Any exception in this block, including a failed parse in the constructor, drops to
            // the applet parameter below.
            if (Platform.getOS() != 1) {
                f = new FileInputStream(getRegistrationFile());
                for (int i = 14; i >= 0; i--) {
                    buff.setCharAt(i, (char) (f.read() + 48));
                }
                f.close();
                return new Registration(buff.toString());
            } else {
                try { // using registry on windoze
                    String regCode = Registry.getAppValue("MediaBlender", Registry.VALUE_REGCODE);
                    // A missing registry value returns null without trying the file.
                    if (regCode == null) {
                        return null;
                    }
                    return new Registration(regCode);
                } catch (Throwable t) {
                    Session.logIgnoredException(t);

                    f = new FileInputStream(getRegistrationFile()); // fall back to the file on windoze
                    for (int i = 14; i >= 0; i--) {
                        buff.setCharAt(i, (char) (f.read() + 48));
                    }
                    f.close();
                    return new Registration(buff.toString());
                }
            }
        } catch (Throwable ex1) {
            // Last resort is the applet's MBREG parameter; any exception there yields null.
            try {
                Registration reg = new Registration(WolfBase.getApplet().getParameter("MBREG"));
                return reg;
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * On applet runs the applet is crippled, an error dialog shown and the process exits before
     * the entry dialog. Otherwise a code returned by the dialog is stored; any throwable is
     * reported, its dialog awaited, then the process exits.
     */
    public static void register(Frame frame) {

        if (WolfBase.isApplet()) {
            WolfBase.getApplet().cripple();

            String[] options = {Local.get("dlgAllOKButton")};
            Utils.showDialogPause();
            JOptionPane.showOptionDialog(null, Local.get("dlgNoRegMsg"), Local.get("dlgNoRegTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            Runtime.getRuntime().exit(0);
        }
        try {
            EnterRegistration dialog = new EnterRegistration(frame);
            dialog.initComponents();
            Utils.setLocationRelativeTo(dialog, frame);
            Utils.showDialogPause();
            dialog.setVisible(true);
            if (dialog.getCode() != null) {
                if (Platform.getOS() == 1) {
                    try {
                        // getCode() returns the shared static field, i.e. the code built most
                        // recently.
                        Registry.putAppValue("MediaBlender", Registry.VALUE_REGCODE, getCode());
                    } catch (Throwable t) {
                        Session.logIgnoredException(t);
                        dialog.getCode().saveCode();
                    }
                } else {
                    dialog.getCode().saveCode();
                }
            }
        } catch (Throwable ex) {
            MyException me = new MyException(ex, 2);
            me.reportError(null);
            while (me.isDialogOpen()) {
                Thread.yield();
            }
            Runtime.getRuntime().exit(0);

        }
    }

    /**
     * True only for a stored, valid product code; valid trial codes return false.
     */
    public static boolean registered() {
        Registration code = readCode();
        if (code == null) {
            return false;
        }

        if (code.isValid() && productID.equals(code.id)) {
            return true;
        }

        return false;
    }

    /**
     * Returns false in applets or on any write failure. Writes the shared static code, so it must
     * run before another Registration is constructed; each character is stored minus 48 in reverse
     * order.
     */
    private boolean saveCode() {
        if (!WolfBase.isApplet()) {
            try {
                FileOutputStream f;
                if (Platform.getOS() != 1) {
                    f = new FileOutputStream(getRegistrationFile());
                    for (int i = code.length() - 1; i >= 0; i--) {
                        f.write(code.charAt(i) - 48);
                    }
                    f.close();
                    return true;
                } else { // save at registry on windoze
                    try { // try to use the Registry on windoze 
                        Registry.putAppValue("MediaBlender", Registry.VALUE_REGCODE, code);
                        return true;
                    } catch (Throwable t) { // must have failed.  use a file
                        Session.logIgnoredException(t);
                        f = new FileOutputStream(getRegistrationFile());
                        for (int i = code.length() - 1; i >= 0; i--) {
                            f.write(code.charAt(i) - 48);
                        }
                        f.close();
                        return true;
                    }
                }
            } catch (Throwable ex) {
                Session.logIgnoredException(ex);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Uses the same base as the date field, so stored dates and today compare directly.
     */
    private static int today() {
        return Dates.today() - Dates.dayNumber(31, 12, 2000);
    }

    /**
     * A stored code decides alone; only with none is a trial code built for today's day plus
     * trialLength and saved, and the result is whether saving worked.
     */
    public static boolean trialAllowed() {
        Registration code = readCode();

        if (code != null) {
            return code.isValid();
        }

        Dates today = new Dates();

        if (WolfBase.IS_40) {
            code = new Registration(trialID, "WLF201", today.getDay() + trialLength, today.getMonth(), today.getYear(), thisVersion);
        } else {
            code = new Registration(trialID, "WLF201", today.getDay() + trialLength, today.getMonth(), today.getYear(), 1);
        }

        return code.saveCode();
    }
}
