package Wolf.pageObjects;

import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Acts as a root class for edits which need a site.
 *
 */

public abstract class AbstractUndoableWolfEdit extends AbstractUndoableEdit {

  /**
   * the site we're associated with, null if we don't need for some reason
   */
  protected SiteBase site;

  /*  a u t o r e l a t e d  */

  /**
   * Creates a new AbstractUndoableWolfEdit object.
   * @param site - the site parent of the edit
   */
  public AbstractUndoableWolfEdit (SiteBase site) {
    // The site may be null for edits that do not need one.
    this.site = site;
  }

  /**
   * Hook with no default behaviour; subclasses override it.
   */
  public void added() {
  }
  /**
   * Exchanges state for undo/redo; does nothing by default.
   */
  public void exchangeState () throws MyException {
  }
}
