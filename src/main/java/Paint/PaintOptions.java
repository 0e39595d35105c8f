/*
 * Builds a tabbed dialog whose controls write each change straight to the Paint_2 tools or, on a
 * SiteDevelopment site, to the drag settings. initComponents first records the current values,
 * then builds the tabs through the panel helpers, which read those records to preset the controls.
 * Every listener goes through an ActionPerformed handler that checks allowActions before writing.
 * Cancel writes the recorded values back, and OK, Cancel and window closing all end in
 * thisWindowClosing. Callers then read getButton.
 */
package Paint;

import BriteRia.ColorPicker;
import Wolf.WolfBase;
import Wolf.pageObjects.PageBackground;
import Wolf.pageObjects.PageButtonBase;
import Wolf.site.SiteBase;
import Wolf.site.SiteDevelopment;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import localization.Local;
import localization.LocalizationKeys;

/**
 * The palette options: one tab for each tool with options (brush, rectangle, oval, text,
 * dropper, eraser) and one for the buttons the drag tool draws. Each change goes to the paint
 * tools, or to the site's drag settings, as it is made; Cancel puts back what was there when the
 * dialog opened, except the eraser's erase, which is undone like any painting.
 */
public class PaintOptions extends DialogTracker implements LocalizationKeys {
	private static final long serialVersionUID = 42L;
	/**
	 * getButton returns these. exitButton starts at b_Cancel and only OKActionPerformed changes
	 * it, so closing the window also reports b_Cancel, though its changes stay.
	 */
	public static final int b_Cancel = 1;
	public static final int b_OK = 2;

	/**
	 * The tab to open on: 0 brush, 1 rectangle, 2 oval, 3 text, 4 dropper, 5 eraser, 6 button.
	 * Shared, so the dialog opens where it was last left or on the current tool's tab.
	 */
	private static int tab = 0;

	/**
	 * The drag tool's button shapes, in the order of the button tab.
	 */
	private static final int[] shapes = { PageButtonBase.shSquare, PageButtonBase.shRounded, PageButtonBase.shOval,
			PageButtonBase.shOutline, PageButtonBase.shLasso, PageButtonBase.shFlood, PageButtonBase.shPolygon };
	/**
	 * These run parallel to shapes: shapeTips[i] is the tool tip key for shapes[i], so both arrays
	 * must keep the same length and order.
	 */
	private static final String[] shapeTips = { "dlgOptionsButtonRectangularToolTip",
			"dlgOptionsButtonRRectangularToolTip", "dlgOptionsButtonOvalToolTip", "dlgOptionsButtonFreehandToolTip",
			"dlgOptionsButtonLassoToolTip", "dlgOptionsButtonFloodToolTip", "dlgOptionsButtonPolygonToolTip" };

	/**
	 * The order matches the items of sizeCombo, so a selected index maps straight back to a size;
	 * for example, index 4 gives 18.
	 */
	private static final int[] fontSizes = { 9, 10, 12, 14, 18, 24, 36, 48, 72 };

	/**
	 * While this is false, the handlers ignore events, so the dialog can change its own controls
	 * without passing the changes on to the paint tools.
	 */
	private boolean allowActions = true;
	private int exitButton = b_Cancel;
	/**
	 * This is cast to SiteDevelopment only where the code has checked it or where the controls are
	 * enabled only for that case.
	 */
	private SiteBase site;
	private Paint_2 paint;

	/* The values when the dialog opened, put back on Cancel. */
	private int oldBrush;
	private boolean oldBoxFilled, oldBoxCenter, oldOvalFilled, oldOvalCenter;
	private Font oldFont;
	private boolean oldAntialias;
	private boolean oldFillColorFlag;
	/**
	 * These four are recorded in buttonPanel and only when site is a SiteDevelopment. Otherwise
	 * they keep their defaults, and cancelActionPerformed does not write them back.
	 */
	private int oldShape;
	private boolean oldBorder, oldNoTitle, oldEdit;

	private JTabbedPane tabs = new JTabbedPane();
	/**
	 * The array index is the brush number passed to setSelectedBrush and BrushIcon, from 0 to 15.
	 */
	private JToggleButton[] brushButtons = new JToggleButton[16];
	private JCheckBox boxFilled = new JCheckBox();
	private JRadioButton boxCenter = new JRadioButton();
	private JRadioButton boxCorner = new JRadioButton();
	private JCheckBox ovalFilled = new JCheckBox();
	private JRadioButton ovalCenter = new JRadioButton();
	private JRadioButton ovalCorner = new JRadioButton();
	private JComboBox fontCombo = new JComboBox();
	private JTextField sizeField = new JTextField();
	private JComboBox sizeCombo = new JComboBox();
	private JCheckBox bold = new JCheckBox();
	private JCheckBox italic = new JCheckBox();
	private JCheckBox antialias = new JCheckBox();
	private JRadioButton dropperFill = new JRadioButton();
	private JRadioButton dropperLine = new JRadioButton();
	/**
	 * The array index runs parallel to shapes.
	 */
	private JToggleButton[] shapeButtons = new JToggleButton[shapes.length];
	private JCheckBox autoEdit = new JCheckBox();
	private JCheckBox blankTitle = new JCheckBox();
	private JCheckBox drawBorders = new JCheckBox();

	/**
	 * Create the dialog. The brushes and the shapes are drawn, so nothing is read from the code
	 * base.
	 */
	public PaintOptions(SiteBase site, URL codeBase, Paint_2 paint) {
		// The dialog's parent is the applet's frame. No controls are built here, so initComponents
		// must run before the dialog is shown.
		super(WolfBase.getApplet().getFrame(), true);
		this.site = site;
		this.paint = paint;
	}

	/**
	 * Choose the tab the dialog opens on.
	 */
	public static void setTab(int index) {
		// No range check is made here; initComponents clamps the index to the tabs that exist.
		tab = index;
	}

	/**
	 * A brush drawn as the brush paints a point, twice its size.
	 */
	private static class BrushIcon implements Icon {
		private int brush;

		BrushIcon(int brush) {
			this.brush = brush;
		}

		public int getIconWidth() {
			// The 24 by 24 box fits the largest brush: brush % 4 == 3 gives half-size 9, so 18
			// pixels around the center at 12.
			return 24;
		}

		public int getIconHeight() {
			return 24;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// brush % 4 picks the size and brush / 4 the kind. For example, brush 6 gives size 3 +
			// 2 * 2 = 7 and kind 1, a 14 by 14 filled square centered in the icon.
			int size = 3 + 2 * (brush % 4);
			int cx = x + 12;
			int cy = y + 12;
			g.setColor(Color.black);
			// Kinds 2 and 3 draw 2-pixel diagonals, one falling and one rising; any brush above 15
			// would also land in the default.
			switch (brush / 4) {
			case 0:
				g.fillOval(cx - size, cy - size, 2 * size, 2 * size);
				break;
			case 1:
				g.fillRect(cx - size, cy - size, 2 * size, 2 * size);
				break;
			case 2:
				((Graphics2D) g).setStroke(new BasicStroke(2));
				g.drawLine(cx - size, cy - size, cx + size, cy + size);
				break;
			default:
				((Graphics2D) g).setStroke(new BasicStroke(2));
				g.drawLine(cx - size, cy + size, cx + size, cy - size);
				break;
			}
		}
	}

	/**
	 * The shape of the buttons the drag tool draws.
	 */
	private static class ShapeIcon implements Icon {
		private int shape;

		ShapeIcon(int shape) {
			this.shape = shape;
		}

		public int getIconWidth() {
			return 28;
		}

		public int getIconHeight() {
			return 20;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(Color.black);
			// Any shape not listed, including shPolygon, falls to the default polygon.
			switch (shape) {
			case PageButtonBase.shRounded:
				g.drawRoundRect(x + 2, y + 3, 23, 13, 8, 8);
				break;
			case PageButtonBase.shSquare:
				g.drawRect(x + 2, y + 3, 23, 13);
				break;
			case PageButtonBase.shOval:
				g.drawOval(x + 2, y + 3, 23, 13);
				break;
			case PageButtonBase.shOutline:
				g.drawPolyline(new int[] { x + 3, x + 8, x + 14, x + 20, x + 25, x + 19, x + 10, x + 3 },
						new int[] { y + 10, y + 3, y + 6, y + 2, y + 9, y + 17, y + 15, y + 10 }, 8);
				break;
			case PageButtonBase.shLasso:
				g.drawOval(x + 3, y + 2, 21, 11);
				g.drawLine(x + 8, y + 12, x + 6, y + 18);
				break;
			case PageButtonBase.shFlood:
				g.fillPolygon(new int[] { x + 4, x + 14, x + 24, x + 19, x + 8 },
						new int[] { y + 8, y + 2, y + 8, y + 17, y + 17 }, 5);
				break;
			default:
				g.drawPolygon(new int[] { x + 3, x + 12, x + 25, x + 20, x + 6 },
						new int[] { y + 9, y + 2, y + 6, y + 17, y + 16 }, 5);
				break;
			}
		}
	}

	private void antialiasActionPerformed(ActionEvent e) {
		// A MyException from setAntialias is reported with this dialog as its owner, and the check
		// box keeps its new state.
		if (allowActions) {
			try {
				paint.setAntialias(antialias.isSelected());
			} catch (MyException me) {
				me.reportError(this);
			}
		}
	}

	private void boxActionPerformed(ActionEvent e) {
		if (allowActions) {
			// The filled box and the center button are both read on every event, so one listener
			// serves all three controls of the tab.
			paint.setBoxDrawFilled(boxFilled.isSelected());
			paint.setBoxDrawFromCenter(boxCenter.isSelected());
		}
	}

	private void brushActionPerformed(int brush) {
		if (allowActions)
			paint.setSelectedBrush(brush);
	}

	private void buttonOptionsActionPerformed(ActionEvent e) {
		if (allowActions) {
			// Reached only on a SiteDevelopment site, because buttonPanel disables these check
			// boxes otherwise. All three settings are written on each click.
			SiteDevelopment dev = (SiteDevelopment) site;
			dev.setDragEdit(autoEdit.isSelected());
			dev.setNoTitle(blankTitle.isSelected());
			dev.setDragBorder(drawBorders.isSelected());
		}
	}

	/**
	 * Put back what was set when the dialog opened.
	 */
	private void cancelActionPerformed(ActionEvent e) {
		// No allowActions check is made here, so the recorded values are always written back, even
		// if a handler was skipped.
		paint.setSelectedBrush(oldBrush);
		paint.setBoxDrawFilled(oldBoxFilled);
		paint.setBoxDrawFromCenter(oldBoxCenter);
		paint.setOvalDrawFilled(oldOvalFilled);
		paint.setOvalDrawFromCenter(oldOvalCenter);
		paint.setFillColorFlag(oldFillColorFlag);
		try {
			// The font and antialias writes can throw; if setFont fails, setAntialias is skipped,
			// and the error is reported.
			paint.setFont(oldFont);
			paint.setAntialias(oldAntialias);
		} catch (MyException me) {
			me.reportError(this);
		}
		// This matches buttonPanel, which records these values only for a SiteDevelopment.
		if (site instanceof SiteDevelopment) {
			SiteDevelopment dev = (SiteDevelopment) site;
			dev.setDragButtonShape(oldShape);
			dev.setDragBorder(oldBorder);
			dev.setNoTitle(oldNoTitle);
			dev.setDragEdit(oldEdit);
		}
		// exitButton is left at b_Cancel.
		thisWindowClosing(null);
	}

	/**
	 * Build grid bag constraints, in left, top, right, bottom order for the insets.
	 */
	private GridBagConstraints constraints(int column, int row, int gridWidth, int anchor, int left, int top,
			int right, int bottom) {
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = column;
		gb.gridy = row;
		gb.gridwidth = gridWidth;
		gb.gridheight = 1;
		gb.weightx = 0;
		gb.weighty = 0;
		gb.anchor = anchor;
		gb.fill = GridBagConstraints.NONE;
		// Insets takes top, left, bottom, right, so the arguments are reordered. For example,
		// constraints(0, 0, 1, CENTER, 0, 0, 0, 10) leaves 10 pixels below the cell.
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx = 0;
		gb.ipady = 0;
		return gb;
	}

	private void dropperActionPerformed(ActionEvent e) {
		// The dropper's two radio buttons share this handler; selecting the fill button sets the
		// flag true, and selecting the line button sets it false.
		if (allowActions)
			paint.setFillColorFlag(dropperFill.isSelected());
	}

	/**
	 * Erase the whole painting of the page, with a color chosen or with the page's background
	 * color.
	 */
	private void eraseActionPerformed(boolean chooseColor) {
		PageBackground background = site.getVisiblePage().getBackgroundComponent();
		// The page's background component supplies the default color; without one, white is used.
		Color color = background != null ? background.getBackground() : Color.white;
		if (chooseColor) {
			// An exception while building or showing the picker is reported with MyException.oom,
			// and nothing is erased.
			ColorPicker picker = new ColorPicker(site);
			try {
				picker.initComponents(Local.get("dlgOptionsEraserColorTitle"), color);
				Utils.setLocationRelativeTo(picker, this);
				Utils.showDialogPause();
				picker.setVisible(true);
			} catch (Exception ex) {
				MyException.reportError(ex, this, MyException.oom);
				return;
			}
			// Anything but the picker's OK leaves the page unerased.
			if (picker.getButton() != ColorPicker.b_OK)
				return;
			color = picker.getColor();
		}
		try {
			// setDirty runs only if erase did not throw. The erase is not undone by this dialog's
			// Cancel.
			paint.erase(color);
			site.setDirty(true);
		} catch (MyException me) {
			me.reportError(this);
		}
	}

	private void fontActionPerformed(ActionEvent e) {
		// With no selected item there is no family to pass, so the event is ignored.
		if (allowActions && fontCombo.getSelectedItem() != null) {
			try {
				paint.setFontFamily((String) fontCombo.getSelectedItem());
			} catch (MyException me) {
				me.reportError(this);
			}
		}
	}

	public int getButton() {
		return exitButton;
	}

	/**
	 * Build the dialog and show the current settings.
	 */
	public void initComponents() throws Exception {
		// These are read before any panel is built, because the panel builders preset their
		// controls from them and Cancel needs them unchanged.
		oldBrush = paint.getSelectedBrush();
		oldBoxFilled = paint.getBoxDrawFilled();
		oldBoxCenter = paint.getBoxDrawFromCenter();
		oldOvalFilled = paint.getOvalDrawFilled();
		oldOvalCenter = paint.getOvalDrawFromCenter();
		oldFont = paint.getFont();
		oldAntialias = paint.isAntialiased();
		oldFillColorFlag = paint.getFillColorFlag();

		/* Brush. */

		JPanel brushGrid = new JPanel();
		// The grid fills row by row, so brush i sits in row i / 4 and column i % 4.
		brushGrid.setLayout(new GridLayout(4, 4, 2, 2));
		ButtonGroup brushGroup = new ButtonGroup();
		for (int i = 0; i < brushButtons.length; i++) {
			final int brush = i;
			brushButtons[i] = new JToggleButton(new BrushIcon(i));
			brushButtons[i].setPreferredSize(new Dimension(34, 34));
			brushButtons[i].setToolTipText(Local.get("dlgOptionsBrushTip"));
			brushButtons[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					brushActionPerformed(brush);
				}
			});
			brushGroup.add(brushButtons[i]);
			// The columns are the sizes and the rows the kinds: round, square and the two
			// diagonals.
			brushGrid.add(brushButtons[i]);
		}
		// The recorded brush is clamped to 0 to 15 so that an out-of-range value still selects a
		// button; for example, 20 selects brush 15.
		brushButtons[Math.max(0, Math.min(15, oldBrush))].setSelected(true);
		JPanel brushPanel = tabPanel("dlgOptionsBrushTip");
		// Row 0 holds the tab's explanation label added by tabPanel, so the content starts at row
		// 1.
		brushPanel.add(brushGrid, constraints(0, 1, 1, GridBagConstraints.CENTER, 0, 0, 0, 0));

		/* Rectangle and oval. */

		ActionListener boxListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boxActionPerformed(e);
			}
		};
		// shapePanel adds the listener, but presetting the buttons does not fire action events, so
		// the tools are not written while the dialog is built.
		JPanel boxPanel = shapePanel("Rectangle", boxFilled, boxCenter, boxCorner, boxListener);
		boxFilled.setSelected(oldBoxFilled);
		(oldBoxCenter ? boxCenter : boxCorner).setSelected(true);

		ActionListener ovalListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ovalActionPerformed(e);
			}
		};
		JPanel ovalPanel = shapePanel("Oval", ovalFilled, ovalCenter, ovalCorner, ovalListener);
		ovalFilled.setSelected(oldOvalFilled);
		(oldOvalCenter ? ovalCenter : ovalCorner).setSelected(true);

		/* Text. */

		JPanel textPanel = textPanel();

		/* Dropper. */

		dropperFill.setText(Local.get("dlgOptionsDropperFillRadioButton"));
		dropperFill.setToolTipText(Local.get("dlgOptionsDropperFillToolTip"));
		dropperLine.setText(Local.get("dlgOptionsDropperLineRadioButton"));
		dropperLine.setToolTipText(Local.get("dlgOptionsDropperLineToolTip"));
		// Grouping makes the two buttons exclusive, so dropperActionPerformed only needs to read
		// dropperFill.
		ButtonGroup dropperGroup = new ButtonGroup();
		dropperGroup.add(dropperLine);
		dropperGroup.add(dropperFill);
		(oldFillColorFlag ? dropperFill : dropperLine).setSelected(true);
		ActionListener dropperListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dropperActionPerformed(e);
			}
		};
		dropperFill.addActionListener(dropperListener);
		dropperLine.addActionListener(dropperListener);
		JPanel dropperPanel = tabPanel("dlgOptionsDropperTip");
		dropperPanel.add(dropperLine, constraints(0, 1, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
		dropperPanel.add(dropperFill, constraints(0, 2, 1, GridBagConstraints.WEST, 0, 0, 0, 0));

		/* Eraser. */

		JButton eraseColor = new JButton(Local.get("dlgOptionsEraserColorButton"));
		eraseColor.setToolTipText(Local.get("dlgOptionsEraserColorToolTip"));
		eraseColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "PaintOptions:erase with color");
				eraseActionPerformed(true);
			}
		});
		JButton erase = new JButton(Local.get("dlgOptionsEraserEraseButton"));
		erase.setToolTipText(Local.get("dlgOptionsEraserEraseToolTip"));
		erase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "PaintOptions:erase");
				eraseActionPerformed(false);
			}
		});
		// The two erase buttons are given one preferred size so that they line up in the centered
		// column.
		sameSize(eraseColor, erase);
		JPanel eraserPanel = new JPanel();
		eraserPanel.setLayout(new GridBagLayout());
		eraserPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		eraserPanel.add(erase, constraints(0, 0, 1, GridBagConstraints.CENTER, 0, 0, 0, 5));
		eraserPanel.add(eraseColor, constraints(0, 1, 1, GridBagConstraints.CENTER, 0, 0, 0, 0));

		/* Button. */

		JPanel buttonTab = buttonPanel();

		// The order of these tabs defines the indexes used by tab and setTab: 0 brush through 6
		// button.
		tabs.addTab(Local.get("dlgOptionsTabBrush"), brushPanel);
		tabs.addTab(Local.get("dlgOptionsTabRectangle"), boxPanel);
		tabs.addTab(Local.get("dlgOptionsTabOval"), ovalPanel);
		tabs.addTab(Local.get("dlgOptionsTabText"), textPanel);
		tabs.addTab(Local.get("dlgOptionsTabDropper"), dropperPanel);
		tabs.addTab(Local.get("dlgOptionsTabEraser"), eraserPanel);
		tabs.addTab(Local.get("dlgOptionsTabButton"), buttonTab);
		// The stored index is clamped to the tabs present; for example, setTab(9) opens the button
		// tab, index 6.
		tabs.setSelectedIndex(Math.max(0, Math.min(tabs.getTabCount() - 1, tab)));
		// The listener is added after the initial selection, and from then on it keeps the shared
		// tab in step with the user's choice for the next opening.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				tab = tabs.getSelectedIndex();
			}
		});

		/* OK and Cancel. */

		JButton OK = new JButton();
		OK.setText(Local.get("dlgAllOKButton"));
		OK.setToolTipText(Local.get("dlgOptionsOKToolTip"));
		OK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OKActionPerformed(e);
			}
		});
		JButton cancel = new JButton();
		cancel.setText(Local.get("dlgAllCancelButton"));
		cancel.setToolTipText(Local.get("dlgOptionsCancelToolTip"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelActionPerformed(e);
			}
		});
		// Cancel and OK are given one preferred size, the larger of the two.
		sameSize(cancel, OK);
		// This is a separate listener passed to Platform.setStandardBindings, so the key binding
		// for cancel runs the same restore as the Cancel button.
		ActionListener cancelKeyListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelActionPerformed(e);
			}
		};
		Platform.setStandardBindings(this, OK, cancelKeyListener);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// Only the top edge of the OK and Cancel row gets a one-pixel gray line, separating it
		// from the tabs.
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
		buttonPanel.add(cancel);
		buttonPanel.add(OK);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(10, 10, 5, 10));
		mainPanel.add(tabs, BorderLayout.CENTER);

		setTitle(Local.get("dlgOptionsTitle"));
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Closing the window keeps the changes, which were made as they were chosen.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});

		Frame frame = JOptionPane.getFrameForComponent(this);
		// The application icon is set on the owner frame only on Windows, and only when a frame is
		// found.
		if (frame != null && Platform.getOS() == Platform.osWindows) {
			frame.setIconImage(WolfBase.getApplicationIcon().getImage());
		}
		// The dialog is sized from the preferred sizes set above, including those forced by
		// sameSize.
		pack();
		pack();
	}

	private void OKActionPerformed(ActionEvent e) {
		// The tool settings were already written as they were chosen, so OK only records which
		// button closed the dialog.
		exitButton = b_OK;
		thisWindowClosing(null);
	}

	private void ovalActionPerformed(ActionEvent e) {
		if (allowActions) {
			// This works the same way as boxActionPerformed, for the oval tab's three controls.
			paint.setOvalDrawFilled(ovalFilled.isSelected());
			paint.setOvalDrawFromCenter(ovalCenter.isSelected());
		}
	}

	/**
	 * Both components get the larger width and the larger height.
	 */
	private void sameSize(JComponent c1, JComponent c2) {
		// For example, preferred sizes 60 by 25 and 80 by 22 both become 80 by 25.
		int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
		int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
		Dimension size = new Dimension(width, height);
		c1.setPreferredSize(size);
		c2.setPreferredSize(size);
	}

	/**
	 * The button tab: the shape of the buttons the drag tool draws, and their options.
	 */
	private JPanel buttonPanel() {
		JPanel shapesPanel = new JPanel();
		shapesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
		ButtonGroup shapeGroup = new ButtonGroup();
		// Without a SiteDevelopment, the whole tab is built but disabled, and its controls start
		// from the default values of the old fields.
		boolean drag = site instanceof SiteDevelopment;
		if (drag) {
			SiteDevelopment dev = (SiteDevelopment) site;
			oldShape = dev.getDragButtonShape();
			oldBorder = dev.getDragBorder();
			oldNoTitle = dev.getNoTitle();
			oldEdit = dev.getDragEdit();
		}
		for (int i = 0; i < shapes.length; i++) {
			final int shape = shapes[i];
			shapeButtons[i] = new JToggleButton(new ShapeIcon(shape));
			shapeButtons[i].setToolTipText(Local.get(shapeTips[i]));
			// Buttons are preselected by comparing each shape with oldShape, so at most one
			// matches in the group.
			shapeButtons[i].setSelected(shape == oldShape);
			shapeButtons[i].setEnabled(drag);
			shapeButtons[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each button captures its own shape value, so the handler needs no lookup in
					// the array.
					if (allowActions)
						((SiteDevelopment) site).setDragButtonShape(shape);
				}
			});
			shapeGroup.add(shapeButtons[i]);
			shapesPanel.add(shapeButtons[i]);
		}

		ActionListener optionsListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonOptionsActionPerformed(e);
			}
		};
		autoEdit.setText(Local.get("dlgOptionsButtonAutoEditCheckBox"));
		autoEdit.setToolTipText(Local.get("dlgOptionsButtonAutoEditToolTip"));
		autoEdit.setSelected(oldEdit);
		blankTitle.setText(Local.get("dlgOptionsButtonBlankCheckBox"));
		blankTitle.setToolTipText(Local.get("dlgOptionsButtonBlankToolTip"));
		blankTitle.setSelected(oldNoTitle);
		drawBorders.setText(Local.get("dlgOptionsButtonBordersCheckBox"));
		drawBorders.setToolTipText(Local.get("dlgOptionsButtonBordersToolTip"));
		drawBorders.setSelected(oldBorder);
		// The three check boxes share one listener and are enabled only on a SiteDevelopment.
		JCheckBox[] boxes = { autoEdit, blankTitle, drawBorders };
		for (int i = 0; i < boxes.length; i++) {
			boxes[i].setEnabled(drag);
			boxes[i].addActionListener(optionsListener);
		}

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		// The shape buttons sit above the check boxes, with a 10-pixel gap.
		panel.add(shapesPanel, constraints(0, 0, 1, GridBagConstraints.CENTER, 0, 0, 0, 10));
		panel.add(drawBorders, constraints(0, 1, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
		panel.add(blankTitle, constraints(0, 2, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
		panel.add(autoEdit, constraints(0, 3, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
		return panel;
	}

	/**
	 * A rectangle or oval tab: filled or not, drawn from the center or from a corner. The keys
	 * are dlgOptions + the name + FilledCheckBox, CenterToggle, CornerToggle and their tool tips.
	 */
	private JPanel shapePanel(String name, JCheckBox filled, JRadioButton center, JRadioButton corner,
			ActionListener listener) {
		// The keys are built from name; for example, "Oval" gives dlgOptionsOvalFilledCheckBox and
		// dlgOptionsOvalTip.
		filled.setText(Local.get("dlgOptions" + name + "FilledCheckBox"));
		filled.setToolTipText(Local.get("dlgOptions" + name + "FilledToolTip"));
		center.setText(Local.get("dlgOptions" + name + "CenterToggle"));
		center.setToolTipText(Local.get("dlgOptions" + name + "CenterToolTip"));
		corner.setText(Local.get("dlgOptions" + name + "CornerToggle"));
		corner.setToolTipText(Local.get("dlgOptions" + name + "CornerToolTip"));
		// Only the two radio buttons are grouped; the filled check box is independent.
		ButtonGroup group = new ButtonGroup();
		group.add(corner);
		group.add(center);
		filled.addActionListener(listener);
		center.addActionListener(listener);
		corner.addActionListener(listener);
		JPanel panel = tabPanel("dlgOptions" + name + "Tip");
		// The corner button is placed above the center button, and both sit below the filled box,
		// starting at row 1 under the tab's explanation.
		panel.add(filled, constraints(0, 1, 1, GridBagConstraints.WEST, 0, 0, 0, 5));
		panel.add(corner, constraints(0, 2, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
		panel.add(center, constraints(0, 3, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
		return panel;
	}

	/**
	 * Set the text's size, typed or chosen.
	 */
	private void setSize(int size) {
		// Sizes of zero or below are ignored without a message; for example, typing "0" changes
		// nothing.
		if (allowActions && size > 0) {
			try {
				paint.setFontSize(size);
			} catch (MyException me) {
				me.reportError(this);
			}
		}
	}

	private void sizeComboActionPerformed(ActionEvent e) {
		// Index -1, meaning no selection, is ignored.
		int index = sizeCombo.getSelectedIndex();
		if (allowActions && index >= 0) {
			setSize(fontSizes[index]);
			// allowActions is turned off while the text field is updated, so that the field can
			// show the chosen size without that update being passed on as another change.
			allowActions = false;
			sizeField.setText(Integer.toString(fontSizes[index]));
			allowActions = true;
		}
	}

	private void sizeFieldKeyReleased(KeyEvent e) {
		// An empty field is ignored, so clearing it before typing a new size gives no error.
		String text = sizeField.getText().trim();
		if (text.length() > 0) {
			try {
				// This runs on every key release, so each digit typed is applied as it comes:
				// typing "24" sets 2 and then 24.
				setSize(Integer.parseInt(text));
			} catch (NumberFormatException nfe) {
				// Text that is not a whole number, such as "12a", is logged and an error dialog is
				// shown; the size is left as it was.
				Session.logException(nfe);
				String[] options = { Local.get("dlgAllOKButton") };
				Utils.showDialogPause();
				JOptionPane.showOptionDialog(this, Local.get("errE9"), Local.get("errTitle"), JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[0]);
			}
		}
	}

	private void styleActionPerformed(ActionEvent e) {
		if (allowActions) {
			try {
				// Both styles are written on each click, so one listener serves both check boxes.
				paint.setFontStyle(Font.BOLD, bold.isSelected());
				paint.setFontStyle(Font.ITALIC, italic.isSelected());
			} catch (MyException me) {
				me.reportError(this);
			}
		}
	}

	/**
	 * A tab with its explanation at the top; the rest goes in the rows below.
	 */
	private JPanel tabPanel(String tipKey) {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		// The explanation is placed at row 0 with 10 pixels below it; callers add their controls
		// from row 1.
		panel.add(new JLabel(Local.get(tipKey)), constraints(0, 0, 1, GridBagConstraints.WEST, 0, 0, 0, 10));
		return panel;
	}

	/**
	 * The text tab: the font, its size and style, and smooth edges.
	 */
	private JPanel textPanel() {
		JLabel fontLabel = new JLabel(Local.get("dlgOptionsFontLabel"));
		fontCombo.setToolTipText(Local.get("dlgOptionsFontToolTip"));
		// The combo lists the platform's fonts; the current font is then selected by its name.
		String[] fontNames = Platform.getFontList();
		for (int i = 0; i < fontNames.length; i++)
			fontCombo.addItem(fontNames[i]);
		fontCombo.setSelectedItem(oldFont.getName());
		// The listener is added after the initial selection, so presetting the combo does not call
		// setFontFamily.
		fontCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fontActionPerformed(e);
			}
		});

		JLabel sizeLabel = new JLabel(Local.get("dlgOptionsFontSizeLabel"));
		sizeField.setToolTipText(Local.get("dlgOptionsFontSizeToolTip"));
		sizeField.setPreferredSize(new Dimension(54, 22));
		// The field shows the current size even when that size is not in fontSizes.
		sizeField.setText(Integer.toString(oldFont.getSize()));
		Platform.addEditHotkeys(sizeField);
		sizeField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				sizeFieldKeyReleased(e);
			}
		});
		sizeCombo.setToolTipText(Local.get("dlgOptionsFontSizeToolTip2"));
		// The current size is selected only if it is one of the listed sizes. The selection is
		// made before the listener is added, so it writes nothing.
		for (int i = 0; i < fontSizes.length; i++) {
			sizeCombo.addItem(Local.get("dlgOptionsFontSize" + fontSizes[i]));
			if (fontSizes[i] == oldFont.getSize())
				sizeCombo.setSelectedIndex(i);
		}
		sizeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sizeComboActionPerformed(e);
			}
		});

		JLabel styleLabel = new JLabel(Local.get("dlgOptionsFontStyleLabel"));
		ActionListener styleListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				styleActionPerformed(e);
			}
		};
		bold.setText(Local.get("dlgOptionsFontBoldCheckBox"));
		bold.setToolTipText(Local.get("dlgOptionsFontBoldToolTip"));
		// The style boxes and the antialias box are preset from the font and antialias values
		// recorded in initComponents.
		bold.setSelected(oldFont.isBold());
		bold.addActionListener(styleListener);
		italic.setText(Local.get("dlgOptionsFontItalicCheckBox"));
		italic.setToolTipText(Local.get("dlgOptionsFontItalicToolTip"));
		italic.setSelected(oldFont.isItalic());
		italic.addActionListener(styleListener);
		antialias.setText(Local.get("dlgOptionsFontAntialiasedCheckBox"));
		antialias.setToolTipText(Local.get("dlgOptionsFontAntialiasedToolTip"));
		antialias.setSelected(oldAntialias);
		antialias.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				antialiasActionPerformed(e);
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// The outer empty border gives the margin; the titled border sits inside it, around the
		// grid.
		panel.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(10, 10, 10, 10),
				BorderFactory.createTitledBorder(Local.get("dlgOptionsFontCharacteristicsLabel"))));
		// Column 0 holds right-aligned labels; columns 1 and 2 hold the controls, and the font
		// combo and antialias box span both.
		panel.add(fontLabel, constraints(0, 0, 1, GridBagConstraints.EAST, 5, 5, 5, 5));
		panel.add(fontCombo, constraints(1, 0, 2, GridBagConstraints.WEST, 0, 5, 5, 5));
		panel.add(sizeLabel, constraints(0, 1, 1, GridBagConstraints.EAST, 5, 0, 5, 5));
		panel.add(sizeField, constraints(1, 1, 1, GridBagConstraints.WEST, 0, 0, 5, 5));
		panel.add(sizeCombo, constraints(2, 1, 1, GridBagConstraints.WEST, 0, 0, 5, 5));
		panel.add(styleLabel, constraints(0, 2, 1, GridBagConstraints.EAST, 5, 0, 5, 5));
		panel.add(bold, constraints(1, 2, 1, GridBagConstraints.WEST, 0, 0, 5, 5));
		panel.add(italic, constraints(2, 2, 1, GridBagConstraints.WEST, 0, 0, 5, 5));
		panel.add(antialias, constraints(1, 3, 2, GridBagConstraints.WEST, 0, 0, 5, 5));
		return panel;
	}

	final void thisWindowClosing(WindowEvent e) {
		// The dialog is hidden, then disposed; the menu hotkeys are restored after every kind of
		// close.
		setVisible(false);
		dispose();
		Platform.restoreMenuHotkeys();
	}
}
