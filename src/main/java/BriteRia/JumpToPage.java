/*
 * A modal dialog that asks for a page number. The constructor only creates the text field, so
 * initComponents must be called to build the layout before the dialog is shown. OK accepts a
 * positive integer, or a blank field meaning no page, and otherwise shows an error and stays open.
 * Cancel, the close box and the cancel key all set the index to -1. The caller reads getIndex
 * after the dialog closes.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.site.SiteBase;
import Wolf.utils.Platform;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;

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
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

public class JumpToPage
	extends DialogTracker implements LocalizationKeys
	{
	
	private static final long serialVersionUID = 42L;
	
	/**
	 * After a close this holds either a positive page number or -1 for no page. Before the first
	 * OK or cancel it is 0.
	 */
	private int pageIndex;
	private JTextField pageField;
	
	/**
	 * The dialog is modal on the site's frame. Only the field is created here; the remaining
	 * widgets are created in initComponents.
	 */
	public JumpToPage(SiteBase site)
		{
		super(site.getFrame(), true);
		
		pageField = new JTextField();
		}
		
	/**
	 * This is the cancel path for the Cancel button, the cancel key and the window close. It marks
	 * the result as -1 before closing and then restores the menu hotkeys.
	 */
	public void cancelActionPerformed(ActionEvent e)
		{
		pageIndex = -1;
		hide();
		
		setVisible(false);
		dispose();
		
		Platform.restoreMenuHotkeys();
		}
		
	/**
	 * The method builds a single-cell constraint with no weight or fill. Its margin arguments come
	 * in the order left, top, right, bottom and are reordered into Insets. For example,
	 * (0,0,EAST,0,0,5,0) gives the label a 5-pixel gap on its right.
	 */
	private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom)
		{
		GridBagConstraints gb = new GridBagConstraints();
		
		gb.gridx = column; gb.gridy = row;
		gb.gridwidth = 1; gb.gridheight = 1;
		gb.weightx = 0; gb.weighty = 0;
		gb.anchor = anchor; gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(top,left,bottom,right);
		gb.ipadx = 0; gb.ipady = 0;
		return gb;
		}
	
	public int getIndex() { return pageIndex; }
		// return data
	
	public void initComponents()
		throws Exception
		{
		//label describing page field
		
		JLabel pageLabel = new JLabel();
		
			pageLabel.setText(Local.get("dlgJumpPageLabel"));
			
			pageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		//text field
			
			pageField.setToolTipText(Local.get("dlgJumpPageToolTip"));
			
			pageField.setPreferredSize(new Dimension(100,20));

			Platform.addEditHotkeys(pageField);
		
		//main panel
		
			JPanel mainPanel = new JPanel();
			
			mainPanel.setBorder(new EmptyBorder(10,10,10,10));
		
			mainPanel.setLayout(new GridBagLayout());
		
			//left, top, right, bottom
			mainPanel.add(pageLabel,   constraints(0,0,GridBagConstraints.EAST,  0,0,5,0));
			mainPanel.add(pageField,   constraints(1,0,GridBagConstraints.WEST,  0,0,0,0));
		
		//cancel
			
			JButton cancel = new JButton();
			
			cancel.setText(Local.get("dlgAllCancelButton"));
			
			cancel.setToolTipText(Local.get("dlgJumpCancelToolTip"));
			
			cancel.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent e) { cancelActionPerformed(e); }
				});
				
		//ok
			
			JButton OK = new JButton();
			
			OK.setText(Local.get("dlgAllOKButton"));
			
			OK.setToolTipText(Local.get("dlgJumpOKToolTip"));
			
			OK.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{ OKActionPerformed(e); }
				});
			
			// Both buttons get the larger of their two preferred sizes, so OK and Cancel match in
			// the button row.
			sameSize(OK, cancel);
		
		//button panel
		
			JPanel buttonPanel = new JPanel();
		
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
			buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
		
		buttonPanel.add(cancel);
		      buttonPanel.add(OK);
		
		//dialog
		
			setTitle(Local.get("dlgJumpTitle"));
			
			getContentPane().setLayout(new BorderLayout(5,5));
			
			getContentPane().add(mainPanel,BorderLayout.CENTER);
			
			getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		
		//listener
		
			addWindowListener(new JumpToPageWindowListener(this));
			
		//frame icon
			
			Frame frame = JOptionPane.getFrameForComponent(this);
			// The application icon is set only on Windows, and only when a frame can be found for
			// the dialog.
			if (frame != null)
				{
				if (Platform.getOS() == Platform.osWindows)
					frame.setIconImage(WolfBase.getApplicationIcon().getImage());
				}
			
			pack();  pack();
			
			//standard key bindings: OK as default button, cancel key closes
			
			ActionListener cancelKeyListener = new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					cancelActionPerformed(e);
					}
				};
			Platform.setStandardBindings(this, OK, cancelKeyListener);
		}
	
	/**
	 * Trace: " 12 " trims to "12", parses to 12 and closes the dialog. "0" and "-3" parse but are
	 * not above 0, and "abc" throws NumberFormatException, which is caught; in all three cases the
	 * error dialog is shown and this dialog stays open. A failed entry can leave 0 or -3 in
	 * pageIndex until a later OK or cancel overwrites it.
	 */
	private void OKActionPerformed(ActionEvent e)
		{
		boolean exit = false;
		String pageString = pageField.getText();
		//test for blank inputs
		if (pageString != null)
			{
			pageString = pageString.trim();
			
			// A blank or all-space entry closes the dialog with -1, the same result as cancel.
			if (pageString.length() == 0)
				{
				exit = true;
				pageIndex = -1;
				}
			else
				{
				try	{
					pageIndex = Integer.parseInt(pageString);
					if (pageIndex > 0) exit = true;
					}
				catch (NumberFormatException e2) { /*carry on*/ }
				}
			}
		
		if (exit)
			{
			hide();
			
			setVisible(false);
			dispose();
			
			Platform.restoreMenuHotkeys();
			}
		else
			{
			// The error dialog offers a single OK option, after which the user returns to the
			// still-open page dialog to try again.
			String[] options = { Local.get("dlgAllOKButton") };
			Utils.showDialogPause();
			JOptionPane.showOptionDialog(this,
				Local.get("errE16"),
				Local.get("errTitle"),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				options,
				options[0]);
			}
		}
	
	/**
	 * Example: preferred sizes of 50x25 and 75x28 both become 75x28.
	 */
	private void sameSize(JComponent c1, JComponent c2)
		{
		int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
		int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
		
		Dimension size = new Dimension(width, height);
		
		c1.setPreferredSize(size);
		c2.setPreferredSize(size);
		}
	
	/**
	 * The window close passes a null event, which cancelActionPerformed never reads.
	 */
	final void thisWindowClosing(WindowEvent e)
		{ cancelActionPerformed(null); }
	
	}
