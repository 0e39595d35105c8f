/*
 * Editor for the run action: a panel with an enable checkbox, a URL text field and a Browse button
 * that picks a local file. The text field and fileURL stay separate until closePanel parses the
 * field back into fileURL, while Browse writes the chosen file's URL into both. Typing in the
 * field enables the action. Saving writes the URL under "furl", then hands it to putURL for a
 * relative "frel" form and keeps the URL putURL returns. getPanel must run before closePanel or
 * Browse, since both use urlField and dialog.
 */
package Wolf.actions;

import Wolf.io.FileNames;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import BriteRia.ActionEditor;
import BriteRia.VerifyMedia;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import localization.Local;
import localization.LocalizationKeys;

public class RunActionEditor extends RunAction implements ProjectActionEditor, LocalizationKeys {
    /**
     * Static, so the folder last browsed in any run editor is where the next chooser opens.
     */
    private static File defaultPath;
    private ActionEditor dialog;
    private JCheckBox enableCheckBox = new JCheckBox();
    private JTextField urlField;


    public RunActionEditor() {
    }

    protected RunActionEditor(SiteBase project) {
        super(project);
    }

    private void buttonBrowseActionPerformed(ActionEvent e) {
        // The action dialog is hidden while the chooser is up and shown again at the end, whatever
        // the outcome.
        dialog.setVisible(false);
        // Only a file: URL seeds the start folder, using its text with the protocol stripped; any
        // other protocol keeps the folder from the last browse.
        if (fileURL != null && "file".equals(FileNames.getProtocol(fileURL.toString())))
                defaultPath = new File(FileNames.stripProtocol(fileURL.toString()));
        File f = null;
        Frame frame = site.getFileDialogFrame();
        String title = Local.get("actnRunBrowseTitle");
        // Either chooser sets f only when the user picks a file; a cancel leaves f null, and
        // nothing below changes.
        if (Platform.useSwingFileDialogs()) {
            JFileChooser chooser = new JFileChooser(defaultPath);

            chooser.setDialogTitle(title);
            Utils.addNewFolderListener(chooser);
            Utils.showDialogPause();
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
                f = chooser.getSelectedFile();
        } else {
            FileDialog chooser = new FileDialog(frame, title);

            if (defaultPath != null)
                chooser.setDirectory(defaultPath.toString());
            Utils.showDialogPause();
            chooser.setVisible(true);
            // The AWT dialog returns the folder and the file name separately, so they are joined
            // here.
            if (chooser.getFile() != null)
                f = new File(FileNames.concatPath(chooser.getDirectory(), chooser.getFile()));
        }
        if (f != null) {
            try {
                // A missing file is reported as fileNotFound and leaves fileURL, the field and the
                // enabled state unchanged.
                if (!f.exists())
                    throw new IOException();
                // The picked file's folder becomes the start point for the next browse.
                defaultPath = new File(f.getParent());
                // Builds a file URL with an empty host from the platform path, then shows it in
                // the field and enables the action.
                fileURL = new URL("file", "", f.toString());
                urlField.setText(fileURL.toString());
                setEnabled(true);
            } catch (Exception ex) {
                // Any failure in the block, including a URL that cannot be built from the path, is
                // reported as fileNotFound for that file.
                MyException.reportError(ex, dialog, MyException.fileNotFound, f.toString());
            }
        }
        Utils.showDialogPause();
        dialog.setVisible(true);
    }

    public Object clone() {
        RunActionEditor that = (RunActionEditor)super.clone();

        that.enableCheckBox = new JCheckBox();
        that.setEnabled(enableCheckBox.isSelected());
        return that;
    }

    public boolean closePanel() {
        // An empty field disables the action and clears the URL. Any other text must parse as a
        // URL, and the enabled state is then left alone. For example, "abc" has no protocol, so
        // new URL throws; the error is reported, false is returned and fileURL keeps its old
        // value.
        String urlString = urlField.getText();

        try {
            if (urlString.length() > 0)
                fileURL = new URL(urlString);
            else {
                setEnabled(false);
                fileURL = null;
            }
            return true;
        } catch (Exception ex) {
            MyException.reportError(ex, dialog, MyException.fileNotFound, urlString);
            return false;
        }
    }

    /**
     * Single-cell GridBag constraints with no weight or fill. The margins come in as left, top,
     * right, bottom and are reordered into Insets(top, left, bottom, right).
     */
    private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom) {
        GridBagConstraints gb = new GridBagConstraints();

        gb.gridx = column;
        gb.gridy = row;
        gb.gridwidth = 1;
        gb.gridheight = 1;
        gb.weightx = 0.0;
        gb.weighty = 0.0;
        gb.anchor = anchor;
        gb.fill = GridBagConstraints.NONE;
        gb.insets = new Insets(top, left, bottom, right);
        gb.ipadx = 0;
        gb.ipady = 0;
        return gb;
    }

    public void copyObject(StringBuffer out, Vector files) {
        ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());

        // The URL text goes both into the scrap frame and into files, the list of files the copy
        // refers to.
        workFrame.writeString(fileURL.toString());
        workFrame.close();
        files.addElement(fileURL.toString());
    }

    public ProjectAction getAction(SiteBase project, SiteAction action) {
        return new RunActionEditor(project);
    }

    public JPanel getPanel(SiteBase site, ActionEditor editor) {
        this.site = site;
        dialog = editor;
        enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
        enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
        enableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.enabledStatusChanged();
            }
        });

        JLabel urlLabel = new JLabel();

        urlLabel.setText(Local.get("actnRunURLLabel"));
        urlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        urlField = new JTextField();
        urlField.setToolTipText(Local.get("actnRunURLToolTip"));
        urlField.setPreferredSize(new Dimension(260, 20));
        Platform.addEditHotkeys(urlField);
        // The field starts with the current URL, or empty when there is none.
        if (fileURL != null)
            urlField.setText(fileURL.toString());
        // Any key release in the field enables the action, even one that leaves the text
        // unchanged.
        urlField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                setEnabled(true);
            }
        });

        JPanel urlPanel = new JPanel();

        urlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        urlPanel.add(urlLabel);
        urlPanel.add(urlField);

        JButton buttonBrowse;

        buttonBrowse = new JButton();
        buttonBrowse.setText(Local.get("actnRunBrowseButton"));
        buttonBrowse.setToolTipText(Local.get("actnRunBrowseToolTip"));
        buttonBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonBrowseActionPerformed(e);
            }
        });

        JPanel componentPanel = new JPanel();

        componentPanel.setLayout(new GridBagLayout());
        // Three rows stacked at the left: the checkbox, then the URL row and the Browse button,
        // each of the last two 5 pixels below the row above.
        componentPanel.add(enableCheckBox, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
        componentPanel.add(urlPanel, constraints(0, 1, GridBagConstraints.WEST, 0, 5, 0, 0));
        componentPanel.add(buttonBrowse, constraints(0, 2, GridBagConstraints.WEST, 0, 5, 0, 0));

        JPanel panel = new JPanel();

        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(componentPanel);
        return panel;
    }

    public boolean isEnabled() {
        return enableCheckBox.isSelected();
    }

    public boolean pasteObject(ScrapInputFrame in) {
        // A missing entry returns false and changes nothing; a malformed one is logged and also
        // returns false, leaving fileURL as it was.
        String url = in.getString(key());

        if (url != null) {
            try {
                fileURL = new URL(url);
            } catch (MalformedURLException mx) {
                Session.logIgnoredException(mx);
                return false;
            }
            setEnabled(true);
            return true;
        } else
            return false;
    }

    public void setEnabled(boolean enabled) {
        if (enabled != enableCheckBox.isSelected()) {
            enableCheckBox.setSelected(enabled);
            if (dialog != null)
                dialog.enabledStatusChanged();
        }
    }

    public String toString() {
        return Local.get("actnRunTitle");
    }

    /**
     * findMedia may replace the URL. When the dialog ends with b_Delete, the action is switched
     * off and its URL dropped.
     */
    public void verifyMedia(VerifyMedia dialog) {
        Session.log(40, true, true, "RunActionEditor:verifyMedia:enter");

        dialog.setActionName(toString());
        fileURL = dialog.findMedia(fileURL, 3, null);
        if (dialog.getButton() == VerifyMedia.b_Delete) {
            // Here dialog is the VerifyMedia parameter, which hides the editor's own dialog field.
            // The box is cleared directly rather than through setEnabled, so no enabled-status
            // event is sent.
            enableCheckBox.setSelected(false);
            fileURL = null;
        }
        Session.log(40, true, true, "RunActionEditor:verifyMedia:exit");
    }

    public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export)
                           throws IOException, MyException {
        Session.log(10, true, true, "  Enter RunActionEditor.writeObject");
        // Nothing is written unless the action is on and has a URL.
        if (enableCheckBox.isSelected() && fileURL != null) {
            OutputFrame frame = new OutputFrame(out, key());
            OutputFrame workFrame = new OutputFrame(out, "furl");

            workFrame.writeString(fileURL.toString());
            workFrame.close();
            // fileURL is replaced by the URL that putURL returns, so after a save the editor holds
            // the form that was stored.
            fileURL = workFrame.putURL(site, project, zip, "frel", fileURL, false, false,
                    FileNames.getMediaName(site, zip, fileURL));
            frame.close();
        }
        Session.log(10, true, true, "  Exit RunActionEditor.writeObject");
    }

}
