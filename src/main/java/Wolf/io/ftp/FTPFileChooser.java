package Wolf.io.ftp;

import Wolf.WolfBase;
import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.PreferenceInterface;
import Wolf.utils.PreferenceManager;
import Wolf.utils.Session;
import Wolf.utils.SwingWorker;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuBar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

public class FTPFileChooser extends DialogTracker
   implements PreferenceInterface, LocalizationKeys {

   // region CONSTANTS
   private static final long serialVersionUID = 42L;

   /**
    * Return value if cancel is chosen.
    */
   public static final int CANCEL_OPTION = 1;

   /**
    * Return value if approve (yes, ok) is chosen.
    */
   public static final int APPROVE_OPTION = 2;

   /**
    * Return value if an error occured.
    */
   public static final int ERROR_OPTION = 3;
   // endregion

   // region ENUMERATIONS
   private final static int idle = 1;
   private final static int connecting = 2;
   private final static int readingDir = 3;
   private final static int whichAreDir = 4;
   // endregion

   // region INSTANCE VARIABLES
   private final Color darkBlue = new Color (102, 102, 153);
   private final Color lightBlue = new Color (204, 204, 255);
   private final Color lightGray = new Color(204, 204, 204);
   private final Color mediumBlue = new Color (153, 153, 204);
   private final Color mediumGray = new Color(153, 153, 153);
   private JButton cancel = new JButton();
   private JButton connectButton = new JButton();
   JCheckBox favoriteCheckBox = new JCheckBox();
   JList filesList = new JList();
   private JScrollPane filesScrollPane = new JScrollPane();
   private JComboBox nameComboBox = null;
   private JLabel nameLabel = new JLabel();
   JButton newButton = new JButton();
   private JButton OK = new JButton();
   private JButton Open;
   private JCheckBox passwordCheckBox = new JCheckBox();
   JTextField passwordField = new JPasswordField();
   private JLabel passwordLabel = new JLabel();
   private JTextField projectField = new JTextField();
   private JLabel projectLabel = new JLabel();
   private JButton proxyButton = new JButton();
   private JToggleButton showAllButton = new JToggleButton();
   JTextField serverField = new JTextField();
   private JLabel serverLabel = new JLabel();
   private JTextField statusField = new JTextField();
   JButton upButton = new JButton();
   JTextField userNameField = new JTextField();
   private JLabel userNameLabel = new JLabel();
   private boolean allowActions = true;
   private MenuBar appMenuBar;
   String connectDirectory;
   boolean connected = false;
   private int completion = ERROR_OPTION;
   private SwingWorker connectWorker;
   static String curDir;
   Vector directories;
   FileFilter filter;
   private static FTPFavorites favorites = new FTPFavorites();
   private static long initialSeed = 25214903917L;
   static String lastServer;
   static String lastUsername;
   static String lastPassword;
   private static int mostRecentSite = 1;
   private static final String nullItem = " ";
   private boolean open;
   private Frame owner;
   private static boolean prefsLoaded = false;
   private FTPFile selectedFile = null;
   private static long seed;
   boolean showAll = false;

   static Class ftpExceptionClassCache;
   static Class ftpFileClassCache;
   // endregion

   // region STATIC METHODS
   static {
      try {
         PreferenceManager.addPreferenceListener(new FTPFileChooser());
      } catch (Throwable ignore) {
         Session.logIgnoredException(ignore);
      }
   }
   // endregion

   // region CONSTRUCTORS
   /**
    * Creates new FileChooser
    */
   public FTPFileChooser() {
   }

   /**
    * Creates a new modal FileChooser
    * @param owner the owner.
    */
   public FTPFileChooser(Frame owner) {
      super(owner, true);

      this.owner = owner;
   }
   // endregion

   // region METHODS
   /**
    * Adds a filter for the list of files.
    * @param filter The filter to be added.
    */
   public void addChoosableFileFilter(FileFilter filter) {
      this.filter = filter;
   }

   /**
    * Indicates whether this server is at the top directory for this server,
    * as opposed to the true root directory "/".
    * @return boolean True if this server is at the root; False if not.
    */
   final boolean atRoot() {
      String curr = getServerDirectory();
      if(curr == null || connectDirectory == null)
         return false;
      String conn = connectDirectory;
      // Get rid of trailing slashes
      while(curr.endsWith("/") && curr.length() > 0)
         curr = curr.substring(0, curr.length()-1);
      while(conn.endsWith("/") && conn.length() > 0)
         conn = conn.substring(0, conn.length()-1);
      return conn.equals(curr);
   }

   /**
    * Handles an Cancel button action.
    */
   private void cancelActionPerformed(ActionEvent e) {
      completion = CANCEL_OPTION;
      setVisible(false);
      // If this menubar is present, then remove it so the parent's is shown.
      if(appMenuBar!= null)
         JOptionPane.getFrameForComponent(this).setMenuBar(appMenuBar);
      this.dispose();
      Platform.restoreMenuHotkeys();
   }

   /**
    * Checks if the OK button in the dialog should be enabled or not.
    */
   final void checkOKEnable() {
      String name = projectField.getText();
      if (connected && name != null && name.trim().length() > 0) {
         OK.setEnabled(true);
      }
      else {
         OK.setEnabled(false);
      }
   }

   /**
    * Connects to the given FTP site, grabs a list of items,
    * sorts them, sets the filter, display list
    * and do some more cleanup.
    */
   private void connect() {
      stopConnecting();
      connected = false;
      checkOKEnable();

      SwingWorker worker =
         new SwingWorker() {
            public Object construct() {
               setStatus(connecting);

               try {
                  String server = getServerDirectory();
                  FTPFile dir = new FTPFile(server);

                  // Set username and password
                  String username = getContents(userNameField);
                  String password = getContents(passwordField);
                  if(username != null && password != null) {
                     dir.setUsername(username);
                     dir.setPassword(password);
                  }

                  // Set the 'last' server information, aka the credentials provided
                  // from the FTP dialog, unless the site is a favorite.
                  if(!favoriteCheckBox.isSelected()) {
                     lastServer = getContents(serverField);
                     lastUsername = username;
                     lastPassword = password;
                  }
                  
                  FTPClient client;
                  
                  client = FTPManager.getClient(dir.getHost(), username, password);
                  
                  // Check if we get to set the current working directory based off of the server
                  // location that they type in. If so, set the curDir as pwd.
                  if(curDir == null) {
                     curDir = getPWD(client);
                     dir = new FTPFile(curDir);
                     dir.setUsername(username);
                     dir.setPassword(password);
                     server = curDir;
                     final String statusDir = curDir;
                     
                     Runnable defer =
                        new Runnable() {
                           public void run() {
                              serverField.setText(statusDir);
                           }
                        };

                     SwingUtilities.invokeLater(defer);
                     connectDirectory = getServerDirectory();
                  }

                  setStatus(readingDir);

                  String[] files = dir.list(); // Read the files.
                  setStatus(whichAreDir);
                  // Cache which ones are directories
                  final Vector dirs = new Vector();
                  if(files != null) {
                     // Sort the file list.
                     files = Utils.sort(files);
                     try {
                        // Check which names we can list and therefore are directories.
                        String wDir = FTPFile.extractFTPName(client.pwd());
                        for(int i=0; i<files.length; i++) {
                           if(files[i] != null && files[i].length() > 0) {
                              FTPFile directory = new FTPFile(FileNames.concatPath(server, files[i]));
                              try {
                                 client.chdir(directory.getFTPPath());
                                 dirs.addElement(files[i]);
                              } catch(Exception e) {} // Ignore these.
                           }
                        }

                        client.chdir(wDir);
                     } catch(Exception ignore) {Session.logIgnoredException(ignore);} // Ignore these too.

                     // See if we should filter the list.
                     try {
                        if(filter != null && !showAll) {
                           boolean[] accept = new boolean[files.length];
                           // Check each file against the filter.
                           int count = 0;
                           int i;
                           for(i=0; i<files.length; i++) {
                              if(dirs.contains(files[i]))
                                 accept[i] = true; // Always show directories.
                              else
                                 accept[i] =
                                    filter.accept(new FTPFile(FileNames.concatPath(server, files[i])));
                              if(accept[i])
                                 count++;
                           }
                           // Create a new array and copy over the good names.
                           String[] files2 = new String[count];
                           count = 0;
                           for(i=0; i<files.length; i++)
                              if(accept[i])
                                 files2[count++] = files[i];
                           files = files2;
                        }
                     }
                     catch(Exception ignore) {Session.logIgnoredException(ignore);} // Ignore errors from the filter.
                  }

                  // Show the listing of files in the list on the screen.
                  if(files == null)
                     files = new String[0];
                  final String[] listing = files;
                  final SwingWorker self = this;
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        if(connectWorker != self)
                           return;
                        directories = dirs;
                        filesList.setListData(listing);
                        // Enable or disable the up button based on if we are at the root or not.
                        upButton.setEnabled(!atRoot());
                        newButton.setEnabled(true);
                        connected = true;
                        checkOKEnable();
                     }
                  });
               }
               catch(MyException me) {
                  me.reportError();
               }
               catch(FTPException fe) {
                  MyException.reportError(fe, null, Local.get("errE7", fe.getMessage()));
               }
               catch(FTPCanceled fc) {} // Cancel in the Log In prompt ends the connect quietly.
               catch(Exception ex) {
                  MyException.reportError(ex, null, MyException.cantConnect, getServerDirectory());
               }
               finally {
                  setStatus(idle);
               }
               return null;
            }
         };

      connectWorker = worker;
      worker.start();
   }

   /**
    * Does the work of connect button.
    */
   private void connectActionPerformed(ActionEvent e) {
      try {
         connect();
      }
      catch(Exception ex) {
         Class exClass = ex.getClass();
         if(ftpExceptionClassCache == null) {
            try {
               ftpExceptionClassCache = Class.forName("Wolf.io.ftp.FTPException");
            }
            catch(ClassNotFoundException notFound) {
               throw new NoClassDefFoundError(notFound.getMessage());
            }
         }
         if(exClass == ftpExceptionClassCache)
            MyException.reportError(ex, this, Local.get("errE7", ex.getMessage()));
         else
            MyException.reportError(ex, this, MyException.cantConnect, getServerDirectory());
      }
   }

   /**
    * Creates a constraint for the grid bag layout.
    * @param column - column position of constraint.
    * @param row - row position of constraint.
    * @param anchor - specifies where the compoment is anchored.
    * @param left - space to the left of the component.
    * @param top - space above the component.
    * @param right - space to the right of the component.
    * @param bottom - space below the component.
    */
   private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom) {
      return constraints(column, row, 1, 1, GridBagConstraints.NONE, anchor, left, top, right, bottom);
   }

   /**
    * Creates a constraint for the grid bag layout.
    * @param column - column position of constraint.
    * @param row - row position of constraint.
    * @param gridWidth - the number of columns the component covers.
    * @param gridHeight - the number of rows the component covers.
    * @param fill - specifies if the component grows to fill empty space.
    * @param anchor - specifies where the compoment is anchored.
    * @param left - space to the left of the component.
    * @param top - space above the component.
    * @param right - space to the right of the component.
    * @param bottom - space below the component.
    */
   private GridBagConstraints constraints(int column, int row,
            int gridWidth, int gridHeight, int fill, int anchor,
            int left, int top, int right, int bottom) {
      GridBagConstraints gb = new GridBagConstraints();
      gb.gridx = column;
      gb.gridy = row;
      gb.gridwidth = gridWidth;
      gb.gridheight = gridHeight;
      gb.weightx = 0.0D;
      gb.weighty = 0.0D;
      gb.anchor = anchor; // location when compoment is small
      gb.fill = fill; // how compoment will stretch if area is big
      gb.insets = new Insets(top, left, bottom, right);
      gb.ipadx = 0;
      gb.ipady = 0;
      return gb;
   }

   /**
    * Deselects the favorites check box if necessary.
    */
   final void deselectFavoriteCheckBox() {
      if(!favoriteCheckBox.isSelected())
         return;

      allowActions = false;
      favoriteCheckBox.doClick();
      allowActions = true;
   }

   /**
    * Deselects the password check box if necessary.
    */
   private void deselectPasswordCheckBox() {
      if(!passwordCheckBox.isSelected())
         return;

      allowActions = false;
      passwordCheckBox.doClick();
      allowActions = true;
   }

   /**
    * Encrypts or decrypts a string.
    */
   private String encrypt(String password) {
      // Simple encryption.
      if(password != null && password.length() > 0) {
         StringBuffer buff = new StringBuffer(password.length());
         for(int i=0; i<password.length(); i++) {
            buff.append((char) ((password.charAt(i) ^ nextInt(32)) & 0x7f));
         }
         password = buff.toString();
      }
      return password;
   }

   /**
    * Handles a favorite check box action. Selected means the site should
    * be a favorite; unselected means it should not.
    */
   private void favoriteCheckBoxActionPerformed(ActionEvent e) {

      if(!allowActions)
         return;

      if(favoriteCheckBox.isSelected())
         saveFavorite();
      else {
         if(nameComboBox == null)
            return;

         String site = (String)nameComboBox.getSelectedItem();
         if(site != null) {
            // Check for trivial site name.
            site = site.trim();
            if(site.length() == 0)
               site = null;
         }

         if(site != null) {
            favorites.deleteFavorite(site);
            allowActions = false;
            initFavorites();
            // initFavorites removes the selected item, so need to reselect.
            nameComboBox.setSelectedItem(site);
            allowActions = true;
            PreferenceManager.setDirty(true);
         }
      }
   }

   /**
    * Performs cell selection or double click actions inside of file list.
    */
   final void filesListMouseEvent(MouseEvent e) {
      if(e.getClickCount() == 2) {
         if(open)
            OKActionPerformed();
         else
            openSelectedFolder();
      }
   }

   /**
    * Changes file selection value.
    */
   private void filesListValueChanged(ListSelectionEvent e) {
      if(open)
         selectFile();
      else {
         // Enable the open folder button if a folder is selected.
         String filename = (String)filesList.getSelectedValue();
         if(filename != null)
            if(isDirectory(filename))
               Open.setEnabled(true);
      }
   }

   /**
    * Gets the contents of a text field after removing white spaces at the beginning and ending.
    */
   final String getContents(JTextField field) {
      String pathname = field.getText();
      if(pathname != null) {
         pathname = pathname.trim();
         if(pathname.length() == 0)
            pathname = null;
      }
      return pathname;
   }

   /**
    * @return a list of favorite FTP sites.
    */
   public static FTPFavorites getFavorites() {
      return favorites;
   }

   /**
    * Returns the preference id.
    */
   public String getPreferenceID() {
      return "ftp ";
   }

   /**
    * Gets the portion of the FTP pwd we need*/
   public String getPWD(FTPClient client) throws FTPException, IOException {
     String dirString  = FTPFile.extractFTPName(client.pwd());
     FTPFile f     = new FTPFile(serverField.getText());
     dirString     = new StringBuffer("ftp://").append(f.getHost()).append(dirString).toString();
     return dirString;
   }

   /**
    * Returns the selected file if the dialog was approved otherwise
    * null is returned.
    * @return File - The selected file or null if the dialog was not approved.
    */
   public FTPFile getSelectedFile() {
      return selectedFile;
   }

   /**
    * Gets the contents of the server text field after removing white spaces at the beginning and ending.
    * The protocol "ftp://" is added if it is missing.
    */
   final String getServerDirectory() {

      if(curDir != null)
         return curDir;
      String server = getContents(serverField);
      if(server != null && !server.toLowerCase().startsWith("ftp://"))
         server = "ftp://" + server;
      return server;
   }

   /**
    * Initializes the various components in the dialog.
    * @param open open dialog or not.
    */
   private void initComponents(boolean open) throws Exception {

      final int filePanelWidth = 370;

      // Site name line prompt.
      nameLabel.setText(Local.get("dlgFTPChooserNameLabel"));

      // Combobox containing site names.
      String[] sites = new String[1];
      sites[0] = nullItem;
      nameComboBox = new JComboBox(sites);
      nameComboBox.setVisible(false); // Insures future setVisible is effective.
      nameComboBox.setToolTipText(Local.get("dlgFTPChooserNameToolTip"));
      nameComboBox.setEditable(true);
      nameComboBox.setSelectedItem(nullItem);
      Dimension nameComboBoxSize =
         new Dimension(filePanelWidth - nameLabel.getPreferredSize().width,
                       nameComboBox.getPreferredSize().height);
      nameComboBox.setPreferredSize(nameComboBoxSize);
      nameComboBox.setMinimumSize(nameComboBoxSize);
      nameComboBox.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if(allowActions)
                  nameComboBoxActionPerformed(e);
            }
         });

      // FTP site line prompt.
      serverLabel.setText(Local.get("dlgFTPChooserServerLabel"));
      serverField.setToolTipText(Local.get("dlgFTPChooserServerToolTip"));
      Dimension serverFieldSize =
         new Dimension(filePanelWidth - serverLabel.getPreferredSize().width, 20);
      serverField.setPreferredSize(serverFieldSize);
      serverField.setMinimumSize(serverFieldSize);
      Platform.addEditHotkeys(serverField);
      serverField.addKeyListener(
         new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
               deselectFavoriteCheckBox();
            }
         });

      // User name line prompt.
      userNameLabel.setText(Local.get("dlgFTPChooserUserLabel"));
      userNameField.setToolTipText(Local.get("dlgFTPChooserUserToolTip"));
      Dimension userNameFieldSize =
         new Dimension(filePanelWidth - userNameLabel.getPreferredSize().width, 20);
      userNameField.setPreferredSize(userNameFieldSize);
      userNameField.setMinimumSize(userNameFieldSize);
      Platform.addEditHotkeys(userNameField);
      userNameField.addKeyListener(
         new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
               deselectFavoriteCheckBox();
            }
         });

      // Password line prompt.
      passwordLabel.setText(Local.get("dlgFTPChooserPasswordLabel"));
      passwordField.setToolTipText(Local.get("dlgFTPChooserPasswordToolTip"));
      Dimension passwordFieldSize =
         new Dimension(filePanelWidth - passwordLabel.getPreferredSize().width, 20);
      passwordField.setPreferredSize(passwordFieldSize);
      passwordField.setMinimumSize(passwordFieldSize);
      Platform.addEditHotkeys(passwordField);
      passwordField.addKeyListener(
         new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
               deselectFavoriteCheckBox();
            }
         });

      // Save password check box.
      passwordCheckBox.setText(Local.get("dlgFTPChooserPasswordCheckBox"));
      passwordCheckBox.setToolTipText(Local.get("dlgFTPChooserPasswordCheckBoxToolTip"));
      passwordCheckBox.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               passwordCheckBoxActionPerformed(e);
            }
         });

      // Favorites check box.
      favoriteCheckBox.setText(Local.get("dlgFTPChooserFavoriteCheckBox"));
      favoriteCheckBox.setToolTipText(Local.get("dlgFTPChooserFavoriteToolTip"));
      favoriteCheckBox.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               favoriteCheckBoxActionPerformed(e);
            }
         });

      // Panel to hold site information.
      JPanel northPanel = new JPanel();
      northPanel.setLayout(new GridBagLayout());

      northPanel.add(nameLabel,         constraints(0, 0, GridBagConstraints.EAST, 0, 0, 5, 10));
      northPanel.add(nameComboBox,      constraints(1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 0, 10));

      northPanel.add(serverLabel,       constraints(0, 1, GridBagConstraints.EAST, 0, 0, 5, 0));
      northPanel.add(serverField,       constraints(1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 0, 0));

      northPanel.add(userNameLabel,     constraints(0, 2, GridBagConstraints.EAST, 0, 0, 5, 0));
      northPanel.add(userNameField,     constraints(1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 0, 0));

      northPanel.add(passwordLabel,     constraints(0, 3, GridBagConstraints.EAST, 0, 0, 5, 5));
      northPanel.add(passwordField,     constraints(1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 0, 5));

      northPanel.add(passwordCheckBox,  constraints(1, 4, GridBagConstraints.WEST, 0, 0, 0, 0));

      northPanel.add(favoriteCheckBox,  constraints(1, 5, GridBagConstraints.WEST, 0, 0, 0, 0));
      northPanel.setBorder(new EmptyBorder(5, 5, 0, 5));

      // Create and configure the up and new buttons.
      Dimension iconButtonSize = new Dimension(25, 25);
      if(Platform.getOS() == Platform.osOSX) {
        upButton.setIcon(Utils.readResourceIcon("/images/upfo.gif"));
        upButton.setPressedIcon(Utils.readResourceIcon("/images/puofo.gif"));
      }
      else {
        upButton.setIcon(new UpIcon());
        upButton.setPressedIcon(new UpIconPressed());
      }
      upButton.setPreferredSize(iconButtonSize);
      upButton.setMinimumSize(iconButtonSize);
      upButton.setEnabled(false);
      upButton.setToolTipText(Local.get("dlgFTPChooserUpToolTip"));

      upButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            upButtonActionPerformed(e);
         }
      });

      if(Platform.getOS() == Platform.osOSX) {
           newButton.setIcon(Utils.readResourceIcon("/images/newfo.gif"));
           newButton.setPressedIcon(Utils.readResourceIcon("/images/pnewfo.gif"));
      }
      else {
         newButton.setIcon(new NewIcon());
         newButton.setPressedIcon(new NewIconPressed());
      }
      newButton.setPreferredSize(iconButtonSize);
      newButton.setMinimumSize(iconButtonSize);
      newButton.setEnabled(false);

      newButton.setToolTipText(Local.get("dlgFTPChooserNewToolTip"));
      newButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            newButtonActionPerformed(e);
         }
      });

      // Location of up and new buttons.
      JPanel centerWestPanel = new JPanel();
      centerWestPanel.setLayout(new FlowLayout());
      centerWestPanel.add(upButton);
      centerWestPanel.add(newButton);

      // Proxy button.
      proxyButton.setText(Local.get("dlgFTPChooserProxyButton"));
      proxyButton.setToolTipText(Local.get("dlgFTPChooserProxyToolTip"));
      proxyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            proxyActionPerformed(e);
         }
      });

      // Show all button.
      showAllButton.setText(Local.get("dlgFTPChooserShowAllButton"));
      showAllButton.setToolTipText(Local.get("dlgFTPChooserShowAllToolTip"));
      showAllButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            showAllActionPerformed(e);
         }
      });

      // Connect button.
      connectButton.setText(Local.get("dlgFTPChooserConnectButton"));
      connectButton.setToolTipText(Local.get("dlgFTPChooserConnectToolTip"));
      connectButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            connectActionPerformed(e);
         }
      });

      // Even out the width of these buttons.
      sameSize(proxyButton, showAllButton);
      sameSize(proxyButton, connectButton);
      sameSize(proxyButton, showAllButton);

      // (proxy, show all, and connect) button locations.
      JPanel centerSouthEastPanel = new JPanel();
      centerSouthEastPanel.setLayout(new FlowLayout());
      centerSouthEastPanel.add(showAllButton);
      centerSouthEastPanel.add(proxyButton);
      centerSouthEastPanel.add(connectButton);

      // South half of (new and up) button locations.
      JPanel centerEastPanel = new JPanel();
      centerEastPanel.setLayout(new BorderLayout());
      centerEastPanel.add(centerSouthEastPanel, BorderLayout.SOUTH);

      // Location for the new and up buttons.
      JPanel centerNorthPanel = new JPanel();
      centerNorthPanel.setLayout(new BorderLayout());
      centerNorthPanel.add(centerWestPanel, BorderLayout.WEST);
      centerNorthPanel.add(centerEastPanel, BorderLayout.EAST);

      // Create the list of files.
      filesList.setFixedCellHeight(18);
      filesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      filesList.setCellRenderer(new FileListCellRenderer(this));

      filesList.addListSelectionListener(new JListListener() {
           public void valueChanged(ListSelectionEvent e) {
             filesListValueChanged(e);
           }
      });

      filesList.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            filesListMouseEvent(e);
          }
      });

      // Configure scroll panel to hold the list of files.
      Dimension filesSize = new Dimension(filePanelWidth, 120);
      filesScrollPane.setPreferredSize(filesSize);
      filesScrollPane.setMinimumSize(filesSize);
      filesScrollPane.setViewportView(filesList);

      // Configure the connecting field.
      statusField.setBorder(null);
      statusField.setBackground(new Color(0, 0, 0, 0));
      statusField.setOpaque(false);
      statusField.setEditable(false);
      statusField.setPreferredSize(nameComboBoxSize); // like name field
      statusField.setMinimumSize(nameComboBoxSize);
      statusField.setHorizontalAlignment(SwingConstants.CENTER);
      setStatus(idle);

      // Set label name.
      if(open)
         projectLabel.setText(Local.get("dlgFTPChooserOpenLabel"));
      else
         projectLabel.setText(Local.get("dlgFTPChooserSaveAsLabel"));

      // Configure file name field.
      Platform.addEditHotkeys(projectField);
      if(open)
         projectField.setEditable(false);
      else {
         projectField.setToolTipText(Local.get("dlgFTPChooserProjectToolTip"));
         projectField.addCaretListener(
            new CaretListener() {
               public void caretUpdate(CaretEvent e) {
                  checkOKEnable();
               }
            });
      }
      Dimension projectFieldSize = new Dimension(280, 20);
      projectField.setPreferredSize(projectFieldSize);
      projectField.setMinimumSize(projectFieldSize);

      // Layout the south center panel.
      JPanel southCenterPanel = new JPanel();
      southCenterPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
      southCenterPanel.setLayout(new GridBagLayout());
      southCenterPanel.add(statusField,      constraints(0, 0, 2, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0, 0, 5));

      southCenterPanel.add(projectLabel,    constraints(0, 1, GridBagConstraints.EAST, 0, 0, 5, 5));
      southCenterPanel.add(projectField,    constraints(1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 0, 5));

      // Layout the center panel.
      JPanel centerPanel = new JPanel();
      centerPanel.setLayout(new BorderLayout());
      centerPanel.add(centerNorthPanel, BorderLayout.NORTH);
      centerPanel.add(filesScrollPane,  BorderLayout.CENTER);
      centerPanel.add(southCenterPanel, BorderLayout.SOUTH);

      // Layout the main panel.
      JPanel mainPanel = new JPanel();
      mainPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(northPanel, BorderLayout.NORTH);
      mainPanel.add(centerPanel, BorderLayout.CENTER);

      // Setup the cancel button.
      cancel.setText(Local.get("dlgAllCancelButton"));
      if(open)
         cancel.setToolTipText(Local.get("dlgFTPChooserCancelOpenToolTip"));
      else
         cancel.setToolTipText(Local.get("dlgFTPChooserCancelSaveToolTip"));
      cancel.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               cancelActionPerformed(e);
            }
         });

      // Setup OK/Save button.
      if(open) {
         OK.setText(Local.get("dlgFTPChooserOpenButton"));
         OK.setToolTipText(Local.get("dlgFTPChooserOpenToolTip"));
         OK.setEnabled(false);
      }
      else  {
        OK.setText(Local.get("dlgFTPChooserSaveButton"));
        OK.setToolTipText(Local.get("dlgFTPChooserSaveToolTip"));
      }

      checkOKEnable();
      OK.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               OKActionPerformed();
            }
         });

      Open = new JButton();
      Open.setText(Local.get("dlgFTPChooserOpenDirectoryButton"));
      Open.setToolTipText(Local.get("dlgFTPChooserOpenDirectoryToolTip"));
      Open.setEnabled(false);
      Open.addActionListener(
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               openSelectedFolder();
            }
         });

      sameSize(cancel, OK);
      sameSize(cancel, Open);
      sameSize(cancel, OK);

      // Wire up the OK and cancel keys.
      ActionListener cancelKeyListener =
         new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               cancelActionPerformed(e);
            }
         };
      Platform.setStandardBindings(this, OK, cancelKeyListener);

      // Hide open button for open chooser.
      JPanel leftButtonPanel = new JPanel();
      leftButtonPanel.setLayout(new FlowLayout());
      leftButtonPanel.add(Open);

      // Cancel & OK buttons location.
      JPanel rightButtonPanel = new JPanel();
      rightButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      rightButtonPanel.add(cancel);
      rightButtonPanel.add(OK);

      // Bottom button panel.
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BorderLayout());
      buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));

      if(!open)
         buttonPanel.add(leftButtonPanel, BorderLayout.WEST);

      buttonPanel.add(rightButtonPanel, BorderLayout.EAST);

      // Main dialog title.
      if(open)
         setTitle(Local.get("dlgFTPChooserOpenTitle"));
      else
         setTitle(Local.get("dlgFTPChooserSaveTitle"));

      // Main panel components.
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(mainPanel, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      // Add a listener for the close event.
      addWindowListener(
         new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               thisWindowClosing(e);
            }
         });

      // Set the icon for the dialog.
      Frame frame = JOptionPane.getFrameForComponent(this);
      if(frame != null && Platform.getOS() == Platform.osWindows)
        frame.setIconImage(WolfBase.getApplicationIcon().getImage());


      // Pack the dialog
      pack();
      pack();

      // Now that initialization is finished appropriate values
      // can be initialized in combo box, i.e. favorites.
      // init Favorites cannot be executed before or logic will nullPtr.
      initFavorites();
      this.open = open;
   }

   /**
    * Initializes the page where the user edits the list of FTP favorites.
    */
   private void initFavorites() {
      if(!prefsLoaded) {
         prefsLoaded = true;
         favorites.addFavorite(Local.get("dlgFTPChooserSiteName"),"ftp.demo.example", "demo", "DEMO_PASSWORD");
      }


      favorites.updateName(Local.get("dlgFTPChooserSiteName"),"ftp.demo.example", "demo", "DEMO_PASSWORD");

      // Load up the sites.
      String[] sites = favorites.getFavorites();

      // Show the combo box.
      nameComboBox.setVisible(true);
      if(sites == null)
         sites = new String[0];

      // Add all sites to combo box.
      for(int site=0; site<sites.length; site++) {

         // If the site is not in the combo box then add it.
         int itemCount = nameComboBox.getItemCount();
         boolean done = itemCount < 1;
         int item = 0;
         while(!done) {
            if(sites[site].equals((String)nameComboBox.getItemAt(item))) {
               done = true;
            }
            else {
               item++;
               done = item == itemCount;
               if(done) {
                  nameComboBox.addItem(sites[site]);
               }
            }
         }
      }

      // Remove any site in the combo box that is not in the list of favorites..
      int itemCount = nameComboBox.getItemCount();
      for(int item=itemCount-1; item>=0; item--) {

         // If the site is not in the list of favorites then remove it.
         boolean done = sites.length < 1;
         int site = 0;
         while(!done) {
            if(sites[site].equals((String)nameComboBox.getItemAt(item))) {
               done = true;
            }
            else {
               site++;
               done = site == sites.length;
               if(done && !nullItem.equals((String)nameComboBox.getItemAt(item))) {
                  nameComboBox.removeItemAt(item);
               }
            }
         }
      }

      // If the the last site we accessed was not a site entered by the user
      // then set the combo box to the last item stored.
      if(lastServer == null && lastUsername == null && lastPassword == null) {
         nameComboBox.setSelectedIndex(Math.min(mostRecentSite, nameComboBox.getItemCount()-1));
      }
      else {
         // Fill in text fields so they can edit last accessed site info.
         if(lastServer != null)
            serverField.setText(lastServer);
         else
            serverField.setText("");
         if(lastUsername != null)
            userNameField.setText(lastUsername);
         else
            userNameField.setText("");
         if(lastPassword != null)
            passwordField.setText(lastPassword);
         else
            passwordField.setText("");
      }
   }

   /**
    * Determines if a file is a directory.
    * @param name The name of file.
    */
   final boolean isDirectory(String name) {
      return directories.contains(name);
   }

   /**
    * Auto fills the server, username, and password when the favorite name is chosen.
    * This is not executed if the favorite is deleted or unselected.
    */
   private void nameComboBoxActionPerformed(ActionEvent ae) {

      // Extract the site information from the combo selection & load into fields.
      boolean done = false;
      String site = (String)nameComboBox.getSelectedItem();
      if(site != null) {

         // Fill in address field.
         String server = favorites.getAddress(site);
         if(server != null) {

            // Set fields.
            serverField.setText(server);
            userNameField.setText(favorites.getUsername(site));
            passwordField.setText(favorites.getPassword(site));

            // Clean up static variables.
            curDir = null;
            selectFavoriteCheckBox();
            lastServer = null;
            lastUsername = null;
            lastPassword = null;

            // Mark as favorite site & save password if available.
            if(favorites.getPassword(site) == null) {
               deselectPasswordCheckBox();
            }
            else {
               selectPasswordCheckBox();
            }
            mostRecentSite = nameComboBox.getSelectedIndex();
            PreferenceManager.setDirty(true);
            done = true;
         }
      }

      // If no site is selected then make sure all site infomation fields are clear.
      if(!done) {
         serverField.setText("");
         userNameField.setText("");
         passwordField.setText("");
         deselectFavoriteCheckBox();
         deselectPasswordCheckBox();
         lastServer = null;
         lastUsername = null;
         lastPassword = null;
      }
   }

   /**
    * Creates a new directory.
    */
   private void newButtonActionPerformed(ActionEvent e) {
      FTPNewDirectoryDialog dialog = new FTPNewDirectoryDialog();
      String name = dialog.getDirectoryName(this);
      if(name != null) {
         try {
            // Build up the FTP path name.
            name = FileNames.concatPath(getServerDirectory(), name);

            // Create the new directory using an FTPFile object.
            FTPFile directory = new FTPFile(name);
            directory.setUsername(getContents(userNameField));
            directory.setPassword(getContents(passwordField));
            if(!directory.mkdir())
               throw new Exception();

            // Display the list of files in the new directory.
            serverField.setText(name);
            curDir = name;
            connect();

         }
         catch(Exception ex) {
            Class exClass = ex.getClass();
            if(ftpExceptionClassCache == null) {
               try {
                  ftpExceptionClassCache = Class.forName("Wolf.io.ftp.FTPException");
               }
               catch(ClassNotFoundException notFound) {
                  throw new NoClassDefFoundError(notFound.getMessage());
               }
            }
            if(exClass == ftpExceptionClassCache)
               MyException.reportError(ex, this, Local.get("errE7", ex.getMessage()));
            else
               MyException.reportError(ex, this, MyException.cantCreate, name);
         }
      }
   }

   /**
    * Returns a pseudorandom, uniformly distributed int value between 0 (inclusive) and the specified
    * value (exclusive), drawn from this random number generator's sequence.
    */
   private int nextInt(int n) {
      if (n<=0)
         throw new IllegalArgumentException("n must be positive");

      if ((n & -n) == n)  //i.e., n is a power of 2
         return (int)((n * (long)next(31)) >> 31);

      int bits, val;
      do {
         bits = next(31);
         val = bits % n;
      } while(bits - val + (n-1) < 0);
      return val;
   }

   /**
    * Generates the next pseudorandom number.
    * @param bits The number of bits to be returned.
    */
   private synchronized int next(int bits) {
      seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
      return (int)(seed >>> (48 - bits));
   }

   /**
    * Does the work of OK button.
    */
   private void OKActionPerformed() {
      // Check if the user can navigate down to a directory.
      String filename = getContents(projectField);
      if(open && isDirectory(filename)) {
         openSelectedFolder();
         return;
      }

      String pathname = getServerDirectory();

      // Add on user entered file name and extension.
      if(pathname != null && filename != null)
         pathname = FileNames.concatPath(pathname, filename);
      else
         pathname = null;

      completion = ERROR_OPTION;
      try {
         if(pathname != null) {
            selectedFile = new FTPFile(pathname);
            String username = getContents(userNameField);
            String password = getContents(passwordField);
            if(username != null && password != null) {
               selectedFile.setUsername(username);
               selectedFile.setPassword(password);
            }
            completion = APPROVE_OPTION;
         }
      } catch(Exception ignore) {
         Session.logIgnoredException(ignore);}

      if(completion != APPROVE_OPTION)
         selectedFile = null;

      setVisible(false);
      // If this menubar is present, then remove it so the parent's is shown.
      if(appMenuBar!= null)
         JOptionPane.getFrameForComponent(this).setMenuBar(appMenuBar);
      // Close this dialog.
      this.dispose();
      Platform.restoreMenuHotkeys();
   }

   /**
    * Moves down to the selected directory.
    */
   private void openSelectedFolder() {
      // Check if the seleted file is a directory and navigate to if it is.
      String filename = (String)filesList.getSelectedValue();
      if(filename != null && isDirectory(filename)) {
         curDir = FileNames.concatPath(getServerDirectory(), filename);
         serverField.setText(curDir);
         try {
            connect();
         }
         catch(Exception ex) {
            Class exClass = ex.getClass();
            if(ftpExceptionClassCache == null) {
               try {
                  ftpExceptionClassCache = Class.forName("Wolf.io.ftp.FTPException");
               }
               catch(ClassNotFoundException notFound) {
                  throw new NoClassDefFoundError(notFound.getMessage());
               }
            }
            if(exClass == ftpExceptionClassCache)
               MyException.reportError(ex, this, Local.get("errE7", ex.getMessage()));
            else
               MyException.reportError(ex, this, MyException.cantConnect, getServerDirectory());
         }
         Open.setEnabled(false);
      }
      else
         MyException.reportError(null, this, MyException.cantConnect, getServerDirectory());
   }

   /**
    * Draws a document.
    * @param g The canvas.
    */
   private void paintDocument(Graphics g, int x, int y) {
      // Draw file.
      g.setColor(lightBlue);
      g.drawLine(x+1,y+1,  x+6,y+1);
      g.drawLine(x+6,y+1,  x+10,y+6);
      g.drawLine(x+10,y+6, x+10,y+13);
      g.drawLine(x+10,y+13,x+1,y+13);
      g.drawLine(x+1,y+13, x+1,y+1);

      g.setColor(Color.black);
      g.drawLine(x,y,   x+7,y);
      g.drawLine(x+8,y, x+8,y+1);
      g.drawLine(x+9,y+2, x+9,y+3);
      g.drawLine(x+10,y+4, x+10,y+5);
      g.drawLine(x+11,y+6, x+11,y+14);
      g.drawLine(x+11,y+14, x,y+14);
      g.drawLine(x,y+14, x,y);
      g.drawLine(x+8,y, x+6,y+2);
      g.drawLine(x+6,y+2,  x+11,y+7);
   }

   /**
    * Draws a folder.
    * @param g The canvas.
    */
   private void paintFolder(Graphics g, int x, int y) {
      // Draw folder.
      g.setColor(lightBlue);
      g.fillRect(x+2, y+4, 12, 7);

      g.setColor(mediumBlue);
      g.drawLine(x+8, y+2, x+13, y+2);

      g.setColor(darkBlue);
      g.drawLine(x+8, y+1, x+14, y+1);
      g.drawLine(x+9, y, x+14, y);

      g.setColor(Color.white);
      g.drawLine(x+1, y+3, x+1, y+10);
      g.drawLine(x+1, y+3, x+7, y+3);
      g.drawLine(x+8, y+4, x+13, y+4);

      g.setColor(Color.black);
      g.drawLine(x+1, y+2, x+7, y+2);
      g.drawLine(x+8, y+3, x+13, y+3);
      g.drawLine(x+14, y+2, x+14, y+11);
      g.drawLine(x, y+11, x+14, y+11);
      g.drawLine(x, y+3, x, y+11);
   }

   /**
    * Draws a up folder.
    */
   private void paintUpFolder(Graphics g, int x, int y) {
     // Draw a folder.
     paintFolder(g, x, y);

     // Draw a up arrow.
     g.setColor(Color.black);
     g.drawLine(x+7, y+6, x+7, y+13);
     g.drawLine(x+6, y+7, x+8, y+7);
     g.drawLine(x+5, y+8, x+9, y+8);
     g.drawLine(x+4, y+9, x+10,y+9);
   }

   /**
    * Handles a password check box action. Selected means the password should
    * be saved; unselected means it should not.
    */
   private void passwordCheckBoxActionPerformed(ActionEvent e) {
      // If the favorite check box is selected, then store the
      // favorite with the pasword if password check box is selected.
      if(!allowActions)
         return;

      if(favoriteCheckBox.isSelected()) {
         saveFavorite();
      }
   }

   /**
    * Handles a proxy button action.
    */
   private void proxyActionPerformed(ActionEvent e) {
      try {
         WolfBase.getProxyManager().edit(owner, this);
      }
      catch(MyException me) {
         me.reportError();
      }
   }

   /**
    * Reads the information for the FTP favorites. Pretty straight
    * forward with the exception of password decrypting.
    * @param in The input file.
    */
   public void readPreference(InputFrame in) throws IOException, MyException {

      int count = in.readInt();
      if(count == -1) { // New format.
         mostRecentSite = in.readInt();
         count = in.readInt();
      }

      // Read each site's information and decrypt its password.
      seed = initialSeed;
      for(int i=0; i<count; i++) {
         String site = in.readString();
         String address = in.readString();
         String username = in.readString();
         String password = in.readString();
         if(password != null && password.length() > 0)
            password = encrypt(password);

         if(site != null && site.length() > 0 && address != null && address.length() > 0) {
            favorites.addFavorite(site, address, username, password);
         }
      }

      prefsLoaded = true;
   }

   /**
    * Makes both the width and the height of c1 and c2 the same size
    * so that components line up nicely in trackers.
    * The preferred size of each component is changed.
    */
   private void sameSize(JComponent c1, JComponent c2) {
      int width  = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
      int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);

      Dimension size = new Dimension(width, height);
      c1.setPreferredSize(size);
      c2.setPreferredSize(size);
   }

   /**
    * Saves a favorite site. This method does not require the favorite check box to be selected.
    */
   private void saveFavorite() {

      if(nameComboBox == null)
         return;

      // Make sure we have a server name address.
      String server = getContents(serverField);
      if(server == null) {
         MyException.reportError(null, this, MyException.noSite);
         return;
      }

      // Get the site nickname from the nickname combo box.  If it is null then
      // set it to the server name address.
      String site = (String)nameComboBox.getSelectedItem();
      if(site != null) {
         site = site.trim();
         if(site.length() == 0)
            site = null;
      }
      if(site == null) {
        site = FileNames.stripProtocol(server);
        while(site.length() > 1 && site.charAt(0) == '/' && site.charAt(1) == '/') {
           site = site.substring(1);
        }
        allowActions = false;
        nameComboBox.setSelectedItem(site);
        allowActions = true;
      }

      // Accesss the password from the gui.
      String password = null;
      if(passwordCheckBox.isSelected())
         password = getContents(passwordField);

      // Save the info as a site.
      favorites.addFavorite(site, server, getContents(userNameField), password);
      initFavorites();
      // initFavorites removes the selected item, so need to reselect.
      nameComboBox.setSelectedItem(site);

      // Clean up static members.
      lastServer = null;
      lastUsername = null;
      lastPassword = null;
      PreferenceManager.setDirty(true);
   }

   /**
    * Selects the favorites check box if necessary.
    */
   private void selectFavoriteCheckBox() {
      if(favoriteCheckBox.isSelected())
         return;

      allowActions = false;
      favoriteCheckBox.doClick();
      allowActions = true;
   }

   /**
    * Selects the password check box if necessary.
    */
   private void selectPasswordCheckBox() {
      if(passwordCheckBox.isSelected())
         return;

      allowActions = false;
      passwordCheckBox.doClick();
      allowActions = true;
   }

   /**
    * Selects a file form the list of files.
    */
   private void selectFile() {
      String selection = (String)filesList.getSelectedValue();
      if(selection != null && selection.length() > 0) {
         projectField.setText(selection);
         OK.setEnabled(true);
      }
   }

   /**
    * Sets the file name field and, for FTP files, the server, user name and password fields.
    * @param file
    */
   public void setSelectedFile(File file) {
      projectField.setText(file.getName());
      // Save username, password and server directory if we have it.
      Class fileClass = file.getClass();
      if(ftpFileClassCache == null) {
         try {
            ftpFileClassCache = Class.forName("Wolf.io.ftp.FTPFile");
         }
         catch(ClassNotFoundException e) {
             throw new NoClassDefFoundError(e.getMessage());
         }
      }
      if(fileClass == ftpFileClassCache) {
         FTPFile ftpFile = (FTPFile) file;
         serverField.setText(ftpFile.getParent());
         passwordField.setText(ftpFile.getPassword());
         userNameField.setText(ftpFile.getUsername());
      }
   }

   /**
    * Sets which status string should be used.
    */
   public void setStatus(int status) {
      String msg = null;
      switch(status) {
         case idle:        msg = Local.get("dlgFTPChooserStatusIdle"); break;
         case connecting:  msg = Local.get("dlgFTPChooserStatusConnecting"); break;
         case readingDir:  msg = Local.get("dlgFTPChooserStatusReading"); break;
         case whichAreDir: msg = Local.get("dlgFTPChooserStatusWhichAreDir"); break;
      }
      // Set the status for the user to see.
      final String finalMsg = Local.get("dlgFTPChooserStatusStatus") + msg;
      final Runnable defer =
         new Runnable() {
            public void run() {
               statusField.setText(finalMsg);
            }
         };
      SwingUtilities.invokeLater(defer);
   }

   /**
    * Does the work of show all button.
    */
   private void showAllActionPerformed(ActionEvent e) {
      showAll = showAllButton.isSelected();
      connectActionPerformed(e);
   }

   /**
    * Shows open dialog. Returns APPROVE_OPTION if the user wants the
    * file or CANCEL_OPTION if not.
    * @param parent The recommended parent.
    * @return int The dialog result.
    */
   public int showOpenDialog(Component parent) {

      try {
         initComponents(true);
         projectField.setText(null);
         Utils.setLocationRelativeTo(this, parent);

         // Do OK to finish constructing initComponents().
         Utils.showDialogPause();
         setVisible(true);
      }
      catch (Exception ex) {
         completion = ERROR_OPTION;
      }

      return completion;
   }

   /**
    * Shows save dialog. Returns APPROVE_OPTION if the user wants to save the
    * file or CANCEL_OPTION if not.
    * @param parent The recommended parent.
    * @return int The dialog result.
    */
   public int showSaveDialog(Component parent) {
      try {
         initComponents(false);
         Utils.setLocationRelativeTo(this, parent);

         // Do OK to finish constructing initComponents().
         Utils.showDialogPause();
         setVisible(true);
      } catch (Exception ex) {
         completion = ERROR_OPTION;
      }

      return completion;
   }

   /**
    * Stops any connects that are running.
    */
   private void stopConnecting() {
      if(connectWorker != null) {
         connectWorker.interrupt();
         connectWorker = null;
      }
   }

   /**
    * Handles a window close.
    */
   final void thisWindowClosing(WindowEvent e) {
      completion = CANCEL_OPTION;
      setVisible(false);
      // If this menubar is present, then remove it so the parent's is shown.
      if(appMenuBar!= null)
         JOptionPane.getFrameForComponent(this).setMenuBar(appMenuBar);
      this.dispose();
      Platform.restoreMenuHotkeys();
   }

   /**
    * Handles a up button action, which changes the
    * top-level directory.
    */
   private void upButtonActionPerformed(ActionEvent e) {
      if(atRoot()) {
         Toolkit.getDefaultToolkit().beep();
         return;
      }
      String oldDir = getServerDirectory();
      try {
         FTPFile directory = new FTPFile(oldDir);
         if(directory != null)
            directory = (FTPFile)directory.getParentFile();
         if(directory != null) {
            curDir = directory.toString();
            serverField.setText(curDir);
            connect();
         }
      }
      catch(Exception ex) {
         Class exClass = ex.getClass();
         if(ftpExceptionClassCache == null) {
            try {
               ftpExceptionClassCache = Class.forName("Wolf.io.ftp.FTPException");
            }
            catch(ClassNotFoundException notFound) {
               throw new NoClassDefFoundError(notFound.getMessage());
            }
         }
         if(exClass == ftpExceptionClassCache)
            MyException.reportError(ex, this, Local.get("errE7", ex.getMessage()));
         else
            MyException.reportError(ex, this, MyException.cantConnect, getServerDirectory());
         // Possible we are switching servers so need to reset connection.
         try {
           serverField.setText(oldDir);
           connect();
         }
         catch (Exception exTwo) {Session.logIgnoredException( exTwo );} // Ignore it
      }
   }

   /**
    * Writes the information for the FTP favorites. Pretty straight
    * forward with the exception of password encrypting.
    * @param out The output file.
    */
   public void writePreference(RandomAccessOutputStream out) throws IOException, MyException {
      // Get the site info.
      String[] sites = favorites.getFavorites();

      // If there are zero favorite sites then don't write the prefs.
      if(sites == null || sites.length <= 0)
         return;

      // Write the prefs.
      OutputFrame frame = new OutputFrame(out, getPreferenceID());
      out.writeInt(-1);
      out.writeInt(mostRecentSite);
      out.writeInt(sites.length);
      seed = initialSeed;
      for(int i=0; i<sites.length; i++) {
         frame.writeString(sites[i]);
         frame.writeString(favorites.getAddress(sites[i]));
         frame.writeString(favorites.getUsername(sites[i]));
         frame.writeString(encrypt(favorites.getPassword(sites[i])));
      }
      frame.close();
   }
   // endregion

   // region NESTED CLASSES
   /**
    * Used to render each item in the file list.
    */
   private static class FileListCellRenderer extends JLabel implements ListCellRenderer {
      private static final long serialVersionUID = 42L;
      private static final int margin = 21;
      private final Color selectedColor;
      final FTPFileChooser chooser;

      public FileListCellRenderer(FTPFileChooser chooser) {
         this.chooser = chooser;
         selectedColor = new Color(204, 204, 255);
        setOpaque(false);
        setFont(new Font("Application", Font.BOLD, 12));
      }

      public Component getListCellRendererComponent (JList list,
         Object value,
         int index,
         boolean isSelected,
         boolean cellHasFocus) {

         setText(value.toString());
         setBackground(isSelected ? selectedColor : Color.white);

         return this;
      }

      protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        Dimension size = getSize();
        int width = size.width;
        int height = size.height;
        g.fillRect(0, 0, width, height);

        FontMetrics metrics = g.getFontMetrics();
        g.setColor(Color.black);
        g.drawString(getText(), margin, (height-metrics.getHeight())/2 + metrics.getAscent());

        // Draw the icon.
        if(chooser.isDirectory(getText())) {
          chooser.paintFolder(g, 1, 2);
        }
        else {
          chooser.paintDocument(g, 3, 1);
        }
      }
   } // FileListCellRenderer


   private abstract class JListListener implements ListSelectionListener {
      public abstract void valueChanged(ListSelectionEvent e);
   }


   /**
    * Draws a New directory icon.
    */
   private class NewIcon implements Icon {
     public int getIconHeight() {return 25;}
     public int getIconWidth() {return 25;}
     public void paintIcon(Component c, Graphics g, int x, int y) {
       g.setColor(lightGray);
       g.fillRect(x, y, 25, 25);

       paintFolder(g, x+4, y+6);
     }
   }



   /**
    * Draws a New directory icon pressed.
    */
   private class NewIconPressed implements Icon {
     public int getIconHeight() {return 25;}
     public int getIconWidth() {return 25;}

     public void paintIcon(Component c, Graphics g, int x, int y) {
       g.setColor(mediumGray);
       g.fillRect(x+1, y+1, 23, 23);

       paintFolder(g, x+5, y+7);
     }
   }



   /**
    * Draws a Up directory icon.
    */
   private class UpIcon implements Icon {
     public int getIconHeight() {return 25;}
     public int getIconWidth() {return 25;}
     public void paintIcon(Component c, Graphics g, int x, int y) {
       g.setColor(lightGray);
       g.fillRect(x, y, 25, 25);

       paintUpFolder(g, x+4, y+6);
     }
   }



   /**
    * Draws a Up directory icon pressed.
    */
   private class UpIconPressed implements Icon {
     public int getIconHeight() {return 25;}
     public int getIconWidth() {return 25;}

     public void paintIcon(Component c, Graphics g, int x, int y) {
       g.setColor(mediumGray);
       g.fillRect(x+1, y+1, 23, 23);

       paintUpFolder(g, x+5, y+7);
     }
   }
   // endregion
}
