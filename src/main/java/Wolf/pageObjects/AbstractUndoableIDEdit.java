package Wolf.pageObjects;

import Wolf.site.SiteAction;
import Wolf.site.SiteBase;

import java.util.Vector;

/**
 * <b>Purpose</b>:<br>
 *
 * Root class for those undoable edits which have a collection of ids.  When these objects are discarded,
 * the ids should be freed.
 *
 */

public abstract class AbstractUndoableIDEdit extends AbstractUndoableWolfEdit {

  /*  a s t a t i c  */
  private static Vector undoableIDEdits = new Vector();

  /*  a u t o r e l a t e d  */

  public AbstractUndoableIDEdit (SiteBase site) {
    super(site);

    // Every instance registers itself in the static list that isIDInUse and isActionUsed scan; it
    // stays there until die() or discardAllEdits().
    undoableIDEdits.addElement(this);
  }

  /**
   * Checks if we are still using an action.
   * @param action - the action to check
   */
  public abstract boolean actionUsed (SiteAction action);

  public void die() {
    // Deregisters before the superclass marks the edit dead.
    undoableIDEdits.removeElement(this);
    super.die();
  }

  /**
   * Throws us into a state where once again, we can reclaim ids.
   */
  public static void discardAllEdits () {
    // Edits created earlier are no longer consulted even if still alive, so their ids count as
    // free.
    undoableIDEdits = new Vector();
  }

  /**
   * Checks if we are still using an id.
   * @param id - the id to check
   */
  public abstract boolean idInUse (long id);

  /**
   * Check only IDEdit objects.
   * @param action - the action to check
   */
  public static boolean isActionUsed (SiteAction action) {
    // True if any registered edit reports use; an empty list gives false.
    for (int i=0; i<undoableIDEdits.size(); i++)
      if (((AbstractUndoableIDEdit)undoableIDEdits.elementAt(i)).actionUsed(action))
        return true;
    return false;
  }
  /**
   * Check only IDEdit objects.
   * @param id - the id to check
   */
  public static boolean isIDInUse (long id) {
    for (int i=0; i<undoableIDEdits.size(); i++)
      if (((AbstractUndoableIDEdit)undoableIDEdits.elementAt(i)).idInUse(id))
        return true;
    return false;
  }
}
