package Wolf;

import Wolf.site.Site;
import Wolf.utils.MyException;
import Wolf.utils.Session;
import Wolf.utils.SwingWorker;

import java.awt.Toolkit;
import java.io.File;

/** This is the Desktop interface for Mac OS X. It hooks the application menu (about, preferences, quit)
	and the open application / open file events.
*/
public class DesktopInterface1_4_1 extends com.apple.eawt.Application {
	WolfBase wolf = WolfBase.getApplet();

	public DesktopInterface1_4_1() {
		super ();
		// Each menu call has its own try, so a runtime that lacks one of these methods still gets
		// the others; the NoSuchMethodError is only logged.
		try {
			super.setEnabledPreferencesMenu(! WolfDevelopment.isPlayer());
		} catch (NoSuchMethodError ignore) {
			Session.logIgnoredException(ignore);
		}
		try {
			super.setEnabledAboutMenu(true);
		} catch (NoSuchMethodError ignore) {
			Session.logIgnoredException(ignore);
		}
		try {
			super.addAboutMenuItem();
		} catch (NoSuchMethodError ignore) {
			Session.logIgnoredException(ignore);
		}
		try {
			super.addPreferencesMenuItem();
		} catch (NoSuchMethodError ignore) {
			Session.logIgnoredException(ignore);
		}

		super.addApplicationListener(new com.apple.eawt.ApplicationAdapter() {

			// About runs on a new thread, so this handler returns at once and marks the event
			// handled without waiting for the dialog.
			public void handleAbout(com.apple.eawt.ApplicationEvent e) {
				(new Thread() {
					public void run() {
						try {
							wolf.insureNotIconified();
							wolf.about();
						} catch (MyException me) {
							me.reportError();
						}
					}
				}).start();
				e.setHandled(true);
			}

			/**
			 * This method is called when opening the application. It only records that the application
			 * or a document is being opened.
			 */
			public void handleOpenApplication(com.apple.eawt.ApplicationEvent e) {
				wolf.setOpenApplicationOrDocument(true);
			}

			/**
			 * This method is called when opening a file. The work is done in a SwingWorker: it waits
			 * until the application is initialized, lets the user save the current project if there is
			 * one, then loads and starts the project from the file, keeping the current tool.
			 */
			 public void handleOpenFile(com.apple.eawt.ApplicationEvent e) {

				final String fileName = e.getFilename();
				SwingWorker worker = new SwingWorker() {

					public Object construct() {
						int tool;
						wolf.setOpenDocumentHandlerState(true);
						wolf.setOpenProjectOptions(false);
						wolf.setOpenApplicationOrDocument(true);
						Site openSite = null;
						try {
							// A file opened at launch can arrive before startup has finished, so
							// this spins, yielding, until the application reports it is
							// initialized.
							while (! wolf.isInitialized())
								Thread.yield();
							Site site = wolf.getSite();
							if (site != null) {
								if (! wolf.canOpen()) {
									Toolkit.getDefaultToolkit().beep();
									return null;
								}
								//Let the user save changes to the current project.
								if (! site.checkForSave(true))
									return null;
								// The new project keeps the current project's tool; with no
								// project open, tool 1 is used.
								tool = site.getTool();
							} else
								tool = 1;
							openSite = wolf.load(new File(fileName), true);
							if (openSite != null) {
								wolf.setSite(openSite, false);
								wolf.startSite();
								openSite.setTool(tool);
							}
							return null;
						} catch (MyException me) {
							me.reportError();
							return null;
						} finally {
							// This runs on every exit path, including the early returns for a
							// refused open or a cancelled save, so the open-document state is
							// always cleared.
							wolf.setOpenDocumentHandlerState(false);
							if (openSite != null)
								openSite.progressClose();
						}
					}
				};
				worker.start();
			}

			public void handlePreferences(com.apple.eawt.ApplicationEvent e) {
				(new Thread() {
					public void run() {
						try {
							wolf.preferences();
						} catch (MyException me) {
							me.reportError();
						}
					}
				}).start();
			}

			public void handleQuit(com.apple.eawt.ApplicationEvent e) {
				//Don't actually stop we will do it.
				e.setHandled(false);
				try {
					wolf.insureNotIconified();
					wolf.quit(false);
				} catch (MyException me) {
					me.reportError();
				}
			}
		});
	}
}
