/*
 * Edits and saves an action that sets a hide, show, flip or none code on each listed page object,
 * using entries that each hold an action code, an ID, a kind, a name and a page ID. getPanel
 * rebuilds the entries from the site's current items, keeping earlier codes by matching ID. It
 * shows them in a two-column table whose first column is edited through a combo box, and the
 * nested model and renderer read and write the outer pageObjects array directly. The enable check
 * box holds the enabled state that isEnabled, setEnabled and writeObject use. copyObject and
 * pasteObject move the whole list through a scrap frame in one field order, while writeObject
 * saves only the entries whose code is not NONE.
 */
package Wolf.actions;

import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.pageObjects.PageObject;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import BriteRia.ActionEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import localization.Local;
import localization.LocalizationKeys;

/**
 * The enabled state lives only in enableCheckBox, so isEnabled and writeObject read the check box
 * even when no panel has been built.
 */
public class HideShowActionEditor extends HideShowAction implements ProjectActionEditor, LocalizationKeys
{
    //  Variables..........................................................................................................
        private String               noneString;
        /**
         * These labels stay null until getPanel loads them. The renderer, the table model and
         * setValueAt match codes to labels by comparing against these same strings, so they must
         * be the ones added to the combo boxes.
         */
        private String               hideString;
        private String               showString;
        private String               flipString;
        /**
         * Set by getPanel. Before that it is null, so setEnabled changes state without notifying
         * anyone, and checkActionReferences passes null as the dialog to reportError.
         */
        private ActionEditor         dialog;
        private HideShowTableModel   tableModel;
        /**
         * A new editor starts with the box unselected, so it is disabled until setEnabled,
         * pasteObject or a click turns it on.
         */
        private JCheckBox            enableCheckBox        = new JCheckBox();

    //  Methods............................................................................................................

    //  Constructors...........................................................................

        public HideShowActionEditor()
        {
            super();
        }

        public HideShowActionEditor(SiteBase project)
        {
            // Binds the editor to project through the parent constructor and starts with no
            // entries.
            super(project);
        }

    //  addHideShowAction - Add an action.

        public void addHideShowAction(String name, int kind, int action, long pageID)
        {
            HSPageObject                    obj;

            // The id stays -1 and resolutionNeeded is set, so the real ID is filled in later by
            // resolvePageObjectIDs, from the name on the page of pageID.
            obj = new HSPageObject();
            obj.action = action;
            obj.id     = -1;
            obj.kind   = kind;
            obj.name   = name;
            obj.pageID = pageID;
            // A null pageObjects means there are no entries yet, and both branches leave the array
            // non-null.
            if (pageObjects != null)
            {
                // The new entry goes first and the old ones move up one place. Example: with 2
                // entries the new array holds 3, with the new entry at index 0 and the old ones at
                // 1 and 2. Names are not checked, so the same name can be added twice.
                HSPageObject[] newPageObjects = new HSPageObject[pageObjects.length+1];
                newPageObjects[0] = obj;
                for (int i=0; i < pageObjects.length; ++i)
                    newPageObjects[i+1] = pageObjects[i];
                pageObjects = newPageObjects;
            }
            else    // It's the first one.
            {
                pageObjects = new HSPageObject[1];
                pageObjects[0] = obj;
            }
            resolutionNeeded = true;
        }

    //  checkActionReferences - Verify the references to other objects.

        public void checkActionReferences()
        {
            int                        i;
            PageObject          pageObject;
            boolean             flagError = false;

            // An ID missing from the site is looked up as an old ID. Example: an entry saved as 17
            // and now known as 42 is rewritten to 42. Every page is searched, as the check runs
            // while the project is read, before any page is visible.
            for (i=0; i < pageObjects.length; ++i)
            {
                int p = 0;
                // Stops at the first page that holds the ID, so p equal to getPageCount means no
                // page has it.
                while (p < site.getPageCount() && site.findPageObject(p, pageObjects[i].id) == null)
                    ++p;
                if (p == site.getPageCount())
                {
                    // An entry that has no match on any page and no old-ID match keeps its ID and
                    // only raises the error flag.
                    if ((pageObject = site.findPageObjectByOldID(-1, pageObjects[i].id)) != null)   // Remapped?
                        pageObjects[i].id = pageObject.getID();
                    else
                        flagError = true;
                }
            }
            // Failures are gathered, and a single error is reported after the loop however many
            // entries were missing.
            if (flagError)
                MyException.reportError(null, dialog, MyException.missingHideShowObject);
        }

    //  clone - Clone this object.

        public Object clone()
        {
            HideShowActionEditor        that;

            that = (HideShowActionEditor)super.clone();
            // The copy gets its own check box so the two actions do not share one Swing component
            // or its selection, and setEnabled then gives it this action's current state.
            that.enableCheckBox = new JCheckBox();
            that.setEnabled(enableCheckBox.isSelected());
            if (pageObjects != null)
            {
                // A new array is built and each entry is replaced by its clone(), so the copy does
                // not share this action's array.
                that.pageObjects = new HSPageObject[pageObjects.length];
                for (int i=0; i < pageObjects.length; ++i)
                    that.pageObjects[i] = (HideShowAction.HSPageObject)pageObjects[i].clone();
            }
            return that;
        }

    //  closePanel - User wants to close the panel.

        public boolean closePanel()
        {
            // Always lets the panel close, because table edits are written straight into
            // pageObjects by setValueAt.
            return true;
        }

    //  copyObject - Copy.

        public void copyObject(StringBuffer out, Vector files)
        {
            ScrapOutputFrame           workFrame;
            String                     name;

            // Writes the resolution flag and the count, then the action, ID, kind and name of each
            // entry, which is the order pasteObject reads. pageID is not written.
            workFrame = new ScrapOutputFrame(out, key());
            workFrame.writeInt(resolutionNeeded ? 1 : 0);
            workFrame.writeInt(pageObjects.length);
            for (int i=0; i < pageObjects.length; ++i)
            {
                workFrame.writeInt(pageObjects[i].action);
                workFrame.writeLong(pageObjects[i].id);
                workFrame.writeInt(pageObjects[i].kind);
                // A null name is written as the empty string, and pasteObject turns it back into
                // null.
                if ((name = pageObjects[i].name) == null)
                    name = "";
                workFrame.writeString(name);
            }
            workFrame.close();
        }

    //  getAction - Get the action.

        public ProjectAction getAction(SiteBase project, SiteAction action)
        {
            // Returns a new, empty and disabled editor for project rather than a copy of this one.
            return new HideShowActionEditor(project);
        }

    //  getPanel - Get the action panel.

        public JPanel getPanel(SiteBase site, ActionEditor editor)
        {
            HSPageObject[]                newPageObjects;
            JComboBox                     actionPopup;
            JPanel                        enablePanel;
            PageObject[]                  objects;
            JPanel                        listPanel;
            JPanel                        panel;
            JScrollPane                   objectScrollPane;
            JTable                        objectList;
            TableColumn                   actionColumn;
            TableColumn                   objectColumn;
            int                           actionWidth;

            // Kept for checkActionReferences, setEnabled and the listeners below.
            this.site      = site;
            dialog         = editor;
            // The labels must be loaded before the renderer and model are built, since both read
            // them from this editor.
            noneString     = Local.get("actnHideShowNoneString");
            hideString     = Local.get("actnHideShowHideString");
            showString     = Local.get("actnHideShowShowString");
            flipString     = Local.get("actnHideShowToggleString");
            // The table is rebuilt from the site's current items. Earlier choices carry over only
            // by matching ID. Entries whose object is no longer on the site are dropped, and new
            // items start at NONE.
            objects        = site.getItems(0);
            newPageObjects = new HSPageObject[objects.length];
            for (int i=0; i < newPageObjects.length; ++i)
            {
                // Only action, id and name are set here. kind and pageID are left unset on the
                // rebuilt entries.
                newPageObjects[i]        = new HSPageObject();
                newPageObjects[i].action = NONE;
                newPageObjects[i].id     = objects[i].getID();
                newPageObjects[i].name   = objects[i].getName();
                // Runs before the ID match so that old entries still holding -1 can get their real
                // IDs and keep their codes.
                resolvePageObjectIDs();
                if (pageObjects != null)
                {
                    for (int j=0; j < pageObjects.length; ++j)
                    {
                        // The first old entry with the same ID supplies the code, and any later
                        // duplicates are ignored.
                        if (newPageObjects[i].id == pageObjects[j].id)
                        {
                            newPageObjects[i].action = pageObjects[j].action;
                            break;
                        }
                    }
                }
            }
            pageObjects = newPageObjects;
            enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
            enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
            // A click on the box tells the dialog that the enabled state changed.
            enableCheckBox.addActionListener
                    (
                        new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                dialog.enabledStatusChanged();
                            }
                        }
                    );
            enablePanel = new JPanel();
            enablePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            enablePanel.add(enableCheckBox);
            actionPopup = new JComboBox();
            // Item order must follow the action codes NONE to FLIP, because the renderer and
            // setValueAt map codes and labels in the same order.
            actionPopup.addItem(noneString);
            actionPopup.addItem(hideString);
            actionPopup.addItem(showString);
            actionPopup.addItem(flipString);
            tableModel       = new HideShowTableModel(this);
            objectList       = new JTable(tableModel);
            objectScrollPane = new JScrollPane(objectList);
            // Row height is raised to the combo box height so the editor fits in a row, and it is
            // never lowered.
            objectList.setRowHeight(Math.max(objectList.getRowHeight(), actionPopup.getPreferredSize().height));
            // Selecting any row turns the action on. setSelected does not fire the box's
            // ActionListener, so the dialog is notified here directly.
            objectList.getSelectionModel().
                    addListSelectionListener
                    (
                        new ListSelectionListener()
                        {
                            public void valueChanged(ListSelectionEvent e)
                            {
                                enableCheckBox.setSelected(true);
                                dialog.enabledStatusChanged();
                            }
                        }
                    );
            actionColumn = objectList.getColumnModel().getColumn(0);
            // Column 0 is edited with the combo box and drawn by the renderer, which takes its
            // label from the row's code.
            actionColumn.setCellEditor(new DefaultCellEditor(actionPopup));
            actionColumn.setCellRenderer(new ComboBoxTableCellRenderer(this));
            // Example: a combo box 100 pixels wide gives an action column of 120 and leaves 200 of
            // the 320-pixel panel width for object names, with integer division rounding down.
            actionWidth = actionPopup.getPreferredSize().width*12/10;
            actionColumn.setPreferredWidth(actionWidth);
            objectColumn = objectList.getColumnModel().getColumn(1);
            objectColumn.setPreferredWidth(320-actionWidth);
            listPanel = new JPanel();
            listPanel.setLayout(new BorderLayout());
            listPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            listPanel.add(objectScrollPane, BorderLayout.CENTER);
            panel = new JPanel();
            panel.setLayout(new BorderLayout(5, 5));
            panel.setPreferredSize(new Dimension(320, 240));
            panel.add(enablePanel, BorderLayout.NORTH);
            panel.add(listPanel, BorderLayout.CENTER);
            return panel;
        }

    //  isEnabled - Is this action enabled?

        public boolean isEnabled()
        {
            return enableCheckBox.isSelected();
        }

    //  pasteObject - Paste.

        public boolean pasteObject(ScrapInputFrame in)
        {
            int                        i, length;

            // When the scrap holds no frame under key(), it returns false and leaves the entries
            // unchanged. Otherwise the entries are replaced, not merged.
            if (in.findFrame(key()) != null)
            {
                resolutionNeeded = in.readInt() != 0;
                length           = in.readInt();
                // Fields are read in copyObject's order. pageID is not restored, so setPageID is
                // needed to set it.
                pageObjects      = new HSPageObject[length];
                for (i=0; i < length; ++i)
                {
                    pageObjects[i]        = new HSPageObject();
                    pageObjects[i].action = in.readInt();
                    pageObjects[i].id     = in.readLong();
                    pageObjects[i].kind   = in.readInt();
                    pageObjects[i].name   = in.readString();
                    if (pageObjects[i].name.length() == 0)
                        pageObjects[i].name = null;
                }
                // A successful paste always enables the action.
                setEnabled(true);
                return true;
            }
            return false;
        }

    //  remap - Remap an ID.

        public void remap(long oldID, long newID)
        {
            // Rewrites every entry holding oldID, not only the first one.
            for (int i=0; i < pageObjects.length; ++i)
            {
                if (pageObjects[i].id == oldID)
                    pageObjects[i].id = newID;
            }
        }

    //  setPageID - Look the names up on the page of pageID.

        public void setPageID(long pageID)
        {
            // Gives every entry the same page, where their names are later looked up.
            for (int i=0; i < pageObjects.length; ++i)
                pageObjects[i].pageID = pageID;
        }

    //  setEnabled - Set the enabled status.

        public void setEnabled(boolean enabled)
        {
            // Only a real change updates the box and notifies the dialog, so repeated calls with
            // the same value do nothing.
            if (enabled != enableCheckBox.isSelected())
            {
                enableCheckBox.setSelected(enabled);
                if (dialog != null)
                    dialog.enabledStatusChanged();
            }
        }
    //  toString - Return the action name.

        public String toString()
        {
            // Returns the localized title, not any entry data.
            return Local.get("actnHideShowTitle");
        }

    //  writeObject - Write the action object.

        public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia,
                                boolean export) throws IOException, MyException
        {
            OutputFrame                workFrame;
            int                        count, i;

            Session.log(10, true, true, "  Enter HideShowActionEditor.writeObject");
            // A disabled action writes nothing, not even an empty frame.
            if (enableCheckBox.isSelected())
            {
                // IDs are resolved first so that entries added with -1 have real IDs before they
                // are written.
                resolvePageObjectIDs();
                // Entries with action NONE are skipped. The count comes from a first pass because
                // it is written before the entries.
                count = 0;
                if (pageObjects != null)
                {
                    for (i=0; i < pageObjects.length; ++i)
                    {
                        if (pageObjects[i].action != NONE)
                            count++;
                    }
                }
                // No frame is written when every entry is NONE.
                if (count > 0)
                {
                    workFrame = new OutputFrame(out, key());

                    // The count and entries go straight to out, inside the frame opened above
                    // until workFrame.close.
                    out.writeInt(count);
                    for (i=0; i < pageObjects.length; ++i)
                    {
                        if (pageObjects[i].action != NONE)
                        {
                            // Each saved entry is the action int, a -1 long and the ID long, and
                            // kind and name are not saved. Example: entries HIDE with ID 5 and
                            // NONE with ID 9 give count 1, then HIDE, -1, 5.
                            out.writeInt(pageObjects[i].action);
                            out.writeLong(-1);
                            out.writeLong(pageObjects[i].id);
                        }
                    }
                    workFrame.close();
                }
            }
            Session.log(10, true, true, "  Exit HideShowActionEditor.writeObject");
        }

    //  enclosed - Enclosed classes.

        static class ComboBoxTableCellRenderer extends    JComboBox
                                               implements TableCellRenderer
            {
                private static final long    serialVersionUID = 42L;
                HideShowActionEditor         outer;

                /**
                 * Items are added in code order from NONE to FLIP, using labels read at
                 * construction, so the renderer must be built after getPanel has loaded them.
                 */
                public ComboBoxTableCellRenderer(HideShowActionEditor editor)
                {
                    outer = editor;
                    addItem(editor.noneString);
                    addItem(editor.hideString);
                    addItem(editor.showString);
                    addItem(editor.flipString);
                    setOpaque(true);
                }

                /**
                 * One combo box serves every cell. The value argument is ignored, and the row's
                 * code in outer picks the label.
                 */
                public Component getTableCellRendererComponent(JTable   table, Object value, boolean isSelected,
                                                               boolean  hasFocus, int     row, int     column)
                {
                    Object                obj;

                    // Rows are matched to pageObjects by index, so the table's row order must be
                    // the array order.
                    switch (outer.pageObjects[row].action)
                    {
                        case HIDE:
                            obj = outer.hideString;
                            break;

                        case SHOW:
                            obj = outer.showString;
                            break;

                        case FLIP:
                            obj = outer.flipString;
                            break;

                        // Codes other than HIDE, SHOW and FLIP are shown as none.
                        default:
                            obj = outer.noneString;
                            break;
                    }
                    setSelectedItem(obj);
                    return this;
                }
            }

        /**
         * Keeps no rows of its own and reads outer.pageObjects on every call, so the table shows
         * whatever array the editor currently holds.
         */
        static public class HideShowTableModel extends AbstractTableModel
            {
                private static final long    serialVersionUID = 42L;
                HideShowActionEditor         outer;

                public HideShowTableModel(HideShowActionEditor editor)
                {
                    outer = editor;
                }

                /**
                 * Every column is reported as String, matching the labels and names returned by
                 * getValueAt.
                 */
                public Class getColumnClass(int c)
                {
                    return String.class;
                }

                public int getColumnCount()
                {
                    return 2;
                }

                /**
                 * Column 0 is the action and column 1 the object name, and any other index gives
                 * null.
                 */
                public String getColumnName(int c)
                {
                    String             name;

                    name = null;
                    switch (c)
                    {
                        case 0:
                            name = Local.get("actnHideShowActionString");
                            break;

                        case 1:
                            name = Local.get("actnHideShowObjectString");
                            break;
                    }
                    return name;
                }

                public int getRowCount()
                {
                    // A null array gives an empty table instead of an exception.
                    if (outer.pageObjects == null)
                        return 0;
                    return outer.pageObjects.length;
                }

                public Object getValueAt(int r, int c)
                {
                    Object                o;

                    // Column 0 maps the code to a label the same way the renderer does, and column
                    // 1 gives the entry's name, which may be null.
                    o = null;
                    if (outer.pageObjects != null)
                    {
                        switch (c)
                        {
                            case 0:
                                switch (outer.pageObjects[r].action)
                                {
                                    case HIDE:
                                        o = outer.hideString;
                                        break;

                                    case SHOW:
                                        o = outer.showString;
                                        break;

                                    case FLIP:
                                        o = outer.flipString;
                                        break;

                                    default:
                                        o = outer.noneString;
                                        break;
                                }
                                break;

                            case 1:
                                o = outer.pageObjects[r].name;
                                break;
                        }
                    }

                    return o;
                }

                public boolean isCellEditable(int r, int c)
                {
                    // Only the action column can be edited, and object names are read-only.
                    if (c == 0)
                        return true;
                    return false;
                }

                public void setValueAt(Object o, int r, int c)
                {
                    int                iValue;

                    // The chosen code is stored at once in outer.pageObjects[r], so writeObject
                    // and copyObject see it without any save step. The column index is not
                    // checked.
                    iValue = NONE;
                    // Any value that matches none of the labels is stored as NONE.
                    if (o.equals(outer.hideString))
                        iValue = HIDE;
                    else if (o.equals(outer.showString))
                        iValue = SHOW;
                    else if (o.equals(outer.flipString))
                        iValue = FLIP;
                    outer.pageObjects[r].action = iValue;
                }
            }
}
