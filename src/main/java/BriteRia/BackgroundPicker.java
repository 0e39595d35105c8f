/*
 * Runs a dialog that edits a page's background color, page name, event actions and background
 * picture, and writes them back to the PageBackground only when OK is pressed. initComponents
 * builds the layout and then loads the current values into working fields through getAttributes.
 * The Browse, FTP and Actions buttons hide this dialog, run a child dialog, then show this one
 * again. OK applies the working values with setAttributes, records b_OK, disposes the dialog and
 * marks the site dirty. Cancel and closing the window only dispose it, so exitButton stays
 * b_Cancel.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.pageObjects.EventListener;
import Wolf.pageObjects.PageBackground;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.WolfColorChooser;
import Wolf.widgits.WolfImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

public class BackgroundPicker extends DialogTracker implements
		LocalizationKeys {
	private static final long serialVersionUID = 42L;
	/**
	 * When false, color chooser events are ignored; initComponents clears it while getAttributes
	 * selects the stored color.
	 */
	private boolean allowActions = true;

	/**
	 * Result codes returned by getButton after the dialog closes.
	 */
	public static final int b_Cancel = 1;

	public static final int b_OK = 2;
	/**
	 * Starts as b_Cancel, so every way of closing except OK reports a cancel.
	 */
	private int exitButton = b_Cancel;
	private PageBackground background;

	/**
	 * Set only by a real user pick; without it setAttributes leaves the page image's color
	 * untouched.
	 */
	private boolean backGroundColorSelected = false;

	/**
	 * Picture returned by PictureEditor; stays null unless the editor closed with its b_OK.
	 */
	private WolfImage diskImage = null;

	private Container ownerPane;

	private boolean scaleImage;

	private SiteBase site;

	private EventListener actions;

	/**
	 * Working copy of the color; written to the background only in setAttributes.
	 */
	private Color pageBackground;

	/**
	 * May be null when the page has no image; setAttributes then creates one sized to the
	 * background.
	 */
	private WolfImage pageImage;
	private WolfColorChooser backColor = new WolfColorChooser();
	private JTextField nameTextField = new JTextField();

	public BackgroundPicker(SiteBase site, Container pane,
			PageBackground background) {
		super(site.getFrame(), true);
		this.site = site;
		ownerPane = pane;
		this.background = background;
	}

	/**
	 * The cloned actions are edited here, so changes reach the page only if OK later calls
	 * setAttributes. This dialog is shown again even when the editor throws.
	 */
	public void ActionsActionPerformed(ActionEvent evt) {
		ActionEditor dialog = new ActionEditor(site);

		setVisible(false);

		try {
			dialog.initComponents(actions);

			dialog.setLocation(site.getSitePane());
			Utils.showDialogPause();
			dialog.setVisible(true);
		} catch (Exception exc) {
			MyException.reportError(exc, this, MyException.oom);
		}

		Utils.showDialogPause();
		setVisible(true);
	}

	private void backColorActionPerformed(ActionEvent evt) {
		// Color changes made while the attributes are being loaded are ignored
		if (allowActions) {
			pageBackground = backColor.getSelectedColor();
			backGroundColorSelected = true;
		}
	}

	/**
	 * Skips setAttributes, so all working copies are dropped and exitButton stays b_Cancel.
	 */
	public void cancelActionPerformed(ActionEvent evt) {
		hide();
		thisWindowClosing(null);
	}

	private GridBagConstraints constraints(int col, int row, int anchor,
			int left, int top, int right, int bottom) {
		return constraints(col, row, 1, 1, anchor, left, top, right, bottom);
	}

	/**
	 * Sets no weights and no fill, so components keep their preferred size. The margin arguments
	 * come as left, top, right, bottom and are reordered for Insets. For example, (0, 0, 0, 5)
	 * gives only a 5 pixel gap below.
	 */
	private GridBagConstraints constraints(int col, int row, int wCount, int hCount, int anchor, int left, int top, int right, int bottom) {
		GridBagConstraints gb = new GridBagConstraints();

		gb.gridx = col;
		gb.gridy = row;
		gb.gridwidth = wCount;
		gb.gridheight = hCount;
		gb.weightx = 0.0;
		gb.weighty = 0.0;
		gb.anchor = anchor;
		gb.fill = GridBagConstraints.NONE;
		
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx = 0;
		gb.ipady = 0;

		return gb;
	}

	private void getAttributes() {
		pageBackground = background.getBackground();
		backColor.select(pageBackground);
		pageImage = background.getWolfImage();
		// Cloned so that edits made in ActionEditor do not touch the page's own listener before
		// OK.
		actions = (EventListener)background.getPageActions().clone();
		// The name comes from the site's visible page, not from the background object.
		nameTextField.setText(site.getVisiblePage().getName());
	}

	public int getButton() {
		return exitButton;
	}

	public void initComponents() throws Exception {
		Session.log(40, true, true, "BackgroundPicker.initComponents: 1");

		JLabel backGroundColorLabel = new JLabel();
		backGroundColorLabel.setText(Local.get("dlgPageOptionsBackgroundColorLabel"));

		//  BEGIN COLOR CHOOSER
		backColor.setPalette(site.getPalette());

		backColor.setPreferredSize(new java.awt.Dimension(163, 179));
		backColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "BackgroundPicker:color picker");

				backColorActionPerformed(e);
			}
		});
		
		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(new GridBagLayout());
		colorPanel.add(backGroundColorLabel, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 5));
		colorPanel.add(backColor, constraints(0, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
		//  END COLOR CHOOSER
		
		//  BEGIN NAME PANEL
		JLabel nameLabel = new JLabel(Local.get("dlgPageOptionsNameLabel"));
		nameTextField.setPreferredSize(new java.awt.Dimension(150, 21));
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout());
		namePanel.add(nameLabel);
		namePanel.add(nameTextField);
		// END  NAME PANEL
		
		//  BEGIN BUTTON PANEL
		JButton loadPicture = new JButton();		
		loadPicture.setToolTipText(Local.get("dlgPageOptionsBrowseToolTip"));
		loadPicture.setText(Local.get("dlgPageOptionsBrowseButton"));
		loadPicture.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "BackgroundPicker:Browse Files");

				loadPictureActionPerformed(e);
			}
		});

		JButton loadPictureFromFTP = new JButton();
		loadPictureFromFTP.setToolTipText(Local.get("dlgPageOptionsBrowseFTPToolTip"));
		loadPictureFromFTP.setText(Local.get("dlgPageOptionsBrowseFTPButton"));
		loadPictureFromFTP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "BackgroundPicker:Browse FTP");

				loadPictureFromFTPActionPerformed(e);
			}
		});

		JButton Actions = new JButton();
		Actions.setToolTipText(Local.get("dlgPageOptionsActionsToolTip"));
		Actions.setText(Local.get("dlgPageOptionsActionsButton"));
		Actions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "BackgroundPicker:Actions");

				ActionsActionPerformed(e);
			}
		});
		// The third call repeats the first so the FTP button catches up with any growth from
		// Actions. For example, widths 80, 90 and 120 become 90/90, then 120/120, then 120 for all
		// three.
		sameSize(loadPicture, loadPictureFromFTP);
		sameSize(loadPicture, Actions);
		sameSize(loadPicture, loadPictureFromFTP);
		
		//  END BUTTON PANEL

		JPanel mainPanel = new JPanel();
			
		mainPanel.setLayout(new GridBagLayout());
		
		// Rows 1 to 4: the color and name panels span both columns, the two browse buttons share
		// row 3, and Actions spans row 4.
		mainPanel.add(colorPanel, constraints(0, 1, 2, 1, GridBagConstraints.CENTER, 0, 0, 0, 10));
		mainPanel.add(namePanel, constraints(0, 2, 2, 1, GridBagConstraints.CENTER, 0, 0, 0, 10));
		mainPanel.add(loadPicture, constraints(0, 3, GridBagConstraints.CENTER, 0, 0, 3, 5));
		mainPanel.add(loadPictureFromFTP,constraints(1, 3,GridBagConstraints.CENTER,2, 0, 0, 5));
		mainPanel.add(Actions,constraints(0, 4,2, 1,GridBagConstraints.CENTER, 0, 0, 0, 5));
		
		mainPanel.setBorder(new EmptyBorder(5, 5, 0, 5));

		JButton cancel = new JButton();
		cancel.setToolTipText(Local.get("dlgPageOptionsCancelToolTip"));
		cancel.setText(Local.get("dlgAllCancelButton"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "BackgroundPicker:Cancel");

				cancelActionPerformed(e);
			}
		});
		

		JButton OK = new JButton();
		OK.setToolTipText(Local.get("dlgPageOptionsOKToolTip"));
		OK.setText(Local.get("dlgAllOKButton"));
		OK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "BackgroundPicker:OK");

				OKActionPerformed(e);
			}
		});

		sameSize(cancel, OK);

		// The cancel key takes the same path as the Cancel button.
		ActionListener cancelKeyListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "BackgroundPicker:Cancel Key");

				cancelActionPerformed(e);
			}
		};
		Platform.setStandardBindings(this, OK,cancelKeyListener);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
				Color.gray));
        buttonPanel.add(cancel);
        buttonPanel.add(OK);
		setTitle(Local.get("dlgPageOptionsTitle"));
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(mainPanel,"Center");
		getContentPane().add(buttonPanel,"South");
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});

		// The icon is set only on Windows and only when a parent frame is found.
		Frame frame = JOptionPane.getFrameForComponent(this);
	    if (frame != null) {
		  if (Platform.getOS() == Platform.osWindows) {
		    frame.setIconImage(WolfBase.getApplicationIcon().getImage());
		  }
	    }
		pack();
		pack();
		// Loading the stored color can fire chooser events; blocking them keeps
		// backGroundColorSelected false until the user picks a color.
		allowActions = false;
		getAttributes();
		allowActions = true;

		Session.log(40, true, true, "BackgroundPicker.initComponents: 2");
	}

	/**
	 * This dialog is hidden while the editor runs and is shown again in finally, even after an
	 * error. If askForPicture returns false, the editor is never shown and the current choice
	 * stays.
	 */
	private void loadPicture(boolean useFTP) {
		setVisible(false);

		try {
			PictureEditor editor = new PictureEditor(site, useFTP);
			editor.initComponents();
			Utils.setLocationRelativeTo(editor, ownerPane);

			if (editor.askForPicture()) {
				Utils.showDialogPause();
				editor.setVisible(true);

				// Only b_OK in the editor replaces the picture and its scaling choice.
				if (editor.getButton() == PictureEditor.b_OK) {
					diskImage = editor.getImage();
					scaleImage = editor.getScaleImage();
				}
			}
		} catch (MyException my) {
			// MyException reports itself; any other failure is reported with the oom code.
			my.reportError(this);
		} catch (Exception exc) {
			MyException.reportError(exc, this, MyException.oom);
		} finally {
			Utils.showDialogPause();
			setVisible(true);
		}
	}

	public void loadPictureActionPerformed(ActionEvent evt) {
		loadPicture(false);
	}

	public void loadPictureFromFTPActionPerformed(ActionEvent evt) {
		loadPicture(true);
	}

	/**
	 * setAttributes runs before dispose so the fields are still live. The site is marked dirty and
	 * listeners are told of the change only after the background has been updated.
	 */
	public void OKActionPerformed(ActionEvent evt) {
		setAttributes();
		exitButton = b_OK;
		hide();
		setVisible(false);
		dispose();
		site.setDirty(true);
		site.notifyPageChangeListeners();
	}

	/**
	 * Gives both components the larger preferred width and the larger preferred height, taken
	 * separately.
	 */
	private void sameSize(JComponent c1, JComponent c2) {
		int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
		int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
		Dimension size = new Dimension(width, height);

		c1.setPreferredSize(size);
		c2.setPreferredSize(size);
	}

	/**
	 * Steps in order: color, then actions, where a failure is reported and the rest still runs.
	 * Next the picked color is painted into the page image, then the name is set, and last the
	 * picture is applied, so a new picture is set after the color.
	 */
	private void setAttributes() {
		background.setBackground(pageBackground);
		try {
			background.setActions(actions);
		} catch (MyException me) {
			me.reportError();
		}
		if (backGroundColorSelected) {
			if (pageImage == null) {
				// A page without an image gets a new one sized to the background before the color
				// is painted.
				pageImage = new WolfImage(site, ownerPane, background.getWidth(), background.getHeight(), false);
			}
			pageImage.setColor(pageBackground);
		}
		site.getVisiblePage().setName(nameTextField.getText());
		// A picture is applied only when the editor gave a loaded image; a null image leaves the
		// page picture as it was.
		if ((diskImage != null) && (diskImage.getImage() != null)) {
			if (pageImage == null) {
				pageImage = new WolfImage(site, ownerPane, background.getWidth(), background.getHeight(), false);
			}
			pageImage.setImage(diskImage.getURL(), diskImage.getImage(),	scaleImage);
		}
	}

	/**
	 * Used for both the window close box and Cancel; it does not change exitButton.
	 */
	void thisWindowClosing(WindowEvent e) {
		setVisible(false);
		dispose();
	}
}
