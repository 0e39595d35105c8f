package Wolf.actions;

import Wolf.io.ExportHTML;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.widgits.RealNumberField;

import BriteRia.ActionEditor;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Implements a text scrolling action using a Swing <code>Timer</code> set to
 * fire at a rate specified by the user. The action uses the JViewport of the
 * text object to scroll it.
 */
public class ScrollTextActionEditor extends ScrollTextAction
    implements ProjectActionEditor, LocalizationKeys {

    /** Are actions enabled when the enableCheckBox is changed? */
    private boolean allowActions = true;

    /**
     * Null until getPanel runs. setEnabled checks for null, and checkActionReferences passes it as
     * is to reportError.
     */
    private ActionEditor dialog;

    private JRadioButton byLine;

    private JCheckBox enableCheckBox = new JCheckBox();

    private JComboBox itemCombo;

    private RealNumberField rateField;

    /** Used by the action editing panel. */
    private JLabel sizeLabel = new JLabel();

    private JCheckBox top;

    public ScrollTextActionEditor() {
        // Do nothing.
    }

    /**
     * Constructor used when initialized by a <code>WolfPlayer</code>.
     *
     * @param project
     *            The project that <code>ScrollTextActionEditor</code> is used for.
     */
    public ScrollTextActionEditor(SiteBase project) {
        super(project);
    }

    /**
     * Writes this object to the string buffer as text.
     *
     * @param out <code>StringBuffer</code>.
     * @param files Name of files to copy.
     */
    @Override
    public void copyObject(StringBuffer out, Vector files) {
        // With neither a name nor an ID, no frames are written at all.
        if (scrollItemName == null && scrollItemID == 0) {
            return;
        }

        ScrapOutputFrame workFrame;

        // Frame order and content must match pasteObject and readObject: name, then ID, then a
        // double rate followed by the int flags.
        workFrame = new ScrapOutputFrame(out, key());
        workFrame.writeString(scrollItemName);
        workFrame.close();

        workFrame = new ScrapOutputFrame(out, "txid");
        workFrame.writeLong(scrollItemID);
        workFrame.close();

        workFrame = new ScrapOutputFrame(out, "scpm");
        workFrame.writeDouble(scrollRate);
        // Same flag bits as the reader: 1 for lines, 2 for start at top.
        int i = 0;
        if (scrollByLines) {
            i = 1;
        }
        if (scrollStartAtTop) {
            i |= 2;
        }
        workFrame.writeInt(i);
        workFrame.close();
    }

    /**
     * Copy this object: Shallow copy all fields except
     * enableCheckBox.
     */
    @Override
    public Object clone() {
        // super.clone shares every field. The copy gets its own enable checkbox so toggling one
        // copy does not flip the other. The other Swing fields and dialog stay shared.
        ScrollTextActionEditor that = (ScrollTextActionEditor) super.clone();
        that.enableCheckBox = new JCheckBox();
        // The new checkbox starts unselected, so copying an enabled state notifies the shared
        // dialog if it is set.
        that.setEnabled(this.enableCheckBox.isSelected());
        return that;
    }

    /**
     * Updates variables based on a panel objects current state.
     */
    public boolean closePanel() {

        // Panel values are taken only when the action is enabled; a disabled action keeps its
        // earlier settings. This requires getPanel to have built the controls, and it always
        // accepts.
        if (enableCheckBox.isSelected()) {
            scrollByLines = byLine.isSelected();
            setScrollItemName((String) itemCombo.getSelectedItem());
            scrollRate = rateField.getValue();
            scrollStartAtTop = top.isSelected();

        }
        return true;
    }

    /**
     * Padding arguments come in left, top, right, bottom order and are reordered here into Insets'
     * top, left, bottom, right. For example, pl = 5 gives a 5-pixel left indent.
     */
    private GridBagConstraints constraints(int gridx, int gridy, int anchor, int pl, int pt, int pr, int pb) {
        GridBagConstraints result;
        result = new GridBagConstraints();
        result.gridx = gridx;
        result.gridy = gridy;
        result.gridwidth = 1;
        result.gridheight = 1;
        result.weightx = 0;
        result.weighty = 0;
        result.anchor = anchor;
        result.fill = GridBagConstraints.NONE;
        result.insets = new Insets(pt, pl, pb, pr);
        result.ipadx = 0;
        result.ipady = 0;
        return result;
    }

    /**
     * Reports an HTML export warning for this action if it refers to a text object.
     *
     * @param html HTML file that is being written.
     * @throws java.io.IOException
     */
    @Override
    public void exportHTML(ExportHTML html) throws IOException {
        // The body warning is given only when a target is set, while the header warning is always
        // given.
        if ((scrollItemName != null) || (scrollItemID != 0)) {
            html.warning(ExportHTML.scrollTextUnsupported);
        }
    }

    /**
     * Reports an HTML export warning for this action.
     *
     * @param html   HTML file that is being exported to.
     * @param action The action that is being exported.
     */
    @Override
    public void exportHTMLHeader(ExportHTML html, SiteAction action) throws IOException, MyException {
        html.warning(ExportHTML.scrollTextUnsupported);
    }

    /**
     * Gets a new project action during editing.
     *
     * @param project Current project.
     * @param action  This editing version of the action.
     */
    @Override
    public ProjectAction getAction(SiteBase project, SiteAction action) {
        return new ScrollTextActionEditor(project);
    }

    /**
     * Gets a panel object that is used to edit this object's variables.
     */
    public JPanel getPanel(SiteBase site, ActionEditor d) {

        this.site = site;
        dialog = d;
        // allowActions stays false while the panel is built and filled. Adding the first combo
        // item selects it and fires an action event, which would otherwise enable the action. It
        // is restored just before returning.
        allowActions = false;

        enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
        enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
        enableCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.enabledStatusChanged();
            }
        });

        JLabel itemLabel = new JLabel();
        itemLabel.setText(Local.get("actnScrollItemLabel"));

        itemCombo = new JComboBox();
        itemCombo.setToolTipText(Local.get("actnScrollItemToolTip"));
        // Without a site the combo stays empty.
        if (site != null) {
            String[] itemList = site.getItemNames(2);
            for (int i = 0; i < itemList.length; i++) {
                itemCombo.addItem(itemList[i]);
            }
        }
        itemCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (allowActions) {
                    setEnabled(true);
                }
            }
        });

        JPanel itemPanel = new JPanel();
        itemPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        itemPanel.add(itemLabel);
        itemPanel.add(itemCombo);

        sizeLabel.setText(Local.get("actnScrollLinesLabel"));

        rateField = new RealNumberField();
        // Zero is accepted here; run turns a zero rate into the largest timer delay.
        rateField.setRange(0.0, Double.MAX_VALUE);
        rateField.setToolTipText(Local.get("actnScrollRateToolTip"));
        rateField.setPreferredSize(new Dimension(50, 20));
        Platform.addEditHotkeys(rateField);
        rateField.addValueChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (allowActions) {
                    setEnabled(true);
                }
            }
        });

        JPanel ratePanel = new JPanel();
        ratePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        ratePanel.add(sizeLabel);
        ratePanel.add(rateField);

        top = new JCheckBox();
        top.setText(Local.get("actnScrollTopCheckBox"));
        top.setToolTipText(Local.get("actnScrollTopToolTip"));
        top.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (allowActions) {
                    setEnabled(true);
                }
            }
        });

        JRadioButton byPixel = new JRadioButton();
        byPixel.setText(Local.get("actnScrollByPixelRadioButton"));
        byPixel.setToolTipText(Local.get("actnScrollByPixelToolTip"));
        byPixel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (allowActions) {
                    setEnabled(true);
                    sizeLabel.setText(Local.get("actnScrollPixelsLabel"));
                }
            }
        });
        byLine = new JRadioButton();
        byLine.setText(Local.get("actnScrollByLineRadioButton"));
        byLine.setToolTipText(Local.get("actnScrollByLineToolTip"));
        byLine.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (allowActions) {
                    setEnabled(true);
                    sizeLabel.setText(Local.get("actnScrollLinesLabel"));
                }
            }
        });

        ButtonGroup scrollGroup = new ButtonGroup();
        scrollGroup.add(byPixel);
        scrollGroup.add(byLine);

        JPanel componentPanel = new JPanel();
        componentPanel.setVisible(true);
        componentPanel.setLayout(new GridBagLayout());
        componentPanel.add(enableCheckBox, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
        componentPanel.add(itemPanel, constraints(0, 1, GridBagConstraints.WEST, 5, 0, 0, 0));
        componentPanel.add(ratePanel, constraints(0, 2, GridBagConstraints.WEST, 5, 0, 0, 0));
        componentPanel.add(top, constraints(0, 3, GridBagConstraints.WEST, 5, 0, 0, 0));
        componentPanel.add(byPixel, constraints(0, 4, GridBagConstraints.WEST, 5, 0, 0, 0));
        componentPanel.add(byLine, constraints(0, 5, GridBagConstraints.WEST, 5, 0, 0, 0));

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(componentPanel);

        // The unit label must agree with the selected radio button, just as the two listeners keep
        // it in step later.
        if (scrollByLines) {
            byLine.setSelected(true);
            sizeLabel.setText(Local.get("actnScrollLinesLabel"));
        }
        else {
            byPixel.setSelected(true);
            sizeLabel.setText(Local.get("actnScrollPixelsLabel"));
        }
        // The name is refreshed from the stored ID so a renamed target shows its current name.
        if (scrollItemID != 0 && site != null) {
            PageObject object;
            object = site.findPageObject(-1, scrollItemID);
            if (object != null) {
                scrollItemName = object.getName();
            }
        }
        // A name not present in the list leaves the non-editable combo's selection unchanged.
        if (scrollItemName != null) {
            itemCombo.setSelectedItem(scrollItemName);
        }
        rateField.setValue(scrollRate);
        top.setSelected(scrollStartAtTop);
        allowActions = true;
        return panel;
    }

    /**
     * Is this action enabled?
     *
     * @return true if it is enabled, or false otherwise.
     */
    public boolean isEnabled() {
        // The enabled state lives only in the checkbox, which is why the field is initialized
        // where declared and replaced in clone.
        return enableCheckBox.isSelected();
    }

    /**
     * Reads this action from a scrap.
     *
     * @param in <code>ScrapInputFrame</code> to read from.
     */
    @Override
    public boolean pasteObject(ScrapInputFrame in) {
        ScrapInputFrame workFrame;

        // Mirrors ScrollTextAction.readObject, but reports false when there is no name frame.
        if (in.findFrame(key()) == null) {
            return false;
        }
        scrollItemName = in.getString(key());
        Long l = in.getLong("txid");
        if (l != null) {
            scrollItemID = l;
        }

        workFrame = in.findFrame("scpm");
        if (workFrame != null) {
            scrollRate = workFrame.readDouble();

            int i = workFrame.readInt();
            scrollByLines = (i & 1) != 0;
            scrollStartAtTop = (i & 2) != 0;
        }
        setEnabled(true);
        return true;
    }

    /**
     * Check to see if IDs match.
     */
    public void remap(long oldID, long newID) {
        // A reference known only by name is resolved first so it can be remapped too.
        if (scrollItemID == 0) {
            PageObject scrollObject;
            scrollObject = site.findPageObject(-1L, PageObjectInterface.oText, scrollItemName);
            if (scrollObject != null) {
                scrollItemID = scrollObject.getID();
            }
        }
        if (scrollItemID == oldID) {
            scrollItemID = newID;
        }
    }

    /**
     * Check all references to page objects by this action to make sure they
     * exist.
     */
    public void checkActionReferences() {
        PageObject pageObject;

        if (scrollItemID == 0) {
            PageObject scrollObject;
            scrollObject = site.findPageObject(-1L, PageObjectInterface.oText, scrollItemName);
            if (scrollObject != null) {
                scrollItemID = scrollObject.getID();
            }
        }
        // When the stored ID is not found, a match by old ID is tried next. missingScrollObject is
        // reported only when both lookups fail. Every page is searched, as the check runs while the
        // project is read, before any page is visible.
        int p = 0;
        while (p < site.getPageCount() && site.findPageObject(p, scrollItemID) == null)
            ++p;
        if (p == site.getPageCount()) {
            pageObject = site.findPageObjectByOldID(-1, scrollItemID);
            if (pageObject != null) {
                scrollItemID = pageObject.getID();
            }
            else {
                MyException.reportError(null, dialog, MyException.missingScrollObject);
            }
        }
    }

    /**
     * Sets the enabled status of this action.
     *
     * @param enabled Is this action enabled?
     */
    public void setEnabled(boolean enabled) {
        // The dialog is told only about real changes, so repeated calls with the same value are
        // silent.
        if (enabled != enableCheckBox.isSelected()) {
            enableCheckBox.setSelected(enabled);
            if (dialog != null) {
                dialog.enabledStatusChanged();
            }
        }
    }

    /**
     * Sets as text editor will be scrolled.
     *
     * @param value true if text editor will scroll by text lines, or false
     *              if it scrolls pixel by pixel.
     */
    public void setScrollByLines(boolean value) {
        scrollByLines = value;
    }

    /**
     * The ID is reset to 0 when the name is not found, so run retries the lookup by name.
     */
    public void setScrollItemName(String scrollItemName) {
        this.scrollItemName = scrollItemName;
        PageObject scrollObject;
        scrollObject = site.findPageObject(-1L, PageObjectInterface.oText, this.scrollItemName);
        if (scrollObject != null) {
            scrollItemID = scrollObject.getID();
        }
        else {
            scrollItemID = 0;
        }
    }

    /**
     * Sets the how fast text will be scrolled.
     *
     * @param value Scroll rate in text lines or pixels per second.
     */
    public void setScrollRate(double value) {
        scrollRate = value;
    }

    /**
     * Gets a name that identifies this action.
     */
    @Override
    public String toString() {
        return Local.get("actnScrollTitle");
    }

     /**
     * Writes this object to the file.
     *
     * @param out <code>RandomAccessOutputStream</code> to write to.
     * @param zip Zip archive to write media to.
     * @param project Project file.
     * @param copyMedia
     *            (Not used for this action).
     * @param copySiteMedia
     *             (Not used for this action).
     */
    public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project,
                            boolean copyMedia, boolean copySiteMedia) throws IOException, MyException {
        Session.log(10, true, true, "  Enter ScrolTextActionEditor.writeObject");
        // Nothing is written when the action is disabled or has no name, even if an ID is set.
        // Reading such a project leaves the action disabled.
        if (enableCheckBox.isSelected() && scrollItemName != null) {
            OutputFrame workFrame;

            workFrame = new OutputFrame(out, key());
            workFrame.writeString(scrollItemName);
            workFrame.close();

            workFrame = new OutputFrame(out, "txid");
            out.writeLong(scrollItemID);
            workFrame.close();

            workFrame = new OutputFrame(out, "scpm");
            out.writeDouble(scrollRate);
            int i = 0;
            if (scrollByLines) {
                i = 1;
            }
            if (scrollStartAtTop) {
                i |= 2;
            }
            out.writeInt(i);
            workFrame.close();
        }
        Session.log(10, true, true, "  Exit ScrolTextActionEditor.writeObject");
    }

}
