package com.t4l.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * General JPanel displaying a progress bar defining the maximum value of the bar, a
 * note dueling with that status bar, and a nifty little idling arrow (dunno what it's
 * really called).
 */
public class ProgressMonitor extends JPanel
{
// CREATE DIALOG

  public JDialog createDialog( JFrame owner, String name, long minimumDisplayTime )
  {
    JDialog d = new ProgressDialog(this, owner, name, minimumDisplayTime);
    if (d.getContentPane() instanceof JComponent)
    {
      JComponent jc = (JComponent)(d.getContentPane());
      jc.setPreferredSize(new Dimension(300, 115));
      jc.setMinimumSize( new Dimension(300, 115) );
    }
    JLabel iconLabel = new JLabel(INFORMATION_ICON);
    d.getContentPane().setLayout( new GridBagLayout() );
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(9,9,9,9);
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.NORTH;
    d.getContentPane().add( iconLabel, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = c.HORIZONTAL;
    c.weighty = 1;
    d.getContentPane().add( this, c);
    c.gridy++;
    c.gridx = 0;
    c.fill = c.NONE;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 0;
    c.weighty = 0;
    // One button is created on first use and reused by every dialog built from this monitor.
    if (cancel==null) cancel = new JButton(getCancelText());
    JButton cancelButton = cancel;
    d.getContentPane().add( cancelButton, c);

    cancelButton.addActionListener( new ActionListener()
    {
      @Override
	public void actionPerformed( ActionEvent e )
      {
        // The button sits inside the dialog, so walking parents ends there. abort runs before
        // hiding so listeners see done.
        Component c = (Component)e.getSource();
        while (!(c instanceof JDialog))
        {
	        c = c.getParent();
	      }
	      abort();
        ((JDialog)c).setVisible( false );
      }
    });

    // Closing by the window frame aborts just like the cancel button.
    d.addWindowListener( new WindowAdapter()
    {
      @Override
	public void windowClosing(WindowEvent e)
      {
        abort();
      }
    });

    // Events come either from the bar or from this panel through fireListeners, so walk up to the
    // enclosing dialog. The null check lets the monitor live outside a dialog.
    addChangeListener(new ChangeListener()
    {
      @Override
	public void stateChanged(ChangeEvent e)
      {
        if (isDone())
        {
	        Component c = (Component)e.getSource();
	        while (c!=null && !(c instanceof JDialog))
	        {
		        c = c.getParent();
		      }
		      if (c!=null) ((JDialog)c).setVisible(false);
  	    }
      }
    });

    d.setLocationRelativeTo( null );
    d.pack();
    return d;
  }

  private String getCancelText()
  {
    String cancel = null;
    try
    {
      // Reads the static "cancel" string by reflection; any failure falls back to "Cancel".
      Class saveablePanel = Class.forName( "com.t4l.swing.SaveablePanel" );
      Field field = saveablePanel.getDeclaredField( "cancel" );
      cancel = (String)field.get( null );
    }
    catch (Throwable e)
    {
      cancel = "Cancel";
    }

    return cancel;
  }



  public static final Icon INFORMATION_ICON;
  static
  {
    // UIManager returns null when the look and feel lacks this icon.
    INFORMATION_ICON = UIManager.getIcon( "OptionPane.informationIcon" );

  }

  public JButton cancel = null;
	private JProgressBar myBar;
  private boolean done = false;
  private int v, min, max, lastDisp, reportDelta;
  private boolean updateLabel = true;
  private String note;
  private Vector listeners = new Vector();
  JLabel noteLabel;
  private JIdler idler;

  public ProgressMonitor( String note, int min, int max )
  {
    super( new GridBagLayout() );
    this.min = min;
    idler = new JIdler();
    // The bar must exist and min must be set before setMaximum, which reads min and calls
    // myBar.setMaximum.
    myBar = new JProgressBar(min, max);
    setMaximum( max );
    this.note = note ;

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(5,5,5,5);
    // An empty label would collapse, so a space keeps one line of height. this.note keeps the
    // value as given.
    if (note==null || note.equals("")) note = " ";
    noteLabel = new JLabel(note);
    add( noteLabel, c );
    c.gridx++;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.NONE;
    add( idler, c );
    c.gridx = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridy++;
    add( myBar, c);
  }

  /**
   * Set the maximum value of the progress bar; it's initial value is set in the
   * constructor.
   */
  public void setMaximum( int maximum )
  {
    max = maximum;
    // This is integer division, so the step is 1% of the range. With a range of 0..5000 the step
    // is 50; with 0..50 it is 0, which is raised to 1.
    reportDelta = (max-min) / 100;
    if (reportDelta<1) reportDelta = 1;
    myBar.setMaximum(max);
  }

  /**
   * Shows or hides the cancel button, if it has been created so far.
   */
	public void setCancelButtonVisible( boolean visible )
	{
	  if (cancel!=null) cancel.setVisible(visible);
	}

  /**
   * Returns the maximum reportable value of the progress bar.
   */
  public int getMaximum()
  {
    return max;
  }

  /**
   * Adds a listener to receive notification whenever the progress is updated.
   */
  public void addChangeListener(ChangeListener listener)
  {
    myBar.addChangeListener(listener);
    listeners.add(listener);
  }

  /**
   * Removes a listener.
   */
  public void removeChangeListener(ChangeListener listener)
  {
    myBar.removeChangeListener(listener);
    listeners.remove(listener);
  }

  public JProgressBar getProgressBar()
  {
    return myBar;
  }

  /**
   * Returns the value currently shown by the progress bar.
   */
  public int getProgress()
  {
    return myBar.getValue();
  }

  /**
   * <p>Invoked to update the progress bar value. The bar is only updated when the
   * value moved by at least 1% of the range, went backwards, or reached the maximum.</p>
   * @param nv the new progress value.
   */
	public void setProgress( int nv )
	{
	  v = nv;
    // Clamp only the displayed value; v keeps the raw requested value.
    if (nv>=max) nv = max;
		// Only moves of at least reportDelta, any move backwards, or reaching max reach the bar.
		// With reportDelta 50 and lastDisp 100, 120 is skipped, while 150, 90 and max are shown.
		if ((nv>=(lastDisp+reportDelta)) || (nv<lastDisp) || nv==max)
		{
			updateLabel = true;
			lastDisp=nv;
	    if (myBar!=null) myBar.setValue(nv);
		}

	}

  /**
   * Called by the cancel button to fully complete the progress dialog.
   */
  public void abort()
  {
    // Fill the bar and set the note before setDone, because setDone fires the listeners
    // synchronously and the dialog hides then.
    myBar.setValue(myBar.getMaximum());
    updateLabel = true;
    setNote("Operation Cancelled.");
    setDone(true);
  }

  /**
   * Clears all status so the ProgressMonitor would function as if new.
   */
  public void clearStatus()
  {
    myBar.setValue(0);
    myBar.setEnabled( true );
    updateLabel = true;
    setDone(false);
  }

  /**
   * The method fires all listeners forcing them to be updated.
   */
  final void fireListeners()
  {
    // A fresh event with this panel as source goes to each listener. Throwables are printed so one
    // failing listener doesn't stop the rest.
    for (int i=0; i<listeners.size(); i++)
    {
      try
      {
	      ((ChangeListener)listeners.elementAt(i)).stateChanged( new ChangeEvent( this ) );
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
  }

  /**
   * Enables or disables the knightriders on the element; if the progress bar can't
   * do this itself, the idler is shown in its place.
   */
  public boolean setIndeterminate( boolean indeterminate )
  {
    // When the bar can't go indeterminate, swap it for the idler; false tells the caller the
    // fallback was used.
    if (!setIndeterminate(myBar, indeterminate))
    {
      if (indeterminate)
      {
        idler.start();
        myBar.setVisible(false);
      }
      else
      {
        idler.stopAll();
        myBar.setVisible(true);
      }

      return false;
    }
    else return true;
  }

  /**
   * These flags are static, so the first call on any bar decides for every later call in the JVM.
   * Any Throwable, such as a missing method on an older runtime, is taken as permanent failure.
   */
  private static transient boolean provenFailure = false;
  private static transient boolean provenSuccess = false;

  /**
   * Attempts to safely enable/disable the indeterminate mode, remembering after the
   * first call whether the progress bar supports it.
   */
  public static boolean setIndeterminate( JProgressBar bar, boolean indeterminate )
  {
    if (provenSuccess)
    {
      bar.setIndeterminate(indeterminate);
      return true;
    }

    if (provenFailure)
    {
      return false;
    }

    try
    {
      bar.setIndeterminate(indeterminate);
      provenSuccess = true;
      return true;
    }
    catch (Throwable e)
    {
      provenFailure = true;
      return false;
    }
  }

  private void setDone( boolean value )
  {
    done = value;
    fireListeners();
  }

  public boolean isDone()
  {
    return done;
  }

  public void finish()
  {
    setDone(true);
  }

  public void setNote( String note )
  {
    // Compare before storing; a null note throws here. The label change and listener calls run
    // later on the event thread, and only when the text actually changed.
    final boolean updateLabel = !note.equals( this.note );
    this.note = note;
    SwingUtilities.invokeLater( new Runnable()
    {
      @Override
	public void run()
      {
        {
          if (noteLabel!=null && updateLabel)
          {
            noteLabel.setText( note );
          }
          if (updateLabel) fireListeners();
        }
      }
    });
  }

  public String getNote()
  {
    return note;
  }

  public void halfSize()
  {
    Dimension d = myBar.getPreferredSize();
    // This halves the current sizes, so calling it twice leaves a quarter.
    d.width /= 2;
    myBar.setPreferredSize( d );
    d = myBar.getMinimumSize();
    d.width /= 2;
    myBar.setMinimumSize( d );
  }
}
