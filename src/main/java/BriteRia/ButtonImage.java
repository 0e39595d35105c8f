/*
 * Edits up to three picture URLs for a graphic or picture button, with index 0 for normal, 1 for
 * pressed and 2 for rollover, together with hidden, highlight and crop flags, a name and an action
 * listener. The caller sets values with the setters, calls initComponents to build the controls,
 * then calls setImages, which needs the preview button that initComponents creates, and
 * setActions; after the dialog closes it reads getButton and the getters. The state radio buttons
 * choose which index the picture list, the browse buttons and Clear write through setImage, and
 * each such write reloads the preview. The list shows either the pictures used on the project's
 * pages or the image files of one library category, with pictureURLs kept parallel to the listed
 * names.
 */
package BriteRia;

import FileFilters.FilterFactory;
import Wolf.WolfBase;
import Wolf.io.FileNames;
import Wolf.pageObjects.EventListener;
import Wolf.pageObjects.PageButtonBase;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.WolfImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This dialog lets users choose the pictures of a graphic or of a picture button: the normal
 * picture, the one shown while it is pressed and the one shown while the mouse is over it. The
 * pictures come from the media library, from a file, from an FTP server or from the pictures
 * already used in the project. The preview can be pressed and rolled over.
 */
public class ButtonImage extends DialogTracker implements LocalizationKeys {
    private static final long serialVersionUID = 42L;
    /**
     * The exit code a closed dialog reports unless OK was pressed; exitButton starts with it, so
     * closing the window or pressing Cancel leaves it in place.
     */
    public static final int b_Cancel = 1;

    /**
     * Set only by OKActionPerformed, just before the dialog is hidden, so a caller that checks
     * getButton after the dialog closes can tell OK apart from every other way of closing.
     */
    public static final int b_OK = 2;

    /**
     * The folder of the picture library under the code base, one sub-folder a category.
     */
    private static final String libraryFolder = "media/buttons";

    /**
     * The size the preview fits the pictures in.
     */
    private static final int previewSize = 150;

    /* Keep track whether or not we are processing ActionEvents. */
    private boolean allowActions = true;

    /* Which button the user closed the dialog with. */
    private int exitButton = b_Cancel;

    /**
     * Supplies the owner frame, the code base used to find the library, the pages scanned for
     * pictures in use, and the dirty flag that OK sets.
     */
    private SiteBase site;

    /* The values edited here; the caller reads them back after OK. */
    private URL[] images = new URL[3];
    /**
     * Stored as given by setActions and returned unchanged by getActions; the action editor works
     * on this same object, so its edits show through getActions. When it is null, the Actions
     * button does nothing.
     */
    private EventListener actions;
    private boolean highlight;
    private boolean crop;
    private boolean hidden;
    private String name = "";
    private double angle;

    /* Which picture the library and the browse buttons set: 0 normal, 1 pressed, 2 rollover. */
    private int state = 0;

    /* The pictures listed, and their URLs. */
    private Vector pictureURLs = new Vector();

    /**
     * normalRadio, pressedRadio and rolloverRadio form one button group; stateActionPerformed
     * turns the selected one into state 0, 1 or 2.
     */
    private JRadioButton normalRadio = new JRadioButton();
    private JRadioButton pressedRadio = new JRadioButton();
    private JRadioButton rolloverRadio = new JRadioButton();
    /**
     * Item 0 is always the in-use entry, and the sorted library categories follow it; listPictures
     * treats any index of 0 or below as the in-use list.
     */
    private JComboBox categories = new JComboBox();
    /**
     * Row i of this list shows the name whose URL is pictureURLs element i; picturesValueChanged
     * depends on the two staying in step.
     */
    private JList pictures = new JList();
    private JCheckBox hiddenCheckBox = new JCheckBox();
    private JCheckBox highlightCheckBox = new JCheckBox();
    private JCheckBox resizeCheckBox = new JCheckBox();
    private JTextField nameField = new JTextField();
    private JPanel previewPanel = new JPanel();
    /**
     * Null until initComponents runs; preview and setImages use it without checking, so they must
     * not run before the dialog is built.
     */
    private PreviewButton previewButton;

    /**
     * Create the dialog. The setters give it the object's values; initComponents builds it, and
     * setImages and setActions follow.
     */
    public ButtonImage(SiteBase site) {
        super(site.getFrame(), true);
        this.site = site;
    }

    /**
     * Open the action editor on the actions being edited.
     */
    private void actionsActionPerformed(ActionEvent e) {
        // With no actions there is nothing to edit, so no editor is opened.
        if (actions == null)
            return;
        ActionEditor dialog = new ActionEditor(site);
        // This dialog is hidden while the action editor is shown, then shown again afterwards. The
        // actions are edited in place, so nothing has to be read back from the editor.
        setVisible(false);
        try {
            dialog.initComponents(actions);
            dialog.setLocation(site.getSitePane());
            Utils.showDialogPause();
            dialog.setVisible(true);
        } catch (Exception ex) {
            // Any failure while the editor is built or shown is reported with the oom code, and
            // this dialog is still shown again below.
            MyException.reportError(ex, this, MyException.oom);
        }
        Utils.showDialogPause();
        setVisible(true);
    }

    /**
     * Pick a picture file, from this computer or an FTP server, for the current state.
     */
    private void browse(boolean useFTP) {
        try {
            // A fresh image loader is made for each browse, tied to the site pane.
            WolfImage image = new WolfImage(site, site.getSitePane());
            // The current state's picture changes only when load reports success and yields a URL;
            // a cancelled or failed choice leaves it as it was.
            if (image.load(this, useFTP) && image.getURL() != null)
                setImage(state, image.getURL());
        } catch (MyException me) {
            // A load error is reported against this dialog and no picture changes.
            me.reportError(this);
        }
    }

    private void cancelActionPerformed(ActionEvent e) {
        // exitButton keeps b_Cancel, so the caller ignores the values edited here; the steps match
        // thisWindowClosing.
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }

    /**
     * The category chosen: list its pictures. Index 0 is the pictures in use in the project.
     */
    private void categoriesActionPerformed(ActionEvent e) {
        // allowActions is false while initComponents picks the first category in code;
        // initComponents then calls listPictures itself, so the list is filled only once.
        if (allowActions)
            listPictures();
    }

    /**
     * Remove the picture of the current state.
     */
    private void clearActionPerformed(ActionEvent e) {
        // A null URL empties that state's slot, and preview reloads all three slots with it empty.
        setImage(state, null);
    }

    /**
     * Build grid bag constraints, in left, top, right, bottom order for the insets.
     */
    private GridBagConstraints constraints(int column, int row, int gridWidth, int gridHeight, int fill, int anchor,
            int left, int top, int right, int bottom) {
        // Insets takes top, left, bottom, right, so the parameters are reordered here:
        // constraints(0, 1, EAST, 0, 0, 5, 5) gives a right inset of 5 and a bottom inset of 5.
        // Both weights are 0, so cells take no extra space when the dialog grows.
        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = column;
        gb.gridy = row;
        gb.gridwidth = gridWidth;
        gb.gridheight = gridHeight;
        gb.weightx = 0;
        gb.weighty = 0;
        gb.anchor = anchor;
        gb.fill = fill;
        gb.insets = new Insets(top, left, bottom, right);
        gb.ipadx = 0;
        gb.ipady = 0;
        return gb;
    }

    /**
     * One cell with no fill; only the anchor and the insets vary.
     */
    private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom) {
        return constraints(column, row, 1, 1, GridBagConstraints.NONE, anchor, left, top, right, bottom);
    }

    /**
     * Should the pictures be cropped to the object rather than scaled to it?
     */
    public boolean cropImage() {
        // The inverse of the resize check box: crop is true when the box is unchecked.
        return crop;
    }

    public EventListener getActions() {
        return actions;
    }

    public int getButton() {
        return exitButton;
    }

    /**
     * The categories of the picture library: the folders under the library folder, in the
     * working directory or under the code base, else the ones media/index.txt lists.
     */
    private String[] getCategories() {
        // Collects the names of the sub-folders that become categories.
        Vector names = new Vector();
        // The library folder is looked for first relative to the working directory.
        File dir = new File(libraryFolder);
        // File.list returns null when the path does not exist or is not a directory, which
        // triggers the code-base fallback.
        String[] list = dir.list();
        if (list == null) {
            // The fallback turns the code base URL's path plus the library folder into a local
            // file path by stripping the protocol and removing escapes.
            dir = new File(FileNames.removeEsc(FileNames.stripProtocol(FileNames.concatPath(site.getCodeBase().getFile(),
                    libraryFolder))));
            list = dir.list();
        }
        // Only directories count as categories; plain files in the library folder are skipped.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (new File(dir, list[i]).isDirectory())
                    names.addElement(list[i]);
            }
        }
        String[] result;
        // When neither location has any sub-folders, for example when the code base is not a local
        // folder, the category names come from the index list under the code base instead.
        if (names.size() > 0) {
            result = new String[names.size()];
            names.copyInto(result);
        } else {
            try {
                result = Utils.getIndexPaths(site.getCodeBase(), libraryFolder);
            } catch (MyException me) {
                me.reportError(this);
                result = null;
            }
        }
        // Categories are sorted whichever source they came from.
        if (result != null)
            Utils.sort(result);
        return result;
    }

    public URL getNormalImage() {
        // Index 0 is the normal picture; it may be null if none was chosen.
        return images[0];
    }

    public URL getPressedImage() {
        // Index 1 is the pressed picture, possibly null.
        return images[1];
    }

    public URL getRolloverImage() {
        // Index 2 is the rollover picture, possibly null.
        return images[2];
    }

    /**
     * The name typed in the dialog.
     */
    public String getName() {
        // The window may ask for its name before the fields exist.
        if (nameField == null)
            return name;
        // Reads the field directly, so text typed since the last key release is included.
        return nameField.getText();
    }

    /**
     * Should the picture be darkened while it is pressed?
     */
    public boolean highlightImage() {
        return highlight;
    }

    /**
     * Build the dialog.
     *
     * @param exists Whether the object is already on the page; a new one is asked for its
     *            first picture
     * @param graphic Whether the object is a graphic rather than a picture button
     * @exception Exception Thrown if there is a problem initializing the components.
     */
    public void initComponents(boolean exists, boolean graphic) throws Exception {
        /* The picture each state shows. */

        JLabel forLabel = new JLabel(Local.get("dlgButtonImageForLabel"));
        normalRadio.setText(Local.get("dlgButtonImageNormalRadioButton"));
        normalRadio.setToolTipText(Local.get("dlgButtonImageNormalToolTip"));
        pressedRadio.setText(Local.get("dlgButtonImagePressedRadioButton"));
        pressedRadio.setToolTipText(Local.get("dlgButtonImagePressedToolTip"));
        rolloverRadio.setText(Local.get("dlgButtonImageRolloverRadioButton"));
        rolloverRadio.setToolTipText(Local.get("dlgButtonImageRolloverToolTip"));
        ButtonGroup stateGroup = new ButtonGroup();
        stateGroup.add(normalRadio);
        stateGroup.add(pressedRadio);
        stateGroup.add(rolloverRadio);
        // Normal is selected at start to match the initial state of 0.
        normalRadio.setSelected(true);
        // One listener serves all three radios; stateActionPerformed works out which one is
        // selected.
        ActionListener stateListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stateActionPerformed(e);
            }
        };
        normalRadio.addActionListener(stateListener);
        pressedRadio.addActionListener(stateListener);
        rolloverRadio.addActionListener(stateListener);

        JPanel statePanel = new JPanel();
        statePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        statePanel.add(forLabel);
        statePanel.add(normalRadio);
        statePanel.add(pressedRadio);
        statePanel.add(rolloverRadio);

        /* The library: a category and its pictures. */

        JLabel categoriesLabel = new JLabel(Local.get("dlgButtonImageCategoriesLabel"));
        categories.setToolTipText(Local.get("dlgButtonImageCategoriesToolTip"));
        // A fixed width of 180 keeps long category names from widening the dialog; the height
        // stays as Swing computes it.
        categories.setPreferredSize(new Dimension(180, categories.getPreferredSize().height));
        // The in-use entry must come first, because listPictures reads index 0 as the in-use list.
        categories.addItem(Local.get("dlgButtonImageInUse"));
        // May be null when no categories could be found.
        String[] names = getCategories();
        if (names != null) {
            for (int i = 0; i < names.length; i++)
                categories.addItem(names[i]);
        }
        // The listener is added after the items. Adding the first item to an empty JComboBox
        // selects it and fires an action event, which would otherwise call listPictures before the
        // dialog is built.
        categories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                categoriesActionPerformed(e);
            }
        });

        pictures.setToolTipText(Local.get("dlgButtonImageSelectionToolTip"));
        // Single selection means one row maps to exactly one URL for the current state.
        pictures.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pictures.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                picturesValueChanged(e);
            }
        });
        JScrollPane picturesScroll = new JScrollPane(pictures);
        picturesScroll.setPreferredSize(new Dimension(250, 170));

        JButton browse = new JButton(Local.get("dlgButtonImageBrowseButton"));
        browse.setToolTipText(Local.get("dlgButtonImageBrowseToolTip"));
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Logs the Browse choice to the session log before the local file browser opens.
                Session.log(20, false, true, "ButtonImage:Browse");
                browse(false);
            }
        });
        JButton browseFTP = new JButton(Local.get("dlgButtonImageBrowseFTPButton"));
        browseFTP.setToolTipText(Local.get("dlgButtonImageBrowseFTPToolTip"));
        browseFTP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Logs the Browse FTP choice before the FTP browser opens.
                Session.log(20, false, true, "ButtonImage:Browse FTP");
                browse(true);
            }
        });
        JButton clear = new JButton(Local.get("dlgButtonImageClearButton"));
        clear.setToolTipText(Local.get("dlgButtonImageClearToolTip"));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearActionPerformed(e);
            }
        });
        // The three buttons are made the same size by pairs. The repeat with browseFTP after clear
        // brings browseFTP up to any width or height that clear added to browse.
        sameSize(browse, browseFTP);
        sameSize(browse, clear);
        sameSize(browse, browseFTP);
        JPanel browsePanel = new JPanel();
        browsePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        browsePanel.add(browse);
        browsePanel.add(browseFTP);
        browsePanel.add(clear);

        JPanel libraryPanel = new JPanel();
        libraryPanel.setLayout(new GridBagLayout());
        // The state radios span both columns of row 0, above the category label and the combo box.
        libraryPanel.add(statePanel, constraints(0, 0, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 5));
        libraryPanel.add(categoriesLabel, constraints(0, 1, GridBagConstraints.EAST, 0, 0, 5, 5));
        libraryPanel.add(categories, constraints(1, 1, GridBagConstraints.WEST, 0, 0, 0, 5));
        // The picture list spans both columns and fills its cell in both directions.
        libraryPanel.add(picturesScroll, constraints(0, 2, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 0, 0, 0, 5));
        libraryPanel.add(browsePanel, constraints(0, 3, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0));

        /* The preview. */

        previewButton = new PreviewButton(site, previewPanel, null);
        // The preview starts as an empty square of previewSize at the panel origin; preview later
        // resizes it and centres it.
        previewButton.init("", 0, 0, previewSize, previewSize, false, false);
        previewButton.blockUndo();
        // The image kind makes the preview button show the pictures, so they can be pressed and
        // rolled over.
        previewButton.setButtonKind(PageButtonBase.knImage);
        previewButton.setToolTipText(Local.get("dlgButtonImagePreviewToolTip"));
        // With no layout manager, preview places the button itself with setSize and setLocation.
        previewPanel.setLayout(null);
        previewPanel.setBackground(Color.white);
        // A margin of 20 gives a 170 by 170 panel, so a picture of up to 150 fits with room around
        // it.
        previewPanel.setPreferredSize(new Dimension(previewSize + 20, previewSize + 20));
        previewPanel.add(previewButton);
        JPanel previewBorderPanel = new JPanel();
        previewBorderPanel.setLayout(new BorderLayout());
        previewBorderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                Local.get("dlgButtonImagePreviewLabel")));
        previewBorderPanel.add(previewPanel, BorderLayout.CENTER);

        /* The options, the name and the actions. */

        hiddenCheckBox.setText(Local.get("dlgButtonImageHiddenCheckBox"));
        hiddenCheckBox.setToolTipText(Local.get("dlgButtonImageHiddenToolTip"));
        // Shows the hidden value given to setHidden before the dialog was built.
        hiddenCheckBox.setSelected(hidden);
        hiddenCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The field follows the check box at once; OK reads no check box state.
                hidden = hiddenCheckBox.isSelected();
            }
        });
        highlightCheckBox.setText(Local.get("dlgButtonImageHighlightCheckBox"));
        highlightCheckBox.setToolTipText(Local.get("dlgButtonImageHighlightToolTip"));
        highlightCheckBox.setSelected(highlight);
        highlightCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                highlight = highlightCheckBox.isSelected();
                // The highlight choice is passed straight to the preview button as well, so it can
                // be tried by pressing the preview.
                previewButton.setHighlightImage(highlight);
            }
        });
        resizeCheckBox.setText(Local.get("dlgButtonImageResizeCheckBox"));
        resizeCheckBox.setToolTipText(Local.get("dlgButtonImageResizeToolTip"));
        // The box means resize, so it is checked when crop is false.
        resizeCheckBox.setSelected(!crop);
        resizeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                crop = !resizeCheckBox.isSelected();
            }
        });
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new GridBagLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                Local.get("dlgButtonImageOptionsLabel")));
        optionsPanel.add(hiddenCheckBox, constraints(0, 0, GridBagConstraints.WEST, 5, 0, 5, 0));
        optionsPanel.add(highlightCheckBox, constraints(0, 1, GridBagConstraints.WEST, 5, 0, 5, 0));
        optionsPanel.add(resizeCheckBox, constraints(0, 2, GridBagConstraints.WEST, 5, 0, 5, 5));

        JLabel nameLabel = new JLabel(Local.get("dlgButtonImageNameLabel"));
        nameField.setToolTipText(Local.get("dlgButtonImageNameToolTip"));
        nameField.setPreferredSize(new Dimension(150, nameField.getPreferredSize().height));
        // Shows the name given to setName before the dialog was built.
        nameField.setText(name);
        Platform.addEditHotkeys(nameField);
        nameField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Keeps name in step as keys are released; OK reads the field once more in case
                // the last change came without a key release.
                name = nameField.getText();
            }
        });
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        namePanel.add(nameLabel);
        namePanel.add(nameField);

        JButton actionsButton = new JButton(Local.get("dlgButtonImageActionsButton"));
        actionsButton.setToolTipText(Local.get("dlgButtonImageActionsToolTip"));
        actionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Session.log(20, false, true, "ButtonImage:Actions");
                actionsActionPerformed(e);
            }
        });

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new GridBagLayout());
        rightPanel.add(previewBorderPanel, constraints(0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0, 0, 0, 5));
        rightPanel.add(optionsPanel, constraints(0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0, 0, 0, 5));
        rightPanel.add(actionsButton, constraints(0, 2, GridBagConstraints.CENTER, 0, 0, 0, 0));

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.add(libraryPanel, constraints(0, 0, GridBagConstraints.NORTHWEST, 0, 0, 10, 5));
        mainPanel.add(rightPanel, constraints(1, 0, GridBagConstraints.NORTH, 0, 0, 0, 5));
        mainPanel.add(namePanel, constraints(0, 1, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0));
        mainPanel.setBorder(new EmptyBorder(10, 10, 5, 10));

        /* OK and Cancel. */

        JButton OK = new JButton();
        OK.setText(Local.get("dlgAllOKButton"));
        OK.setToolTipText(Local.get("dlgButtonImageOKToolTip"));
        OK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OKActionPerformed(e);
            }
        });
        JButton cancel = new JButton();
        cancel.setText(Local.get("dlgAllCancelButton"));
        cancel.setToolTipText(Local.get("dlgButtonImageCancelToolTip"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelActionPerformed(e);
            }
        });
        sameSize(cancel, OK);
        ActionListener cancelKeyListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelActionPerformed(e);
            }
        };
        // Ties the dialog's standard key bindings to the OK button and to the cancel listener, so
        // the keyboard close path does the same as Cancel.
        Platform.setStandardBindings(this, OK, cancelKeyListener);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        // A one-pixel grey line above the OK and Cancel row separates it from the main panel.
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
        buttonPanel.add(cancel);
        buttonPanel.add(OK);

        /* Final window layout. */

        if (!exists)
            setTitle(Local.get("dlgButtonImageTitle3"));
        else if (graphic)
            setTitle(Local.get("dlgButtonImageTitle2"));
        else
            setTitle(Local.get("dlgButtonImageTitle"));
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });

        Frame frame = JOptionPane.getFrameForComponent(this);
        // The application icon is applied to the owner frame only on Windows.
        if (frame != null && Platform.getOS() == Platform.osWindows) {
            frame.setIconImage(WolfBase.getApplicationIcon().getImage());
        }
        pack();
        pack();

        // A new object starts in the library's first category, an existing one on its pictures.
        allowActions = false;
        if (!exists && categories.getItemCount() > 1)
            categories.setSelectedIndex(1);
        allowActions = true;
        // Called whether or not a category was selected above, because the selection's action
        // event was suppressed by allowActions.
        listPictures();
    }

    /**
     * Is the object hidden while the project is played?
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Fill the list with the pictures of the chosen category, or with the pictures in use in
     * the project.
     */
    private void listPictures() {
        // names and pictureURLs are rebuilt together; a name is added only with its URL, so the
        // indexes stay aligned.
        Vector names = new Vector();
        pictureURLs.removeAllElements();
        int index = categories.getSelectedIndex();
        // An index of -1, when nothing is selected, is also treated as the in-use list.
        if (index <= 0) {
            Vector inUse = new Vector();
            // Every page appends the picture strings it uses to one vector.
            for (int p = 0; p < site.getPageCount(); p++)
                site.getPage(p).getButtonImagesInUse(inUse);
            for (int i = 0; i < inUse.size(); i++) {
                try {
                    // Each string in use is parsed as a URL; a malformed one is logged and left
                    // out of both the list and pictureURLs.
                    URL url = new URL((String) inUse.elementAt(i));
                    names.addElement(FileNames.getName(url));
                    pictureURLs.addElement(url);
                } catch (MalformedURLException ignore) {
                    Session.logIgnoredException(ignore);
                }
            }
        } else {
            // The category path is relative to the library folder and is tried first from the
            // working directory, as in getCategories.
            String category = FileNames.concatPath(libraryFolder, (String) categories.getSelectedItem());
            File dir = new File(category);
            String[] list = dir.list();
            if (list == null) {
                dir = new File(FileNames.removeEsc(FileNames.stripProtocol(FileNames.concatPath(site.getCodeBase().getFile(),
                        category))));
                list = dir.list();
            }
            // An empty folder also falls back to the index list, as well as a missing one.
            if (list == null || list.length == 0) {
                try {
                    list = Utils.getIndexList(site.getCodeBase(), category);
                } catch (MyException me) {
                    // On failure the error is reported and list stays null or empty, so the
                    // category shows no pictures.
                    me.reportError(this);
                }
            }
            if (list != null) {
                // File names are sorted before filtering, so the list shows them in sorted order.
                Utils.sort(list);
                // Only names the image file filter accepts are listed; dir is passed even when the
                // names came from the index list.
                FilenameFilter filter = (FilenameFilter) FilterFactory.getImageFileFilter();
                for (int i = 0; i < list.length; i++) {
                    if (!filter.accept(dir, list[i]))
                        continue;
                    try {
                        // URLs are always built from the code base and the relative category path,
                        // even when the names were read from the working directory.
                        pictureURLs.addElement(FileNames.toURL(FileNames.concatPath(site.getCodeBase().toString(),
                                FileNames.concatPath(category, list[i]))));
                        // The name is added only after its URL was made, so a malformed URL leaves
                        // no unmatched row.
                        names.addElement(list[i]);
                    } catch (MalformedURLException ignore) {
                        Session.logIgnoredException(ignore);
                    }
                }
            }
        }
        // setListData replaces the rows and clears the selection, which can fire a selection
        // event; with allowActions false, that event cannot change a picture.
        allowActions = false;
        pictures.setListData(names);
        allowActions = true;
    }

    private void OKActionPerformed(ActionEvent e) {
        // Set before the dialog is hidden, so a caller blocked on showing it reads OK once it
        // returns.
        exitButton = b_OK;
        // The field text is read once more so name matches what getName returns.
        name = nameField.getText();
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
        // The site is marked changed and listeners are told before the caller applies the returned
        // values.
        site.setDirty(true);
        site.notifyPageChangeListeners();
    }

    /**
     * A picture chosen in the list becomes the picture of the current state.
     */
    private void picturesValueChanged(ListSelectionEvent e) {
        int index = pictures.getSelectedIndex();
        // A change is applied only after the user has finished selecting, only while allowActions
        // is set, and only for a row with a URL; a cleared selection gives an index of -1 and is
        // ignored.
        if (allowActions && !e.getValueIsAdjusting() && index >= 0 && index < pictureURLs.size())
            setImage(state, (URL) pictureURLs.elementAt(index));
    }

    /**
     * Load the pictures into the preview, fitted into the preview area with the proportions of
     * the normal picture (or of the first one set).
     */
    private void preview() {
        try {
            // Undo is blocked again for each reload of the preview button.
            previewButton.blockUndo();
            // The preview never crops, whatever the crop flag says, so each picture is shown
            // whole.
            previewButton.setCropImage(false);
            // Resetting to the full square first keeps the size from an earlier preview from
            // carrying into this one.
            previewButton.setSize(previewSize, previewSize);
            previewButton.setNormalImage(images[0], true, true);
            previewButton.setPressedImage(images[1], true, true);
            previewButton.setRolloverImage(images[2], true, true);
            // The width and height read here, after the first load, are the size that is then
            // fitted into the preview.
            int w = previewButton.getWidth();
            int h = previewButton.getHeight();
            // Only pictures larger than the preview are shrunk, keeping their proportions. For 300
            // by 200 the scale is min(0.5, 0.75) = 0.5, giving 150 by 100; a 100 by 80 picture
            // keeps its size.
            if (w > previewSize || h > previewSize) {
                double scale = Math.min((double) previewSize / w, (double) previewSize / h);
                // Math.max keeps a thin side from truncating to 0: 1000 by 3 scales by 0.15 to 150
                // by 0.45, which becomes 150 by 1.
                w = Math.max(1, (int) (w * scale));
                h = Math.max(1, (int) (h * scale));
            }
            previewButton.setSize(w, h);
            // Loading again scales each picture to the preview's size.
            previewButton.setNormalImage(images[0], true, false);
            previewButton.setPressedImage(images[1], true, false);
            previewButton.setRolloverImage(images[2], true, false);
            // Centres the button in the panel: a 150 by 100 button in a 170 by 170 panel goes to
            // (10, 35).
            previewButton.setLocation((previewPanel.getWidth() - w) / 2, (previewPanel.getHeight() - h) / 2);
            previewButton.setVisible(true);
            previewPanel.repaint();
        } catch (MyException me) {
            // A failed load is reported, and the preview is left as far as it got.
            me.reportError(this);
        }
    }

    /**
     * Both components get the larger width and the larger height.
     */
    private void sameSize(JComponent c1, JComponent c2) {
        // Both components get the larger of the two preferred widths and the larger of the two
        // preferred heights, so the pair lines up in a FlowLayout.
        int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
        int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
        Dimension size = new Dimension(width, height);
        c1.setPreferredSize(size);
        c2.setPreferredSize(size);
    }

    /**
     * Give the dialog a copy of the actions to edit; getActions returns it.
     */
    public void setActions(EventListener actions) {
        // The reference is kept as given; the action editor and getActions both use this same
        // object.
        this.actions = actions;
    }

    /**
     * The object's rotation. The preview shows the pictures unrotated.
     */
    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setCropImage(boolean crop) {
        this.crop = crop;
        // The resize check box is kept as the inverse of crop.
        resizeCheckBox.setSelected(!crop);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        hiddenCheckBox.setSelected(hidden);
    }

    public void setHighlightImage(boolean highlight) {
        this.highlight = highlight;
        // The check box is updated too, so a value set before or after initComponents is shown.
        highlightCheckBox.setSelected(highlight);
    }

    /**
     * Set the picture of one state and show it in the preview.
     */
    private void setImage(int which, URL url) {
        // which must be 0, 1 or 2, the same values state takes.
        images[which] = url;
        preview();
    }

    /**
     * Set the three pictures; any may be null.
     */
    public void setImages(URL normal, URL pressed, URL rollover) {
        images[0] = normal;
        images[1] = pressed;
        images[2] = rollover;
        // Needs the preview button, so it must follow initComponents; highlight is passed on first
        // so the first preview already uses it.
        previewButton.setHighlightImage(highlight);
        preview();
    }

    public void setName(String name) {
        // A null name is stored as an empty string, so getName and the field never hold null.
        this.name = name == null ? "" : name;
        if (nameField != null)
            nameField.setText(this.name);
    }

    /**
     * A state radio button: the library and the browse buttons now set that state's picture.
     */
    private void stateActionPerformed(ActionEvent e) {
        // Any radio other than pressed or rollover counts as normal, state 0.
        if (pressedRadio.isSelected())
            state = 1;
        else if (rolloverRadio.isSelected())
            state = 2;
        else
            state = 0;
        // Clearing the selection lets the same picture be picked again for the newly chosen state;
        // the resulting event has index -1 and is ignored by picturesValueChanged.
        pictures.clearSelection();
    }

    /**
     * Closing the window does the same as Cancel, leaving exitButton at b_Cancel.
     */
    final void thisWindowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
        Platform.restoreMenuHotkeys();
    }
}
