/*
 * A modal find-and-replace dialog that records which action button the user pressed and exposes
 * the entered options through getters and setters. The caller presets the fields with the setters,
 * shows the dialog, and reads getButton and the other getters once it closes. The Find, Replace
 * and Replace All buttons store their code in button and then share one closing path with Cancel,
 * the close box and the cancel key. That closing path saves the window position in a static field,
 * so the next dialog opens where the last one closed.
 */
package BriteRia;

import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import localization.Local;
import localization.LocalizationKeys;

public class FindReplace
	extends DialogTracker implements LocalizationKeys
	{
	
	private static final long serialVersionUID = 42L;
	
	/**
	 * These are the codes returned by getButton. CANCEL is set in the constructor and is only
	 * replaced by the three action buttons, so the close box and the cancel key also report
	 * CANCEL.
	 */
	public static final int CANCEL = 0;
	public static final int FIND = 1;
	public static final int REPLACE = 2;
	public static final int REPLACEALL = 3;
	
	/**
	 * These are the codes returned by getDirection; setDirection treats any value other than DOWN
	 * as UP.
	 */
	public static final int DOWN = 0;
	public static final int UP = 1;
	
	/**
	 * This position is shared by all instances and is written each time a dialog closes. It stays
	 * null until the first close, so the first dialog is placed relative to its owner and later
	 * ones reuse the saved point.
	 */
	private static Point location;
	
	//private variables
	private int button;
	
	//for Find and Replace dialog
	private JTextField findTextField;
	private JTextField replaceTextField;
	private JCheckBox wholeWordCheckBox;
	private JCheckBox caseSensitiveCheckBox;
	private JCheckBox searchSelectionCheckBox;
	private JCheckBox stopAtEndCheckBox;
	private JRadioButton downRadioButton;
	private JRadioButton upRadioButton;
	
	/**
	 * The constructor makes the dialog modal on its owner and creates the widgets here, because
	 * jbInit only labels and arranges them. An exception during layout is logged and swallowed, so
	 * the constructor still returns a usable object whose getters work.
	 */
	public FindReplace(JDialog owner)
		{
		super(owner, true);
		// The default is CANCEL, so any way of closing other than the three action buttons reports
		// a cancel.
		button = CANCEL;
		findTextField = new JTextField();
		replaceTextField = new JTextField();
		wholeWordCheckBox = new JCheckBox();
		caseSensitiveCheckBox = new JCheckBox();
		searchSelectionCheckBox = new JCheckBox();
		stopAtEndCheckBox = new JCheckBox();
		downRadioButton = new JRadioButton();
		upRadioButton = new JRadioButton();
	
		try	{ jbInit(); pack(); pack();} catch(Exception ex) { Session.logIgnoredException(ex); }
		
		if (location == null)
			Utils.setLocationRelativeTo(this, owner);
		else setLocation(location);
		}
	
	/**
	 * All the closing paths end here. The action buttons set button before calling this method, so
	 * their choice survives the close. The position must be read before dispose so the next
	 * instance can reopen at the same place, and the menu hotkeys are then restored through
	 * Platform.
	 */
	public void cancelButtonActionPerformed()
		{
		location = getLocation();
		hide();
		setVisible(false);
		dispose();
		
		Platform.restoreMenuHotkeys();
		}
	
	/**
	 * This method builds the layout. The labels, text fields, check boxes and a titled direction
	 * box form a grid in the centre, and a column of action buttons sits at the east edge.
	 */
	private void jbInit()
		throws Exception
		{
		//controlPanel
		
			JLabel findLabel = new JLabel();
		
			findLabel.setText(Local.get("dlgFindFindLabel"));
		
			findTextField.setPreferredSize(new Dimension(280,22));
		
			JLabel replaceLabel = new JLabel();
		
			replaceLabel.setText(Local.get("dlgFindReplaceLabel"));
		
			wholeWordCheckBox.setText(Local.get("dlgFindWholeWordCheckBox"));
		
			caseSensitiveCheckBox.setText(Local.get("dlgFindCaseCheckBox"));
		
			searchSelectionCheckBox.setText(Local.get("dlgFindSearchSelectionCheckBox"));
		
			stopAtEndCheckBox.setText(Local.get("dlgFindStopCheckBox"));
		
			downRadioButton.setText(Local.get("dlgFindDownRadioButton"));
		
			upRadioButton.setText(Local.get("dlgFindUpRadioButton"));
		
			// The group makes the two radio buttons exclusive. Neither starts selected, so
			// getDirection returns UP until setDirection is called or the user clicks Down.
			ButtonGroup directionButtonGroup = new ButtonGroup();
		
			directionButtonGroup.add(downRadioButton);
		
			directionButtonGroup.add(upRadioButton);
		
			JPanel directionPanel = new JPanel();
		
			directionPanel.setLayout(new GridBagLayout());
		
			directionPanel.add(upRadioButton, new GridBagConstraints(0, 0, 1, 1, 0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
			
			directionPanel.add(downRadioButton, new GridBagConstraints(0, 1, 1, 1, 0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,5,0),0,0));
		
			JPanel directionBufferPanel = new JPanel();
		
			directionBufferPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white, Color.gray), Local.get("dlgFindDirectionLabel")));
		
			directionBufferPanel.setLayout(new BorderLayout());
		
			directionBufferPanel.add(directionPanel, BorderLayout.NORTH);
		
		JPanel controlPanel = new JPanel();
		
			controlPanel.setLayout(new GridBagLayout());
		
			controlPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));
		
			// Column 0 holds the right-aligned labels, and the text fields span columns 1 and 2.
			// The check boxes fill rows 2 to 5 of column 1.
			controlPanel.add(findLabel,        new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,    GridBagConstraints.NONE,  new Insets(0,0,5,5),0,0));
			controlPanel.add(findTextField,    new GridBagConstraints(1,0,2,1,0,0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0));
			controlPanel.add(replaceLabel,     new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,    GridBagConstraints.NONE,  new Insets(0,0,10,5),0,0));
			controlPanel.add(replaceTextField, new GridBagConstraints(1,1,2,1,0,0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL,new Insets(0,0,10,0),0,0));
			controlPanel.add(wholeWordCheckBox,new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,    GridBagConstraints.NONE,  new Insets(0,0,0,0),0,0));
			controlPanel.add(caseSensitiveCheckBox,
											   new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST,    GridBagConstraints.NONE,  new Insets(0,0,0,0),0,0));
			controlPanel.add(searchSelectionCheckBox,
											   new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.WEST,    GridBagConstraints.NONE,  new Insets(0,0,0,0),0,0));
			controlPanel.add(stopAtEndCheckBox,new GridBagConstraints(1,5,1,1,0,0,GridBagConstraints.WEST,    GridBagConstraints.NONE,  new Insets(0,0,0,0),0,0));
			// The direction box sits in column 2 with a grid height of 4, so it stands beside all
			// four check boxes in rows 2 to 5.
			controlPanel.add(directionBufferPanel,
			                                   new GridBagConstraints(2,2,1,4,0,0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL,new Insets(0,10,0,0),0,0));
		
		//buttonPanel
		
			JButton findButton = new JButton();
		
			findButton.setText(Local.get("dlgFindFindButton"));
		
			// Each action button stores its code first and then closes, so the caller sees FIND,
			// REPLACE or REPLACEALL from getButton.
			findButton.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					button = FIND;
					cancelButtonActionPerformed();
					}
				});
		
			JButton replaceButton = new JButton();
		
			replaceButton.setText(Local.get("dlgFindReplaceButton"));
		
			replaceButton.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					button = REPLACE;
					cancelButtonActionPerformed();
					}
				});
		
			JButton replaceAllButton = new JButton();
		
			replaceAllButton.setText(Local.get("dlgFindReplaceAllButton"));
		
			replaceAllButton.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					button = REPLACEALL;
					cancelButtonActionPerformed();
					}
				});
		
			JButton cancelButton = new JButton();
		
			cancelButton.setText(Local.get("dlgFindCancelButton"));
		
			// Cancel does not touch button, so it keeps the CANCEL value set in the constructor.
			cancelButton.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					cancelButtonActionPerformed();
					}
				});
			
			JPanel buttonPanel = new JPanel();
		
			buttonPanel.setLayout(new GridBagLayout());
		
			// The buttons share one column with horizontal fill, so they all take the width of the
			// widest label.
			buttonPanel.add(findButton,      new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0));
			buttonPanel.add(replaceButton,   new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0));
			buttonPanel.add(replaceAllButton,new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0));
			buttonPanel.add(cancelButton,    new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		
		//eastPanel
		
			JPanel eastPanel = new JPanel();
		
			eastPanel.setLayout(new BorderLayout());
		
			// Placing the buttons NORTH keeps them packed at the top instead of stretching to the
			// height of the control panel.
			eastPanel.add(buttonPanel,BorderLayout.NORTH);
			
		//mainPanel
		
			JPanel mainPanel = new JPanel();
		
			mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
			mainPanel.setLayout(new BorderLayout());
		
			mainPanel.add(controlPanel,BorderLayout.CENTER);
			mainPanel.add(eastPanel,BorderLayout.EAST);
		
		//dialog
		
			getContentPane().setLayout(new BorderLayout());
		
			getContentPane().add(mainPanel,BorderLayout.CENTER);
			
			setResizable(false);
			
			setTitle(Local.get("dlgFindTitle"));
			
		//listener
			
			addWindowListener(new FindReplaceWindowListener(this));
			
			//standard key bindings: find as default button, cancel key closes
			
			ActionListener cancelKeyListener = new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					cancelButtonActionPerformed();
					}
				};
			// As the comment above says, Find becomes the default button. The cancel key runs the
			// same closing path as Cancel, leaving button at CANCEL.
			Platform.setStandardBindings(this, findButton, cancelKeyListener);
		}
	
	/**
	 * The getters read the live widget state, so they still return the last entries after the
	 * dialog has been hidden and disposed.
	 */
	public int getButton()         { return button; }
	public boolean getCaseSensitive() { return caseSensitiveCheckBox.isSelected(); }
	/**
	 * The method returns DOWN only when the Down button is selected; in every other case,
	 * including when neither is selected, it returns UP.
	 */
	public int getDirection()
		{
		if (downRadioButton.isSelected()) return DOWN;
		return UP;
		}
	public String getFindString()  { return findTextField.getText(); }
	public String getReplaceString() { return replaceTextField.getText(); }
	public boolean getSearchSelection() { return searchSelectionCheckBox.isSelected(); }
	public boolean getStopAtEnd()  { return stopAtEndCheckBox.isSelected(); }
	public boolean getWholeWord()  { return wholeWordCheckBox.isSelected(); }
	public void setCaseSensitive(boolean b)
		{ caseSensitiveCheckBox.setSelected(b); }
	public void setDirection(int i)
		{
		if (i == FindReplace.DOWN) downRadioButton.setSelected(true);
		else upRadioButton.setSelected(true);
		}
	public void setFindString(String s)
		{ findTextField.setText(s); }
	public void setReplaceString(String s)
		{ replaceTextField.setText(s); }
	public void setSearchSelection(boolean b)
		{ searchSelectionCheckBox.setSelected(b); }
	public void setStopAtEnd(boolean b)
		{ stopAtEndCheckBox.setSelected(b); }
	public void setWholeWord(boolean b)
		{ wholeWordCheckBox.setSelected(b); }
	
}
