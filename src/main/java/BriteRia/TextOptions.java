/*
 * A modal dialog for editing a PageText's name, event actions, frame, visibility, vertical
 * scrolling, transparency, antialiasing, read/write mode and text style. The constructor copies
 * the text's current attributes into fields, and initComponents must then run to build the
 * controls, load those fields into them and style a live preview. Checkbox handlers change the
 * fields and the preview, and the Style and Actions buttons hide this dialog while a nested dialog
 * edits the font, colours or actions. Only OK writes the fields back to the text and marks the
 * site dirty. Cancel and closing the window just dispose of the dialog.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.pageObjects.EventListener;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageText;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.PreviewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import localization.Local;
import localization.LocalizationKeys;

// TextOptions: set text options.

public class TextOptions extends DialogTracker
implements LocalizationKeys {

	// serialVersionUID
	private static final long serialVersionUID = 42L;

	// in case you need to check which button was pressed...
	public static final int b_Cancel = 1;
	/**
	 * exitButton starts as b_Cancel, so any exit other than OK reports b_Cancel through getButton.
	 */
	public static final int b_OK     = 2;
	/**
	 * Handlers check this before changing fields. It is false only while initComponents copies the
	 * field values into the controls.
	 */
	private boolean allowActions = true;

	// set when attributes change
	private boolean backgroundSet = false;
	private int exitButton = b_Cancel;
	private boolean fontSet = false;
	private boolean foregroundSet = false;

	/**
	 * text is the object being edited. The fields reach it only in setAttributes.
	 */
	private SiteBase site;
	private PageText text;

	/**
	 * A working copy made with clone() in getAttributes. The ActionEditor edits it, and
	 * setAttributes hands it back to the text.
	 */
	private EventListener actions;
	protected double angle;
	// antialiasing indicator
	private boolean antialias;
	private boolean drawBorder;
	private boolean flipH;
	private boolean flipV;
	private boolean hidden;
	/**
	 * 1 means read/write, 2 write in application and 3 read-only, matching the three radio
	 * buttons. Any other value leaves every button unselected.
	 */
	private int readFlags;
	private String name;
	private Font textFont;
	private Color textBackground;
	private Color textForeground;
	private boolean vScroll;
	private boolean transparent;

	// gui components
	private JTextField nameTextField = new JTextField();
	private JCheckBox showVScrollCheckBox = new JCheckBox();

	private JCheckBox drawFrameCheckBox = new JCheckBox();
	private JCheckBox hiddenCheckBox = new JCheckBox();
	private JCheckBox transparentCheckBox = new JCheckBox();
	// antialias checkbox
	private JCheckBox antialiasCheckBox = new JCheckBox();
		
	/**
	 * Created in initComponents. Handlers that touch the preview assume that method has already
	 * run.
	 */
	private PreviewText previewText;

	/**
	 * Modal dialog owned by the site's frame. Only the attributes are read here, and the controls
	 * are not built until initComponents.
	 */
	public TextOptions(SiteBase s, PageText to) {
		super(s.getFrame(), true);
		site = s;
		text = to;
		getAttributes();		
	}

	/**
	 * Hides this dialog while an ActionEditor edits the actions copy, then repaints the preview
	 * and shows this dialog again. It also names the site's new object, if there is one. Unlike
	 * the Style button, this path does not check allowActions.
	 */
	public void actionsButtonActionPerformed(ActionEvent e) {
		ActionEditor a = new ActionEditor(site);
		PageObject po = site.getNewObject();
		if (po != null) po.setName(name);

		setVisible(false);

		try {
			a.initComponents(actions);
			a.setLocation(site.getSitePane());
			Utils.showDialogPause();
			a.setVisible(true);
			previewText.repaint();
		} catch (Exception ex) {
			// Any failure in the editor is reported with the oom code, and the dialog still
			// reappears below.
			MyException.reportError(ex, this, MyException.oom);
		}
		// Runs whether or not the editor failed, so the user always gets this dialog back.
		Utils.showDialogPause();
		setVisible(true);
	}

	/**
	 * Keeps the field and the preview in step with the checkbox.
	 */
	public void antialiasCheckBoxActionPerformed(ActionEvent e) {
		if (allowActions) {
			antialias = antialiasCheckBox.isSelected();
			previewText.setAntialiasedText(antialias);
		}
	}

	/**
	 * Closes without calling setAttributes, so the text keeps its old attributes and exitButton
	 * stays b_Cancel.
	 */
	private void cancelButtonActionPerformed(ActionEvent e) {
		thisWindowClosing(null);
		Platform.restoreMenuHotkeys();
	}

	/**
	 * Builds a one-cell, non-stretching constraint. The margins are passed as left, top, right,
	 * bottom. For example, constraints(0, 0, WEST, 5, 0, 0, 0) gives the cell at column 0, row 0 a
	 * 5-pixel left margin.
	 */
	private GridBagConstraints constraints(int x, int y, int flag, int bl, int bt, int br, int bb) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = flag;
		c.fill = GridBagConstraints.NONE;
		// Insets takes top, left, bottom, right, so the parameters are reordered here.
		c.insets = new Insets(bt, bl, bb, br);
		c.ipadx = 0;
		c.ipady = 0;

		return c;
	}

	public void drawFrameCheckBoxActionPerformed(ActionEvent e) {
		if (allowActions) {
			drawBorder = drawFrameCheckBox.isSelected();
			previewText.setDrawBorder(drawBorder);
		}
	}

	/**
	 * Snapshots every editable attribute of the text and puts the name into the name field. angle
	 * and the flip flags are never written back; they only decide whether vertical scrolling can
	 * be toggled.
	 */
	private void getAttributes() {
		name = text.getName();
		nameTextField.setText(name);
		actions = (EventListener)text.getTextActions().clone();
		drawBorder = text.getDrawBorder();
		hidden = text.isHidden();
		readFlags = text.getReadFlags();
		vScroll = text.getVScrollPolicy();
		textFont = text.getFont();
		transparent = text.isTransparentBackground();
		// get antialias setting
		antialias = text.isAntialiased();
		textBackground = text.getBackground();
		textForeground = text.getForeground();

		angle = text.getAngle();
		flipH = text.getFlipHorizontal();
		flipV = text.getFlipVertical();

	}

	public int getButton() {
		return exitButton;
	}

	/**
	 * Returns whatever is in the name field right now, not the name stored on OK.
	 */
	public String getName() {
		return nameTextField.getText();
	}

	public Color getTextForeground() {
		return textForeground;
	}

	/**
	 * Unlike the other checkboxes, this one does not change the preview.
	 */
	public void hiddenCheckBoxActionPerformed(ActionEvent e) {
		if (allowActions) hidden = hiddenCheckBox.isSelected();
	}

	/**
	 * edit only picks the title. Every control is built and filled from the fields captured by the
	 * constructor.
	 */
	public void initComponents(boolean edit) throws Exception {
		// The border panel is 20 pixels larger than the preview, leaving the 10-pixel margin on
		// each side that setLocation(10, 10) uses below.
		int previewSize = 170;
		int previewPanelSize = previewSize + 20;
		Session.log(40, true, true, "TextOptions 1");
		showVScrollCheckBox.setToolTipText(Local.get("dlgTextOptionsVScrollToolTip"));
		showVScrollCheckBox.setText(Local.get("dlgTextOptionsVScrollCheckBox"));
		// Each listener logs only when allowActions is set, then delegates. The delegate checks
		// allowActions again before changing state.
		showVScrollCheckBox.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (allowActions) {
					Session.log(20, false, true,
							"TextOptions:show vscroll = "
							+showVScrollCheckBox.isSelected());
			}
				showVScrollCheckBoxActionPerformed(e);
			}
		});
		
	
		drawFrameCheckBox.setToolTipText(Local.get("dlgTextOptionsFrameToolTip"));
		drawFrameCheckBox.setText(Local.get("dlgTextOptionsFrameCheckBox"));
		drawFrameCheckBox.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (allowActions) {
					Session.log(20, false, true,
							"TextOptions:draw frame = "
							+drawFrameCheckBox.isSelected());
			}
			drawFrameCheckBoxActionPerformed(e);
			}
		});

		hiddenCheckBox.setToolTipText(Local.get("dlgTextOptionsHiddenToolTip"));
		hiddenCheckBox.setText(Local.get("dlgTextOptionsHiddenCheckBox"));
		hiddenCheckBox.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (allowActions) {
					Session.log(20, false, true,
							"TextOptions:hidden = "
							+hiddenCheckBox.isSelected());
			}
			hiddenCheckBoxActionPerformed(e);
			}
		});

		transparentCheckBox.setToolTipText(Local.get("dlgTextOptionsTransparentToolTip"));
		transparentCheckBox.setText(Local.get("dlgTextOptionsTransparentCheckBox"));
		transparentCheckBox.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (allowActions) {
					Session.log(20, false, true,
							"TextOptions:transparent = "
							+transparentCheckBox.isSelected());
			}
			transparentCheckBoxActionPerformed(e);
			}
		});

		// add tool tip for anti-aliased checkbox
		antialiasCheckBox.setToolTipText(Local.get("dlgTextOptionsAntialiasToolTip"));
		antialiasCheckBox.setText(Local.get("dlgTextOptionsAntialiasCheckBox"));
		antialiasCheckBox.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (allowActions) {
					Session.log(20, false, true,
							"TextOptions:antialias = "
							+antialiasCheckBox.isSelected());
			}
			antialiasCheckBoxActionPerformed(e);
			}
		});

		JLabel readOnlyLabel = new JLabel();
		readOnlyLabel.setText(Local.get("dlgTextOptionsReadWriteLabel"));

	// The radio listeners set readFlags whenever their button is selected, without checking
	// allowActions.
	final JRadioButton readWriteRadioButton = new JRadioButton();
		readWriteRadioButton.setText(Local.get("dlgTextOptionsReadWriteButton"));
		readWriteRadioButton.setToolTipText(Local.get("dlgTextOptionsReadWriteToolTIp"));
		readWriteRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (allowActions) {
					Session.log(20, false, true, "TextOptions:read/write");
				}
				if (readWriteRadioButton.isSelected()) readFlags = 1;
			}
		});

		final JRadioButton writeInApplicationRadioButton = new JRadioButton();
		writeInApplicationRadioButton.setText(Local.get("dlgTextOptionsWriteAppButton"));
		writeInApplicationRadioButton.setToolTipText(Local.get("dlgTextOptionsWriteAppToolTIp"));
		writeInApplicationRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (allowActions) {
					Session.log(20, false, true, "TextOptions:write");
				}
				if (writeInApplicationRadioButton.isSelected()) readFlags = 2;
			}
		});

		final JRadioButton readOnlyRadioButton = new JRadioButton();
		readOnlyRadioButton.setText(Local.get("dlgTextOptionsReadButton"));
		readOnlyRadioButton.setToolTipText(Local.get("dlgTextOptionsReadToolTIp"));
		readOnlyRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (allowActions) {
					Session.log(20, false, true, "TextOptions:read only");
				}
				if (readOnlyRadioButton.isSelected()) readFlags = 3;
			}
		});

		// The group keeps at most one read mode selected at a time.
		ButtonGroup readOnlyGroup = new ButtonGroup();
		readOnlyGroup.add(readWriteRadioButton);
		readOnlyGroup.add(writeInApplicationRadioButton);
		readOnlyGroup.add(readOnlyRadioButton);

		JPanel optionsButtonPanel = new JPanel();
		optionsButtonPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
			.createBevelBorder(BevelBorder.LOWERED),
			Local.get("dlgTextOptionsOptionsLabel")));
		optionsButtonPanel.setLayout(new GridBagLayout());
		optionsButtonPanel.add(showVScrollCheckBox, constraints(0, 0, GridBagConstraints.WEST, 5, 0, 0, 0));
		optionsButtonPanel.add(drawFrameCheckBox, constraints(0, 1, GridBagConstraints.WEST, 5, 0, 0, 0));
		optionsButtonPanel.add(hiddenCheckBox, constraints(0, 2, GridBagConstraints.WEST, 5, 0, 0, 0));
		optionsButtonPanel.add(transparentCheckBox, constraints(0, 3, GridBagConstraints.WEST, 5, 0, 0, 0));
		optionsButtonPanel.add(antialiasCheckBox, constraints(0, 4, GridBagConstraints.WEST, 5, 0, 0, 5));
		optionsButtonPanel.add(readOnlyLabel, constraints(0, 5, GridBagConstraints.WEST, 5, 0, 0, 0));
	    optionsButtonPanel.add(readWriteRadioButton, constraints(0, 6, GridBagConstraints.WEST, 20, 0, 0, 0));
		optionsButtonPanel.add(writeInApplicationRadioButton, constraints(0, 7, GridBagConstraints.WEST, 20, 0, 0, 0));
		optionsButtonPanel.add(readOnlyRadioButton, constraints(0, 8, GridBagConstraints.WEST, 20, 0, 0, 0));		

		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new FlowLayout());
		optionsPanel.add(optionsButtonPanel);

		// panel holding the text preview
		JPanel previewPanel = new JPanel();
		// A fully transparent, non-opaque panel so the PreviewPanel behind it shows through.
		previewPanel.setBackground(new Color(0, 0, 0, 0));
		previewPanel.setOpaque(false);
		
		previewPanel.setLayout(new BorderLayout());
		previewText = new PreviewText(site, previewPanel, null);
		previewText.init(Local.get("dlgTextOptionsPreviewTitle"), 0, 0, previewSize, previewSize, false, 
				false);
		previewText.blockUndo();
		// The preview shows the site's sample text, not the text being edited.
		previewText.setText(site.getSampleText());
		previewPanel.setSize(new Dimension(previewSize, previewSize));
		previewPanel.setLocation(new Point(10, 10));
		previewPanel.add(previewText.getBorderComponent());
		JPanel previewBorderPanel = new PreviewPanel();
		// A null layout makes the preview panel's setSize and setLocation place it absolutely
		// inside the bevelled border.
		previewBorderPanel.setLayout(null);
		previewBorderPanel.setPreferredSize(new Dimension(previewPanelSize, previewPanelSize));
		previewBorderPanel.setBorder(BorderFactory
			.createBevelBorder(BevelBorder.LOWERED));
		previewBorderPanel.add(previewPanel);

		JButton styleButton = new JButton();
		styleButton.setToolTipText(Local.get("dlgTextOptionsStyleToolTIp"));
		styleButton.setText(Local.get("dlgTextOptionsStyleButton"));
		styleButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (allowActions) {
				Session.log(20, false, true, "TextOptions:style");
			}
			styleButtonActionPerformed(e);
			}
		});


		// create actions button
		JButton actionsButton = new JButton();
		actionsButton.setToolTipText(Local.get("dlgTextOptionsActionsToolTIp"));
		actionsButton.setText(Local.get("dlgTextOptionsActionsButton"));
		actionsButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (allowActions) {
				Session.log(20, false, true, "TextOptions:actions");
			}
			actionsButtonActionPerformed(e);
			}
		});

		// Gives Style and Actions the same preferred size so they line up.
		sameSize(styleButton, actionsButton);
		
		JPanel stylePanel = new JPanel();
		stylePanel.setLayout(new GridBagLayout());
		stylePanel.add(styleButton, constraints(0, 0, GridBagConstraints.CENTER, 0, 0, 5, 0));
		stylePanel.add(actionsButton, constraints(1, 0, GridBagConstraints.CENTER, 0, 0, 0, 0));

		JLabel nameLabel = new JLabel();
		nameLabel.setText(Local.get("dlgTextOptionsNameLabel"));

		nameTextField.setToolTipText(Local.get("dlgTextOptionsNameToolTIp"));
		// The field's width is 165 minus the label's width, so the label and field share about 165
		// pixels. For example, a 40-pixel label gives a 125-pixel field, which is 2 pixels taller
		// than its default height.
		nameTextField.setPreferredSize( new Dimension(165 - nameLabel.getPreferredSize().width,
				nameTextField.getPreferredSize().height + 2));
		Platform.addEditHotkeys(nameTextField);
		// The name field updates on key release, so name follows typed changes as they happen.
		nameTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				nameTextFieldKeyReleased(e);
			}
		});

		JPanel namePanel = new JPanel();
		namePanel.setLayout(new GridBagLayout());
		namePanel.add(nameLabel, constraints(0, 0, GridBagConstraints.CENTER, 0, 0, 5, 0));
		namePanel.add(nameTextField, constraints(1, 0, GridBagConstraints.CENTER, 0, 0, 0, 0));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.add(previewBorderPanel, constraints(0, 0, GridBagConstraints.CENTER, 0, 5, 5, 0));
		mainPanel.add(stylePanel, constraints(0, 1, GridBagConstraints.CENTER, 0, 10, 5, 0));
		mainPanel.add(namePanel, constraints(0, 2, GridBagConstraints.CENTER, 0, 10, 5, 5));

		JButton cancelButton = new JButton();
		cancelButton.setToolTipText(Local.get("dlgTextOptionsCancelToolTIp"));
	    cancelButton.setText(Local.get("dlgAllCancelButton"));
	    cancelButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
		if (allowActions) {
				Session.log(20, false, true, "TextOptions:cancel");
			}
		    cancelButtonActionPerformed(e);
		    }
	    });

		JButton okButton = new JButton();
		okButton.setToolTipText(Local.get("dlgTextOptionsOKToolTIp"));
		okButton.setText(Local.get("dlgAllOKButton"));
		okButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (allowActions) {
				Session.log(20, false, true, "TextOptions:ok");
			}
		    okButtonActionPerformed(e);
		    }
	    });

	    sameSize(cancelButton, okButton);

	    JPanel buttonPanel = new JPanel();
	    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	    buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
	    buttonPanel.add(cancelButton);
	    buttonPanel.add(okButton);
	    	    
	    if (edit) {
	    	setTitle(Local.get("dlgTextOptionsTitle2"));
	    } else {
	    	setTitle(Local.get("dlgTextOptionsTitle"));
	    }
	    
	    // Main content sits in the centre, OK and Cancel along the bottom, and the options column
	    // on the left.
	    getContentPane().setLayout(new BorderLayout(5, 5));
	    getContentPane().add(mainPanel, BorderLayout.CENTER);
	    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	    getContentPane().add(optionsPanel, BorderLayout.WEST);

	    addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    thisWindowClosing(e);
		}
	    });

		// set the application icon on the owning frame
		Frame f = JOptionPane.getFrameForComponent(this);
		// The icon is set on the owning frame only on Windows, and only when a frame exists.
		if (f != null && Platform.getOS() == Platform.osWindows) {
			f.setIconImage(WolfBase.getApplicationIcon().getImage());
		}

	    pack();
	    pack();

	    // Checkbox setSelected calls follow, so user-action handling is switched off until the
	    // controls match the fields.
	    allowActions = false;

		drawFrameCheckBox.setSelected(drawBorder);
		showVScrollCheckBox.setSelected(vScroll);
		// Vertical scrolling can be toggled only for unrotated, unflipped text. For example, an
		// angle of 90 disables the box but keeps its checked state.
		showVScrollCheckBox.setEnabled(angle == 0 && !flipH && !flipV);
		hiddenCheckBox.setSelected(hidden);
		transparentCheckBox.setSelected(transparent);
		antialiasCheckBox.setSelected(antialias);
		// Selects the radio button for the current read mode. Values other than 1, 2 and 3 fall
		// through with nothing selected.
		switch (readFlags) {
			case 3: {
				readOnlyRadioButton.setSelected(true);
				break;
			}
			case 1: {
				readWriteRadioButton.setSelected(true);
				break;
			}
			case 2: {
				writeInApplicationRadioButton.setSelected(true);
				break;
			}
		}

		allowActions = true;

		// The style is applied with all preview text selected, and the selection is then reset to
		// 0,0. setAttributes and the Style handler use the same order.
		previewText.selectAll();
		previewText.setFont(textFont);
		previewText.setBackground(textBackground);
		// The border shades come from the background, so textBackground must be non-null here.
		previewText.setBorderDark(textBackground.darker());
		previewText.setBorderLight(textBackground.brighter());
		previewText.setForeground(textForeground);
		previewText.select(0, 0);
		
		previewText.setVScrollPolicy(vScroll);
		previewText.setTransparentBackground(transparent);
		previewText.setAntialiasedText(antialias);

	    // bind the standard keys to OK and cancel
		ActionListener cancel = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			Session.log(20, false, true, "TextOptions:cancel button");
			cancelButtonActionPerformed(e);
			}
		};
		Platform.setStandardBindings(this, okButton, cancel);
	}

	/**
	 * Ignores key releases while allowActions is false.
	 */
	public void nameTextFieldKeyReleased(KeyEvent e) {
		if (allowActions) name = nameTextField.getText();		
	}

	/**
	 * exitButton is set before the dialog closes, so callers reading getButton afterwards see
	 * b_OK. The site is marked dirty and its listeners are notified only after setAttributes, so
	 * they see the new values.
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		exitButton = b_OK;
		setAttributes();
		Platform.restoreMenuHotkeys();
		site.setDirty(true);
		site.notifyPageChangeListeners();
		thisWindowClosing(null);
	}

	/**
	 * Both components get the larger width and the larger height. For example, 80x25 and 95x23
	 * both become 95x25.
	 */
	private void sameSize(JComponent c1, JComponent c2) {
		int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
		int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
	
		Dimension size = new Dimension(width, height);
		c1.setPreferredSize(size);
		c2.setPreferredSize(size);	
	}

	public boolean selectedForeground() {
		return foregroundSet;
	}

	/**
	 * The name, actions, frame, visibility, read mode, scrolling, transparency and antialias
	 * settings are always written. Style parts are written only if the style dialog changed them.
	 */
	private void setAttributes() {
		text.selectAll();

		text.setName(name);
		try {
			// A failure to set the actions is reported, and the remaining attributes are still
			// applied.
			text.setActions(actions);
		} catch (MyException me) {
			me.reportError();
		}
		text.setDrawBorder(drawBorder);
		text.setHidden(hidden);
		text.setReadFlags(readFlags);	
		text.setVScrollPolicy(vScroll);
		text.setTransparentBackground(transparent);
		text.setAntialiasedText(antialias);

		// Runs only when at least one style part was changed in the style dialog.
		if (fontSet || backgroundSet || foregroundSet) {
			// temporarily allow writing so the style can be changed
			int code = text.getReadFlags();
			text.setReadFlags(1, false);
			if (backgroundSet) {
				text.setBackground(textBackground);
				// Each style change is also passed to the site along with the text.
				site.setTextFillColor(textBackground);
				text.setBorderDark(textBackground.darker());
				text.setBorderLight(textBackground.brighter());
			}
			if (foregroundSet) {
				text.setForeground(textForeground);
				site.setTextLineColor(textForeground, true);
			}
			if (fontSet) {
				text.setFont(textFont);
				site.setTextFont(textFont);
			}

			text.select(0, 0);
			text.setReadFlags(code, false);
		} else {
			text.select(0, 0);
		}
	}

	/**
	 * Updates the field and the preview scroll policy together.
	 */
	public void showVScrollCheckBoxActionPerformed(ActionEvent e) {
		if (allowActions) {
			vScroll = showVScrollCheckBox.isSelected();		
			previewText.setVScrollPolicy(vScroll);
		}
	}

	/**
	 * Hides this dialog while a TextStyle dialog, loaded with the current font and colours, runs.
	 * The TextStyle is created even when allowActions is false, but it is shown only when
	 * allowActions is true.
	 */
	public void styleButtonActionPerformed(ActionEvent e) {
		TextStyle t = new TextStyle(site);
		if (allowActions) {
			setVisible(false);
			
			try {
				t.initComponents();
				Utils.setLocationRelativeTo(t, site.getSitePane());
				t.setStyle(textFont, textForeground, textBackground);
				Utils.showDialogPause();
				t.setVisible(true);
				// Only b_OK from getButton copies the style back. Any other result leaves
				// the fields and the preview as they were.
				if (t.getButton() == TextStyle.b_OK) {
					// The flags are OR-ed, so a later style run that changes nothing cannot clear
					// an earlier change. The font and colours themselves are always replaced by
					// the dialog's values.
					fontSet = fontSet || t.selectedFamily()
							|| t.selectedSize() || t.selectedStyle();
					textFont = t.getTextFont();
					backgroundSet = backgroundSet || t.selectedBackground();
					textBackground = t.getTextBackground();
					foregroundSet = foregroundSet || t.selectedForeground();
					textForeground = t.getTextForeground();
					
					previewText.selectAll();
					previewText.setFont(textFont);
					previewText.setBackground(textBackground);
					previewText.setBorderDark(textBackground.darker());
					previewText.setBorderLight(textBackground.brighter());
					previewText.setForeground(textForeground);
					previewText.select(0, 0);
					previewText.repaint();
				}
			} catch (Exception ex) {
				// As with the Actions button, a failure is reported with the oom code, and the
				// dialog reappears below.
				MyException.reportError(ex, this, MyException.oom);
			}
			Utils.showDialogPause();
			setVisible(true);
		}
	}

	/**
	 * The shared exit for OK, Cancel and the window's close box. It only hides and disposes; it
	 * does not apply anything.
	 */
	final void thisWindowClosing(WindowEvent e) {
		setVisible(false);
		dispose();
	}

	/**
	 * Keeps the field and the preview background in step with the checkbox.
	 */
	public void transparentCheckBoxActionPerformed(ActionEvent e) {
		if (allowActions) {
			transparent = transparentCheckBox.isSelected();
			previewText.setTransparentBackground(transparent);		
		}
	}
}
