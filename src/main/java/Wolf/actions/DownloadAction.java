package Wolf.actions;

import Wolf.io.ExportHTML;
import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.ZipInput;
import Wolf.io.ftp.FileFactory;
import Wolf.pageObjects.PageObject;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.awt.FileDialog;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Download a file from a URL and save it to a local file chosen by the user.
 *
 * @see ProjectAction
 */
public class DownloadAction extends AbstractProjectAction implements LocalizationKeys {

	/**
	 * URL of source file.
	 */
	protected URL fileURL;

	/**
	 * Constructor for object serialization.
	 */
	public DownloadAction() {
	}

	/**
	 * Constructor for project.
	 *
	 * @param project Project this is associated with.
	 */
	protected DownloadAction(SiteBase project) {
		// The project must be set here because later calls such as isMediaFileInUse and run read
		// site.
		this.site = project;
	}

	/**
	 * Write action to HTML file.
	 *
	 * @param html Class that generates HTML output.
	 * @throws IOException on error.
	 */
	public void exportHTML(ExportHTML html) throws IOException {
		// This action produces no HTML output; exporting only emits the downloadUnsupported warning.
		html.warning(ExportHTML.downloadUnsupported);
	}

	/**
	 * Write action to HTML file header.
	 *
	 * @param html  Class that generates HTML output.
	 * @throws IOException on error.
	 * @throws MyException on error.
	 */
	@Override
	public void exportHTMLHeader(ExportHTML html) throws IOException, MyException {
		html.warning(ExportHTML.downloadUnsupported);
	}

	/**
	 * Create a new instance of action.
	 *
	 * @param project Project this is associated with.
	 * @param action  Action object used in constructor.
	 * @return a new instance of action.
	 */
	@Override
	public ProjectAction getAction(SiteBase project, SiteAction action) {
		return new DownloadAction(project);
	}

	/**
	 * Does this action refer to the given file as its source?
	 *
	 * @param path Relative path of file we are checking.
	 * @retval true This is in use.
	 * @retval false This is not in use at this time.
	 */
	@Override
	public boolean isMediaFileInUse(String path) {
		// With no URL set, no file is in use. Otherwise the check compares against the URL's path
		// relative to the site.
		if (fileURL != null)
			if (path.equals(FileNames.getRelativePath(site, fileURL)))
				return true;
		return false;
	}

	/**
	 * Get key associated with class used to load it.
	 *
	 * @return key associated with class used to load it.
	 */
	public String key() { return "load"; }

	/**
	 * Read object from file.
	 *
	 * @param in Input stream to read from.
	 * @throws IOException on error.
	 */
	public void readObject(InputFrame in, ZipInput zip) throws IOException {
		InputFrame frame;
		// A missing "load" frame leaves fileURL and the enabled state untouched. A malformed
		// "furl" string throws MalformedURLException, which is an IOException.
		if ((frame = in.findFrame(key())) != null) {
			String str = frame.getString("furl");
			fileURL = new URL(str);
			setEnabled(true);
		}
	}

	/**
	 * Run action.
	 *
	 * @param e          Mouse event.
	 * @param kind       Kind of event.
	 * @param page       Page this occurs on.
	 * @param pageObject Page Object this occurs on.
	 * @throws MyException on error.
	 */
	public void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) throws MyException {
		BufferedInputStream is = null;
		OutputStream os = null;
		byte iobuffer[] = new byte[2048];

		try {
			File fileDest = null;
			// This name is only the default shown in the save dialog.
			String path = FileNames.getName(fileURL.getFile());
			String fileTitle = Local.get("actnDownloadMsg", path);
			java.awt.Frame frame = site.getFileDialogFrame();

			if (Platform.useSwingFileDialogs()) {
				JFileChooser chooser = new JFileChooser();
				chooser.setSelectedFile(new File(path));
				chooser.setDialogTitle(fileTitle);
				Utils.addNewFolderListener(chooser);
				// Read-only folders are switched on only while the Swing chooser is open, and are
				// switched off again after it closes.
				Utils.setReadOnlyFolders(true);
				Utils.showDialogPause();
				if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
					fileDest = chooser.getSelectedFile();
					if (fileDest.exists())
					{
						String[] optionStrings = {
								Local.get("dlgAllYesButton"),
								Local.get("dlgAllNoButton")
						};
						Utils.showDialogPause();
						int result = JOptionPane.showOptionDialog(
								site.getSitePane(),
								Local.get("dlgAllSaveReplaceMsg", fileDest.getName()),
								Local.get("dlgAllSaveReplaceTitle"),
								JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
								null, optionStrings, optionStrings[0]);
						// The custom options make the returned index match the constants: 0 (first
						// button) is YES_OPTION and 1 is NO_OPTION. Choosing No or closing the
						// prompt cancels the download.
						switch (result) {
							case JOptionPane.YES_OPTION:
								try {
									// A failed delete is only logged; the copy below still goes
									// ahead.
									fileDest.delete();
								} catch (Throwable ignore) {
									Session.logIgnoredException(ignore);
								}
								break;
							case JOptionPane.NO_OPTION:
							case JOptionPane.CLOSED_OPTION:
								fileDest = null;
								break;
						}
					}
				}
				Utils.setReadOnlyFolders(false);
			} else {
				FileDialog fd = new FileDialog(frame, fileTitle, FileDialog.SAVE);
				fd.setFile(path);
				Utils.showDialogPause();
				fd.setVisible(true);
				// The AWT dialog returns a null file when the user cancels.
				if (fd.getFile() != null)
					fileDest = new File(FileNames.concatPath(fd.getDirectory(), fd.getFile()));
			}

			if (fileDest != null) {
				site.waitCursor();
				try {
					// A null result after a user cancel ends quietly. Any other null result is
					// reported as cantReadFrom.
					URL cached = site.getCache().cacheURL(fileURL);
					if (cached == null) {
						if (!site.getCache().getCanceled())
							throw new MyException(null, MyException.cantReadFrom, fileURL.toString());
					} else {
						try {
							is = new BufferedInputStream(cached.openStream());
							os = FileFactory.newOutputStream(fileDest);

							int count;
							// read returns -1 at end of stream and may return 0, so only positive
							// counts are written.
							do {
								count = is.read(iobuffer);
								if (count > 0) os.write(iobuffer, 0, count);
							} while (count >= 0);
							os.close();
							os = null;
						} catch (IOException ex) {
							// The error names the file, not the full URL.
							throw new MyException(ex, MyException.cantReadFrom, path.toString());
						} finally {
							// Close failures are swallowed so they cannot hide an exception
							// already being thrown. The output is closed first.
							try { if (os != null) os.close(); } catch (Throwable ignore) { }
							try { if (is != null) is.close(); } catch (Throwable ignore) { }
						}
					}
				} finally {
					// The cursor is restored even when the copy throws.
					site.normalCursor();
				}
			}
		} catch (java.security.AccessControlException ae) {
			throw new MyException(ae, MyException.security);
		}
	}

	/**
	 * Set zip file to read from.
	 *
	 * @param zipInput Zip file to read from.
	 */
	@Override
	public void setZipFile(ZipInput zipInput) {
		// fileURL is replaced by whatever checkIndex returns for it.
		fileURL = zipInput.checkIndex(fileURL);
	}

}
