package Wolf.actions;

import Wolf.io.InputFrame;
import Wolf.io.ZipInput;
import Wolf.pageObjects.PageObject;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;

import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 * ProjectAction objects define comportment for any input events on a custom
 * page or for a Web display. The complete ProjectAction is defined by a list of
 * sub actions which define the comportment more specifically. This class is
 * responsible for implementing the TimerAction class. A timed event is either
 * performed at some delay after the page completes its other actions, or
 * repeated at a constant rate.
 */
public class TimerAction extends AbstractProjectAction {
	// The following numbers define the specified timer action.
	/** A mouse click on the page will terminate the timer */
	public final static int timer_mouseClick = 0;
	/** The timer event will occur at a fixed delay after the mouse completes its actions */
	public final static int timer_arrive = 1;
	/** The timer event will occur at periodic intervals */
	public final static int timer_repeat = 2;

	// delay = time in seconds between completion of actions and subsequent
	// timer event
	/** Delay time between the completion of one actin and the subsequent action */
	protected double timerDelay = 0.0;
	/** Nature of the delay */
	protected int timerKind = timer_mouseClick;
	/** Time between repeat actions if this is the user selected timer kind */
	protected double timerRate = 2.0;

	/***
	 * Void constructor
	 ***/
	public TimerAction() {
	}

	/***
	 * Constructor for TimerAction
	 * 
	 * @param project The {@link SiteBase} object upon which this {@link TimerAction}
	 * is based.
	 ***/
	protected TimerAction(SiteBase project) {
		// The site is stored directly. No superclass constructor takes the project.
		site = project;
	}

	/***
	 * Return a new instance of the action object, which is edited by the
	 * user to define the action. The {@link SiteBase} object for the project is passed
	 * to implemented actions such as sayIt sound for the text source. The
	 * {@link SiteAction} object is for the page action hosting this action.
	 * 
	 * @param project Project constructed for this action
	 * @param action Reference to the {@link SiteAction} object for the page executing action
	 * 
	 * @return New instance of a TimerAction object
	 ***/
	public ProjectAction getAction(SiteBase project, SiteAction action) {
		// The SiteAction argument is not needed by a timer and is ignored.
		return new TimerAction(project);
	}

	/***
	 * Return the timer delay period in seconds
	 * 
	 * @return Timer delay period in seconds
	 ***/
	public double getTimerDelay() {
		return timerDelay;
	}

	/***
	 * Return the timer delay kind
	 * 
	 * @return Timer delay kind
	 ***/
	public int getTimerKind() {
		return timerKind;
	}

	/***
	 * Return the timer repeat rate in seconds
	 * 
	 * @return Timer repeat rate in seconds
	 ***/
	public double getTimerRate() {
		return timerRate;
	}

	//==========================================================================
	// Implementation of ProjectAction
	//==========================================================================
	/***
	 * Return the XML key tag
	 * 
	 * @return XML ey tag
	 ***/
	public String key() {
		// This delegates to staticKey so the key can also be had without an instance.
		return staticKey();
	}

	/***
	 * Reads the object from the session file
	 * 
	 * @param in Reference to the {@link InputFrame} object linking the input object to the
	 * place in the recording stream that contains the serialized bytes of this
	 * objkect
	 * @param zip ReferTo {@link ZipInput}, if file is being unzipped
	 * @exception IOException For any File I/O errors
	 ***/
	public void readObject(InputFrame in, ZipInput zip) throws IOException {
		// read our frame
		if (in.findFrame(key()) != null) {
			// The read order must match the write order in TimerActionEditor: the kind as an int,
			// then the rate, then the delay.
			timerKind = in.readInt();
			timerRate = in.readDouble();
			timerDelay = in.readDouble();
			// A timer frame is written only for an enabled action, so finding one means the action
			// was enabled.
			this.setEnabled(true);
		}
	}

	/***
	 * Return the XML key tag
	 * 
	 * @return XML key tag
	 ***/
	public static String staticKey() {
		// This tag identifies timer frames in stored files and scraps. Changing it makes earlier
		// files unreadable as timers.
		return "time";
	}

	/***
	 * Execute commands for this action
	 *
	 * @param e The {@link MouseEvent} which triggered this action
	 ****/
	public void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) {
		// nothing is done here; the timer settings are only stored by this action
	}


}
