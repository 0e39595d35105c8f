package Wolf.actions;

import FileFilters.FilterFactory;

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
import Wolf.utils.AudioClipFactory;
import Wolf.utils.AudioClipInterface;
import Wolf.utils.AudioRecorderInterface;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.SoundLevel;

import BriteRia.ActionEditor;
import BriteRia.VerifyMedia;

import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This class edits the sound related project actions: a sound from the media library, a file,
 * an FTP server or a new recording, played once or looped.
 */

public class SoundActionEditor extends SoundAction implements ProjectActionEditor, LocalizationKeys
{
	// Entry of the sound list: shown by name, compared by URL
	private class SoundInfo
	{
		String name;
		URL    url;

		public String toString() {return name;}
		/**
		 * Two entries are equal when their URLs have the same string form, whatever their names.
		 * loadSoundLibrary relies on this through Vector.contains to list each in-use sound once.
		 */
		public boolean equals(Object o) {return url.toString().equals(((SoundInfo)o).url.toString());}
	}

	/** The site action that holds this sound; exportHTMLActionObjects names the sound by it. */
	private SiteAction action;
	private boolean allowActions=true;
	private static File defaultPath;
	private ActionEditor dialog;
	private static boolean inUseShown=false;
	private static String lastCategory;
	private javax.swing.Timer levelTimer;
	private URL oldSoundURL;
	private AudioClipInterface previewClip;
	/**
	 * Set when soundURL is a recording in the cache. The next save copies it into the project
	 * whatever the save options say, since the cache is emptied when the program quits.
	 */
	private boolean recorded;
	private AudioRecorderInterface recorder;
	private boolean recordingStarted;
	private boolean saved;
	private SoundInfo[] soundLibrary=null;
	private ChangeListener statusListener;
	private ChangeListener errorListener;

	private javax.swing.JComboBox    categoriesCombo;
	private javax.swing.JComboBox    deviceCombo;
	private javax.swing.JCheckBox    enableCheckBox = new javax.swing.JCheckBox();
	private javax.swing.JSlider      gainSlider;
	private SoundLevel               levelMeter;
	private javax.swing.JCheckBox    loopCheckBox;
	private javax.swing.JTextField   nameField;
	private javax.swing.JComboBox    qualityCombo;
	private javax.swing.JButton      recordButton;
	private javax.swing.JLabel       selectedSound = new javax.swing.JLabel();
	private javax.swing.JList        soundList;
	private javax.swing.JLabel       statusText;
	private javax.swing.JCheckBox    stopCheckBox;

	/**
	 * Constructs a sound editor with no site associated with it.
	 */
	public SoundActionEditor()
	{
		super();
	}

	/**
	 * Constructs an empty SoundActionEditor and associates it with site.
	 */
	public SoundActionEditor(SiteBase site)
	{
		super(site);
	}

	/**
	 * Utility to ease the positioning of components within the panel.
	 */
	private java.awt.GridBagConstraints constraints(int column, int row,
	                                             int anchor, int left,
	                                             int top, int right, int bottom)
	{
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

	private void buttonBrowseActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Called when the local browse button is clicked

		dialog.setVisible( false );
		File f = null;
		java.awt.Frame frame = site.getFileDialogFrame();
		String title = Local.get("actnSoundBrowseTitle");

		// The start folder defaults to media/sounds under the code base. It is static, so every
		// editor reopens where the last chosen file was.
		if(defaultPath == null)
			defaultPath = new File(FileNames.stripProtocol(
									FileNames.concatPath(
									FileNames.concatPath(site.getCodeBase(), "media"),
									"sounds")));

		if (Platform.useSwingFileDialogs())
		{
			JFileChooser chooser=new JFileChooser(defaultPath);
			FileFilter filter = FilterFactory.getSoundFileFilter();
			chooser.setFileFilter(filter);
			chooser.setDialogTitle(title);
			Utils.addNewFolderListener(chooser);
			Utils.showDialogPause();
			if (chooser.showOpenDialog(frame)==JFileChooser.APPROVE_OPTION)
			{
				f=chooser.getSelectedFile();
				// A typed name can bypass the chooser's filter, so the choice is checked again.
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
			java.io.FilenameFilter filter =
				(java.io.FilenameFilter) FilterFactory.getSoundFileFilter();
			fileChooser.setFilenameFilter(filter);
			fileChooser.setDirectory(defaultPath.toString());
			if(Platform.getOS() == Platform.osWindows)
				fileChooser.setFile(FilterFactory.getSoundFilterString());
			Utils.showDialogPause();
			fileChooser.setVisible(true);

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
				// A missing file is reported as fileNotFound and leaves the current sound unchanged.
				if(f.exists() == false)
					throw new IOException();
				defaultPath = new File(f.getParent());
				setSound(FileNames.toURL(f), false);
			}
			catch(IOException io)
			{
				MyException.reportError(io, dialog, MyException.fileNotFound, f.toString());
			}
		}
		Utils.showDialogPause();
		dialog.setVisible(true);
	}

	private void buttonBrowseFTPActionPerformed(java.awt.event.ActionEvent evt)
	{
		dialog.setVisible( false );

		FTPFileChooser chooser=new FTPFileChooser(site.getFrame());

		FileFilter filter = FilterFactory.getFTPSoundFileFilter();
		chooser.addChoosableFileFilter(filter);

		int returnVal = chooser.showOpenDialog(site.getSitePane());
		// Only APPROVE_OPTION takes the chosen file.
		if (returnVal == FTPFileChooser.APPROVE_OPTION)
		{
			try {
				setSound(new URL(chooser.getSelectedFile().toString()), false);
			} catch (Exception ex) {
				MyException.reportError(ex,dialog,MyException.fileNotFound,chooser.getSelectedFile().toString());
			}
		}
		Utils.showDialogPause();
		dialog.setVisible(true);
	}

	private void categoriesComboActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			if (allowActions == true)
			{
				lastCategory = (String)categoriesCombo.getSelectedItem();
				fillSoundList();
			}
		}
		catch (MyException me) {me.reportError(dialog);}
	}

	public synchronized Object clone()
	{
		// The clone gets its own check box and loads its own clip. It copies the enabled state
		// and URL and then joins the list of sound actions.
		SoundActionEditor that = (SoundActionEditor)super.clone();
		that.enableCheckBox = new javax.swing.JCheckBox();
		that.selectedSound = new javax.swing.JLabel();
		that.dialog = null;
		that.setEnabled(enableCheckBox.isSelected());
		that.audioClip = null;
		that.previewClip = null;
		that.recorder = null;
		that.levelTimer = null;
		try
		{
			if (soundURL!=null) {that.soundURL = new URL(soundURL.toString());}
		}
		catch (java.net.MalformedURLException m)
		{
			Session.logIgnoredException(m);
			that.soundURL = null;
		}
		soundActions.add(new java.lang.ref.WeakReference(that));
		return that;
	}

	public boolean closePanel()
	{
		stopPreview();
		stopRecorder();
		if (enableCheckBox.isSelected())
		{
			// An enabled action with no sound chosen is switched off and not kept.
			if (soundURL==null) {enableCheckBox.setSelected(false);}
			else
			{
				loopSound = loopCheckBox.isSelected();
				stopSoundWhenPageChanges = stopCheckBox.isSelected();
			}
		}
		return true;
	}

	/**
	 * Writes the cached sound URL under key() and the flags under "flgs", as writeObject does.
	 */
	public synchronized void copyObject(StringBuffer scrap, java.util.Vector extraFiles)
	{
		if (soundURL!=null)
		{
			ScrapOutputFrame workFrame = new ScrapOutputFrame(scrap,key());

			// pasteObject reads this string back as the sound URL.
			String cachedFile = site.getCache().cacheURL(soundURL.toString(),true);
			workFrame.writeString(cachedFile);
			workFrame.close();

			workFrame = new ScrapOutputFrame(scrap,"flgs");
			workFrame.writeInt(getFlags());
			workFrame.close();

			extraFiles.addElement(soundURL.toString());
			// Both the original and the cached file are reported so they travel with the scrap.
			extraFiles.addElement(cachedFile);
		}
	}

	private void fillSoundList() throws MyException
	{
		loadSoundLibrary();
		if (soundLibrary!=null) {soundList.setListData(soundLibrary);}

		if (soundURL!=null && soundLibrary!=null)
		{
			for (int i=0; i<soundLibrary.length; i++)
			{
				if (soundURL.equals(soundLibrary[i].url)) {soundList.setSelectedIndex(i);}
			}
		}
	}

	/**
	 * Writes the sound's element, which the click on its object plays by the ID that the site
	 * action gives it, and copies the sound into the media folder. It is written once, in the
	 * pass before the page objects.
	 */
	public void exportHTMLActionObjects(ExportHTML html, int layer) throws IOException, MyException
	{
		if (soundURL == null || layer != -1)
			return;
		File sound = html.copyFile(soundURL.toString());
		ExportHTML.Tag audio = html.multiLineTag("AUDIO", false);
		audio.attribute("ID", "sound" + action.getHTMLLayerIndex());
		audio.attribute("NAME", html.getMusicName());
		audio.attribute("SRC", html.getMediaName(sound));
		html.out.writeln(">");
		audio.end();
	}

	/**
	 * Creates a fresh editor for the site, bound to the given site action, whose layer index
	 * names the exported sound.
	 */
	public ProjectAction getAction(SiteBase site, SiteAction action)
	{
		SoundActionEditor soundAction = new SoundActionEditor(site);
		soundAction.action = action;
		return soundAction;
	}

	/**
	 * The flags as they are saved: bit 1 loops the sound, bit 2 stops it when the page changes.
	 */
	private int getFlags()
	{
		int flags = 0;
		if (loopSound) {flags |= 1;}
		if (stopSoundWhenPageChanges) {flags |= 2;}
		return flags;
	}

	/**
	 * Lists the subfolders of media/sounds. It tries the site code base, then the working
	 * directory, then the server index list. The result is never null and has at least one
	 * element, the in-use entry.
	 */
	private String[] getSoundFolders()
	{
		String folderName = "media/sounds";
		String[] names = (String[]) null;
		Vector nameVector = new Vector();

		File dir = new File(FileNames.removeEsc(FileNames.stripProtocol(FileNames.concatPath(site.getCodeBase().getFile(), folderName))));
		String[] fileList = dir.list();
		if (fileList == null) {
			dir = new File(folderName);
			fileList = dir.list();
		}
		if(fileList != null)
		{
			for(int i = 0; i < fileList.length; i++)
			{
				File aFile = new File(FileNames.removeEsc(FileNames.stripProtocol(FileNames.concatPath(FileNames.concatPath(site.getCodeBase().getFile(), folderName), fileList[i]))));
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

		// Index 0 is reserved for the in-use entry, which loadSoundLibrary expects at combo index
		// 0.
		if(names == null)
			names = new String[1];
		names[0] = "";
		Utils.sort(names);
		names[0] = Local.get("actnSoundInUse");
		return names;
	}

	private javax.swing.JComponent getSoundList()
	{
		soundList = new javax.swing.JList();
		soundList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		JScrollPane soundListScrollPane = new JScrollPane(soundList);
		soundListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		soundListScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		soundListScrollPane.setPreferredSize(new java.awt.Dimension(270,102));

		soundList.addListSelectionListener(
			new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
					soundListSelectionPerformed(evt);
				}
			});

		return soundListScrollPane;
	}

	/**
	 * Builds the editor panel for the given site and dialog.
	 */
	public javax.swing.JPanel getPanel(final SiteBase site, final ActionEditor editor)
	{
		this.site = site;
		this.dialog = editor;

		// Keeps categoriesComboActionPerformed from running while the combo is filled and
		// preselected.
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

		// First tab "Sounds"
		categoriesCombo = new javax.swing.JComboBox();
		categoriesCombo.setToolTipText(Local.get("actnSoundCategoriesToolTip"));
		categoriesCombo.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				categoriesComboActionPerformed(event);
			}
		});
		JLabel categoriesLabel = new javax.swing.JLabel();
		categoriesLabel.setText(Local.get("actnSoundCategoriesLabel"));
		JPanel comboPanel = new JPanel();
		comboPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,5,0));
		comboPanel.add(categoriesLabel);
		comboPanel.add(categoriesCombo);

		String[] soundFolderNames = getSoundFolders();
		for (int i=0; i<soundFolderNames.length; i++) {
			categoriesCombo.addItem(soundFolderNames[i]);
		}

		// On the first use of the editor, the category defaults to item 0, the in-use entry. Later
		// editors reopen the category chosen last, since lastCategory is static.
		if (lastCategory==null) {lastCategory = (String)categoriesCombo.getItemAt(0);}
		else {categoriesCombo.setSelectedItem(lastCategory);}

		javax.swing.JComponent soundListPanel = getSoundList();
		try {fillSoundList();} catch (MyException me) {me.reportError(dialog);}

		javax.swing.JButton buttonBrowse = new javax.swing.JButton();
		buttonBrowse.setText(Local.get("actnSoundBrowseButton"));
		buttonBrowse.setToolTipText(Local.get("actnSoundBrowseToolTip"));
		buttonBrowse.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				buttonBrowseActionPerformed(event);
			}
		});

		javax.swing.JButton buttonBrowseFTP = new javax.swing.JButton();
		buttonBrowseFTP.setText(Local.get("actnSoundBrowseFTPButton"));
		buttonBrowseFTP.setToolTipText(Local.get("actnSoundBrowseFTPToolTip"));
		buttonBrowseFTP.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				buttonBrowseFTPActionPerformed(event);
			}
		});

		sameSize(buttonBrowse,buttonBrowseFTP);

		JPanel browsePanel = new JPanel();
		browsePanel.setLayout(new java.awt.FlowLayout());
		browsePanel.add(buttonBrowse);
		browsePanel.add(buttonBrowseFTP);

		javax.swing.JPanel soundPanel = new javax.swing.JPanel();
		soundPanel.setLayout(new java.awt.BorderLayout());
		soundPanel.add(comboPanel,java.awt.BorderLayout.NORTH);
		soundPanel.add(soundListPanel,java.awt.BorderLayout.CENTER);
		soundPanel.add(browsePanel,java.awt.BorderLayout.SOUTH);
		soundPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10,10,10,5));

		javax.swing.JPanel soundTabPanel = new javax.swing.JPanel();
		soundTabPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		soundTabPanel.add(soundPanel);

		// Second tab "Record"; its controls work once the recorder is started, when the tab is
		// first shown.
		JLabel nameLabel = new JLabel(Local.get("actnSoundNameLabel"));
		nameField = new javax.swing.JTextField();
		nameField.setToolTipText(Local.get("actnSoundNameToolTip"));
		nameField.setPreferredSize(new java.awt.Dimension(170,20));
		Platform.addEditHotkeys(nameField);
		String pageName = null;
		if (site.getVisiblePage() != null)
			pageName = site.getVisiblePage().getName();
		if (pageName == null || pageName.length() == 0)
			pageName = Local.get("actnSoundTitle");
		nameField.setText(pageName);

		JLabel deviceLabel = new JLabel(Local.get("actnSoundDeviceLabel"));
		deviceCombo = new javax.swing.JComboBox();
		deviceCombo.setToolTipText(Local.get("actnSoundDeviceToolTip"));

		JLabel qualityLabel = new JLabel(Local.get("actnSoundQualityLabel"));
		qualityCombo = new javax.swing.JComboBox(AudioRecorderInterface.rateNames);
		qualityCombo.setToolTipText(Local.get("actnSoundQualityToolTip"));

		JLabel gainLabel = new JLabel(Local.get("actnSoundGainLabel"));
		gainSlider = new javax.swing.JSlider(0, 255, 128);
		gainSlider.setPreferredSize(new java.awt.Dimension(170,20));

		JLabel levelLabel = new JLabel(Local.get("actnSoundLevelLabel"));
		levelMeter = new SoundLevel(0, 255);
		levelMeter.setPreferredSize(new java.awt.Dimension(170,12));
		levelMeter.setShowMax(true);

		JLabel statusLabel = new JLabel(Local.get("actnSoundStatusLabel"));
		statusText = new JLabel(Local.get("actnSoundWaitingMsg"));

		recordButton = new javax.swing.JButton();
		recordButton.setText(Local.get("actnSoundRecordButton"));
		recordButton.setToolTipText(Local.get("actnSoundRecordToolTip"));
		recordButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				recordButtonActionPerformed(event);
			}
		});
		// The button must fit both of its texts.
		javax.swing.JButton stopSample = new javax.swing.JButton(Local.get("actnSoundStopButton"));
		sameSize(recordButton, stopSample);

		JLabel[] recordLabels = {nameLabel, deviceLabel, qualityLabel, gainLabel, levelLabel, statusLabel};
		JComponent[] recordFields = {nameField, deviceCombo, qualityCombo, gainSlider, levelMeter, statusText};
		javax.swing.JPanel recordPanel = new javax.swing.JPanel();
		recordPanel.setLayout(new java.awt.GridBagLayout());
		for (int i=0; i<recordLabels.length; i++)
		{
			recordLabels[i].setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			recordPanel.add(recordLabels[i],
						constraints(0, i,
								java.awt.GridBagConstraints.EAST,
								5, 5, 5, 0));
			recordPanel.add(recordFields[i],
						constraints(1, i,
								java.awt.GridBagConstraints.WEST,
								0, 5, 0, 0));
		}
		recordPanel.add(recordButton,
					constraints(0, recordLabels.length, 2, 1,
							java.awt.GridBagConstraints.EAST,
							0, 10, 0, 0));
		setRecordControlsEnabled(false);

		javax.swing.JPanel recordTabPanel = new javax.swing.JPanel();
		recordTabPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		recordTabPanel.add(recordPanel);

		// Third tab "Options"
		loopCheckBox = new javax.swing.JCheckBox();
		loopCheckBox.setText(Local.get("actnSoundLoopCheckBox"));
		loopCheckBox.setToolTipText(Local.get("actnSoundLoopToolTip"));
		stopCheckBox = new javax.swing.JCheckBox();
		stopCheckBox.setText(Local.get("actnSoundStopCheckBox"));
		stopCheckBox.setToolTipText(Local.get("actnSoundStopToolTip"));

		javax.swing.JPanel optionsPanel = new javax.swing.JPanel();
		optionsPanel.setLayout(new java.awt.GridBagLayout());
		optionsPanel.add(loopCheckBox,
					constraints(0, 0,
							java.awt.GridBagConstraints.WEST,
							5, 0, 0, 0));
		optionsPanel.add(stopCheckBox,
					constraints(0, 1,
							java.awt.GridBagConstraints.WEST,
							5, 0, 0, 0));

		javax.swing.JPanel optionsTabPanel = new javax.swing.JPanel();
		optionsTabPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		optionsTabPanel.add(optionsPanel);

		final javax.swing.JTabbedPane tabPane = new javax.swing.JTabbedPane();
		// Tab 1 = "Sounds"
		tabPane.add(soundTabPanel);
		tabPane.setTitleAt(0, Local.get("actnSoundSoundsTab"));
		// Tab 2 = "Record"
		tabPane.add(recordTabPanel);
		tabPane.setTitleAt(1, Local.get("actnSoundRecordTab"));
		// Tab 3 = "Options"
		tabPane.add(optionsTabPanel);
		tabPane.setTitleAt(2, Local.get("actnSoundOptionsTab"));
		tabPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (tabPane.getSelectedIndex() == 1) {startRecorder();}
			}
		});

		selectedSound.setPreferredSize(new java.awt.Dimension(200,20));
		selectedSound.setToolTipText(Local.get("actnSoundSelectedToolTip"));
		javax.swing.JButton previewButton = new javax.swing.JButton();
		previewButton.setText(Local.get("actnSoundPreviewLabel"));
		previewButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				previewButtonActionPerformed(event);
			}
		});
		javax.swing.JPanel selectedSoundPanel = new javax.swing.JPanel();
		selectedSoundPanel.setLayout(new java.awt.FlowLayout());
		selectedSoundPanel.add(selectedSound);
		selectedSoundPanel.add(previewButton);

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
		componentPanel.add(selectedSoundPanel,
					constraints(0, 2,
							java.awt.GridBagConstraints.WEST,
							0, 5, 0, 0));

		final javax.swing.JPanel panel = new javax.swing.JPanel();
		panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		panel.add(componentPanel);

		loopCheckBox.setSelected(loopSound);
		stopCheckBox.setSelected(stopSoundWhenPageChanges);

		setSoundName();
		allowActions = true;

		return panel;
	}

	public boolean isEnabled()
	{
		return enableCheckBox.isSelected();
	}

	private void loadSoundLibrary() throws MyException
	{
		java.util.Vector soundNames = new java.util.Vector();
		// The in-use list is built when item 0 is selected, and also the first time any editor
		// opens. It takes the URLs of enabled sound actions in use on the site, with duplicates
		// dropped.
		if (categoriesCombo.getSelectedIndex()==0 || inUseShown==false)
		{
			java.util.Vector actions = site.getSiteActionsInUse();
			for (int i=0; i<actions.size(); i++)
			{
				SiteAction action = (SiteAction)actions.elementAt(i);
				SoundActionEditor soundAction = (SoundActionEditor) action.getAction(key());
				if (soundAction!=null && soundAction.isEnabled() && soundAction.soundURL!=null)
				{
					SoundInfo soundInfo = new SoundInfo();
					soundInfo.url = soundAction.soundURL;
					soundInfo.name = FileNames.getName(soundAction.soundURL);
					if (soundNames.contains(soundInfo)==false) {soundNames.add(soundInfo);}
				}
			}
		}
		// A folder is listed when a real category is chosen after the in-use list has been shown
		// once, or when nothing is in use.
		if ((categoriesCombo.getSelectedIndex()!=0 && inUseShown) || soundNames.size()<=0)
		{
			// With nothing in use and item 0 selected, the combo moves to the first real category.
			if (categoriesCombo.getSelectedIndex()==0 && categoriesCombo.getItemCount()>1)
			{
				boolean oldAllowActions = allowActions;
				allowActions = false;
				categoriesCombo.setSelectedIndex(1);
				allowActions = oldAllowActions;
				lastCategory = categoriesCombo.getItemAt(1).toString();
			}
			// Only a real category has files to list.
			if (categoriesCombo.getSelectedIndex()!=0)
			{
				// Looks first relative to the working directory, then under the site code base,
				// then in the server index list.
				String name = "media/sounds/" + lastCategory;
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
					names = Utils.getIndexList(site.getCodeBase(), "media/sounds/" + lastCategory);
				}

				if(names != null)
				{
					java.io.FilenameFilter filter =
						(java.io.FilenameFilter) FilterFactory.getSoundFileFilter();
					Utils.sort(names);
					for (int i=0; i<names.length; i++)
					{
						if (!filter.accept(dir, names[i]))
							continue;
						SoundInfo soundInfo = new SoundInfo();
						soundInfo.name = names[i];
						try
						{
							soundInfo.url = FileNames.toURL(
											FileNames.concatPath(site.getCodeBase().toString(),
											FileNames.concatPath("media",
											FileNames.concatPath("sounds",
											FileNames.concatPath(lastCategory, soundInfo.name)))));
							soundNames.add(soundInfo);
						}
						catch (java.net.MalformedURLException ignore) {Session.logIgnoredException(ignore);}
					}
				}
			}
		}
		else
		{
			// Having found sounds in use, the editor marks the in-use list as shown and selects
			// item 0 without triggering the combo listener.
			inUseShown = true;
			boolean oldAllowActions = allowActions;
			allowActions = false;
			categoriesCombo.setSelectedIndex(0);
			allowActions = oldAllowActions;
		}
		soundLibrary = new SoundInfo[soundNames.size()];
		for (int i=0; i<soundNames.size(); i++) {soundLibrary[i] = (SoundInfo)soundNames.elementAt(i);}
	}

	/**
	 * Returns false when the scrap has no sound or the URL is malformed. A missing "flgs" frame
	 * leaves the flags unchanged.
	 */
	public boolean pasteObject(ScrapInputFrame scrap)
	{
		String data = scrap.getString(key());
		if (data!=null) {
			try {
				setSound(new URL(data), false);
			}
			catch (java.net.MalformedURLException mx) {
				Session.logIgnoredException(mx);
				return false;
			}

			Integer flags = scrap.getInt("flgs");
			if (flags!=null)
			{
				loopSound = (flags.intValue() & 1) != 0;
				stopSoundWhenPageChanges = (flags.intValue() & 2) != 0;
			}

			setEnabled(true);
			return true;
		}
		else {return false;}
	}

	/**
	 * Plays the chosen sound once, through the same clips the action uses.
	 */
	private void previewButtonActionPerformed(java.awt.event.ActionEvent event)
	{
		stopPreview();
		if (soundURL != null)
		{
			dialog.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
			try
			{
				previewClip = AudioClipFactory.getAudioClip(site.getCache(), site.getCache().cacheURL(soundURL));
				// The factory answers null when no sound engine can open the file.
				if (previewClip == null)
					throw new MyException(null, MyException.cantPlaySound, soundURL.toString());
				previewClip.play();
			}
			catch (MyException me) {me.reportError(dialog);}
			dialog.setCursor(null);
		}
	}

	private void recordButtonActionPerformed(java.awt.event.ActionEvent event)
	{
		if (recorder != null)
		{
			// The same button starts and ends a recording. The status listener changes its text.
			if (recorder.isRecording())
				recorder.endRecording();
			else if (!recorder.isStartingUp())
			{
				stopPreview();
				recordingStarted = true;
				String name = nameField.getText().trim();
				if (name.length() == 0)
					name = Local.get("actnSoundTitle");
				recorder.startRecording(name);
			}
		}
	}

	/**
	 * Gives both buttons the larger of each preferred dimension.
	 */
	private void sameSize(JComponent c1, JComponent c2)
	{
		int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
		int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);

		java.awt.Dimension size = new java.awt.Dimension(width, height);
		c1.setPreferredSize(size);
		c2.setPreferredSize(size);
	}

	public void setEnabled(boolean enabled)
	{
		// The dialog is notified only on an actual change, so repeated calls have no effect.
		if (enabled!=enableCheckBox.isSelected())
		{
			enableCheckBox.setSelected(enabled);
			if (dialog!=null) {dialog.enabledStatusChanged();}
		}
	}

	private void setRecordControlsEnabled(boolean enabled)
	{
		nameField.setEnabled(enabled);
		deviceCombo.setEnabled(enabled);
		qualityCombo.setEnabled(enabled && recorder.canChangeQuality());
		gainSlider.setEnabled(enabled && recorder.canChangeGain());
		recordButton.setEnabled(enabled);
	}

	/**
	 * Takes a new sound. The clip loaded for the old one is dropped, so the action plays the new
	 * one.
	 */
	private void setSound(URL url, boolean isRecording)
	{
		if (audioClip != null)
		{
			audioClip.stop();
			audioClip = null;
		}
		soundURL = url;
		recorded = isRecording;
		setSoundName();
		setEnabled(true);
	}

	private void setSoundName()
	{
		String name="";
		if (soundURL!=null) {name = Local.get("actnSoundSelectedMsg", FileNames.getName(soundURL));}
		selectedSound.setText(name);
	}

	public void setSoundURL(URL url)
	{
		setSound(url, false);
	}

	private void soundListSelectionPerformed(javax.swing.event.ListSelectionEvent event)
	{
		// Returns -1 when nothing is selected, as happens when setListData clears the list, and
		// that case is ignored.
		int index = soundList.getMinSelectionIndex();
		if (index>=0 && soundLibrary!=null && soundLibrary.length>index)
		{
			if (!soundLibrary[index].url.equals(soundURL))
				setSound(soundLibrary[index].url, false);
			setEnabled(true);
		}
	}

	/**
	 * Starts the recorder the first time the Record tab is shown, and fills its controls from
	 * it. Without a recorder or an input device the controls stay disabled.
	 */
	private void startRecorder()
	{
		if (recorder != null)
			return;
		dialog.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		try
		{
			recorder = AudioClipFactory.getAudioRecorder(site.getCache());
			Vector devices = recorder.getDeviceList();
			if (devices.size() == 0)
				throw new MyException(null, MyException.noSoundSource);

			allowActions = false;
			deviceCombo.removeAllItems();
			for (int i=0; i<devices.size(); i++)
				deviceCombo.addItem(devices.elementAt(i));
			qualityCombo.setSelectedIndex(recorder.getRecordRateIndex());
			gainSlider.setValue(recorder.getGain());
			allowActions = true;

			deviceCombo.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent event)
				{
					try
					{
						if (allowActions && recorder != null && deviceCombo.getSelectedItem() != null)
						{
							recorder.setDevice(deviceCombo.getSelectedItem());
							recorder.checkForError();
						}
					}
					catch (MyException me) {me.reportError(dialog);}
				}
			});
			qualityCombo.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent event)
				{
					if (allowActions && recorder != null)
						recorder.setRecordRateIndex(qualityCombo.getSelectedIndex());
				}
			});
			gainSlider.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					if (allowActions && recorder != null && !gainSlider.getValueIsAdjusting())
						recorder.setGain(gainSlider.getValue());
				}
			});

			statusListener = new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					statusChanged(((Integer)e.getSource()).intValue());
				}
			};
			recorder.addStatusListener(statusListener);
			// Errors come from the recorder's threads, so they are reported on the event thread.
			errorListener = new ChangeListener()
			{
				public void stateChanged(final ChangeEvent e)
				{
					javax.swing.SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							((MyException)e.getSource()).reportError(dialog);
						}
					});
				}
			};
			recorder.addErrorListener(errorListener);

			// The meter follows the input about ten times a second.
			levelTimer = new javax.swing.Timer(100, new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent event)
				{
					if (recorder != null)
						levelMeter.setValue(recorder.getLevel());
				}
			});
			levelTimer.start();
			setRecordControlsEnabled(true);
		}
		catch (MyException me)
		{
			if (recorder != null)
				recorder.shutDown();
			recorder = null;
			allowActions = true;
			me.reportError(dialog);
		}
		dialog.setCursor(null);
	}

	public void startSave(boolean newMediaFolder)
	{
		// oldSoundURL keeps the URL from before saving, because writeObject may replace soundURL
		// with the saved location. Every editor's saved mark is cleared here, so this must run
		// before any writeObject of the same save.
		oldSoundURL = soundURL;
		for (int i=0; i<soundActions.size(); i++)
		{
			Object sound = ((java.lang.ref.WeakReference)soundActions.elementAt(i)).get();
			if (sound instanceof SoundActionEditor)
				((SoundActionEditor)sound).saved = false;
		}
	}

	/**
	 * Follows the recorder: status 0 waiting, 1 recording, 2 initializing, 3 saving. Back at 0
	 * after a recording, the new sound is taken unless the recorder failed.
	 */
	private void statusChanged(int status)
	{
		switch (status)
		{
			case AudioRecorderInterface.audioStatusRecording:
				statusText.setText(Local.get("actnSoundRecordingMsg"));
				break;
			case AudioRecorderInterface.audioStatusInitializing:
				statusText.setText(Local.get("actnSoundInitializingMsg"));
				break;
			case AudioRecorderInterface.audioStatusSaving:
				statusText.setText(Local.get("actnSoundSavingMsg"));
				break;
			default:
				statusText.setText(Local.get("actnSoundWaitingMsg"));
				break;
		}
		if (status == AudioRecorderInterface.audioStatusRecording)
			recordButton.setText(Local.get("actnSoundStopButton"));
		else
			recordButton.setText(Local.get("actnSoundRecordButton"));
		recordButton.setEnabled(status == AudioRecorderInterface.audioStatusWait ||
		                        status == AudioRecorderInterface.audioStatusRecording);
		levelMeter.resetMax();

		if (status == AudioRecorderInterface.audioStatusWait && recordingStarted && recorder != null
				&& !recorder.isRecording() && !recorder.isStartingUp())
		{
			recordingStarted = false;
			takeRecording();
		}
	}

	private void stopPreview()
	{
		if (previewClip != null)
		{
			previewClip.stop();
			previewClip = null;
		}
	}

	/**
	 * Ends a recording still running, keeping it, and shuts the recorder down. The Record tab
	 * starts it again when it is next shown.
	 */
	private void stopRecorder()
	{
		if (levelTimer != null)
		{
			levelTimer.stop();
			levelTimer = null;
		}
		if (recorder != null)
		{
			recorder.removeStatusListener(statusListener);
			recorder.removeErrorListener(errorListener);
			if (recorder.isStartingUp() || recorder.isRecording())
			{
				recorder.waitForStartupCompletion();
				recorder.endRecording();
				recorder.waitForRecordingCompletion();
			}
			if (recordingStarted)
			{
				recordingStarted = false;
				takeRecording();
			}
			recorder.shutDown();
			recorder = null;
			setRecordControlsEnabled(false);
			statusText.setText(Local.get("actnSoundWaitingMsg"));
			recordButton.setText(Local.get("actnSoundRecordButton"));
		}
	}

	/**
	 * Uses the finished recording as this action's sound. A failed recording is reported by the
	 * error listener and is not used.
	 */
	private void takeRecording()
	{
		try
		{
			recorder.checkForError();
			URL url = recorder.getURL();
			if (url != null && new File(FileNames.stripProtocol(url.toString())).exists())
				setSound(url, true);
		}
		catch (MyException me)
		{
			Session.logIgnoredException(me);
		}
		catch (MalformedURLException mu)
		{
			Session.logIgnoredException(mu);
		}
	}

	public String toString() {return Local.get("actnSoundTitle");}

	public void verifyMedia(VerifyMedia dialog)
	{
		Session.log(40,true,true,"SoundActionEditor:verifyMedia:enter");
		dialog.setActionName(toString());
		soundURL = dialog.findMedia(soundURL,7,FilterFactory.getSoundFileFilter());
		// b_Delete means the sound was not found or replaced, so the action is disabled and its
		// URL cleared.
		if (dialog.getButton()==VerifyMedia.b_Delete) {enableCheckBox.setSelected(false); soundURL=null;}
		Session.log(40,true,true,"SoundActionEditor:verifyMedia:exit");
	}

	public void writeObject(RandomAccessOutputStream out, ZipOutput zip,
		File toFile, boolean saveAs, boolean export) throws IOException, MyException
	{
		Session.log(10,true,true,"  Enter SoundActionEditor.writeObject");
		// if an action should be written
		if (enableCheckBox.isSelected() && soundURL!=null)
		{
			// A recording still in the cache is always copied into the project.
			boolean copy=saveAs || recorded;
			boolean duplicate=false;
			URL saveURL=null;

			for (int i=0; i<soundActions.size(); i++)
			{
				Object action = ((java.lang.ref.WeakReference)soundActions.elementAt(i)).get();
				if (!(action instanceof SoundActionEditor))
					continue;
				SoundActionEditor sound = (SoundActionEditor)action;
				// An editor already saved this round that started from the same URL supplies its
				// saved location. The sound is then written as a duplicate and not copied a second
				// time.
				if (sound.saved && sound.oldSoundURL != null && sound.oldSoundURL.equals(oldSoundURL))
				{
					saveURL = sound.soundURL;
					break;
				}
			}
			if (saveURL==null) {saveURL=soundURL;}
			else {duplicate=true; copy=false;} // Prevent two copies

			OutputFrame workFrame = new OutputFrame(out, key());
			URL newURL = workFrame.writeURL(site, toFile, zip, saveURL, copy, duplicate, FileNames.getMediaName(site, zip, saveURL));
			// Only a real save repoints the editor at the written sound. An export leaves soundURL
			// untouched.
			if (export==false)
			{
				if (!newURL.equals(soundURL)) {recorded=false;}
				soundURL=newURL;
			}
			workFrame.close();

			workFrame = new OutputFrame(out, "flgs");
			out.writeInt(getFlags());
			workFrame.close();
			// Set only after both frames are written, so later editors in this save can reuse this
			// saved URL.
			saved=true;
		}
		Session.log(10,true,true,"  Exit SoundActionEditor.writeObject");
	}
}
