/*
 * Edits and stores one site action's movie settings: which movie plays, its position, its layer
 * and its playback flags, all kept in the inherited fields movieURL, movieX, movieY and
 * movieFlags. getPanel builds a three-tab Swing panel from those fields, and closePanel writes the
 * controls back into them. The movie can be picked from a per-category folder list, a local file
 * dialog or an FTP chooser. copyObject and pasteObject move the same fields through scrap frames,
 * writeObject saves them to a project stream, and exportHTMLActionObjects turns them into a
 * positioned DIV with an insertMovie script call. A static weak-reference registry lets startSave
 * and writeObject find editors that share one movie, so that movie is copied only once.
 */
package Wolf.actions;

import FileFilters.FileType;
import FileFilters.FilterFactory;

import Paint.PaintImage;

import Wolf.io.ExportHTML;
import Wolf.io.FileNames;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.io.ftp.FTPFileChooser;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.QuickTimeUtil;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.MovieComponent;
import Wolf.widgits.WholeNumberField;

import BriteRia.ActionEditor;
import BriteRia.LocationPicker;
import BriteRia.VerifyMedia;

import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This class edits the movie related project actions
 */

public class MovieActionEditor extends MovieAction implements ProjectActionEditor, LocalizationKeys
{
	/**
	 * The site action this editor belongs to. It is set by getAction and read in
	 * exportHTMLActionObjects for the timer kind and delay.
	 */
	private SiteAction action;

	// Entry of the movie list: shown by name, compared by URL
	private class MovieInfo
	{
		/**
		 * Display text for the list row, returned by toString.
		 */
		String name;
		/**
		 * Identity of the entry; equals compares its string form.
		 */
		URL    url;

		public String toString() {return name;}
		/**
		 * Two entries for the same movie URL are equal, so Vector.contains in loadMovieLibrary
		 * skips a movie already listed by another editor. The argument is cast without a type
		 * check, so only MovieInfo values may be compared.
		 */
		public boolean equals(Object o) {return url.toString().equals(((MovieInfo)o).url.toString());}
	}

	/**
	 * Cleared while the code itself changes the category combo, so categoriesComboActionPerformed
	 * ignores those events instead of reloading the list a second time.
	 */
	private boolean allowActions=true;
	/**
	 * Shared by all editors: the folder where the local browse dialog opens. It starts at
	 * media/movies under the site code base and then follows the folder of the last accepted file.
	 */
	private static File defaultPath;
	/**
	 * The action editor dialog hosting this panel, set in getPanel. It is hidden while other
	 * dialogs are open and is the parent for error reports.
	 */
	private ActionEditor dialog;
	/**
	 * Shared flag, set by loadMovieLibrary once the in-use list has been shown. Until then, the
	 * first load gathers in-use movies whatever category is selected.
	 */
	private static boolean inUseShown=false;
	/**
	 * Shared category name, restored into the combo by getPanel and used as the folder name under
	 * media/movies by loadMovieLibrary.
	 */
	private static String lastCategory;
	/**
	 * Combo items rebuilt by getPanel: the in-use label at index 0, followed by folder names.
	 */
	private static String[] movieFolderNames;
	/**
	 * Entries currently shown in movieList, in row order. movieListSelectionPerformed relies on
	 * row index and array index matching.
	 */
	private MovieInfo[] movieLibrary=null;
	/**
	 * Shared registry of every live editor, held through weak references. The constructors and
	 * clone add to it, and startSave drops cleared references. startSave and writeObject walk it
	 * so that editors pointing at the same
	 * movie share one saved copy.
	 */
	private static java.util.Vector movieActions = new java.util.Vector();
	/**
	 * Snapshot of movieURL taken by startSave, before writeObject may replace movieURL with the
	 * saved location. writeObject matches editors on this snapshot.
	 */
	private URL oldMovieURL;
	/**
	 * Cleared for every live editor by startSave, and set once writeObject has written this
	 * editor's movie.
	 */
	private boolean saved;

	private javax.swing.JRadioButton behindRadioButton;
	private javax.swing.JComboBox    categoriesCombo;
	private javax.swing.JCheckBox    controllerCheckBox;
	/**
	 * Created with the editor rather than in getPanel, because isEnabled and setEnabled keep the
	 * enabled state in this box even when no panel has been built.
	 */
	private javax.swing.JCheckBox    enableCheckBox = new javax.swing.JCheckBox();
	private javax.swing.JCheckBox    firstFrameCheckBox;
	private WholeNumberField         hTextField;
	private javax.swing.JCheckBox    lastFrameCheckBox;
	private javax.swing.JCheckBox    loopCheckBox;
	private javax.swing.JList        movieList;
	private javax.swing.JRadioButton overRadioButton;
	/**
	 * Created with the editor so setMovieName can update it before getPanel places it.
	 */
	private javax.swing.JLabel       selectedMovie = new javax.swing.JLabel();
	private WholeNumberField         vTextField;
	private javax.swing.JRadioButton withRadioButton;

	/**
	 * Constructs a movie editor with no site associated with it.
	 */
	public MovieActionEditor()
	{
		// Registered through a weak reference so the shared registry does not keep the editor from
		// being collected.
		movieActions.add(new java.lang.ref.WeakReference(this));
	}

	/**
	 * Constructs an empty MovieActionEditor and associates it with site.
	 */
	public MovieActionEditor(SiteBase site)
	{
		super(site);
		// Same registration as the no-argument constructor.
		movieActions.add(new java.lang.ref.WeakReference(this));
	}

    protected void finalize() throws java.lang.Throwable
    {
		movieActions.remove(this);
		super.finalize();
	}

	/**
	 * Utility to ease the positioning of components within the panel.
	 * used to hide the verbose code required to set the format of a
	 * GridBagConstraint
	 */
	private java.awt.GridBagConstraints constraints(int column, int row,
	                                             int anchor, int left,
	                                             int top, int right, int bottom)
	{
		// Delegates with a span of one column and one row.
		return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
	}
	/**
	 * Utility to ease the positioning of components within the panel.
	 * used to hide the verbose code required to set the format of a
	 * GridBagConstraint
	 */
	private java.awt.GridBagConstraints constraints(int column, int row,
	                                             int gridWidth, int gridHeight,
	                                             int anchor, int left,
	                                             int top, int right, int bottom)
	{
		// No weight and no fill, so each component keeps its preferred size. Parameters arrive as
		// left, top, right, bottom, while Insets takes top, left, bottom, right, so they are
		// reordered below: constraints(0,0,WEST,5,0,5,0) gives 5 px on the left and 5 px on the
		// right.
		java.awt.GridBagConstraints gb = new java.awt.GridBagConstraints();
		gb.gridx = column;
		gb.gridy = row;
		gb.gridwidth = gridWidth;
		gb.gridheight = gridHeight;
		gb.weightx = 0;
		gb.weighty = 0;
		gb.anchor = anchor;
		gb.fill = java.awt.GridBagConstraints.NONE;
		gb.insets = new java.awt.Insets(top, left, bottom, right);
		gb.ipadx = 0;
		gb.ipady = 0;
		return gb;
	}


	/**
	 * Hides the editor dialog while a local file dialog is up and shows it again afterwards.
	 * Platform.useSwingFileDialogs chooses between a JFileChooser and an AWT FileDialog. An
	 * accepted, existing file becomes the movie.
	 */
	private void buttonBrowseActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Called when the local browse button is clicked

		dialog.setVisible( false );
		File f = null;
		java.awt.Frame frame = site.getFileDialogFrame();
		String title = Local.get("actnMovieBrowseTitle");

		// On first use, the dialog opens in media/movies under the site code base.
		if(defaultPath == null)
			defaultPath = new File(FileNames.stripProtocol(
									FileNames.concatPath(
									FileNames.concatPath(site.getCodeBase(), "media"),
									"movies")));

		if (Platform.useSwingFileDialogs())
		{
			JFileChooser chooser=new JFileChooser(defaultPath);
			FileFilter filter = FilterFactory.getMovieFileFilter();
			chooser.setFileFilter(filter);
			chooser.setDialogTitle(title);
			Utils.addNewFolderListener(chooser);
			Utils.showDialogPause();
			if (chooser.showOpenDialog(frame)==JFileChooser.APPROVE_OPTION)
			{
				f=chooser.getSelectedFile();
				// A typed name can bypass the chooser's filter, so the choice is checked again.
				// invalidFileType is reported and the file dropped.
				if (!filter.accept(f))
				{
					MyException.reportError(null,dialog,MyException.invalidFileType,f.toString());
					f=null;
				}
			}
		}
		else
		{
			java.awt.FileDialog fileChooser =
				new java.awt.FileDialog(frame, title);
			// The factory's movie filter is cast here to FilenameFilter and later to a Swing
			// FileFilter, so the object must implement both.
			java.io.FilenameFilter filter =
				(java.io.FilenameFilter) FilterFactory.getMovieFileFilter();
			fileChooser.setFilenameFilter(filter);
			fileChooser.setDirectory(defaultPath.toString());
			// AWT FileDialog does not apply a FilenameFilter on Windows, so the filter pattern is
			// placed in the file name field instead.
			if(Platform.getOS() == Platform.osWindows)
				fileChooser.setFile(FilterFactory.getMovieFilterString());
			Utils.showDialogPause();
			fileChooser.setVisible(true);
	
			// A null file name means the dialog was cancelled, and the movie stays as it was.
			if(fileChooser.getFile() != null)
			{
				f = new File(FileNames.concatPath(fileChooser.getDirectory(),
													fileChooser.getFile()));
				if(!((javax.swing.filechooser.FileFilter)filter).accept(f))
				{
					MyException.reportError(null,
											dialog,
											MyException.invalidFileType,
											f.toString());
					f = null;
				}
			}
		}
		
		if(f != null)
		{
			try
			{
				// A missing file is reported as fileNotFound and leaves the current movie unchanged.
				if(f.exists() == false)
					throw new IOException();
				// The next browse starts in the folder of this file.
				defaultPath = new File(f.getParent());
				movieURL = FileNames.toURL(f);
				setMovieName();
				// Picking a movie ticks the enable box, which notifies the dialog.
				setEnabled(true);
			}
			catch(IOException io)
			{
				MyException.reportError(io, dialog, MyException.fileNotFound, f.toString());
			}
		}
		Utils.showDialogPause();
		dialog.setVisible(true);
	}

	/**
	 * Hides the editor dialog while an FTP chooser is shown. An approved choice is parsed from its
	 * string form into the movie URL. Any failure, including a malformed URL, is reported as
	 * fileNotFound and leaves the movie unchanged.
	 */
	private void buttonBrowseFTPActionPerformed(java.awt.event.ActionEvent evt)
	{
		dialog.setVisible( false );
		
		FTPFileChooser chooser=new FTPFileChooser(site.getFrame());

		FileFilter filter = FilterFactory.getFTPMovieFileFilter();
		chooser.addChoosableFileFilter(filter);

		int returnVal = chooser.showOpenDialog(site.getSitePane());
		// Only APPROVE_OPTION takes the chosen file.
		if (returnVal == FTPFileChooser.APPROVE_OPTION)
		{
			try {
				movieURL = new URL(chooser.getSelectedFile().toString());
				setMovieName();
				setEnabled(true);
			} catch (Exception ex) {
				MyException.reportError(ex,dialog,MyException.fileNotFound,String.valueOf(chooser.getSelectedFile()));
			}
		}
		Utils.showDialogPause();
		dialog.setVisible(true);		
	}

	/**
	 * Runs when the user changes category. It remembers the choice in the shared lastCategory and
	 * reloads the list, but does nothing while allowActions is false.
	 */
	private void categoriesComboActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			if (allowActions == true)
			{
				lastCategory = (String)categoriesCombo.getSelectedItem();
				fillMovieList();
			}
		}
		catch (MyException me) {me.reportError(dialog);}
	}

	/**
	 * Copies the editor through super.clone. The copy gets its own enable check box carrying the
	 * current state, so toggling one does not toggle the other. Its URL is rebuilt from the string
	 * form and set to null if that fails. The copy is registered like a newly built editor.
	 */
	public synchronized Object clone()
	{
		MovieActionEditor that = (MovieActionEditor)super.clone();
		that.enableCheckBox = new javax.swing.JCheckBox();
		that.setEnabled(enableCheckBox.isSelected());
		try
		{
			if (movieURL!=null) {that.movieURL = new URL(movieURL.toString());}
		}
		catch (java.net.MalformedURLException m)
		{
			Session.logIgnoredException(m);
			that.movieURL = null;
		}
		movieActions.add(new java.lang.ref.WeakReference(that));
		return that;
	}

	/**
	 * Writes the panel back into the fields, but only when the action is enabled. If it is enabled
	 * with no movie, the box is unticked instead. Always returns true.
	 */
	public boolean closePanel()
	{
		if (enableCheckBox.isSelected())
		{
			if (movieURL==null) {enableCheckBox.setSelected(false);}
			else
			{
				movieX = hTextField.getValue();
				movieY = vTextField.getValue();

				// Flags are rebuilt from scratch so that cleared boxes drop their old bits.
				movieFlags = 0;

				// Over is the fallback layer when neither behind nor with is selected. getPanel
				// decodes the same bits in the same order.
				if (behindRadioButton.isSelected()) {movieFlags |= MovieComponent.f_layerUnder;}
				else if (withRadioButton.isSelected()) {movieFlags |= MovieComponent.f_layerWith;}
				else {movieFlags |= MovieComponent.f_layerOver;}

				if (firstFrameCheckBox.isSelected()) {movieFlags |= MovieComponent.f_firstFrame;}
				if (lastFrameCheckBox.isSelected()) {movieFlags |= MovieComponent.f_lasfFrame;}
				if (loopCheckBox.isSelected()) {movieFlags |= MovieComponent.f_loop;}
				if (controllerCheckBox.isSelected()) {movieFlags |= MovieComponent.f_controller;}
			}
		}
		return true;
	}

	/**
	 * Writes three scrap frames: under key() the cached movie location, under "cash" the same
	 * location, and under "mvpm" a count of 3 followed by x, y and flags, which pasteObject reads
	 * back. Both the original and the cached location are added to extraFiles. Nothing is written
	 * without a movie.
	 */
	public synchronized void copyObject(StringBuffer scrap, java.util.Vector extraFiles)
	{
		if (movieURL!=null)
		{
			ScrapOutputFrame workFrame = new ScrapOutputFrame(scrap,key());

			workFrame.writeString(site.getCache().cacheURL(movieURL.toString(),true));
			workFrame.close();

			workFrame = new ScrapOutputFrame(scrap,"cash");
			String cachedFile = site.getCache().cacheURL(movieURL.toString(),true);
			workFrame.writeString(cachedFile);
			workFrame.close();

			workFrame = new ScrapOutputFrame(scrap,"mvpm");
			workFrame.writeInt(3);
			workFrame.writeInt(movieX);
			workFrame.writeInt(movieY);
			workFrame.writeInt(movieFlags);
			workFrame.close();

			extraFiles.addElement(movieURL.toString());
			extraFiles.addElement(cachedFile);
		}
	}

	/**
	 * Called once per layer pass, and writes the movie only in the pass that matches its layer
	 * bits.
	 */
	public void exportHTMLActionObjects(ExportHTML html, int layer) throws IOException, MyException
	{
		int properLayer = 0;
		// Maps the layer bits to the pass in which the movie is written: f_layerUnder gives -1,
		// f_layerWith gives 0, and f_layerOver gives 1. If both bits are set, no case matches
		// and properLayer stays 0.
		switch(movieFlags & MovieComponent.mask_layer)
		{
			case MovieComponent.f_layerUnder:
				properLayer = -1;
				break;
			case MovieComponent.f_layerWith:
				properLayer = 0;
				break;
			case MovieComponent.f_layerOver:
				properLayer = 1;
				break;
		}

		if((movieURL != null) && (layer == properLayer))
		{
			// Each warning flags a setting that is checked here and not passed to the HTML output:
			// an arriving timer with a non-zero delay, looping, holding the last frame, and a
			// missing first-frame flag.
			if((action.getTimerKind() == TimerAction.timer_arrive) &&
					action.getTimerDelay() != 0)
			{
				html.warning(ExportHTML.arriveMovieUnsupported);
			}

			if((movieFlags & MovieComponent.f_loop) != 0)
				html.warning(ExportHTML.movieLoopUnsupported);
			if((movieFlags & MovieComponent.f_lasfFrame) != 0)
				html.warning(ExportHTML.movieLastFrameUnsupported);
			if((movieFlags & MovieComponent.f_firstFrame) == 0)
				html.warning(ExportHTML.movieFirstFrameUnsupported);

			// Read before the size is measured. It decides the extra height given to insertMovie.
			boolean hasController = ((movieFlags & MovieComponent.f_controller) != 0);

			// copy the cached movie
			URL cachedMovie = site.getCache().cacheURL(movieURL);
			File movie = html.copyFile(cachedMovie.toString());

			//get dimensions
			java.awt.Dimension size = movieSize(cachedMovie);

			// One z-index value serves as both the DIV id suffix and its Z-INDEX style.
			int zIndex = html.getZIndex();

			// Fixed offsets added to the stored position, so movieX=100, movieY=40 gives TOP:58px
			// and LEFT:119px.
			int topOffset = 18;
			int leftOffset = 19;

			// add stuff to HTML
			ExportHTML.Tag div = html.multiLineTag("DIV", false);
			div.attribute("ID", "movie" + zIndex);
			div.attribute("STYLE", "position:absolute; " +
			                       "TOP:" + (topOffset + movieY) + "px; " +
			                       "LEFT:" + (leftOffset + movieX) + "px; " +
			                       "WIDTH:" + size.width + "px; " +
			                       "HEIGHT:" + size.height + "px; " +
			                       "Z-INDEX:" + zIndex + ";");
			html.out.writeln(">");

            // The controller height is added after the DIV style is written, so only insertMovie
            // sees it. A 320x240 movie with a controller gets a 240 px DIV and insertMovie height
            // 256.
            if(hasController)
            {
				size.height += 16;
			}

			ExportHTML.Tag script = html.multiLineTag("SCRIPT", false);
			script.attribute("language", "JavaScript");
			script.attribute("type", "text/javascript");
			html.out.writeln(">");

			// The last two insertMovie arguments are always the literal "true".
			html.writeln("insertMovie(\"" + html.getMediaName(movie) + "\",\"" + size.width + "\",\"" + size.height + "\",\"" + "true" + "\",\"" + "true" + "\");");
			
			script.end();

			div.end();
		}
	}

	/**
	 * Reloads the library for the current category, shows it, and selects every row whose URL
	 * equals movieURL. If several rows match, the last one stays selected. Without a movie or a
	 * library, no row is selected.
	 */
	private void fillMovieList() throws MyException
	{
		loadMovieLibrary();
		if (movieLibrary!=null) {movieList.setListData(movieLibrary);}

		if (movieURL!=null && movieLibrary!=null)
		{
			for (int i=0; i<movieLibrary.length; i++)
			{
				if (movieURL.equals(movieLibrary[i].url)) {movieList.setSelectedIndex(i);}
			}
		}
		else {return;}
	}

	/**
	 * The controller option is only available while the first-frame box is ticked.
	 */
	public void firstFrameCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
	{
		controllerCheckBox.setEnabled(firstFrameCheckBox.isSelected());
	}

	/**
	 * Factory for a fresh editor bound to the given site and action. Nothing from this editor's
	 * state is copied into it.
	 */
	public ProjectAction getAction(SiteBase site, SiteAction action)
	{
		MovieActionEditor movieAction = new MovieActionEditor(site);
		movieAction.action = action;
		return movieAction;
	}

	/**
	 * Lists the subfolders of media/movies, first under the site code base and then as a relative
	 * path. When none are found, it falls back to Utils.getIndexPaths. The returned array always
	 * has one extra slot at index 0 for the in-use label, so it has length 1 even with no folders.
	 */
	private String[] getMovieFolders()
	{
		String folderName = "media/movies";
		String[] names = (String[]) null;
		Vector nameVector = new Vector();

		// removeEsc and stripProtocol turn the code base URL into a local path before the folder
		// is listed.
		File dir = new File(FileNames.removeEsc(FileNames.stripProtocol(FileNames.concatPath(site.getCodeBase().getFile(), folderName))));
		String[] fileList = dir.list();
		// A null listing means the folder could not be read there, so the relative path is tried.
		if (fileList == null) {
			dir = new File(folderName);
			fileList = dir.list();
		}
		if(fileList != null)
		{
			for(int i = 0; i < fileList.length; i++)
			{
				File aFile = new File(FileNames.removeEsc(FileNames.stripProtocol(FileNames.concatPath(FileNames.concatPath(site.getCodeBase().getFile(), folderName), fileList[i]))));
				// Each entry is checked as a directory using the same order of bases: code base
				// first, relative path second.
				if(!aFile.exists())
				{
					aFile = new File(FileNames.concatPath(folderName, fileList[i]));
				}
				if(aFile.isDirectory())
					nameVector.addElement(fileList[i]);
			}
		}
		if(nameVector.size() != 0)
		{
			// Folder names fill slots 1 onward, leaving slot 0 free.
			names = new String[nameVector.size() + 1];
			for(int i = 0; i < nameVector.size(); i++)
			{
				names[i + 1] = (String)nameVector.elementAt(i);
			}
		}
		else
		{
			String[] listNames;
			try
			{
				listNames = Utils.getIndexPaths(site.getCodeBase(), folderName);
				if (listNames != null)
				{
					names = new String[listNames.length + 1];
					for (int i = 0; i < listNames.length; i++)
					{
						names[i + 1] = listNames[i];
					}
				}
			}
			catch (MyException me)
			{
				me.reportError(dialog);
			}

		}
		
		// Slot 0 is blanked before the sort and gets the localized in-use label after it.
		if(names == null)
			names = new String[1];
		names[0] = "";
		Utils.sort(names);
		names[0] = Local.get("actnMovieInUse");
		return names;
	}

	/**
	 * Builds the single-selection movie list inside a 270x102 scroll pane with an always-visible
	 * vertical bar. The selection listener forwards to movieListSelectionPerformed and reports any
	 * MyException on the dialog.
	 */
	private javax.swing.JComponent getMovieList()
	{
		movieList = new javax.swing.JList();
		movieList.setVisible(true);
		movieList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		JScrollPane movieListScrollPane = new JScrollPane(movieList);
		movieListScrollPane.setVisible(true);
		movieListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		movieListScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		movieListScrollPane.setPreferredSize(new java.awt.Dimension(270,102));

		movieList.addListSelectionListener(
			new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
					try {
						movieListSelectionPerformed(evt);
					} catch (MyException me) {me.reportError(dialog);}
				}
			});

		return movieListScrollPane;
	}

	/**
	 * Builds the editor panel for the given site and dialog.
	 */
	public javax.swing.JPanel getPanel(final SiteBase site, final ActionEditor editor)
	{
		this.site = site;
		this.dialog = editor;

		allowActions = false;


		// top checkbox
		enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
		enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
		enableCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				dialog.enabledStatusChanged();
			}
		});

		// First tab "Movie"
		//categories combo and label/panel
		categoriesCombo = new javax.swing.JComboBox();
		categoriesCombo.setToolTipText(Local.get("actnMovieCategoriesToolTip"));
		categoriesCombo.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				categoriesComboActionPerformed(event);
			}
		});
		JLabel categoriesLabel = new javax.swing.JLabel();
		categoriesLabel.setText(Local.get("actnMovieCategoriesLabel"));
		JPanel comboPanel = new JPanel();
		comboPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
		comboPanel.add(categoriesLabel);
		comboPanel.add(categoriesCombo);

		// The folder list is rebuilt on every call, so new folders show up the next time the panel
		// opens.
		movieFolderNames = getMovieFolders();
		if (movieFolderNames!=null) {
			for (int i=0; i<movieFolderNames.length; i++) {
				categoriesCombo.addItem(movieFolderNames[i]);
			}
		}

		// On first use the category becomes item 0, the in-use entry. Later panels restore the
		// remembered category.
		if (lastCategory==null) {lastCategory = (String)categoriesCombo.getItemAt(0);}
		else {categoriesCombo.setSelectedItem(lastCategory);}

		// center list
		javax.swing.JComponent movieListPanel = getMovieList();
		try {fillMovieList();} catch (MyException me) {me.reportError(dialog);}

		// brows panel
		javax.swing.JButton buttonBrowse = new javax.swing.JButton();
		buttonBrowse.setText(Local.get("actnMovieBrowseButton"));
		buttonBrowse.setToolTipText(Local.get("actnMovieBrowseToolTip"));
		buttonBrowse.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				buttonBrowseActionPerformed(event);
			}
		});

 		javax.swing.JButton buttonBrowseFTP = new javax.swing.JButton();
 		buttonBrowseFTP.setText(Local.get("actnMovieBrowseFTPButton"));
 		buttonBrowseFTP.setToolTipText(Local.get("actnMovieBrowseFTPToolTip"));
 		buttonBrowseFTP.addActionListener(new java.awt.event.ActionListener()
 		{
 			public void actionPerformed(java.awt.event.ActionEvent event)
 			{
 				buttonBrowseFTPActionPerformed(event);
 			}
 		});

 		// Both browse buttons get the larger of their two preferred sizes.
 		sameSize(buttonBrowse,buttonBrowseFTP);
		
 		JPanel browsePanel = new JPanel();
 		browsePanel.setLayout(new java.awt.FlowLayout());
 		browsePanel.add(buttonBrowse);
 		browsePanel.add(buttonBrowseFTP);
		
		javax.swing.JPanel moviePanel = new javax.swing.JPanel();
		moviePanel.setLayout(new java.awt.BorderLayout());
		moviePanel.add(comboPanel,java.awt.BorderLayout.NORTH);
		moviePanel.add(movieListPanel,java.awt.BorderLayout.CENTER);
		moviePanel.add(browsePanel,java.awt.BorderLayout.SOUTH);
		moviePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10,10,10,5));
		
		// panel of tab 1
		javax.swing.JPanel movieTabPanel = new javax.swing.JPanel();
		movieTabPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		movieTabPanel.add(moviePanel);

		// Second tab "Position"
		// h pos text field
		javax.swing.JLabel hLabel = new javax.swing.JLabel();
		hLabel.setText(Local.get("actnMovieHorizontalLabel"));
		hLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		hTextField = new WholeNumberField();
		// Positions are limited to zero or more, so negative values cannot be entered.
		hTextField.setRange(0, Integer.MAX_VALUE);
		hTextField.setToolTipText(Local.get("actnMovieHorizontalToolTip"));
		hTextField.setPreferredSize(new java.awt.Dimension(50,20));
		Platform.addEditHotkeys(hTextField);

		// v pos text field
		javax.swing.JLabel vLabel = new javax.swing.JLabel();
		vLabel.setText(Local.get("actnMovieVerticalLabel"));
		vLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		vTextField = new WholeNumberField();
		vTextField.setRange(0, Integer.MAX_VALUE);
		vTextField.setToolTipText(Local.get("actnMovieVerticalToolTip"));
		vTextField.setPreferredSize(new java.awt.Dimension(50,20));
		Platform.addEditHotkeys(vTextField);
	
		// Set movie location button
		javax.swing.JButton setButton = new javax.swing.JButton();
		setButton.setText(Local.get("actnMovieSetButton"));
		setButton.setToolTipText(Local.get("actnMovieSetToolTip"));
		setButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				setButtonActionPerformed(event);
			}
		});

		behindRadioButton = new javax.swing.JRadioButton();
		behindRadioButton.setText(Local.get("actnMovieBehindRadioButton"));
		behindRadioButton.setToolTipText(Local.get("actnMovieBehindToolTip"));
		withRadioButton = new javax.swing.JRadioButton();
		withRadioButton.setText(Local.get("actnMovieWithRadioButton"));
		withRadioButton.setToolTipText(Local.get("actnMovieWithToolTip"));
		overRadioButton = new javax.swing.JRadioButton();
		overRadioButton.setText(Local.get("actnMovieOverRadioButton"));
		overRadioButton.setToolTipText(Local.get("actnMovieOverToolTip"));

		// Grouping makes the three layer choices mutually exclusive.
		javax.swing.ButtonGroup bglayer = new javax.swing.ButtonGroup();
		bglayer.add(withRadioButton);
		bglayer.add(behindRadioButton);
		bglayer.add(overRadioButton);

		// panel for positionning
		javax.swing.JPanel positionPanel = new javax.swing.JPanel();
		positionPanel.setLayout(new java.awt.GridBagLayout());

		// coord
		positionPanel.add(hLabel,
					constraints(0, 0,
							java.awt.GridBagConstraints.WEST,
							5, 0, 5, 0));
		positionPanel.add(hTextField,
					constraints(1, 0,
							java.awt.GridBagConstraints.WEST,
							0, 0, 0, 0));
		positionPanel.add(vLabel,
					constraints(2, 0,
							java.awt.GridBagConstraints.WEST,
							10, 0, 5, 0));
		positionPanel.add(vTextField,
					constraints(3, 0,
							java.awt.GridBagConstraints.WEST,
							0, 0, 5, 0));
		// The set button spans all four columns and sits at the right edge.
		positionPanel.add(setButton,
					constraints(0, 1, 4, 1,
							java.awt.GridBagConstraints.EAST,
							0, 5, 5, 0));
		// layer
		positionPanel.add(withRadioButton,
					constraints(0, 2, 4, 1,
							java.awt.GridBagConstraints.WEST,
							5, 5, 0, 0));
		positionPanel.add(behindRadioButton,
					constraints(0, 3, 4, 1,
							java.awt.GridBagConstraints.WEST,
							5, 0, 0, 0));
		positionPanel.add(overRadioButton,
					constraints(0, 4, 4, 1,
							java.awt.GridBagConstraints.WEST,
							5, 0, 0, 0));


		// panel of tab 2
		javax.swing.JPanel positionTabPanel = new javax.swing.JPanel();
		positionTabPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		positionTabPanel.add(positionPanel);

		// Third tab "Options"
		firstFrameCheckBox = new javax.swing.JCheckBox();
		firstFrameCheckBox.setText(Local.get("actnMovieFirstFrameCheckBox"));
		firstFrameCheckBox.setToolTipText(Local.get("actnMovieFirstFrameToolTip"));
		firstFrameCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				firstFrameCheckBoxActionPerformed(event);
			}
		});
		controllerCheckBox = new javax.swing.JCheckBox();
		controllerCheckBox.setText(Local.get("actnMovieControllerCheckBox"));
		controllerCheckBox.setToolTipText(Local.get("actnMovieControllerToolTip"));
		lastFrameCheckBox = new javax.swing.JCheckBox();
		lastFrameCheckBox.setText(Local.get("actnMovieLastFrameCheckBox"));
		lastFrameCheckBox.setToolTipText(Local.get("actnMovieLastFrameToolTip"));
		loopCheckBox = new javax.swing.JCheckBox();
		loopCheckBox.setText(Local.get("actnMovieLoopCheckBox"));
		loopCheckBox.setToolTipText(Local.get("actnMovieLoopToolTip"));

		// panel for parameter options
		javax.swing.JPanel optionsPanel = new javax.swing.JPanel();
		optionsPanel.setLayout(new java.awt.GridBagLayout());
		optionsPanel.add(firstFrameCheckBox,
					constraints(0, 0,
							java.awt.GridBagConstraints.WEST,
							5, 0, 0, 0));
		// The 30 px indent places the controller box under the first-frame box it depends on.
		optionsPanel.add(controllerCheckBox,
					constraints(0, 1,
							java.awt.GridBagConstraints.WEST,
							30, 0, 0, 0));
		optionsPanel.add(lastFrameCheckBox,
					constraints(0, 2,
							java.awt.GridBagConstraints.WEST,
							5, 0, 0, 0));
		optionsPanel.add(loopCheckBox,
					constraints(0, 3,
							java.awt.GridBagConstraints.WEST,
							5, 0, 0, 0));


		javax.swing.JPanel optionsTabPanel = new javax.swing.JPanel();
		optionsTabPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		optionsTabPanel.add(optionsPanel);



		// Now that all our tabs are setup, let's add 'em
		javax.swing.JTabbedPane tabPane = new javax.swing.JTabbedPane();
		// Tab 1 = "Movie"
		tabPane.add(movieTabPanel);
		// Titles are set by index, so they must follow the order in which the tabs are added.
		tabPane.setTitleAt(0, Local.get("actnMovieMovieTab"));
		// Tab 2 = "Position"
		tabPane.add(positionTabPanel);
		tabPane.setTitleAt(1, Local.get("actnMoviePositionTab"));
		// Tab 3 = "Options"
		tabPane.add(optionsTabPanel);
		tabPane.setTitleAt(2, Local.get("actnMovieOptionsTab"));

		selectedMovie.setPreferredSize(new java.awt.Dimension(270,20));
		selectedMovie.setToolTipText(Local.get("actnMovieSelectedToolTip"));
		// select inform
		javax.swing.JPanel selectedMoviePanel = new javax.swing.JPanel();
		selectedMoviePanel.setLayout(new java.awt.FlowLayout());
		selectedMoviePanel.add(selectedMovie);

		// main panel ...
		final JPanel componentPanel = new JPanel();
		componentPanel.setLayout(new GridBagLayout());
		componentPanel.add(enableCheckBox,
					constraints(0, 0,
							java.awt.GridBagConstraints.WEST,
							0, 10, 0, 0));
		componentPanel.add(tabPane,
					constraints(0, 1,
							java.awt.GridBagConstraints.WEST,
							0, 5, 0, 0));
		componentPanel.add(selectedMoviePanel,
					constraints(0, 2,
							java.awt.GridBagConstraints.WEST,
							0, 5, 0, 0));

		final javax.swing.JPanel panel = new javax.swing.JPanel();
		panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		panel.add(componentPanel);

		// The controls are loaded from the stored fields. The layer bits are decoded in the same
		// order closePanel encodes them.
		hTextField.setValue(movieX);
		vTextField.setValue(movieY);
		if ((movieFlags & MovieComponent.f_layerUnder)!=0) {behindRadioButton.setSelected(true);}
		else if ((movieFlags & MovieComponent.f_layerWith)!=0) {withRadioButton.setSelected(true);}
		else {overRadioButton.setSelected(true);}
		firstFrameCheckBox.setSelected((movieFlags & MovieComponent.f_firstFrame)!=0);
		lastFrameCheckBox.setSelected((movieFlags & MovieComponent.f_lasfFrame)!=0);
		loopCheckBox.setSelected((movieFlags & MovieComponent.f_loop)!=0);
		controllerCheckBox.setSelected((movieFlags & MovieComponent.f_controller)!=0);
		// Matches firstFrameCheckBoxActionPerformed: the controller box is enabled only with first
		// frame.
		controllerCheckBox.setEnabled(firstFrameCheckBox.isSelected());

		setMovieName();
		// Category changes made by the user reload the list from here on.
		allowActions = true;

		return panel;
	}

	/**
	 * Reads the enable box, which exists even when no panel was built.
	 */
	public boolean isEnabled()
	{
		return enableCheckBox.isSelected();
	}

	/**
	 * Builds movieLibrary from two sources. When the in-use entry is selected, or before the
	 * in-use list has ever been shown, it gathers every enabled movie used by the site's actions.
	 * If that finds none, or a real category is selected after the first load, it lists the movie
	 * files of lastCategory instead. If in-use movies were found, the in-use entry is selected and
	 * inUseShown is set.
	 */
	private void loadMovieLibrary() throws MyException
	{
		java.util.Vector movieNames = new java.util.Vector();
		if (categoriesCombo.getSelectedIndex()==0 || inUseShown==false)
		{
			java.util.Vector actions = site.getSiteActionsInUse();
			for (int i=0; i<actions.size(); i++)
			{
				SiteAction action = (SiteAction)actions.elementAt(i);
				// Each in-use site action is asked for its action under this editor's key and cast
				// to this type. Actions without one are skipped.
				MovieActionEditor movieAction = (MovieActionEditor) action.getAction(key());
				if (movieAction!=null && movieAction.isEnabled())
				{
					MovieInfo movieInfo = new MovieInfo();
					if (movieAction.movieURL!=null)
					{
						movieInfo.url = movieAction.movieURL;
						movieInfo.name = FileNames.getName(movieAction.movieURL);
						// Movies already listed by another action are skipped, since MovieInfo
						// compares URL strings.
						if (movieNames.contains(movieInfo)==false) {movieNames.add(movieInfo);}
					}
				}
			}
		}
		if ((categoriesCombo.getSelectedIndex()!=0 && inUseShown) || movieNames.size()<=0)
		{
			// If the in-use list came up empty, the combo moves to the first real folder without
			// firing a reload, and lastCategory follows it.
			if (categoriesCombo.getSelectedIndex()==0 && categoriesCombo.getItemCount()>1)
			{
				boolean oldAllowActions = allowActions;
				allowActions = false;
				categoriesCombo.setSelectedIndex(1);
				allowActions = oldAllowActions;
				lastCategory = categoriesCombo.getItemAt(1).toString();
			}

			// Files are looked up at the relative path first, then under the code base, and then
			// through Utils.getIndexList.
			String name = "media/movies/" + lastCategory;
			File dir = new File(name);
			String[] names = dir.list();
			if(names == null)
			{
				dir = new File(FileNames.removeEsc(
						FileNames.stripProtocol(FileNames.concatPath(site.getCodeBase().getFile(), name))));
				names = dir.list();
			}

			if((names == null) || (names.length == 0))
			{
				names = Utils.getIndexList(site.getCodeBase(), "media/movies/" + lastCategory);
			}

			if(names != null)
			{
				java.io.FilenameFilter filter =
					(java.io.FilenameFilter) FilterFactory.getMovieFileFilter();
				// Accepted names are moved to the front in place, and j counts them. For example,
				// from a.mov, x.txt, b.mov with only the two movies accepted, j becomes 2 and the
				// first two slots hold a.mov and b.mov.
				int j = 0;
	
				for(int i = 0; i < names.length; i++)
				{
					if (filter.accept(dir, names[i]))
						names[j++]=names[i];
				}
				for (int i=0; i<j; i++)
				{
					MovieInfo movieInfo = new MovieInfo();
					movieInfo.name = names[i];
					try
					{
						
						// Each URL is the code base followed by media/movies/category/name. A name
						// that gives a malformed URL is logged and left out.
						movieInfo.url = FileNames.toURL(
										FileNames.concatPath(site.getCodeBase().toString(),
										FileNames.concatPath("media",
										FileNames.concatPath("movies",
										FileNames.concatPath(lastCategory, movieInfo.name)))));
						movieNames.add(movieInfo);
					}
					catch (java.net.MalformedURLException ignore) {Session.logIgnoredException(ignore);}
				}
			}
		}
		else
		{
			// In-use movies were found, so the in-use entry is shown in the combo without firing a
			// reload.
			inUseShown = true;
			boolean oldAllowActions = allowActions;
			allowActions = false;
			categoriesCombo.setSelectedIndex(0);
			allowActions = oldAllowActions;
		}
		movieLibrary = new MovieInfo[movieNames.size()];
		for (int i=0; i<movieNames.size(); i++) {movieLibrary[i] = (MovieInfo)movieNames.elementAt(i);}
	}

	/**
	 * Makes the selected row the current movie and ticks the enable box. The wait cursor covers
	 * the work. The range check skips events with no selection (index -1) and indices beyond the
	 * loaded library.
	 */
	private void movieListSelectionPerformed(javax.swing.event.ListSelectionEvent event) throws MyException
	{
		dialog.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		int index = movieList.getMinSelectionIndex();
		if (index>=0 && movieLibrary!=null && movieLibrary.length>index)
		{
			movieURL = movieLibrary[index].url;
			setMovieName();
			setEnabled(true);
		}
		dialog.setCursor(null);
	}

	/**
	 * GIF files are measured as images, and all others through QuickTime. Any failure falls
	 * back to 50x50.
	 */
	public synchronized java.awt.Dimension movieSize(URL movie)
	{
		int width=50;
		int height=50;
		try
		{
			if (FileType.getType(movie)!=FileType.gif)
			{
				QuickTimeUtil.startQT();
				// For non-GIF media the QuickTime result is returned directly, without passing
				// through the fallback values.
				return QuickTimeUtil.movieSize(site.getCache(),movie);
			}
			else
			{
				PaintImage image = new PaintImage(site.getCache(),
				                                         new javax.swing.JButton(),
				                                         movie);
				width = image.getWidth();
				height = image.getHeight();
				// The temporary image is released once its size has been read.
				image.flush();
			}
		}
		catch (Exception e)
		{
			Session.logIgnoredException(e);
			width=50;
			height=50;
		}

		return new java.awt.Dimension(width,height);
	}

	/**
	 * Restores the movie from scrap frames written by copyObject. Without a key() string, or with
	 * one that is not a valid URL, it returns false and leaves the action untouched. A missing
	 * "mvpm" frame keeps the current position and flags.
	 */
	public boolean pasteObject(ScrapInputFrame scrap)
	{
		String data = scrap.getString(key());
		if (data!=null) {
			try {
				movieURL = new URL(data);
			}
			catch (java.net.MalformedURLException mx) {
				Session.logIgnoredException(mx);
				return false;
			}

			ScrapInputFrame workFrame = scrap.findFrame("mvpm");
			if (workFrame!=null)
			{
				int count = workFrame.readInt();
				movieX = workFrame.readInt();
				movieY = workFrame.readInt();
				// A count of 2 means the frame holds only x and y, so flags reset to 0. Any other
				// count reads a third int as flags.
				if (count==2) {movieFlags = 0;}
				else {movieFlags = workFrame.readInt();}
			}

			// A successful paste always enables the action.
			setEnabled(true);
			return true;
		}
		else {return false;}
	}

	/**
	 * Gives both components the larger preferred width and height. Sizes 80x25 and 120x22 both
	 * become 120x25.
	 */
	private void sameSize(JComponent c1, JComponent c2)
	{
		int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
		int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);

		java.awt.Dimension size = new java.awt.Dimension(width, height);
		c1.setPreferredSize(size);
		c2.setPreferredSize(size);
		
	}

	/**
	 * Opens a LocationPicker seeded with the movie's measured size and the current field values,
	 * hiding the editor dialog meanwhile. On OK the picked position goes into both the fields and
	 * the number boxes. Any exception is reported as oom and returns early, skipping the
	 * usePaintTools call.
	 */
	public void setButtonActionPerformed(java.awt.event.ActionEvent event)
	{
		java.awt.Dimension size = movieSize(site.getCache().cacheURL(movieURL));
		movieX = hTextField.getValue();
		movieY = vTextField.getValue();

		LocationPicker locationDialog =
			new LocationPicker(dialog, site, 
			size.width, size.height, 
			movieX, movieY, movieURL);

		dialog.setVisible(false);
		try
		{
			locationDialog.initComponents(site.getSitePane());
			Utils.showDialogPause();
			locationDialog.setVisible(true);
			// Only b_OK applies the picked position. Any other button leaves the
			// fields as they are.
			if (locationDialog.getButton()==LocationPicker.b_OK)
			{
				movieX = locationDialog.getX();
				hTextField.setText(Integer.toString(movieX));
				movieY = locationDialog.getY();
				vTextField.setText(Integer.toString(movieY));
			}
		}
		catch (Exception ex)
		{
			MyException.reportError(ex,dialog,MyException.oom);
			Utils.showDialogPause();
			dialog.setVisible(true);
			return;
		}
		site.getVisiblePage().getBackgroundComponent().usePaintTools(site.getSitePane());
		Utils.showDialogPause();
		dialog.setVisible(true);
	}

	/**
	 * Acts only on a real change, so enabledStatusChanged fires once per change. Before getPanel,
	 * dialog is null and only the box is updated.
	 */
	public void setEnabled(boolean enabled)
	{
		if (enabled!=enableCheckBox.isSelected())
		{
			enableCheckBox.setSelected(enabled);
			if (dialog!=null) {dialog.enabledStatusChanged();}
		}
	}

	/**
	 * Stores the bits as given. closePanel and getPanel interpret them through the MovieComponent
	 * constants.
	 */
	public void setFlags(int flags) {movieFlags = flags;}

	public void setLocation(int x, int y)
	{
		movieX = x;
		movieY = y;
	}

	/**
	 * Shows the chosen movie's file name in the status label, or the localized none message when
	 * there is no movie.
	 */
	private void setMovieName()
	{
		String name="";
		if (movieURL!=null) {name = Local.get("actnMovieSelectedMsg", FileNames.getName(movieURL));}
		else {name = Local.get("actnMovieSelectedMsg",Local.get("actnMovieSelectedNoneMsg"));}
		selectedMovie.setText(name);
	}
	
	/**
	 * Sets the URL only. The label and the enable box are not updated.
	 */
	public void setMovieURL(URL url)
	{
		movieURL = url;
	}

	/**
	 * Starts a save pass. It snapshots this editor's URL and clears saved on every live editor,
	 * dropping cleared references on the way; walking backwards keeps removals from skipping
	 * entries. writeObject depends on oldMovieURL, which only this method sets.
	 */
	public void startSave(boolean newMediaFolder)
	{
		oldMovieURL = movieURL;
		for (int i=movieActions.size()-1; i>=0; i--)
		{
			MovieActionEditor movie = (MovieActionEditor)((java.lang.ref.WeakReference)movieActions.elementAt(i)).get();
			if (movie==null) {movieActions.removeElementAt(i); continue;}
			movie.saved = false;
		}
	}

	public String toString() {return Local.get("actnMovieTitle");}

	/**
	 * Any key in the URL field enables the action.
	 */
	public void urlFieldKeyReleased(java.awt.event.KeyEvent event)
	{
		setEnabled(true);
	}

	/**
	 * Lets the verify dialog locate or replace the movie; findMedia may return a different URL.
	 * The arguments 7 and the movie filter are passed through unchanged.
	 */
	public void verifyMedia(VerifyMedia dialog)
	{
		Session.log(40,true,true,"MovieActionEditor:verifyMedia:enter");
		dialog.setActionName(toString());
		movieURL = dialog.findMedia(movieURL,7,FilterFactory.getMovieFileFilter());
		// b_Delete means the movie was not found or replaced, so the action is disabled and its
		// URL cleared.
		if (dialog.getButton()==VerifyMedia.b_Delete) {enableCheckBox.setSelected(false); movieURL=null;}
		Session.log(40,true,true,"MovieActionEditor:verifyMedia:exit");
	}

	/**
	 * Writes the movie only when enabled and set. If another editor already saved in this pass
	 * started from the same URL, its saved location is reused and the file is marked as a
	 * duplicate instead of copied again. Otherwise the copy follows saveAs. Setting saved
	 * afterwards lets later editors reuse this result.
	 */
	public void writeObject(RandomAccessOutputStream out, ZipOutput zip,
		File toFile, boolean saveAs, boolean export) throws IOException, MyException
	{
		Session.log(10,true,true,"  Enter MovieActionEditor.writeObject");
		// if an action should be written
		if (enableCheckBox.isSelected() && movieURL!=null)
		{
			boolean copy=saveAs;
			boolean duplicate=false;
			URL saveURL=null;

			for (int i=0; i<movieActions.size(); i++)
			{
				MovieActionEditor movie = (MovieActionEditor)((java.lang.ref.WeakReference)movieActions.elementAt(i)).get();
				// This editor's own entry is never matched, because its saved flag is still false
				// until the end of this call.
				if (movie!=null && movie.saved && movie.oldMovieURL.equals(oldMovieURL))
				{
					saveURL = movie.movieURL;
					break;
				}
			}
			if (saveURL==null) {saveURL=movieURL;}
			else {duplicate=true; copy=false;} // Prevent two copies

			OutputFrame workFrame = new OutputFrame(out, key());
			URL newURL = workFrame.writeURL(site, toFile, zip, saveURL, copy, duplicate, FileNames.getMediaName(site, zip, saveURL));
			// A normal save adopts the new location. An export keeps the original URL.
			if (export==false) {movieURL=newURL;}
			workFrame.close();

			workFrame = new OutputFrame(out, "mvpm");
			// Here the count of 3 is written as a single byte, ahead of x, y and flags as ints.
			out.writeByte(3);
			out.writeInt(movieX);
			out.writeInt(movieY);
			out.writeInt(movieFlags);
			workFrame.close();
			saved=true;
		}
		Session.log(10,true,true,"  Exit MovieActionEditor.writeObject");
	}




}
