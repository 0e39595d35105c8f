/*
 * Carries an application error as a numeric code or a literal message, with an optional detail
 * string and cause, and shows it to the user as a localized error dialog. A report first turns an
 * out-of-memory code without a real OutOfMemoryError into an internal error. It then checks two
 * static per-code tables, shared by every instance, to decide whether a code already shown is
 * suppressed. If not, it logs the exception and its cause through Session and defers the modal
 * dialog onto the Swing event thread with a one-shot timer. The text is looked up only when the
 * dialog is built, by getErrorMessage, which pairs each code with a localization key.
 */
package Wolf.utils;

import Wolf.WolfBase;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This class represents all of the custom errors for the system.
 */
public class MyException extends Exception implements LocalizationKeys
{
	private static final long serialVersionUID = 42;
	
	/**
	 * Marks an exception built from a literal message: getErrorMessage returns msg for it, and the
	 * static tables index it as slot 0 through Math.max(0, error), a slot no named code uses.
	 */
	public static final int messageSupplied=-1;
	public static final int errCantGrabPixels=1;
	public static final int oom=2;
	public static final int fileNotFound=3;
	public static final int internalError=4;
	public static final int cantWriteTo=5;
	public static final int cantReadFrom=6;
	public static final int noQT=7;
	public static final int cantPlaySound=8;
	public static final int cantLaunch=9;
	public static final int badVersion=10;
	public static final int nothingToScroll=11;
	public static final int interrupted=12;
	public static final int cantPlayMovie=13;
	public static final int badMode=14;
	public static final int noSite=15;
	public static final int cantConnect=16;
	public static final int nothingSelected=17;
	public static final int cantCreate=18;
	public static final int cantCopy=19;
	public static final int badProjectClass=20;
	public static final int badScrap=21;
	public static final int cantCopyScrap=22;
	public static final int needHost=23;
	public static final int notBMP=24;
	public static final int cantConvert=25;
	public static final int notGIF=26;
	public static final int lom=27;
	public static final int selectObject=28;
	public static final int security=29;
	public static final int badSound=30;
	public static final int noSound=31;
	public static final int badDevice=32;
	public static final int qtCantloadMovie=33;
	public static final int noSoundSource=34;
	public static final int qtOOM=35;
	public static final int printError=36;
	public static final int compileError=37;
	public static final int scriptError=38;
	public static final int dictionaryNotFound=39;
	public static final int cantReadDictionary=40;
	public static final int nullImageScrap=41;
	public static final int notHyperStudio=42;
	public static final int missingMedia=43;
	public static final int notGraphics=44;
	public static final int pageObjectTooSmall=45;
	public static final int noFonts=46;
	public static final int missingAnimationObject=47;
	public static final int missingHideShowObject=48;
	public static final int missingScrollObject=49;
	public static final int notDeleted=50;
	public static final int missingMediaFile=51;
	public static final int badSize=52;
	public static final int cantRotateAndScroll=53;
	public static final int mediaMoved=54;
	public static final int noSandbox=55;
	public static final int cantOpenWhileEditing=56;
	public static final int cantCreateCache=57;
	public static final int crcError=58;
	public static final int unsupportedMode=59;
	public static final int invalidFileType=60;

	/**
	 * Size of the per-code tables, 61, one past the largest code, so any code given to the
	 * reportOnce constructors or to reportError must lie between -1 and 60.
	 */
	public static final int numErrors=invalidFileType+1;
	
	private int error;
	/**
	 * Starts true, turns false when reportError schedules a dialog and true again once the user
	 * dismisses it.
	 */
	private boolean errorAcknowledged=true;
	private Throwable throwable;
	private String info;
	private ActionListener listener;
	private String msg;
	
	/**
	 * Per code, whether repeat reports are suppressed after the first. It is static and set by the
	 * reportOnce constructors, so the latest such constructor for a code decides for every later
	 * report of that code.
	 */
	private static boolean[] reportOnceByError=new boolean[numErrors];
	/**
	 * Per code, whether a dialog has been scheduled since startup or since the last
	 * reportOnce(true).
	 */
	private static boolean[] reportedFlags=new boolean[numErrors];
	/**
	 * When true, every code is shown at most once whatever reportOnceByError says.
	 */
	private static boolean reportOnceFlag=false;
	
	private Timer timer=null;

	public MyException(Throwable throwable, int error)
	{
		this.throwable=throwable;
		this.error=error;
		info="";
	}

	public MyException(Throwable throwable, int error, boolean reportOnce)
	{
		this.throwable=throwable;
		this.error=error;
		info="";
		
		// The constructors without reportOnce leave this table untouched, so a code keeps whatever
		// once-only setting it last received.
		reportOnceByError[Math.max(0,error)]=reportOnce;
	}
	
	public MyException(Throwable throwable, String msg)
	{
		this.throwable=throwable;
		this.msg=msg;
		this.error=messageSupplied;
		info="";
	}
	
	public MyException(Throwable throwable, int error, String info)
	{
		this.throwable=throwable;
		this.error=error;
		if(info==null)
		{
			info="";
		}
		this.info=info;
	}

	public MyException(Throwable throwable, int error, String info, boolean reportOnce)
	{
		this.throwable=throwable;
		this.error=error;
		if(info==null)
		{
			info="";
		}
		this.info=info;
		reportOnceByError[Math.max(0,error)]=reportOnce;
	}

	public int getError()
	{
		return(error);
	}

	/**
	 * Codes whose key takes an argument pass info to the lookup; the others ignore it.
	 * messageSupplied returns msg as given, and code 0 or any value without a case falls through
	 * to the errUnknown text.
	 */
	private String getErrorMessage(int error, String info)
	{
		switch(error)
		{
			case messageSupplied: return(msg);
			case errCantGrabPixels: return(Local.get("errerrCantGrabPixels"));
			case oom: return(Local.get("erroom"));
			case fileNotFound: return(Local.get("errfileNotFound", info));
			case internalError: return(Local.get("errinternalError"));
			case cantWriteTo: return(Local.get("errcantWriteTo", info));
			case cantReadFrom: return(Local.get("errcantReadFrom", info));
			case noQT: return(Local.get("errnoQT"));
			case cantPlaySound: return(Local.get("errcantPlaySound", info));
			case cantLaunch: return(Local.get("errcantLaunch", info));
			case badVersion: return(Local.get("errbadVersion"));
			case nothingToScroll: return(Local.get("errnothingToScroll"));
			case interrupted: return(Local.get("errinterrupted"));
			case cantPlayMovie: return(Local.get("errcantPlayMovie", info));
			case badMode: return(Local.get("errbadMode"));
			case noSite: return(Local.get("errnoSite"));
			case cantConnect: return(Local.get("errcantConnect", info));
			case nothingSelected: return(Local.get("errnothingSelected"));
			case cantCreate: return(Local.get("errcantCreate", info));
			case cantCopy: return(Local.get("errcantCopy", info));
			case badProjectClass: return(Local.get("errbadProjectClass", info));
			case badScrap: return(Local.get("errbadScrap", info));
			case cantCopyScrap: return(Local.get("errcantCopyScrap", info));
			case needHost: return(Local.get("errneedHost"));
			case notBMP: return(Local.get("errnotBMP"));
			case cantConvert: return(Local.get("errcantConvert"));
			case notGIF: return(Local.get("errnotGIF"));
			case lom: return(Local.get("errlom"));
			case selectObject: return(Local.get("errselectObject"));
			case security: return(Local.get("errsecurity"));
			case badSound: return(Local.get("errbadSound"));
			case noSound: return(Local.get("errnoSound"));
			case badDevice: return(Local.get("errbadDevice"));
			case qtCantloadMovie: return(Local.get("errqtCantloadMovie", info));
			case noSoundSource: return(Local.get("errnoSoundSource"));
			case qtOOM: return(Local.get("errqtOOM"));
			case printError: return(Local.get("errprintError", info));
			case compileError: return(Local.get("errcompileError", info));
			case scriptError: return(Local.get("errscriptError", info));
			case dictionaryNotFound: return(Local.get("errdictionaryNotFound"));
			case cantReadDictionary: return(Local.get("errcantReadDictionary"));
			case nullImageScrap: return(Local.get("errnullImageScrap"));
			case notHyperStudio: return(Local.get("errnotHyperStudio"));
			case missingMedia: return(Local.get("errmissingMedia", info));
			case notGraphics: return(Local.get("errnotGraphics"));
			case pageObjectTooSmall: return(Local.get("errpageObjectTooSmall"));
			case noFonts: return(Local.get("errnoFonts"));
			case missingAnimationObject: return(Local.get("errmissingAnimationObject"));
			case missingHideShowObject: return(Local.get("errmissingHideShowObject"));
			case missingScrollObject: return(Local.get("errmissingScrollObject"));
			case notDeleted: return(Local.get("errnotDeleted", info));
			case missingMediaFile: return(Local.get("errmissingMediaFile", info));
			case badSize: return(Local.get("errbadSize"));
			case cantRotateAndScroll: return(Local.get("errcantRotateAndScroll"));
			case mediaMoved: return(Local.get("errmediaMoved", info));
			case noSandbox: return(Local.get("errnoSandbox", info));
			case cantOpenWhileEditing: return(Local.get("errcantOpenWhileEditing", info));
			case cantCreateCache: return(Local.get("errcantCreateCache", info));
			case crcError: return(Local.get("errcantCRCError"));
			case unsupportedMode: return(Local.get("errunsupportedMode"));
			case invalidFileType: return(Local.get("errinvalidFileType", info));
		}

		return(Local.get("errUnknown"));		// should never get here
	}
	
	/**
	 * Also false for an instance never reported, because errorAcknowledged starts true.
	 */
	public boolean isDialogOpen()
	{
		return(errorAcknowledged==false);
	}

	public void reportError()
	{
		reportError(WolfBase.getApplet().getFrame());
	}
	
	/**
	 * Builds an instance and reports it at once. These three overloads use constructors that don't
	 * change the once-only table.
	 */
	public static void reportError(Throwable throwable, Container pane, int error)
	{
		MyException my=new MyException(throwable, error);
		
		my.reportError(pane);
	}
	
	public static void reportError(Throwable throwable, Container pane, String msg)
	{
		MyException my=new MyException(throwable, msg);
		
		my.reportError(pane);
	}
	
	public static void reportError(Throwable throwable, Container pane, int error, String info)
	{
		MyException my=new MyException(throwable, error, info);
		
		my.reportError(pane);
	}
	
	/**
	 * Returns before any dialog appears, because the dialog is shown later on the event thread;
	 * isDialogOpen stays true until the user dismisses it.
	 */
	public void reportError(Container pane)
	{
		final Container lPane;
		// The remapping is kept on the instance, so toString afterwards also gives the
		// internal-error text.
		if(error==oom && (throwable==null || !(throwable instanceof OutOfMemoryError)))
		{
			error=internalError;
		}
		
		boolean report=true;
		
		// Example: with reportOnceFlag false and a fileNotFound exception built with reportOnce
		// true, the first call shows the dialog and sets reportedFlags[3]. A second call finds
		// that flag set and the per-code flag true, so nothing is shown or logged. A code not yet
		// reported is always shown.
		if(reportedFlags[Math.max(0,error)])
		{
			if(reportOnceFlag)
			{
				report=false;
			}
			else if(reportOnceByError[Math.max(0,error)])
			{
				report=false;
			}
		}

		if(report)
		{
			lPane=pane;
			// Marked before the dialog appears, so a second report of the same code made while the
			// first dialog is pending is already subject to suppression.
			reportedFlags[Math.max(0,error)]=true;

			if(WolfBase.getDebug())
			{
				printStackTrace();
				
				if(throwable!=null)
				{
					throwable.printStackTrace();
				}
			}
	
			Session.logException(this);
			if(throwable!=null)
			{
				Session.logException(throwable);
			}
			
			errorAcknowledged=false;
			
			// The listener reads error and info when the timer fires. The option dialog is modal,
			// so errorAcknowledged turns true only after the user presses OK.
			listener=new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if(timer!=null)
					{
						timer.stop();
					}
					String msg=getErrorMessage(error, info);
					String[] options={Local.get("dlgAllOKButton")};
	
					Utils.showDialogPause();
					
					JOptionPane.showOptionDialog(
						lPane,							// parent component
						msg,							// message
						Local.get("errTitle"),			// window title
						JOptionPane.DEFAULT_OPTION,		// OK button only
						JOptionPane.ERROR_MESSAGE,		// message type
						null,							// no icon
						options,						// just OK button
						options[0]						// default is "OK"
					);
					
					errorAcknowledged=true;
				}
			};
			
			// A 1 ms non-repeating javax.swing.Timer fires on the Swing event dispatch thread, so
			// the dialog is built there even when reportError is called from another thread.
			timer=new Timer(1, listener);
			
			timer.setRepeats(false);
			timer.start();
		}
	}
	
	/**
	 * Turning the global mode on clears every reported mark, so each code is shown once more and
	 * then suppressed. Turning it off keeps the marks and leaves suppression to the per-code
	 * flags.
	 */
	public static void reportOnce(boolean report)
	{
		reportOnceFlag=report;
		
		if(reportOnceFlag)
		{
			for(int i=0; i<reportedFlags.length; ++i)
			{
				reportedFlags[i]=false;
			}
		}
	}
	
	/**
	 * Shows one dialog per slot, 0 to 60 in turn, with a placeholder detail; slot 0 shows the
	 * errUnknown text. It bypasses reportError, so nothing is logged or marked.
	 */
	public static void testErrors()
	{
		MyException test=new MyException(null, 0);
		
		for(int i=0; i<numErrors; ++i)
		{
			String[] options={Local.get("dlgAllOKButton")};

			Utils.showDialogPause();
			
			JOptionPane.showOptionDialog(
				null,								// parent component
				test.getErrorMessage(i, "<<<information>>>"),		// message
				Local.get("errTitle"),
				JOptionPane.DEFAULT_OPTION,		// OK button only
				JOptionPane.ERROR_MESSAGE,		// message type
				null,							// no icon
				options,						// just OK button
				options[0]						// default is "OK"
			);
		}
	}
	
	/**
	 * Returns the localized message instead of the class name and detail that Throwable normally
	 * prints.
	 */
	public String toString()
	{
		return(this.getErrorMessage(error, info));
	}

}
