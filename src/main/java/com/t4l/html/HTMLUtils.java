package com.t4l.html;

import com.t4l.io.MiscIO;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualCanvasGroup;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * Helper methods for HTML export.
 */
public class HTMLUtils
{
    /** The name of the property contains alttag override. */
    public static String KEY_ALTTAG = "html.alttag";

    /** The platform line separator. */
    static String lf = System.getProperty("line.separator");

    /**
     * This method will ensure that text used in HTML is formatted in a particular way that allows no conflict with existing HTML tags and prevents
     * HTML injection.
     *
     * @param text
     * 		the text to be encoded
     * @return the encoded string
     */
    public static String encode(final String text)
    {
        // A null input gives null rather than an empty string.
        if (text == null) { return null; }

        // Any start value other than -1 works here: it keeps a space at index 0 from counting as
        // the second space of a run.
        int lastIndexOfSpace = -20;
        String html = new String();

        for (int i = 0; i < text.length(); i++)
        {
            switch (text.charAt(i))
            {
                case '<':
                {
                    html += "&lt;";
                    break;
                }

                case '>':
                {
                    html += "&gt;";
                    break;
                }

                case '&':
                {
                    html += "&amp;";
                    break;
                }

                case '\"':
                {
                    html += "&quot;";
                    break;
                }

                case '\'':
                {
                    html += "&#039;";
                    break;
                }

                // Backslashes are escaped here but not by encodeAttribute.
                case '\\':
                {
                    html += "&#092;";
                    break;
                }

                case ' ':
                {
                    // Only the first space of a run stays a plain space. Each later one becomes
                    // &nbsp; so the browser does not collapse the run. For example, "a   b" gives
                    // "a &nbsp;&nbsp;b".
                    if (lastIndexOfSpace == i - 1)
                    {
                        html += "&nbsp;";
                    }
                    else
                    {
                        html += " ";
                    }

                    lastIndexOfSpace = i;
                    break;
                }

                case '\n':
                {
                    // Only '\n' is turned into a line break. A '\r' falls through to the default
                    // branch unchanged, so "\r\n" keeps the '\r' before the <br/>.
                    html += "<br/>" + lf;
                    break;
                }

                default:
                {
                    html += text.charAt(i);
                    break;
                }
            }
        }

        return html;
    }

    /**
     * Escapes text for use inside a quoted HTML attribute value.
     *
     * @param text
     * 		the text to be escaped
     * @return the escaped string
     */
    private static String encodeAttribute(final String text)
    {
        if (text == null) { return null; }

        StringBuilder sb = new StringBuilder(text.length());

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);

            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '\"': sb.append("&quot;"); break;
                case '\'': sb.append("&#039;"); break;
                default: sb.append(c); break;
            }
        }

        return sb.toString();
    }

    /**
     * Scales a font size by 0.75, rounding up.
     *
     * @param size
     * 		the original size.
     * @return the adjusted size.
     */
    public static int adjustFontSize(final int size)
    {
        // The int is widened to float and goes through the same 0.75 scaling.
        return (adjustFontSize((float) size));
    }

    /**
     * Scales a font size by 0.75, rounding up.
     *
     * @param size
     * 		the original size.
     * @return the adjusted size.
     */
    public static int adjustFontSize(final float size)
    {
        // The result is rounded up. For example, 13 gives 9.75, which becomes 10, and 12 gives
        // exactly 9. A negative size rounds toward zero: -13 gives -9.
        double adjustedFontSize = Math.ceil(size * 0.75);

        return (int) adjustedFontSize;
    }

    /**
     * Function to format a link using the default classifier for the link's type.
     *
     * @param link
     * 		the link target
     * @param resources
     * 		the resource manager for linked files
     * @return the html containing the formatted link.
     */
    public static String formatLinking(final Object link, final ResourceManager resources)
    {
        return (formatLinking(link, Links.getLinkType(link), resources));
    }

    /**
     * Function to format a link as an opening anchor tag for the given link type.
     *
     * @param link
     * 		the link target
     * @param linkType
     * 		the type of link event
     * @param resources
     * 		the resource manager for linked files
     * @return the html containing the formatted link.
     */
    public static String formatLinking(final Object link,
                                       final String linkType,
                                       final ResourceManager resources)
    {
        // This stays null when link is null, when the type is LINK_JAVASCRIPT, when a LINK_FILE
        // target is not a File, or when no branch matches. Callers must handle a null result. Only
        // an opening anchor is produced, so the caller writes the closing tag.
        String url = null;

        if (link != null)
        {
            if (link instanceof VisualCanvas)
            {
                // The first canvas of the group is the index page
                VisualCanvasGroup cg = ((VisualCanvas) link).getCanvasGroup();
                // The canvas position maps to the page name: position 0 is index.html, and
                // position 1 is page2.html.
                int i = cg.getIndexOfCanvas((VisualCanvas) link);

                String cgPage;

                if (i == 0)
                {
                    cgPage = "index.html";
                }
                else
                {
                    cgPage = new StringBuffer("page").append(i + 1).append(".html").toString();
                }

                url = new StringBuffer("<a href=\"").append(cgPage).append("\">").toString();
            }
            else if (linkType.equals(Links.LINK_FORWARD))
            {
                // Forward
                url = "<a href=\"javascript:history.go(1)\">";
            }
            else if (linkType.equals(Links.LINK_BACK))
            {
                // Back
                url = "<a href=\"javascript:history.go(-1)\">";
            }
            else if (linkType.equals(Links.LINK_URL))
            {
                // External Link
                String sURL = (String) link;

                if (sURL.indexOf("://") == -1)
                {
                    sURL = new StringBuffer("http://").append(sURL).toString();
                }

                url = new StringBuffer("<a href=\"").append(encodeAttribute(sURL)).append("\" target=\"_blank\">").toString();
            }
            else if (linkType.equals(Links.LINK_JAVASCRIPT))
            {
                // Custom JavaScript: no anchor is produced
            }
            else if (linkType.equals(Links.LINK_FILE))
            {
                if (link instanceof File)
                {
                    File f = (File) link;

                    // Add this as a un-named (but unique) resource
                    ResourceWriter rw = new ResourceWriter()
                    {
                        // The file is read when the resource is written out, not when the link is
                        // formatted. It is copied in 1024-byte chunks. A missing or unreadable
                        // file is only printed, so the output may be empty or partial.
                        public void outputResource(final OutputStream output)
                        {
                            try (InputStream fileinput = new FileInputStream(f))
                            {

                                byte[] buf = new byte[1024];
                                int len;

                                while ((len = fileinput.read(buf)) > 0)
                                {
                                    output.write(buf, 0, len);
                                }
                            }
                            catch (FileNotFoundException fnfe)
                            {
                                fnfe.printStackTrace();
                            }
                            catch (IOException ioe)
                            {
                                ioe.printStackTrace();
                            }
                        }
                    };

                    // The resource manager picks the stored name. This anchor must use the
                    // returned name, not f.getName().
                    String uniqueFileName = resources.addUniqueResource(f.getName(), rw);

                    // Encode the relative path
                    try
                    {
                        // URLEncoder uses form encoding, so spaces become '+'. Quotes and angle
                        // brackets are percent-encoded, which is why the name needs no attribute
                        // escaping below.
                        String encodedURL = URLEncoder.encode(uniqueFileName, "UTF-8");
                        uniqueFileName = MiscIO.replaceText(encodedURL, "+", "%20");

                        // Keep the / path separators unencoded
                        uniqueFileName = MiscIO.replaceText(uniqueFileName, "%2F", "/");
                    }
                    catch (Exception e)
                    {
                    }

                    url = new StringBuffer("<a href=\"").append(uniqueFileName).append("\" target=\"_blank\">").toString();
                }
            }
            else if (linkType.equals(Links.LINK_MAILTO))
            {
                // Contact Link
                String sMailTo = (String) link;

                if (!sMailTo.startsWith("mailto:"))
                {
                    sMailTo = new StringBuffer("mailto:").append(sMailTo).toString();
                }

                // Escape spaces in the address
                sMailTo = MiscIO.replaceText(sMailTo, " ", "%20");

                url = new StringBuffer("<a href=\"").append(encodeAttribute(sMailTo)).append("\" target=\"_blank\">").toString();
            }
        }

        return (url);
    }

    /**
     * Function to create an OBJECT tag for Text to Speech (TTS) via a Shockwave wrapper, with an EMBED inside it. The ID for this object is
     * hardcoded to "ib_tts"
     *
     * @param swSrc
     * 		the source of the shockwave wrapper. Should be a URL.
     * @param tts
     * 		the text to be spoken.
     * @param bLoop
     * 		should the movie loop?
     * @return the html containing this object.
     */
    public static String getTTSObject(String swSrc, String tts, boolean bLoop)
    {
        String loop = "false";

        if (bLoop)
        {
            loop = "true";
        }

        String html = "";

        // Both values are escaped once and then reused in the object params and in the embed
        // attributes. Escaping again below would double-encode them.
        swSrc = encodeAttribute(swSrc);
        tts = encodeAttribute(tts);

        html += "<object " +
                "classid=\"clsid:166B1BCA-3F9C-11CF-8075-444553540000\" " +
                "codebase=\"http://download.macromedia.com/pub/shockwave/cabs/director/sw.cab#version=8,5,0,0\" " +
                "ID=ib_tts " +
                "width=1 " +
                "height=1>" +
                lf;
        html += "<param name=src value=\"" + swSrc + "\">" + lf;
        html += "<param name=swRemote value=\"swSaveEnabled='true' swVolume='true' swRestart='true' swPausePlay='true' " +
                "swFastForward='true' swContextMenu='true' \">" +
                lf;
        html += "<param name=swStretchStyle value=none>" + lf;
        // The text and the loop flag are passed as sw9 and sw8 both here and on the embed. The two
        // must stay in step.
        html += "<param name=\"sw9\" value=\"" + tts + "\">" + lf;
        html += "<param name=\"sw8\" value=\"" + loop + "\">" + lf;

        html += "<embed " +
                "src=\"" + swSrc + "\" bgColor=#FFFFFF " +
                " width=1 height=1 swRemote=\"swSaveEnabled='true' swVolume='true' swRestart='true' swPausePlay='true' " +
                "swFastForward='true' swContextMenu='true' \" swStretchStyle=none " +
                lf;
        html += "type=\"application/x-director\" pluginspage=\"http://www.macromedia.com/shockwave/download/\" " +
                "sw9=\"" + tts + "\" sw8=\"" + loop + "\"></embed>" +
                lf;

        html += "</object>" + lf;

        return (html);
    }

    /**
     * A method to convert a JAVA cursor type into a cursor type that can be passed into a CSS statement.
     *
     * @param cursor
     * 		the incoming cursor object.
     * @return the CSS cursor usage string.
     */
    public static String cursorToCSS(Cursor cursor)
    {
        // A null cursor throws NullPointerException here.
        int type = cursor.getType();

        switch (type)
        {
            case Cursor.DEFAULT_CURSOR:
            {
                return ("default");
            }

            case Cursor.CROSSHAIR_CURSOR:
            {
                return ("crosshair");
            }

            case Cursor.TEXT_CURSOR:
            {
                return ("text");
            }

            case Cursor.WAIT_CURSOR:
            {
                return ("wait");
            }

            case Cursor.SW_RESIZE_CURSOR:
            {
                return ("sw-resize");
            }

            case Cursor.SE_RESIZE_CURSOR:
            {
                return ("se-resize");
            }

            case Cursor.NW_RESIZE_CURSOR:
            {
                return ("nw-resize");
            }

            case Cursor.NE_RESIZE_CURSOR:
            {
                return ("ne-resize");
            }

            case Cursor.N_RESIZE_CURSOR:
            {
                return ("n-resize");
            }

            case Cursor.S_RESIZE_CURSOR:
            {
                return ("s-resize");
            }

            case Cursor.W_RESIZE_CURSOR:
            {
                return ("w-resize");
            }

            case Cursor.E_RESIZE_CURSOR:
            {
                return ("e-resize");
            }

            case Cursor.HAND_CURSOR:
            {
                // Custom cursors and any type not listed fall through to "auto".
                return ("pointer");
            }

            case Cursor.MOVE_CURSOR:
            {
                return ("move");
            }

            default:
            {
                return ("auto");
            }
        }
    }

}
