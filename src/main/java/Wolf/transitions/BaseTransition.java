package Wolf.transitions;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.util.Vector;

import javax.swing.Timer;

/** BaseTransition is a common set of functionality shared by the transition classes. */

public abstract class BaseTransition implements ImageObserver
{

protected Vector doneListeners = new Vector();

/**
 * Milliseconds, so 4000 means four seconds.
 */
protected int transitionTime = 4000;
    
protected Timer transitionTimer;
    /* When active, the transition is controlled by the timer. */

/** Adds an ActionListener object to the list of objects that will be notified
  * when the transition is done.
  *
  * @param l the ActionListener.
  */

public void addDoneListener(ActionListener l)
{
  doneListeners.addElement(l);
}

// see TransitionEditorInterface for documentation

public Object clone()
{
  try {
    BaseTransition that = (BaseTransition)(super.clone());
    // The copy gets an empty list, so listeners of the original are not told when the copy
    // finishes.
    that.doneListeners = new Vector();
    return that;
  } catch (CloneNotSupportedException e)  {
    return null;
  }
}

/** Returns the transition's time, in milliseconds.
  *
  * @return the time.
  */

public int getTime()
{
  return transitionTime;
}

/** Returns false once the image is complete or failed, true while more updates are wanted. */

public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
{
  if ((infoflags & (ALLBITS | ABORT | ERROR)) != 0)
    // Image completely loaded or there was an error.
    return false;
  else
    return true;
}

/** Returns true if the transition is finished. */

public boolean isDone()
{
  // Also true before any run has started, since the timer is only set while running.
  if (transitionTimer == null)
    return true;
  else
    return false;
}

/** Notifies the doneListeners that the transition is done. */

protected void notifyDoneListeners()
{
  for (int i = 0; i < doneListeners.size(); i++)
  {
    ActionListener l = (ActionListener)doneListeners.elementAt(i);
    // Listeners receive a null event and must not rely on it.
    l.actionPerformed(null);
  }
}

/** Removes an ActionListener from the list of objects that will be notified
  * when the transition is done.
  *
  * @param l the ActionListener
  */

public void removeDoneListener(ActionListener l)
{
  doneListeners.removeElement(l);
}

/** Sets the time of the transition, in milliseconds.
  *
  * @param time the length of the transition.
  */

public void setTime(int time)
{
  transitionTime = time;
}

}
