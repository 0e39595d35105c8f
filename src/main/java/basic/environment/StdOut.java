/*
 * A Swing dialog serves as the BASIC standard output and console input, opened on demand by the
 * first write or read. Writes append each character both to the `text` buffer and to the end of
 * the pane. `read()` clears the input buffer, sets `reading`, and polls every 250 ms until the key
 * listener sees Enter. Meanwhile the listener copies typed or pasted characters into `inBuffer`
 * through `writeChar`. Later reads return the buffered characters one at a time until they run
 * out. Closing the dialog disposes it and resets `text`, `inBuffer` and `reading`, so the next
 * write or read builds a fresh window.
 */
package basic.environment;

import Wolf.WolfBase;
import Wolf.site.SiteBase;
import Wolf.utils.Session;

import basic.language.BASICIOStreamInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import localization.Local;
import localization.LocalizationKeys;

public class StdOut extends OutputStream implements BASICIOStreamInterface, LocalizationKeys {
    /** accelerator key (Command on Mac; Control on Windows) */
    int accelerator = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    /**
     * Characters collected for the current read; null before the first read and after close.
     */
    private StringBuffer inBuffer;
    /**
     * Index of the next `inBuffer` character that read returns.
     */
    private int inPos;
    /**
     * True while read is waiting for input; cleared by Enter or close.
     */
    boolean reading;
    SiteBase site;
    JEditorPane outPane;
    /**
     * Every character written or typed; loc and lof both report its length.
     */
    private StringBuffer text = new StringBuffer();

    private JDialog window;

    public StdOut(SiteBase site) {
        this.site = site;
    }

    /**
     * Does nothing unless the window is open; afterwards `outPane` still refers to the disposed
     * pane, which `setReading` then touches.
     */
    public synchronized void close() {
        if (window != null) {
            window.setVisible(false);
            window.dispose();
            window = null;
            text = new StringBuffer();
            inBuffer = null;
            setReading(false);
        }
    }

    private synchronized boolean isReading() {
        return reading;
    }

    public int loc() {
        return text.length();
    }

    public int lof() {
        return text.length();
    }

    /**
     * No positioning is supported on the console.
     */
    public void mark(int m) throws IOException {
        throw new IOException("Unsupported feature");
    }

    public void nextRecord() {}

    /**
     * open the standard output window
     */
    public synchronized void openWindow() {
        window = new JDialog(site.getFrame());

        outPane = new JEditorPane();
        outPane.setVisible(true);
        outPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
        outPane.setEditable(false);
        // Accelerator combinations are handled at any time; plain keys are recorded only while a
        // read is waiting.
        outPane.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // check to see if it's a keyboard command
                if ((e.getModifiers() & accelerator) != 0)
                    switch (e.getKeyCode()) {
                    // Consuming the event keeps the pane from cutting its output.
                    case KeyEvent.VK_X: // we don't want cutting stdout
                        e.consume();
                        break;
                    case KeyEvent.VK_V:
                        // Pasting only feeds a pending read; each character passes through
                        // writeChar's filter, and clipboard or conversion failures are silently
                        // dropped.
                        if (reading) {
                            Clipboard clipboard = site.getClipboard();
                            Transferable scrap = clipboard.getContents(null);
                            try {
                                String scrapString = (String) scrap
                                        .getTransferData(DataFlavor.stringFlavor);
                                for (int i = 0; i < scrapString.length(); i++) {
                                    writeChar(scrapString.charAt(i));
                                }
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        // Selection positions are clamped to the document length,
                                        // so this puts the caret after the last character.
                                        outPane.setSelectionStart(Integer.MAX_VALUE);
                                    }
                                });
                            } catch (Exception e1) {}
                        }
                        break;
                    // The accelerator with period stops running scripts at the site.
                    case KeyEvent.VK_PERIOD:
                        site.stopScripts();
                        break;
                    default:
                        break;
                    }
                else if (reading) {
                    // The flag is cleared later on the event thread, so the Enter character itself
                    // (10) reaches writeChar first and ends the input line.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                setReading(false);
                            }
                        });
                    }
                    // The pane is editable while reading, so its own handling shows the keystroke;
                    // this records it in `inBuffer` and `text`.
                    writeChar((int) e.getKeyChar());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            outPane.setSelectionStart(Integer.MAX_VALUE);
                        }
                    });
                }
            }
        });

        JScrollPane scrollBars = new JScrollPane();
        scrollBars.setVisible(true);
        scrollBars.setViewportView(outPane);
        scrollBars.setPreferredSize(new Dimension(320, 400));

        window.setTitle(Local.get("dlgStdOutTitle"));
        window.getContentPane().setLayout(new BorderLayout());
        window.getContentPane().add(scrollBars, BorderLayout.CENTER);

        window.pack();
        window.pack();

        window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        // Outside an applet the dialog sits left of the frame, clamped at 0: a frame at x=200 and
        // a dialog 320 wide gives max(0, -120) = 0.
        if (WolfBase.isApplet()) {
            window.setLocation(50, 50);
        }
        else {
            Point loc = site.getFrame().getLocation();
            loc.x = Math.max(0, loc.x - window.getWidth());
            window.setLocation(loc);
        }
        window.setVisible(true);
    }

    /**
     * print a string
     * 
     * @param s the string
     */
    public void print(String s) {
        // Each character goes out as one writeCh call carrying its full 16-bit value.
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            writeCh(ch);
        }
    }

    /**
     * print a newline
     */
    public void println() {
        // Same one-call layout as print: line feed 10.
        writeCh(10);
    }

    /**
     * read a byte from the console, popping up a stdout window if it is not shown
     */
    public int read() {
        if (window == null) {
            openWindow();
        }
        else {
            window.toFront();
            outPane.grabFocus();
        }
        outPane.setSelectionStart(Integer.MAX_VALUE);
        // Unread characters remain from an earlier line, so no new wait is needed.
        if ((inBuffer != null) && (inBuffer.length() > inPos)) {
        }
        else {
            // An interruption is only logged, and read then returns whatever was typed so far.
            inBuffer = new StringBuffer();
            inPos = 0;
            setReading(true);
            try {
                while (isReading())
                    Thread.sleep(250);
            } catch (InterruptedException ie) {
                Session.logIgnoredException(ie);
            }
        }
        // Gives -1 when nothing was typed, for example when closing the window ended the wait with
        // `inBuffer` set to null.
        if ((inBuffer != null) && (inBuffer.length() > inPos)) {
            return ((int) inBuffer.charAt(inPos++));
        }
        else
            return -1;
    }

    public int readCh() {
        return read();
    }

    /**
     * Keeps pane editability in step with the flag; `notifyAll` wakes any thread waiting on this
     * monitor, though read itself polls.
     */
    final synchronized void setReading(boolean reading) {
        this.reading = reading;
        outPane.setEditable(reading);
        if (!reading) {
            notifyAll();
        }
    }

    /**
     * write the 8-bit character to the output stream
     * 
     * @param b the byte
     */
    public synchronized void write(int b) {
        if (window == null) {
            openWindow();
        }
        else {
            window.toFront();
            outPane.grabFocus();
        }
        // Only the low 16 bits of `b` survive the char cast.
        text.append((char) b);
        // The pane is made editable just long enough for `replaceSelection` to insert at the end,
        // where the caret was just moved.
        outPane.setEditable(true);
        outPane.getCaret().setDot(Integer.MAX_VALUE);
        outPane.replaceSelection(Character.toString((char) b));
        outPane.setEditable(false);
    }

    /**
     * write the 2 byte character to the output stream
     * 
     * @param ch the character
     */
    public synchronized void writeCh(int ch) {
        if (window == null) {
            openWindow();
        }
        else {
            window.toFront();
            outPane.grabFocus();
        }
        text.append((char) ch);
        outPane.setEditable(true);
        outPane.getCaret().setDot(Integer.MAX_VALUE);
        outPane.replaceSelection(Character.toString((char) ch));
        outPane.setEditable(false);
    }

    /**
     * Requires a non-null `inBuffer`, which only a pending read provides. It keeps codes 32
     * through 65534 and line feed 10, and deletes the last character of both buffers on backspace
     * 8. Any other code, such as tab 9, is dropped.
     */
    final void writeChar(int ch) {
        if (((ch >= 32) && (ch < 65535)) || (ch == 10)) {
            inBuffer.append((char) ch);
            text.append((char) ch);
        }
        else if (ch == 8) {
            if (inBuffer.length() > 0)
                inBuffer.deleteCharAt(inBuffer.length() - 1);
            if (text.length() > 0)
                text.deleteCharAt(text.length() - 1);
        }
    }
}
