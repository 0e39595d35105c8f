/*
 * Supplies the option-pane icon for a message type, falling back to bundled images when the
 * look-and-feel lookup throws.
 */
package Wolf.widgits;

import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.plaf.basic.BasicOptionPaneUI;

public class StandardIcon extends BasicOptionPaneUI {

    public StandardIcon() {
        }

    /**
     * Calls the protected getIconForType inherited from BasicOptionPaneUI. If that throws, it
     * picks by platform: only information messages on OS X or Windows get an image, while other
     * types and undetermined or unknown platforms log a message and return null.
     */
    public Icon getIcon(int messageType) {
        try {
            return(super.getIconForType(messageType));
            }
        catch(Exception e) {
            try {
                switch(Platform.getOS()) {
                    case Platform.osUndetermined:
                    case Platform.osUnknown:
                        Session.log(40, true, false, "Icons not available for this platform.");
                        return(null);
                    case Platform.osOSX:
                        switch(messageType) {
                            case JOptionPane.INFORMATION_MESSAGE:
                                return(Utils.readResourceIcon("/images/infox.gif"));
                            default:
                                Session.log(40, true, false, "An icon is not available for this message type.");
                                return(null);
                            }
                    case Platform.osWindows:
                        switch(messageType) {
                            case JOptionPane.INFORMATION_MESSAGE:
                                ImageIcon icon = Utils.readResourceIcon("/images/infoxp.gif");
                                return(icon);
                            default:
                                Session.log(40, true, false, "An icon is not available for this message type.");
                                return(null);
                            }
                    default:
                        return(null);
                    }
                }
            catch(IOException ignore) {
                Session.logIgnoredException(ignore);
                }
            }
        return(null);
        }
    }
