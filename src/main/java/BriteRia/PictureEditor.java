package BriteRia;

import Wolf.WolfBase;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

public class PictureEditor
	extends DialogTracker
	implements LocalizationKeys
{
	private static final long serialVersionUID = 42L;

private boolean allowActions = true;
/**
 * Stays b_Cancel unless the OK button is used; the Cancel button, the cancel key and closing the
 * window all leave it unchanged.
 */
private int exitButton	= b_Cancel;
private WolfImage diskImage = null;
/**
 * Static, so the scale-or-crop choice is shared by every PictureEditor and carries over to the
 * next dialog opened; it starts as flScale.
 */
private static int flags = PictureEditor.flScale;

public static final int b_Cancel	= 1;	// what user did
public static final int b_OK		= 2;	// what user did

public static final int flCrop 	= 1;	// what to do with image that is too large
public static final int flScale 	= 2;	// what to do with image that is too large

private SiteBase site;
private boolean useFTP;
private JCheckBox resizeCheckBox = new JCheckBox();
private ImagePreviewPanel preview;

/**
 * An editor for linking a tag to an image.
 * <p>
 * Typical use:
 * <pre>
 * PictureEditor peDLG = new PictureEditor(site, useFTP);
 * peDLG.initComponents();
 * Utils.centerDialog(peDLG);
 * peDLG.show();
 * if ( peDLG.getButton() == PictureEditor.b_OK ) {
 *     Wolf.widgits.WolfImage wi = peDLG.getImage();
 * }
 * peDLG.dispose();
 * </pre>
 * </p>
 * <p>
 * <b>Note:</b><br>
 * This class assumes it is used in a Swing thread (the thread
 * where the AWT thread does user initiated stuff, like button clicks).
 * </p><br>
 */

	public
	PictureEditor(SiteBase sb, boolean useThisFTP)
	{
	super(sb.getFrame(), true);
		site = sb;
		useFTP = useThisFTP;
		diskImage = new WolfImage(site,sb.getSitePane());
	}

	/**
	 * Asks for a picture to use in this file (from the site).
	 * If ok, it reads the image and displays it.
	 * If the user aborts picking, return false.
	 * @return <code>true</code> if the operation succeeded and the image was loaded.
	 * @throws MyException if anything on this picture went wrong
	 */
	public boolean
	askForPicture()
	  throws MyException
	{
	// preview is created in initComponents, so this must run after it or a successful load
	// dereferences null.
	boolean result = diskImage.load(site.getSitePane(), useFTP);
		if ( result ) {
			preview.setImage(diskImage);
			preview.repaint();
		}
		return(result);
	}

	private void
	cancelActionPerformed(ActionEvent e)
	{
		setVisible(false);
		dispose();
	}

	private GridBagConstraints
	constraints(int column, int row, int anchor, int left, int top, int right, int bottom)
	{
		return(constraints(column, row, 1, 1, anchor, left, top, right, bottom));
	}

	private GridBagConstraints
	constraints(int column, int row, int gridWidth, int gridHeight,
					int anchor, int left, int top, int right, int bottom)
	{
	GridBagConstraints gb = new GridBagConstraints();

		gb.gridx = column;
		gb.gridy = row;
		gb.gridwidth = gridWidth;
		gb.gridheight = gridHeight;
		gb.weightx = 0;
		gb.weighty = 0;
		gb.anchor = anchor;
		gb.fill = GridBagConstraints.NONE;
		// Insets takes top, left, bottom, right, while this method takes left, top, right, bottom,
		// so the order is remapped here.
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx =0;
		gb.ipady=0;
		return(gb);
	}

	public int
	getButton()
	{
		return(exitButton);
	}

	public WolfImage
	getImage()
	{
		// Returns null until an image has actually been loaded, even though diskImage itself is
		// never null.
		if ( diskImage.getImage() == null ) {
			return(null);
		}
		return(diskImage);
	}

	public boolean
	getScaleImage()
	{
		// Reads the shared static flags, so it reflects the last choice made in any PictureEditor.
		if ( flags == flScale ) {
			return(true);
		}
		return(false);
	}

	public void
	initComponents()
	  throws Exception
	{
		// preview
		preview = new ImagePreviewPanel();
		preview.setLayout(null);
		preview.setPreferredSize(new Dimension(340, 260));
		// this is the tooltip for the image as well
		preview.setToolTipText(Local.get("dlgPicturePickerPreviewLabel"));

		// resize checkbox
		resizeCheckBox.setText(Local.get("dlgPicturePickerResizeCheckBox"));
		resizeCheckBox.setToolTipText(Local.get("dlgPicturePickerResizeToolTip"));
		resizeCheckBox.addActionListener(new ActionListener() {
			public void
			actionPerformed(ActionEvent e) {
                        Session.log(20, false, true, "PictureEditor:resize");
				resizeCheckBoxActionPerformed(e);
			}
		});

	// main panel
	JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		// The bottom inset of 10 puts a gap between the preview and the checkbox.
		mainPanel.add(preview, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 10));
		mainPanel.add(resizeCheckBox, constraints(0, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
		mainPanel.setBorder(new EmptyBorder(5, 5, 0, 5));

		// pick button
	JButton pick = new JButton();
		pick.setText(Local.get("dlgPicturePickerPickButton"));
		pick.setToolTipText(Local.get("dlgPicturePickerPickToolTip"));
		pick.addActionListener(new ActionListener() {
			public void
			actionPerformed(ActionEvent e) {
                            Session.log(20, false, true, "PictureEditor:pick again");
				pickActionPerformed(e);
			}
		});

		// cancel button
	JButton cancel = new JButton();
		cancel.setText(Local.get("dlgAllCancelButton"));
		cancel.setToolTipText(Local.get("dlgPicturePickerCancelToolTip"));
		cancel.addActionListener(new ActionListener() {
			public void
			actionPerformed(ActionEvent e) {
                            Session.log(20, false, true, "PictureEditor:cancel");
				cancelActionPerformed(e);
			}
		});

		// OK button
	JButton OK = new JButton();
		OK.setText(Local.get("dlgAllOKButton"));
		OK.setToolTipText(Local.get("dlgPicturePickerOKToolTip"));
		OK.addActionListener(new ActionListener() {
			public void
			actionPerformed(ActionEvent e) {
                            Session.log(20, false, true, "PictureEditor:OK");
				OKActionPerformed(e);
			}
		});
		// Three calls so all buttons end equal. E.g. widths pick 80, OK 60, cancel 90: first call
		// makes pick and OK 80, second makes pick and cancel 90, third brings OK up to 90.
		sameSize(pick, OK);
		sameSize(pick, cancel);
		sameSize(pick, OK);

	// The cancel key goes through the same handler as the Cancel button, so it also leaves
	// exitButton at b_Cancel.
	ActionListener cancelKeyListener = new ActionListener() {
			public void
			actionPerformed(ActionEvent e) {
                            Session.log(20, false, true, "PictureEditor:cancel key");
				cancelActionPerformed(e);
			}
	};

		Platform.setStandardBindings(this, OK, cancelKeyListener);

		// the OK/Cancel button panel
	JPanel buttonPanelWest = new JPanel();
		buttonPanelWest.setLayout(new FlowLayout());
		buttonPanelWest.add(pick);

	JPanel buttonPanelEast = new JPanel();
		buttonPanelEast.setLayout(new FlowLayout());
		buttonPanelEast.add(cancel);
		buttonPanelEast.add(OK);

	JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));  // top
		buttonPanel.add(buttonPanelWest, BorderLayout.WEST);
		buttonPanel.add(buttonPanelEast, BorderLayout.EAST);

		// setting up the dialog
		setTitle(Local.get("dlgPicturePickerTitle"));
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void
			windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});
	Frame frame = JOptionPane.getFrameForComponent(this);
		if ( frame != null && Platform.getOS() == Platform.osWindows ) {
			frame.setIconImage(WolfBase.getApplicationIcon().getImage());
		}
		pack();
		pack();
		// set the checkbox state without triggering its action
		allowActions = false;
		resizeCheckBox.setSelected(flags == flScale);
		allowActions = true;
	}

	private void
	OKActionPerformed(ActionEvent e)
	{
		exitButton = b_OK;
		setVisible(false);
		dispose();
	}

	private void
	pickActionPerformed(ActionEvent e)
	{
		// The dialog is hidden while the user picks. Its result is ignored, so an aborted pick
		// keeps the previous image in the preview.
		try {
			setVisible(false);
			askForPicture();
			Utils.showDialogPause();
			setVisible(true);
		}catch(MyException me) {
			me.reportError(site.getSitePane());
			setVisible(true);
		}
	}

	private void
	resizeCheckBoxActionPerformed(ActionEvent e)
	{
		// allowActions is false only while initComponents copies flags into the checkbox, so that
		// sync cannot rewrite flags or repaint.
		if ( allowActions ) {
			if ( resizeCheckBox.isSelected() ) {
				flags = flScale;
			}else{
				flags = flCrop;
			}
			preview.repaint();
		}
	}

	private void
	sameSize(JComponent c1, JComponent c2)
	{
	int width  = Math.max(c1.getPreferredSize().width,  c2.getPreferredSize().width);
	int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
	Dimension size = new Dimension(width, height);

		c1.setPreferredSize(size);
		c2.setPreferredSize(size);
	}

	final void
	thisWindowClosing(WindowEvent e)
	{
		setVisible(false);
		dispose();
	}

}
