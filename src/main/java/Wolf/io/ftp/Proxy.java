/*
 * Keeps the SOCKS proxy setting as a preference and applies it through JVM system properties. A
 * static initializer registers one instance with PreferenceManager, and that instance's
 * constructor records the SOCKS properties present at that moment. Enabling writes new values,
 * while disabling puts the recorded ones back or removes properties that were absent. The on/off
 * flag and host are static, so edit, readPreference, writePreference and getProxyHost all share
 * them; a confirmed edit also marks preferences dirty and purges FTPManager so later connections
 * see the new settings.
 */
package Wolf.io.ftp;

import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.utils.MyException;
import Wolf.utils.PreferenceInterface;
import Wolf.utils.PreferenceManager;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.awt.Container;
import java.awt.Frame;
import java.io.IOException;
import java.util.Properties;

public class Proxy implements PreferenceInterface {

    private static String host;
    private static boolean useProxies = false;
    private Object socksProxySet;
    private Object socksProxyHost;
    private Object socksProxyPort;

    static {
        try {
            PreferenceManager.addPreferenceListener(new Proxy());
        } catch (Throwable t) {
            Session.logIgnoredException(t);
        }
    }

    public Proxy() {
        // Remember the socks properties so we can restore the values if the proxies get disabled
        try {
        // These snapshots are what disableSocksProxy restores, so they must be taken before
        // enableSocksProxy ever runs.
        socksProxySet = System.getProperties().get("socksProxySet");
        socksProxyHost = System.getProperties().get("socksProxyHost");
        socksProxyPort = System.getProperties().get("socksProxyPort");
        } catch (Throwable t) {
            Session.logIgnoredException(t);
        }
    }

    public void edit(Frame parent, Container frame) throws MyException {

        EditProxies dialog = new EditProxies(parent);

        try {
            dialog.initComponents(useProxies, host);
            Utils.setLocationRelativeTo(dialog, parent);
            Utils.showDialogPause();
            dialog.setVisible(true);
            // Properties change only when the on/off state changes: a host change while proxies
            // were already on updates the host field, but leaves the system properties unchanged.
            if (dialog.getButton() == EditProxies.b_OK) {
                host = dialog.getHost();
                if (dialog.getUseProxies()) {
                    if (!useProxies) {
                        enableSocksProxy(host);
                    }
                } else {
                    if (useProxies) {
                        disableSocksProxy();
                    }
                }
                useProxies = dialog.getUseProxies();
                PreferenceManager.setDirty(true);

                // Force everyone to use the new proxy configuration
                FTPManager.purge();
            }
        } catch (Exception e) {
            // Every exception from the dialog is rethrown as a MyException with the oom code.
            throw new MyException(e, MyException.oom);
        }
    }

    private void disableSocksProxy() {
        Properties props = System.getProperties();
        // A property absent at construction is removed; a present one gets its earlier value back.
        if (socksProxySet == null) {
            props.remove("socksProxySet");
        } else {
            props.put("socksProxySet", socksProxySet);
        }
        if (socksProxyHost == null) {
            props.remove("socksProxyHost");
        } else {
            props.put("socksProxyHost", socksProxyHost);
        }
        if (socksProxyPort == null) {
            props.remove("socksProxyPort");
        } else {
            props.put("socksProxyPort", socksProxyPort);
        }
    }

    private void enableSocksProxy(String host) {
        Properties props = System.getProperties();
        props.put("socksProxySet", "true");
        props.put("socksProxyHost", host);
        // The port is fixed at 1080; only the host comes from the preference.
        props.put("socksProxyPort", "1080");
    }

    public void init() {
    }

    @Override
    public String getPreferenceID() {

        // Also used as the frame ID when the preference is written.
        return "host";
    }

    /**
     * Returns null whenever proxies are off, even if a host is stored.
     */
    public String getProxyHost() {

        if (useProxies) {
            return host;
        } else {
            return null;
        }
    }

    @Override
    public void readPreference(InputFrame in) throws IOException, MyException {

        // Reads the flag (nonzero means on) and then the host, the order that writePreference
        // uses.
        useProxies = in.readInt().intValue() != 0;
        host = in.readString();
        // An empty stored host becomes null, matching the empty string written for a null host.
        if (host.length() == 0) {
            host = null;
        }
        // The proxy is switched on only when the flag is set and a host exists.
        if (useProxies && host != null) {
            enableSocksProxy(host);
        }
    }

    @Override
    public void writePreference(RandomAccessOutputStream out) throws IOException, MyException {

        OutputFrame frame = new OutputFrame(out, getPreferenceID());

        if (useProxies) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        if (host != null) {
            frame.writeString(host);
        } else {
            // A null host is written as an empty string, which readPreference turns back into
            // null.
            frame.writeString("");
        }
        frame.close();
    }
}
