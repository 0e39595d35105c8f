/*
 * Provides the Swing editor for a script action: a monospaced text pane with Edit and Search
 * menus, an enable checkbox, and, when a script error is stored, an error pane split below the
 * code. getPanel builds the UI and attaches listeners, and closePanel copies the text back into
 * script and detaches them, so the two are called as a pair. The find, find-next, find-selection
 * and replace commands share static search settings, so the last dialog choices carry over to
 * every editor instance. Undo uses one UndoManager per editor, fed by a document listener that is
 * attached only after the initial text is loaded. Errors from running a script are stored on the
 * matching editor, and clicking an error selects the code it refers to.
 */
package Wolf.actions;

import Wolf.io.ExportHTML;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.pageObjects.EventListener;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.site.SiteDevelopment;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import BriteRia.ActionEditor;
import BriteRia.FindReplace;

import basic.language.BASICException;
import basic.language.ErrorLocation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoManager;

import localization.Local;
import localization.LocalizationKeys;

public class ScriptActionEditor extends ScriptAction implements ProjectActionEditor, LocalizationKeys
{
  private ActionEditor dialog;
  private BASICException errors;

  private KeyAdapter listener;
  private ActionListener enableListener;
  private CaretListener caretListener;
  private MouseAdapter errorListener;
  /**
   * Shared by all instances: closePanel stores the last panel size here, and getPanel uses it for
   * the new panel's preferred size and the split divider position.
   */
  private static Dimension preferredSize = new Dimension(320, 400);

  /**
   * Key char seen by the last keyPressed; keyReleased compares against it and then resets it to 0.
   */
  int pressed;

  /**
   * Filled only by undoListener, which is attached once the initial text has been set.
   */
  private UndoManager undoManager = new UndoManager();
  /**
   * The search settings are static, so a find string chosen in one editor is used by Find Next in
   * any other; an empty findString disables Find Next and Replace.
   */
  private static String findString = "";
  private static String replaceString = "";
  private static int searchDirection = FindReplace.DOWN;
  private static boolean caseSensitive = false;
  private static boolean searchSelection = false;
  private static boolean stopAtEnd = false ;
  private static boolean wholeWord = false ;

  private JCheckBox enableCheckBox = new JCheckBox();
  private JEditorPane errorPane = new JEditorPane();
  private JPanel panel;
  private JEditorPane scriptPane = new JEditorPane();
  private JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

  private DocumentUndoableEditListener undoListener = new DocumentUndoableEditListener();

  private JMenuItem editUndo;
  private JMenuItem editRedo;
  private JMenuItem editCut;
  private JMenuItem editCopy;
  private JMenuItem editPaste;
  private JMenuItem editDelete;
  private JMenuItem searchFind;
  private JMenuItem searchFindNext;
  private JMenuItem searchFindSelection;
  private JMenuItem searchReplace;

  public ScriptActionEditor()
  {
  }

  public ScriptActionEditor(SiteBase project)
  {
    super(project);
  }

  /**
   * Menu items exist only after getPanel, hence the null guard on editUndo. Cut, Copy, Delete and
   * Find Selection need a non-empty selection; Find Next and Replace need a non-empty find string.
   */
  public void checkMenus()
  {
    if(editUndo != null)
    {
      editUndo.setEnabled(undoManager.canUndo());
      editRedo.setEnabled(undoManager.canRedo());
      int start = scriptPane.getSelectionStart();
      int end = scriptPane.getSelectionEnd();
      boolean enable = (start != end);
      editCut.setEnabled(enable);
      editCopy.setEnabled(enable);
      editDelete.setEnabled(enable);
      searchFindSelection.setEnabled(enable);
      enable = findString.length() > 0;
      searchFindNext.setEnabled(enable);
      searchReplace.setEnabled(enable);
    }
  }

  /**
   * The copy gets its own checkbox so that checking or unchecking one action does not change the
   * other; the selection state is copied over through setEnabled.
   */
  public Object clone()
  {
    ScriptActionEditor that = (ScriptActionEditor)super.clone();

    that.enableCheckBox = new JCheckBox();
    that.setEnabled(enableCheckBox.isSelected());

    return that;
  }

  public boolean closePanel()
  {
    // Remembers the panel size for the next panel, saves the edited text into script, and drops
    // cached objects and stored errors. Removing each listener keeps a later getPanel call from
    // registering a second copy. Always returns true.
    preferredSize = panel.getSize();
    script = scriptPane.getText();
    basicSiteObject = null;
    basicPageObject = null;
    basicPageObjectObject = null;
    program = null;
    errors = null;
    if(listener != null)
    {
      scriptPane.removeKeyListener(listener);
      listener = null;
    }
    if(enableListener != null)
    {
      enableCheckBox.removeActionListener(enableListener);
      enableListener = null;
    }
    if(caretListener != null)
    {
      scriptPane.removeCaretListener(caretListener);
      caretListener = null;
    }
    if(errorListener != null)
    {
      errorPane.removeMouseListener(errorListener);
      errorListener = null;
    }

    return(true);
  }

  /**
   * Copies only the selected range, passing offset and length to getText; nothing happens when the
   * selection is empty.
   */
  private void copy()
  {
    int start = scriptPane.getSelectionStart();
    int end = scriptPane.getSelectionEnd();
    if(start != end)
    {
      try
      {
        StringSelection selection = new StringSelection(scriptPane.getText(start, end - start));
        site.getClipboard().setContents(selection, selection);
      }
      catch(BadLocationException ignore)
      {
        Session.logIgnoredException(ignore);
      }
    }
  }

  /**
   * Writes the script as a string frame under this action's key; a null script writes nothing.
   */
  public void copyObject(StringBuffer out, Vector files)
  {
    if(script != null)
    {
      ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
      workFrame.writeString(script);
      workFrame.close();
    }
  }

  /**
   * Reached only through errorListener, which getPanel attaches only when errors is set. The click
   * point becomes an offset in the error text; the location found there selects both the error
   * message and the matching code, and focus moves to the code.
   */
  final void errorClicked(MouseEvent e)
  {
    ErrorLocation loc = errors.getErrorLocation(errorPane.viewToModel(e.getPoint()));
    errorPane.setSelectionStart(loc.startErrorOffset);
    errorPane.setSelectionEnd(loc.endErrorOffset);
    scriptPane.setSelectionStart(loc.startCodeOffset);
    scriptPane.setSelectionEnd(loc.endCodeOffset);
    scriptPane.grabFocus();
  }

  /**
   * Scripts have no HTML form, so export only records a warning.
   */
  public void exportHTMLActionObjects(ExportHTML html, int layer) throws IOException, MyException
  {
    html.warning(ExportHTML.scriptUnsupported);
  }

  /**
   * Seeds the dialog from the static settings and, once show returns, reads them all back so later
   * Find Next calls use them. Then acts on the pressed button: FIND searches, REPLACE searches and
   * replaces the match just selected, REPLACEALL replaces every match; each beeps on failure. Any
   * other button value does nothing beyond saving the settings.
   */
  private void findAndReplaceActionPerformed()
  {
    FindReplace dialog = new FindReplace(this.dialog);
    dialog.setFindString(findString);
    dialog.setReplaceString(replaceString);
    dialog.setDirection(searchDirection);
    dialog.setCaseSensitive(caseSensitive);
    dialog.setSearchSelection(searchSelection);
    dialog.setStopAtEnd(stopAtEnd);
    dialog.setWholeWord(wholeWord);
    dialog.show();
    findString = dialog.getFindString();
    replaceString = dialog.getReplaceString();
    searchDirection = dialog.getDirection();
    caseSensitive = dialog.getCaseSensitive();
    searchSelection = dialog.getSearchSelection();
    stopAtEnd = dialog.getStopAtEnd();
    wholeWord = dialog.getWholeWord();
    switch(dialog.getButton())
    {
    case FindReplace.FIND:
      if(!findNext())
      {
        Toolkit.getDefaultToolkit().beep();
      }
      break;
    case FindReplace.REPLACE:
      if(findNext())
      {
        replaceSelection();
      }
      else
      {
        Toolkit.getDefaultToolkit().beep();
      }
      break;
    case FindReplace.REPLACEALL:
      if(!replaceAll())
      {
        Toolkit.getDefaultToolkit().beep();
      }
      break;
    }
  }

  /**
   * Scans forward and stops once a match could no longer fit before end. With end 10 and a
   * three-character find string, the last position tried is 7. A hit selects the match and focuses
   * the pane.
   */
  private boolean findDown(String text, int pos, int end)
  {
    while(pos + findString.length() <= end)
    {
      if(isMatch(text, pos))
      {
        scriptPane.setSelectionStart(pos);
        scriptPane.setSelectionEnd(pos + findString.length());
        scriptPane.grabFocus();
        return(true);
      }
      pos++;
    }

    return(false);
  }

  /**
   * Returns false at once for an empty find string. Search Selection looks only inside the current
   * selection and never wraps; a successful hit then narrows the selection to the match.
   */
  private boolean findNext()
  {
    if(findString.length() == 0)
    {
      return(false);
    }

    String text = scriptPane.getText();
    int start = scriptPane.getSelectionStart();
    int end = scriptPane.getSelectionEnd();
    if(searchSelection)
    {
      if(start == end)
      {
        return(false);
      }

      if(findDown(text, start, end))
      {
        return(true);
      }
    }
    else if(searchDirection == FindReplace.DOWN)
    {
      // Starting one past a selection keeps the current match from being found again: with a match
      // selected at 5..8 the scan resumes at 6.
      if(start != end)
      {
        start++;
      }
      if(findDown(text, start, text.length()))
      {
        return(true);
      }

      // Unless stopAtEnd is set, the search wraps to the top and rescans the whole text.
      if(!stopAtEnd)
      {
        return(findDown(text, 0, text.length()));
      }
    }
    else // UP
    {
      if(start != end)
      {
        // Steps back one from the selection start; a selection starting at 0 wraps the start to
        // the last character.
        if(--start < 0)
        {
          start = text.length() - 1;
        }
      }
      if(findUp(text, start))
      {
        return(true);
      }

      if(!stopAtEnd)
      {
        return(findUp(text, text.length() - 1));
      }
    }

    return(false);
  }

  /**
   * The selected text becomes the static find string for every editor, then an ordinary findNext
   * runs; when searching down, the step past the selection start finds the next occurrence rather
   * than the selection itself.
   */
  private boolean findSelection()
  {
    int start = scriptPane.getSelectionStart();
    int end = scriptPane.getSelectionEnd();
    if(start != end)
    {
      findString = scriptPane.getText().substring(start, end);
      return(findNext());
    }

    return(false);
  }

  /**
   * Scans backward toward 0; positions where the find string would run past the end of the text
   * are skipped instead of matched.
   */
  private boolean findUp(String text, int pos)
  {
    while(pos >= 0)
    {
      if(pos + findString.length() <= text.length() && isMatch(text, pos))
      {
        scriptPane.setSelectionStart(pos);
        scriptPane.setSelectionEnd(pos + findString.length());
        scriptPane.grabFocus();
        return(true);
      }
      pos--;
    }

    return(false);
  }

  /**
   * Copies the previous line's leading whitespace after a newline. sel is the newline's offset,
   * and at most 256 characters before it are read. If no earlier newline is in that window and the
   * window reaches the document start, the line starts at 0; otherwise the line is longer than the
   * window and no indent is added. Example: a window ending in "\n  x = 1" gives start just after
   * the newline, end stops at 'x', and two spaces are inserted at the caret.
   */
  final void followIndents(KeyEvent e)
  {
    if(e.getKeyChar() == '\n') // Keep user's indentation.
    {
      int sel = scriptPane.getSelectionStart() - 1;
      String text = "";
      try
      {
        // With the caret at 0, sel is -1 and this read throws; the caught exception leaves text
        // empty, so nothing is inserted.
        text = scriptPane.getText(Math.max(0, sel - 256), Math.min(sel, 256));
      }
      catch(Exception ignore)
      {
        Session.logIgnoredException(ignore);
      }
      int start = text.lastIndexOf('\n');
      if(start < 0)
      {
        if(sel < 256)
        {
          start = 0;
        }
      }
      else
      {
        start++;
      }
      if(start >= 0)
      {
        int end;
        for(end = start; end < text.length() && Character.isWhitespace(text.charAt(end)); end++)
        {
        }
        scriptPane.replaceSelection(text.substring(start, end));
      }
    }
  }

  /**
   * Returns a new, empty editor bound to the given project.
   */
  public ProjectAction getAction(SiteBase project, SiteAction action)
  {
    return(new ScriptActionEditor(project));
  }

  /**
   * Saves the site and owning dialog, then builds the panel. Menu items created here are what
   * checkMenus and the search methods update.
   */
  public JPanel getPanel(SiteBase site, ActionEditor editor)
  {
    this.site = site;
    dialog = editor;

    enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
    enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
    enableListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dialog.enabledStatusChanged();
        }
      };
    enableCheckBox.addActionListener(enableListener);

    // Detaching before setText keeps the loaded script out of the undo history, and it also keeps
    // the listener added at the end from being registered twice when the panel is built again.
    scriptPane.getDocument().removeUndoableEditListener(undoListener);
    if(script != null)
    {
      scriptPane.setText(script);
    }
    else
    {
      // Template used when no script exists yet.
      scriptPane.setText("sub mouseClick (e as MouseEvent)\n\nend sub");
    }
    scriptPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
    scriptPane.setDisabledTextColor(Color.red);
    // Any caret movement, including one caused by typing, turns the action on and refreshes menu
    // enablement.
    caretListener = new CaretListener()
      {
        public void caretUpdate(CaretEvent e)
        {
          setEnabled(true);
          checkMenus();
        }
      };
    scriptPane.addCaretListener(caretListener);
    // Every key release marks the script dirty. followIndents runs only when the released char
    // equals the pressed one, so one newline keystroke runs it once.
    listener = new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          pressed = e.getKeyChar();
        }
        public void keyReleased(KeyEvent e)
        {
          dirty = true;
          if(pressed == e.getKeyChar())
          {
            followIndents(e);
          }
          pressed = 0;
        }
      };
    scriptPane.addKeyListener(listener);

    JScrollPane scrollBars = new JScrollPane();
    scrollBars.setViewportView(scriptPane);
    JPanel editPanel = new JPanel();
    editPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
    editPanel.setLayout(new BorderLayout());
    editPanel.add(scrollBars, BorderLayout.CENTER);

    // Uses the platform's menu shortcut modifier; Redo adds Shift to it.
    int accelerator = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    JMenu editMenu = new JMenu(Local.get("menuEdit"));
    editUndo = new JMenuItem(Local.get("menuEditUndo"));
    editMenu.add(editUndo);
    editUndo.setAccelerator(KeyStroke.getKeyStroke(Local.getCh("menuAccEditUndo"), accelerator));
    editUndo.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Undo any insignificant edits, then the next significant one.
          while(undoManager.canUndo() && !undoManager.isSignificant())
          {
            undoManager.undo();
          }
          if(undoManager.canUndo())
          {
            undoManager.undo();
          }
        }
      });
    editRedo = new JMenuItem(Local.get("menuEditRedo"));
    editMenu.add(editRedo);
    editRedo.setAccelerator(KeyStroke.getKeyStroke(Local.getCh("menuAccEditRedo"), accelerator | InputEvent.SHIFT_MASK));
    editRedo.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Redo one edit, then any insignificant edits that follow it.
          if(undoManager.canRedo())
          {
            undoManager.redo();
          }
          while(undoManager.canRedo() && !undoManager.isSignificant())
          {
            undoManager.redo();
          }
        }
      });
    JSeparator editSeparator = new JSeparator();
    editSeparator.setEnabled(false);
    editMenu.add(editSeparator);
    editCut = new JMenuItem(Local.get("menuEditCut"));
    editMenu.add(editCut);
    editCut.setAccelerator(KeyStroke.getKeyStroke(Local.getCh("menuAccEditCut"), accelerator));
    // Cut is Copy followed by deleting the selection; with no selection both steps do nothing.
    editCut.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          copy();
          scriptPane.replaceSelection("");
        }
      });
    editCopy = new JMenuItem(Local.get("menuEditCopy"));
    editMenu.add(editCopy);
    editCopy.setAccelerator(KeyStroke.getKeyStroke(Local.getCh("menuAccEditCopy"), accelerator));
    editCopy.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          copy();
        }
      });
    editPaste = new JMenuItem(Local.get("menuEditPaste"));
    editMenu.add(editPaste);
    editPaste.setAccelerator(KeyStroke.getKeyStroke(Local.getCh("menuAccEditPaste"), accelerator));
    editPaste.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          paste();
        }
      });
    // Delete has no keyboard accelerator.
    editDelete = new JMenuItem(Local.get("menuEditDelete"));
    editMenu.add(editDelete);
    editDelete.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          scriptPane.replaceSelection("");
        }
      });

    JMenu searchMenu = new JMenu(Local.get("menuSearch"));
    searchFind = new JMenuItem(Local.get("menuSearchFind"));
    searchMenu.add(searchFind);
    searchFind.setAccelerator(KeyStroke.getKeyStroke(Local.getCh("menuAccSearchFind"), accelerator));
    searchFind.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          findAndReplaceActionPerformed();
        }
      });
    searchFindNext = new JMenuItem(Local.get("menuSearchFindNext"));
    searchMenu.add(searchFindNext);
    searchFindNext.setAccelerator(KeyStroke.getKeyStroke(Local.getCh("menuAccSearchFindNext"), accelerator));
    searchFindNext.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if(!findNext())
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      });
    searchFindSelection = new JMenuItem(Local.get("menuSearchFindSelection"));
    searchMenu.add(searchFindSelection);
    searchFindSelection.setAccelerator(KeyStroke.getKeyStroke(Local.getCh("menuAccSearchFindSelection"), accelerator));
    searchFindSelection.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if(!findSelection())
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      });
    searchReplace = new JMenuItem(Local.get("menuSearchReplace"));
    searchMenu.add(searchReplace);
    searchReplace.setAccelerator(KeyStroke.getKeyStroke(Local.getCh("menuAccSearchReplace"), accelerator));
    // Replaces the current selection only if it still matches the find string, then moves on to
    // the next match, beeping when there is none.
    searchReplace.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          replaceSelection();
          if(!findNext())
          {
            Toolkit.getDefaultToolkit().beep();
          }
        }
      });

    JMenuBar menuBar = new JMenuBar();
    menuBar.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.gray));
    menuBar.add(editMenu);
    menuBar.add(searchMenu);
    editPanel.add(menuBar, BorderLayout.NORTH);

    JPanel scriptPanel = new JPanel();
    scriptPanel.setLayout(new BorderLayout());
    // Without stored errors the editor fills the panel; with errors it goes into a vertical split
    // above the error list.
    if(errors == null)
    {
      scriptPanel.add(editPanel, BorderLayout.CENTER);
    }
    else
    {
      errorPane.setText(errors.toString());
      errorPane.setVisible(true);
      errorPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
      errorPane.setEditable(false);
      errorListener = new MouseAdapter()
        {
          public void mouseClicked(MouseEvent e)
          {
            errorClicked(e);
          }
        };
      errorPane.addMouseListener(errorListener);
      JScrollPane errorScrollBars = new JScrollPane();
      errorScrollBars.setViewportView(errorPane);
      JPanel errorPanel = new JPanel();
      errorPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
      errorPanel.setLayout(new BorderLayout());
      errorPanel.add(errorScrollBars, BorderLayout.CENTER);

      split.setTopComponent(editPanel);
      split.setBottomComponent(errorPanel);
      // The divider sits at 70% of the remembered height, e.g. 280 for a height of 400; resize
      // weight 1 gives any added space to the code editor.
      split.setDividerLocation(preferredSize.height * 7 / 10);
      split.setResizeWeight(1);
      scriptPanel.add(split, BorderLayout.CENTER);

      // Preselects the location of the error found at offset 0 of the error text, so the first
      // error is highlighted when the panel opens.
      ErrorLocation loc = errors.getErrorLocation(0);
      errorPane.setSelectionStart(loc.startErrorOffset);
      errorPane.setSelectionEnd(loc.endErrorOffset);
      scriptPane.setSelectionStart(loc.startCodeOffset);
      scriptPane.setSelectionEnd(loc.endCodeOffset);
    }

    panel = new JPanel();
    panel.setPreferredSize(preferredSize);
    panel.setLayout(new BorderLayout());
    panel.add(enableCheckBox, BorderLayout.NORTH);
    panel.add(scriptPanel, BorderLayout.CENTER);
    basicPageObjectObject = null;

    // From here on, every document edit feeds the undo manager.
    scriptPane.getDocument().addUndoableEditListener(undoListener);
    checkMenus();
    return(panel);
  }

  /**
   * The checkbox itself holds the enabled state; there is no separate field.
   */
  public boolean isEnabled()
  {
    return enableCheckBox.isSelected();
  }

  /**
   * Letters, digits, underscore and apostrophe count as word characters for whole-word matching.
   */
  public boolean isIdentifierCh(char ch)
  {
    if(!Character.isLetter(ch) && !Character.isDigit(ch) && ch != '_' && ch != '\'')
    {
      return false;
    }
    return true;
  }

  /**
   * Caller ensures pos plus the find length fits in text. The case-insensitive branch compares
   * upper-cased characters one by one. With whole word set, the characters on both sides must not
   * be identifier chars: finding "x" in "max" at position 2 fails because 'a' precedes it.
   */
  private boolean isMatch(String text, int pos)
  {
    if(caseSensitive)
    {
      for(int i = 0; i < findString.length(); i++)
      {
        if(text.charAt(pos + i) != findString.charAt(i))
        {
          return(false);
        }
      }
    }
    else
    {
      for(int i = 0; i < findString.length(); i++)
      {
        if(Character.toUpperCase(text.charAt(pos + i)) != Character.toUpperCase(findString.charAt(i)))
        {
          return(false);
        }
      }
    }
    if(wholeWord)
    {
      if(pos > 0 && isIdentifierCh(text.charAt(pos - 1)))
      {
        return false;
      }
      if(pos + findString.length() < text.length() && isIdentifierCh(text.charAt(pos + findString.length())))
      {
        return false;
      }
    }

    return(true);
  }

  /**
   * Refuses with a beep when the clipboard holds a page, an object or an image; otherwise inserts
   * its string flavor in place of the selection. Requires site to be a SiteDevelopment. Failures
   * reading the text are logged, and errors from the scrap checks are reported against the site
   * pane.
   */
  private void paste()
  {
    try
    {
      if(((SiteDevelopment)site).scrapIsPage() ||
         ((SiteDevelopment)site).scrapIsObject() ||
         Platform.scrapIsImage())
      {
        Toolkit.getDefaultToolkit().beep();
        return;
      }

      Clipboard clipboard = site.getClipboard();
      Transferable selection = clipboard.getContents(null);
      if(selection != null)
      {
        try
        {
          String scrapString = (String)selection.getTransferData(DataFlavor.stringFlavor);
          scriptPane.replaceSelection(scrapString);
        }
        catch(Exception ignore)
        {
          Session.logIgnoredException(ignore);
        }
      }
    }
    catch(MyException me)
    {
      me.reportError(site.getSitePane());
    }
  }

  /**
   * Overwrites script with the string stored under this key, even when none is found; success also
   * turns the action on.
   */
  public boolean pasteObject(ScrapInputFrame in)
  {
    script = in.getString(key());
    if(script != null)
    {
      setEnabled(true);
      return(true);
    }

    return(false);
  }

  /**
   * Works on a copy of the text over the whole document or just the selection, then sets the pane
   * text once. After a hit the scan jumps past the inserted text, so a replacement containing the
   * find string is not matched again, and end shifts by the length difference. Example: "ab" to
   * "xyz" in "abab" gives "xyzab" with start 3 and end 5, then "xyzxyz" with start 6 and end 6;
   * the caret ends at 6.
   */
  private boolean replaceAll()
  {
    if(findString.length() == 0)
    {
      return(false);
    }

    String text = scriptPane.getText();
    int start = 0;
    int end = text.length();
    if(searchSelection)
    {
      start = scriptPane.getSelectionStart();
      end = scriptPane.getSelectionEnd();
    }
    boolean didOne = false;
    int lastReplace = 0;
    while(start + findString.length() <= end)
    {
      if(isMatch(text, start))
      {
        didOne = true;
        text = text.substring(0, start) + replaceString + text.substring(start + findString.length());
        start += replaceString.length();
        end += replaceString.length() - findString.length();
        lastReplace = start;
      }
      else
      {
        start++;
      }
    }

    if(didOne)
    {
      scriptPane.setText(text);
      scriptPane.setSelectionStart(lastReplace);
      scriptPane.setSelectionEnd(lastReplace);
      scriptPane.grabFocus();
    }

    return(didOne);
  }

  /**
   * Replaces only when the selection is exactly one match, so a selection the user changed by hand
   * is left untouched.
   */
  private void replaceSelection()
  {
    String text = scriptPane.getText();
    int start = scriptPane.getSelectionStart();
    int end = scriptPane.getSelectionEnd();

    if(end - start == findString.length() && isMatch(text, start))
    {
      scriptPane.replaceSelection(replaceString);
    }
  }

  /**
   * With no reference object the superclass handles the error. Otherwise the exception is stored
   * on the script editor registered under this key in that listener's actions, and a new
   * ActionEditor opens on this action, so its getPanel shows the error split. MyException reports
   * itself; any other exception is reported with MyException.oom.
   */
  protected void reportBASICException(BASICException e)
  {
    EventListener actions = (EventListener)e.getReferenceObject();
    if(actions == null)
    {
      super.reportBASICException(e);
    }
    else
    {
      ScriptActionEditor script = (ScriptActionEditor)actions.getActions().getAction(key());
      if(script != null)
      {
        script.errors = e;
      }
      try
      {
        ActionEditor dialog = new ActionEditor(site);
        dialog.setSelectedAction(toString());
        dialog.initComponents(actions);
        dialog.setLocation(site.getSitePane());
        Utils.showDialogPause();
        dialog.setVisible(true);
      }
      catch(MyException me)
      {
        me.reportError();
      }
      catch(Exception ex)
      {
        MyException.reportError(ex, null, MyException.oom);
      }
    }
  }

  /**
   * Returns true only when the script is dirty and the user answers Yes; No, closing the dialog or
   * a clean script all give false.
   */
  public boolean saveChanges()
  {
    if(dirty)
    {
      Utils.showDialogPause();
      int result = JOptionPane.showConfirmDialog(site.getSitePane(),
                                                 Local.get("actnScriptSaveChanges"),
                                                 Local.get("actnScriptSaveChangesTitle"),
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE);
      if(result == JOptionPane.YES_OPTION)
      {
        return(true);
      }
      else
      {
        return(false);
      }
    }

    return(false);
  }

  public void saved()
  {
    dirty = false;
  }

  /**
   * Notifies the owning dialog only on an actual change; dialog stays null until getPanel runs.
   */
  public void setEnabled(boolean enabled)
  {
    if(enabled != enableCheckBox.isSelected())
    {
      enableCheckBox.setSelected(enabled);
      if(dialog != null)
      {
        dialog.enabledStatusChanged();
      }
    }
  }

  /**
   * Setting new text also clears basicPageObjectObject.
   */
  public void setScript(String script)
  {
    this.script = script;
    basicPageObjectObject = null;
  }

  public String toString()
  {
    return(Local.get("actnScriptTitle"));
  }

  /**
   * Only an enabled action with a script is written, unlike copyObject, which ignores the
   * checkbox.
   */
  public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export) throws IOException, MyException
  {
    Session.log(10, true, true, "  Enter ScriptActionEditor.writeObject");
    if(enableCheckBox.isSelected() && script != null)
    {
      OutputFrame workFrame = new OutputFrame(out, key());
      workFrame.writeString(script);
      workFrame.close();
    }
    Session.log(10, true, true, "  Exit ScriptActionEditor.writeObject");
  }

  /*************************************/
  /* class DocumentUndoableEditListener*/
  /*************************************/

  protected class DocumentUndoableEditListener implements UndoableEditListener
  {
    /**
     * Records each document edit and refreshes the menus so Undo and Redo enablement follows the
     * history.
     */
    public void undoableEditHappened(UndoableEditEvent e)
    {
      undoManager.addEdit(e.getEdit());
      checkMenus();
    }
  }
}
