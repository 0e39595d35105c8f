/*
 * Editor form of the quit action, where one checkbox holds whether the action is enabled;
 * isEnabled and setEnabled read and write that checkbox directly. getPanel links the editor to its
 * dialog, and until it runs, setEnabled only changes the box. Saving writes an empty frame under
 * key() only while the box is checked, copying always writes an empty scrap frame, and pasting
 * just enables the action.
 */
package Wolf.actions;

import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import BriteRia.ActionEditor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import localization.Local;
import localization.LocalizationKeys;

public class QuitActionEditor extends QuitAction implements ProjectActionEditor, LocalizationKeys {
    private ActionEditor dialog;
    private JCheckBox enableCheckBox = new JCheckBox();


    public QuitActionEditor() {
    }

    public QuitActionEditor(SiteBase project) {
        super(project);
    }

    public Object clone() {
        QuitActionEditor that = (QuitActionEditor)super.clone();

        // Gives the clone a checkbox of its own and carries over only its selected state, so the
        // two editors do not drive the same Swing component.
        that.enableCheckBox = new JCheckBox();
        that.setEnabled(enableCheckBox.isSelected());
        return that;
    }

    public boolean closePanel() {
        return true;
    }

    public void copyObject(StringBuffer out, Vector files) {
        ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
        workFrame.close();
    }

    public ProjectAction getAction(SiteBase project, SiteAction action) {
        return new QuitActionEditor(project);
    }

    public JPanel getPanel(SiteBase site, ActionEditor editor) {
        this.site = site;
        dialog = editor;
        enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
        enableCheckBox.setVisible(true);
        enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
        // A user click changes the box without going through setEnabled, so the dialog is told
        // here instead.
        enableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.enabledStatusChanged();
            }
        });

        JPanel panel = new JPanel();

        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(enableCheckBox);
        return panel;
    }

    public boolean isEnabled() {
        return enableCheckBox.isSelected();
    }

    public boolean pasteObject(ScrapInputFrame in) {
        setEnabled(true);
        return true;
    }

    public void setEnabled(boolean enabled) {
        // Only a real change notifies the dialog, so setting the current state again raises no
        // event.
        if (enabled != enableCheckBox.isSelected()) {
            enableCheckBox.setSelected(enabled);
            if (dialog != null)
                dialog.enabledStatusChanged();
        }
    }

    public String toString() {
        return Local.get("actnQuitTitle");
    }

    public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export)
                           throws IOException, MyException {
        Session.log(10, true, true, "  Enter QuitActionEditor.writeObject");
        // A disabled action writes nothing at all; the frame's presence alone records that the
        // action is on.
        if (enableCheckBox.isSelected()) {
            OutputFrame workFrame = new OutputFrame(out, key());
            workFrame.close();
        }
        Session.log(10, true, true, "  Exit QuitActionEditor.writeObject");
    }

}
