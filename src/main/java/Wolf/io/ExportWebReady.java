/*
 * Asks where to put a web page, either through a local save dialog or through an FTP chooser, and
 * derives the project file and the player jar beside that page. The constructor runs init or
 * initFTP, which set the page, project and player fields, and then export reads those fields.
 * export writes the project on the calling thread, then starts a SwingWorker that writes the
 * player and then the page under a progress dialog. If no page is chosen or a replace is declined,
 * nothing is written.
 */
package Wolf.io;

import FileFilters.FileType;

import Wolf.WolfBase;
import Wolf.io.ftp.FTPFile;
import Wolf.io.ftp.FTPFileChooser;
import Wolf.io.ftp.FileFactory;
import Wolf.site.SiteDevelopment;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.SwingWorker;
import Wolf.utils.Utils;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Export Web-Ready: the project as a single zipped file, the player and a web page whose applet
 * starts the player on that project, side by side on this computer or on an FTP server. The
 * player is the program itself, run as an applet; it opens its PROJECT parameter.
 */
public class ExportWebReady implements LocalizationKeys {

  /**
   * Used both as the player's file name and, through player.getName(), as the applet's ARCHIVE
   * value.
   */
  private static final String playerName = "player.jar";
  /**
   * The applet the web page starts. In applet mode it still checks the registration.
   */
  private static final String playerClass = "Wolf.Wolf_2";
  /**
   * Written as Main-Class only into a jar built from a class folder; a copied jar keeps its own
   * manifest.
   */
  private static final String mainClass = "Wolf.Main";

  /**
   * The file fields are null until init or initFTP returns true, and export relies on all three
   * being set.
   */
  private SiteDevelopment site;
  private File page;
  private File project;
  private File player;

  public ExportWebReady(SiteDevelopment site, boolean toFTP)
  throws MyException
  {
    this.site = site;
    boolean result = false;
    if (toFTP) {
      result = initFTP();
    } else {
      result = init();
    }
    // Nothing is exported unless a web page was chosen.
    if (result) {
      export();
    }
  }

  /**
   * Returns true only for the first button; closing the dialog gives CLOSED_OPTION, which counts
   * as no.
   */
  private boolean confirmReplace(File file) {
    String[] options = {Local.get("dlgAllYesButton"), Local.get("dlgAllNoButton")};
    Utils.showDialogPause();
    int option = JOptionPane.showOptionDialog(site.getFileDialogFrame(),
        Local.get("dlgAllSaveReplaceMsg", file.getName()),
        Local.get("dlgAllSaveReplaceTitle"), JOptionPane.YES_NO_OPTION,
        JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
    return option == JOptionPane.YES_OPTION;
  }

  /**
   * Neither stream is closed here; each caller closes its own streams in a finally block.
   */
  private void copy(InputStream in, OutputStream out)
  throws IOException
  {
    byte buffer[] = new byte[8 * 1024];
    int length;
    while ((length = in.read(buffer)) != -1) {
      out.write(buffer, 0, length);
    }
  }

  /**
   * Escapes text for the page's title and attribute values, so "A&B" becomes "A&amp;B".
   */
  private static String escape(String s) {
    StringBuffer buffer = new StringBuffer(s.length());
    for (int i = 0 ; i < s.length() ; i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':
          buffer.append("&amp;");
          break;
        case '<':
          buffer.append("&lt;");
          break;
        case '>':
          buffer.append("&gt;");
          break;
        case '"':
          buffer.append("&quot;");
          break;
        default:
          buffer.append(c);
      }
    }
    return buffer.toString();
  }

  private void export()
  throws MyException
  {
    // The project is written as Save writes it, with its own progress.
    site.writeProject(project, true, true);

    // The progress dialog opens before the worker starts, and the finally block in the worker
    // closes it on success and on every reported error.
    site.progressOpen(Local.get(dlgProgressWriting), true, false);
    SwingWorker worker = new SwingWorker() {
      public Object construct() {
        // Holds the target being written, so an IOException names the player until writePlayer
        // returns and the page after that.
        File file = player;
        try {
          site.progressSetMessage(Local.get(dlgProgressSavePlayer));
          writePlayer();
          file = page;
          site.progressSetMessage(Local.get(dlgProgressSaveWebPage));
          writePage();
        } catch (IOException ie) {
          MyException.reportError(ie, null, MyException.cantWriteTo, file.toString());
        } catch (MyException me) {
          me.reportError();
        } finally {
          site.progressClose();
        }
        return null;
      }
    };
    worker.start();
  }

  private boolean init()
  throws MyException
  {
    String title = Local.get(mscWebPageTitle);
    // The suggested name is the site title without its type extension, followed by ".html".
    String name = FileNames.stripTypeExtension(site.getTitle()) + ".html";
    Frame frame = site.getFileDialogFrame();
    File file = null;
    if (Platform.useSwingFileDialogs()) {
      JFileChooser chooser = new JFileChooser(Platform.getDocumentFolder());
      chooser.setDialogTitle(title);
      chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name));
      Utils.addNewFolderListener(chooser);
      Utils.showDialogPause();
      if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
        file = chooser.getSelectedFile();
      }
    } else {
      FileDialog chooser = new FileDialog(frame, title, FileDialog.SAVE);
      chooser.setFile(name);
      Utils.showDialogPause();
      chooser.setVisible(true);
      if (chooser.getFile() != null) {
        file = new File(FileNames.concatPath(chooser.getDirectory(), chooser.getFile()));
      }
    }
    if (file == null) {
      return false;
    }
    // The chosen name may lack an extension, so ".html" is added here before the existence check.
    file = webPageFile(file.getPath());
    // The Mac's own dialog has asked already.
    if (file.exists() && Platform.getOS() != Platform.osOSX && Platform.useSwingFileDialogs()
        && !confirmReplace(file)) {
      return false;
    }
    page = file;
    // For a page "/web/Demo.htm", the project becomes "/web/Demo" plus the project extension and
    // the player becomes "/web/player.jar".
    String base = FileNames.stripTypeExtension(file.getName());
    project = new File(file.getParentFile(), base + FileType.prjExtension);
    player = new File(file.getParentFile(), playerName);
    return true;
  }

  private boolean initFTP()
  throws MyException
  {
    FTPFileChooser chooser = new FTPFileChooser(site.getFileDialogFrame());
    Utils.showDialogPause();
    if (chooser.showSaveDialog(site.getSitePane()) != FTPFileChooser.APPROVE_OPTION) {
      return false;
    }
    FTPFile file = chooser.getSelectedFile();
    // The cast expects FileFactory to return an FTPFile for the chosen path; that new object
    // carries no credentials, so they are copied from the chooser's file.
    FTPFile ftpPage = (FTPFile)webPageFile(file.getPath());
    ftpPage.setUsername(file.getUsername());
    ftpPage.setPassword(file.getPassword());
    // Unlike the local path, there is no platform check here, so an existing page on the server is
    // always confirmed through confirmReplace.
    if (ftpPage.exists() && !confirmReplace(ftpPage)) {
      return false;
    }
    page = ftpPage;
    String base = FileNames.stripTypeExtension(ftpPage.getName());
    project = sibling(ftpPage, base + FileType.prjExtension);
    player = sibling(ftpPage, playerName);
    return true;
  }

  /**
   * A file beside the web page on the server, with its credentials.
   */
  private FTPFile sibling(FTPFile file, String name) {
    // The sibling is built from the parent path alone, so the credentials are copied again for
    // each one.
    FTPFile f = new FTPFile(file.getParent(), name);
    f.setUsername(file.getUsername());
    f.setPassword(file.getPassword());
    return f;
  }

  /**
   * The web page's file, with ".html" added unless it is there.
   */
  private File webPageFile(String path) {
    // Lowercasing the path only for the test keeps the name as typed: "Page.HTM" stays the same
    // and "index" becomes "index.html".
    String lower = path.toLowerCase();
    if (!lower.endsWith(".html") && !lower.endsWith(".htm")) {
      path += ".html";
    }
    return FileFactory.newFile(path);
  }

  /**
   * Adds each file under folder, recursing into subfolders; an entry name is the prefix plus the
   * file name, and a folder gets its own entry ending in "/".
   */
  private void writeFolder(JarOutputStream jar, File folder, String prefix)
  throws IOException
  {
    File files[] = folder.listFiles();
    // listFiles returns null when the folder cannot be listed, and that folder then adds nothing.
    if (files == null) {
      return;
    }
    for (int i = 0 ; i < files.length ; i++) {
      String name = prefix + files[i].getName();
      if (files[i].isDirectory()) {
        jar.putNextEntry(new JarEntry(name + "/"));
        jar.closeEntry();
        writeFolder(jar, files[i], name + "/");
      } else if (!name.equals("META-INF/MANIFEST.MF")) {
        jar.putNextEntry(new JarEntry(name));
        InputStream in = new BufferedInputStream(new FileInputStream(files[i]));
        try {
          copy(in, jar);
        } finally {
          in.close();
        }
        jar.closeEntry();
      }
    }
  }

  private void writePage()
  throws IOException
  {
    // The page uses CRLF line ends and is encoded as UTF-8, which matches the charset declared in
    // its META tag.
    String nl = "\r\n";
    StringBuffer html = new StringBuffer();
    html.append("<HTML>").append(nl);
    html.append("<HEAD>").append(nl);
    html.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">").append(nl);
    html.append("<TITLE>").append(escape(site.getTitle())).append("</TITLE>").append(nl);
    html.append("</HEAD>").append(nl);
    html.append("<BODY>").append(nl);
    // CODE is the class name with ".class" appended, and the applet's size is the project's width
    // and height.
    html.append("<APPLET CODE=\"").append(playerClass).append(".class\" ARCHIVE=\"")
        .append(escape(player.getName())).append("\" WIDTH=\"").append(site.getProjectWidth())
        .append("\" HEIGHT=\"").append(site.getProjectHeight()).append("\">").append(nl);
    html.append("<PARAM NAME=\"PROJECT\" VALUE=\"").append(escape(project.getName()))
        .append("\">").append(nl);
    html.append("</APPLET>").append(nl);
    html.append("</BODY>").append(nl);
    html.append("</HTML>").append(nl);

    OutputStream out = FileFactory.newOutputStream(page);
    try {
      out.write(html.toString().getBytes("UTF-8"));
    } finally {
      out.close();
    }
  }

  /**
   * Copies the program's jar as the player. A program run from its class folder gets a jar of
   * that folder.
   */
  private void writePlayer()
  throws IOException, MyException
  {
    File source;
    try {
      // The code source is either a jar or a class folder; any failure here, including a null code
      // source or a bad URI, becomes a cantCopy error.
      source = new File(WolfBase.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    } catch (Exception ex) {
      throw new MyException(ex, MyException.cantCopy, playerName);
    }

    OutputStream out = new BufferedOutputStream(FileFactory.newOutputStream(player));
    try {
      // A class folder is packed into a new jar, while a jar is copied byte for byte.
      if (source.isDirectory()) {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
        JarOutputStream jar = new JarOutputStream(out, manifest);
        writeFolder(jar, source, "");
        // finish completes the jar without closing the underlying stream, which the outer finally
        // block closes.
        jar.finish();
      } else {
        InputStream in = new BufferedInputStream(new FileInputStream(source));
        try {
          copy(in, out);
        } finally {
          in.close();
        }
      }
    } finally {
      out.close();
    }
  }
}
