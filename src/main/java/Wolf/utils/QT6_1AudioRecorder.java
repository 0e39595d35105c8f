package Wolf.utils;

import Wolf.io.Cache;
import Wolf.io.FileNames;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.sound.SoundException;
import quicktime.std.StdQTConstants;
import quicktime.std.movies.Movie;
import quicktime.std.qtcomponents.MovieExporter;
import quicktime.std.sg.SGDeviceList;
import quicktime.std.sg.SGSoundChannel;
import quicktime.std.sg.SequenceGrabber;
import quicktime.util.QTUtils;

/**
 * Records sound through a QuickTime SequenceGrabber into a cached .mov file, then exports it to a
 * .wav file that becomes this clip's URL. The grabber is built lazily in getGrabber and dropped
 * again on a rate change while idle, after a recording, or on shutDown.
 */
public class QT6_1AudioRecorder extends QT6_1AudioClip implements AudioRecorderInterface,
    Runnable, StdQTConstants
{
    //
    //  Data output flag that keeps the grabber from preallocating
    //  the size of the recording file.
    //
    private static final int seqGrabDontPreAllocateFileSize= 512;
    
    private int meterLevel;
    private float rate= rateFM;
    private boolean recording= false;
    private boolean doingStartup= false;
    private int gain= 128;
    private int selectedDevice;
    private int status= audioStatusWait;
    String fileName;
    String recordName;
    boolean badSoundReported;
    private Vector errorListener= new Vector();
    private Vector statusListener= new Vector();
    Cache cache;
    MyException error;
    QTFile recordFile;
    SequenceGrabber mGrabber;
    SGSoundChannel mAudio;
    Thread recordThread;
    private Object device;
    private SGDeviceList deviceList;
    
    public QT6_1AudioRecorder(Cache c)throws QTException, MyException{
        //
        //  No grabber is created here; that is deferred to getGrabber.
        //
        super();
        cache= c;
    }
    public void addErrorListener(ChangeListener l){
        errorListener.addElement(l);
    }
    public void addStatusListener(ChangeListener l){
        statusListener.addElement(l);
    }
    /**
     * Probes the driver by moving the gain 10 steps inside 0-255 (250 tries 240), reading it back,
     * then restoring it. This also builds the grabber.
     */
    public boolean canChangeGain(){
        int old= getGain(),
            test= old+10;
        if (test > 255)
            test= old-10;
        setGain(test);
        boolean result= getGain() != old;
        setGain(old);
        return result;
    }
    /**
     * Probes the next index modulo 3, so index 2 tries 0, then restores the old index. While idle,
     * each set drops the grabber.
     */
    public boolean canChangeQuality(){
        int old= getRecordRateIndex(),
            test= (old+1)%3;
        setRecordRateIndex(test);
        boolean result= getRecordRateIndex() != old;
        setRecordRateIndex(old);
        return result;
    }
    /**
     * The error is thrown only once. A second call with no new error returns normally.
     */
    public void checkForError()throws MyException{
        if (error != null) {
            //
            //  Get a local reference and clear.
            //
            MyException nested= error;
            error= null;
            throw nested;
        }
    }
    /**
     * This does nothing unless recording. Conversion finishes asynchronously, so getURL points at
     * the .wav file only after the worker ends. Status is audioStatusSaving while stopping and
     * audioStatusWait afterwards.
     */
    public void endRecording(){
        waitForStartupCompletion();
        if (isRecording()) {
            //
            //  Stop the grabber and convert the recording
            //  in a worker thread.
            //
            SwingWorker w= new SwingWorker(){
                public Object construct(){
                    boolean errorFlagged= false;
                    try{
                        setStatus(audioStatusSaving);
                        recordThread.stop();
                        try {
                            mGrabber.stop();
                        } catch(QTException qe){
                            qe.printStackTrace();
                            //
                            //  -2014 is reported with its own error code.
                            //
                            if (qe.errorCode() == -2014)
                                error= new MyException(qe, MyException.noSound);
                            else
                                error= new MyException(qe, MyException.badSound);
                            errorFlagged= true;
                        }
                        // The channel and grabber are released even if stop failed. Nulling them
                        // makes the next getGrabber build a new grabber and a new idle thread.
                        mGrabber.disposeChannel(mAudio);
                        mAudio= null;
                        mGrabber.release();
                        mGrabber= null;
                        //
                        //  Memory is reclaimed whether or not an error
                        //  has occurred.  Without an error the recording
                        //  is first converted to a WAVE file.
                        //
                        if (! errorFlagged){
                            //
                            //  Create a new file that will be the reshaped
                            //  version of the current movie.
                            //
                            String newName;
                            // The .wav name comes from recordName with its type extension
                            // replaced, so "take 1.mov" becomes the cache name of "take 1.wav".
                            newName=cache.getCacheName(FileNames.stripTypeExtension(recordName)+".wav");
                            QTFile movieF= new QTFile(fileName),
                                wavF= new QTFile(newName);
                            //
                            //  Create the file that will be the trimmed movie.
                            //
                            wavF.createMovieFile(0, 0); 
                            Movie m= Movie.fromFile(OpenMovieFile.asRead
                                    (movieF));
                            //
                            //  1463899717 is the file type 'WAVE'.
                            //
                            MovieExporter exporter= new MovieExporter(1463899717);
                            exporter.validate(m, null);
                            // The whole movie is exported, from time 0 to its full duration.
                            exporter.toFile(wavF, m, null, 0, m.getDuration());
                            QTUtils.reclaimMemory();
                            // fileName must change before setURL so that getURL already yields the
                            // .wav file.
                            fileName= newName;
                            //
                            //  When finished reset to the new version via the super.
                            //
                            QT6_1AudioRecorder.super.setURL(cache, getURL());
                        } else
                            QTUtils.reclaimMemory();
                    } catch (MyException me){
                        error= me;
                        errorFlagged= true;
                    } catch (QTException ee){
                        ee.printStackTrace();
                        //
                        //  -2014 is reported with its own error code.
                        //
                        if (ee.errorCode() == -2014){
                            error= new MyException(ee, MyException.noSound);
                            errorFlagged= true;
                        }else{
                            error= new MyException(ee, MyException.badSound);
                            errorFlagged= true;
                        }
                    } catch (MalformedURLException mu) {
                        try {
                            error= new MyException(mu, MyException.fileNotFound, getURL().toString());
                            errorFlagged= true;
                        } catch (MalformedURLException mf) {
                            // If no URL can be formed, the raw file name is reported instead.
                            error= new MyException(mu, MyException.fileNotFound, fileName);
                            errorFlagged= true;
                        }
                    } catch (IOException io) {
                        io.printStackTrace();
                        error= new MyException(io, MyException.badSound);
                        errorFlagged= true;
                    } finally{
                        // The recording flag is cleared and waiters are woken on every path
                        // through the conversion.
                        setRecording(false);
                    }
                    setStatus(audioStatusWait);
                    // Listeners hear about an error only after the status has returned to
                    // audioStatusWait.
                    if (errorFlagged)
                        notifyErrorListeners();
                    return null;
                }
            };
            //
            //  Ensure any threads that wait on the deferred
            //  start up queue to be complete will block here
            //  if not already done.  Thus endRecording doesn't
            //  assume a thread is wrapping up a previous start.
            //
            waitForStartupCompletion();
            //
            //  At this point there is no outstanding wait for start.
            //  Any new thread will wait correctly.
            //
            w.start();
        }
    }
    public int getDevice()throws MyException{
        try{
            getGrabber();
            selectedDevice= mAudio.getDeviceList(0).getSelectedIndex();
            return selectedDevice;
        }catch (QTException qe){
            throw new MyException(qe, MyException.noQT, true);
        }
    }
    public Vector getDeviceList()throws MyException{
        try{
            getGrabber();
            Vector list= new Vector();
            if (deviceList != null)
                for (int i= 0; i < deviceList.getCount(); i++){
                    list.addElement(deviceList.getDeviceName(i).getName());
                }
            return list;
        }catch (QTException qe){
            throw new MyException(qe, MyException.noQT, true);
        }
    }

    /**
     * This is the inverse of the setGain mapping: a driver gain of 0.75 gives 64. On any failure
     * the last cached gain is returned. The result is always clamped to 0-255.
     */
    public int getGain(){
        try{
            getGrabber();
            
            //
            //  Map the driver's input gain onto the 0 - 255 range.
            //
            gain= (int)(mAudio.getInputDriver().getInputGain()*256)-128;
        } catch(Throwable t) {
        	Session.logIgnoredException(t);
        }
        return Math.min(255, Math.max(0, gain));
    }
    /**
     * This does nothing while a grabber exists. A new idle thread is made with each grabber
     * because a Thread can be started only once. A failure to select the stored device is
     * reported, but the grabber is kept.
     */
    final void getGrabber()throws QTException, MyException{
        if (mGrabber == null){
            //
            //  If the call fails, however, because of a lack of
            //  QuickTime it is best not to continue.
            //
            mGrabber= new SequenceGrabber();
            mAudio= new SGSoundChannel(mGrabber);
            deviceList= mAudio.getDeviceList(0);
            selectedDevice= deviceList.getSelectedIndex();
            mAudio.setUsage(seqGrabRecord);
            //
            //  Set up a thread to read the meter level when it is wanted.
            //  The method is defined by this class and keeps the
            //  channel's meter level current.
            //
            recordThread= new Thread(this, "SoundRecord Idle Method");
            //
            //  Turn on the channel level meter.
            //
            mAudio.getInputDriver().setLevelMeterOnOff(true);
            //
            //  Apply the current rate and gain.
            //
            mAudio.setSoundInputRate(rate);
            try{
                // Gain 0-255 maps onto the driver scale as (gain+128)/256, so 0 gives 0.5, 128
                // gives 1.0 and 255 about 1.5. A failure here leaves the grabber usable.
                mAudio.getInputDriver().setInputGain((gain+128)/256.f);
            } catch(SoundException ignore){
            	Session.logIgnoredException(ignore);

            }
            if (device != null){
                try{
                    mAudio.setDevice(device.toString());
                }catch (QTException qe){
                    error= new MyException(qe, MyException.badDevice);
                    notifyErrorListeners();
                }
            }
        }
    }
    /**
     * While recording, this returns the level last sampled by the idle thread. Otherwise it
     * queries the driver, and any failure gives 0.
     */
    public int getLevel(){
        if (isRecording())
            return meterLevel;
        else{
            try{
                getGrabber();
                return mAudio.getInputDriver().getLevelMeterLevel();
            }catch (Throwable ignore){
            	Session.logIgnoredException(ignore);
                return 0;
            }
        }
    }
    /**
     * The thresholds are the midpoints between the supported rates: 16537.5 lies between 11025 and
     * 22050, and 33075 between 22050 and 44100. Index 0 is the highest rate.
     */
    public int getRecordRateIndex(){
        if (rate < 16537.5f)
            return 2;
        else if (rate < 33075)
            return 1;
        else
            return 0;
    }
    public URL getURL()throws MalformedURLException{
        if (fileName == null)
            return null;
        return new URL("file", "", fileName);
    }
    public boolean isRecording(){
        return recording;
    }
    public boolean isStartingUp(){
        return doingStartup;
    }
    final void notifyErrorListeners(){
        ChangeEvent e= new ChangeEvent(error);
        for (int l= 0; l < errorListener.size(); l++){
            ChangeListener c= (ChangeListener)(errorListener.elementAt(l));
            c.stateChanged(e);
        }
    }
    private void notifyStatusListeners(){
        //
        //  Use the reference status field so as to be certain
        //  that the correct value persists.
        //
        ChangeEvent e= new ChangeEvent(new Integer(status));
        for (int l= 0; l < statusListener.size(); l++){
            ChangeListener c= (ChangeListener)(statusListener.elementAt(l));
            c.stateChanged(e);
        }
    }
    public void removeErrorListener(ChangeListener l){
        errorListener.removeElement(l);
    }
    public void removeStatusListener(ChangeListener l){
        statusListener.removeElement(l);
    }
    //
    //  Note:  This is the idle function.
    //
    public void run(){
        // Polls the grabber about every 20 ms. The loop leaves only through an exception or when
        // the thread is stopped from endRecording or shutDown.
        for (;;){
            //
            //  If there is an error during idle processing
            //  record the error and end the recording.
            //
            try{
                mGrabber.idle();
                meterLevel= mAudio.getInputDriver().
                    getLevelMeterLevel();
                Thread.sleep(20);
            }catch (Exception e){
                //
                //  If an error has already been reported don't keep
                //  sending errors.
                //
                if (! badSoundReported){
                    e.printStackTrace();
                    badSoundReported= true;
                    error= new MyException(e, MyException.badSound);
                    notifyErrorListeners();
                }
                endRecording();
                return;
            }
        }
    }
    /**
     * If no channel exists yet, the stored device is applied when getGrabber next builds one.
     */
    public void setDevice(Object dev)throws MyException{
        device= dev;
        if (mAudio != null && device != null){
            try{
                mAudio.setDevice(device.toString());
            }catch (QTException qe){
                //
                //  This will be handled on demand by checkForError.
                //
                error= new MyException(qe, MyException.badDevice);
            }
        }
    }
    public void setGain(int level){
        gain= level;
        try{
            getGrabber();
            mAudio.getInputDriver().
                setInputGain((level+128)/256.f);
        } catch(Throwable t){
        Session.logIgnoredException(t);
        }
    }

    /**
     * Wakes threads in waitForRecordingCompletion.
     */
    final synchronized void setRecording(boolean r){
        recording= r;
        notifyAll();
    }
    /**
     * An unknown index leaves the rate unchanged but still drops an idle grabber.
     */
    public void setRecordRateIndex(int i){
        switch (i){
            case 0:
                rate= rateCD;
                break;
                case 1:
                rate= rateFM;
                break;
            case 2:
                rate= rateTelephone;
                break;
        }
        //
        //  While not recording drop the grabber so that it is
        //  rebuilt with the new rate.
        //
        if (!recording && mGrabber != null){
            try{
                mGrabber.disposeChannel(mAudio);
                mAudio= null;
                mGrabber.release();
                mGrabber= null;
            } catch(Throwable t) {
            Session.logIgnoredException(t);
            }
        }
    }
    /**
     * Wakes threads in waitForStartupCompletion.
     */
    final synchronized void setStartingUp(boolean s){
        doingStartup= s;
        notifyAll();
    }
    /*
     *  Sets the status to any new value and notifies the status
     *  listeners on the event dispatch thread.
     *
     *  @param newValue integer constant specifying the new status.
     */
    public void setStatus(int newValue){
        // The status field is set at once, but listeners read it later on the event dispatch
        // thread. Two quick calls can therefore both report the later value.
        status= newValue;
        Runnable r= new Runnable()
        {
            public void run(){
                notifyStatusListeners();
            }
        };
        SwingUtilities.invokeLater(r);
    }
    /**
     * Each step tolerates failure, so this can run on a partly built or already released grabber.
     * Both references end null so the next use rebuilds.
     */
    public void shutDown(){
        setStatus(audioStatusWait);
        QTUtils.reclaimMemory();
        try{
            recordThread.stop();
        } catch(Throwable t){
        Session.logIgnoredException(t);
        }
        try{
            mGrabber.stop();
        } catch (Throwable ignore){
    	}
        setRecording(false);
        try{
            mGrabber.disposeChannel(mAudio);
        } catch (Throwable ignore){
    	}
        try{
            mGrabber.release();
        } catch (Throwable ignore){
    	}
        //
        //  After release call each QuickTime object's peculiar
        //  dispose method to make sure information attempting
        //  to access the sound subsystem is really eliminated.
        //
        try{
            ((QTObject)mGrabber).disposeQTObject();
            ((QTObject)mAudio.getInputDriver()).disposeQTObject();
            ((QTObject)mAudio).disposeQTObject();
        } catch (Throwable ignore){
        	
    	}
        mAudio= null;
        mGrabber= null;
        QTUtils.reclaimMemory();
    }
    /**
     * Startup runs on a worker thread. Status is audioStatusInitializing while starting and
     * audioStatusRecording once recording. Any failure leaves the error set and shuts the grabber
     * down.
     */
    public void startRecording(String name){
        final String finalName= name;
        SwingWorker w= new SwingWorker(){
            public Object construct(){
                try{
                    error= null;
                    badSoundReported= false;
                    setStatus(audioStatusInitializing);
                    QTUtils.reclaimMemory();
                    //
                    //  The name has to be parsed into a valid
                    //  form without special chars other than '.'
                    //  which is needed to reference the mov extension.
                    //  Store the name of the movie into recordName
                    //  for later saving.
                    //
                    recordName= validName(finalName);
                    fileName= cache.getCacheName(recordName);
                    File f= new File(fileName);
                    try{
                        //
                        //  Create the new file.  A failure
                        //  here is ignored.
                        //
                        f.createNewFile();
                    } catch(Throwable create){
                    }
                    recordFile= new QTFile(f);
                    getGrabber();
                    //
                    //  Prepare the file for recording.
                    //
                    mGrabber.setDataOutput(recordFile, seqGrabToDisk | 
                                           seqGrabAppendToFile | seqGrabDontPreAllocateFileSize);  
                    System.out.println("finalName = " + finalName);
                    System.out.println("recordName = " + recordName);
                    System.out.println("fileName = " + fileName);
                    System.out.println("recordFile = " + recordFile);

                    mGrabber.prepare(true, true);
                    mGrabber.startRecord();
                    //
                    //  Kick off the watch thread so that the level
                    //  can be monitored.
                    //
                    recordThread.start();
                    setRecording(true);
                    setStatus(audioStatusRecording);
                } catch (MyException me){
                    error= me;
                } catch (QTException ee){
                    ee.printStackTrace();
                    error= new MyException(ee, MyException.badSound);
                } finally{
                    setStartingUp(false);
                }
                // Any startup failure tears the grabber down before listeners are told, so the
                // next attempt builds a fresh one.
                if (error != null){
                    shutDown();
                    notifyErrorListeners();
                }
                return null;
            }
        };
        // This must come before w.start so that an endRecording issued right after this call waits
        // for startup to finish.
        setStartingUp(true);
        w.start();
    }
    /**
     * Truncates to 31 characters first, then replaces every other character that is not a letter,
     * digit, space or '.' with '_', and forces a .mov extension. For example, "my take #2.snd"
     * becomes "my take _2.mov".
     */
    final String validName(String unparsed){
        //
        //  Assume:
        //
        //  1. an extension is at the end.
        //  2. the extenstion does not have any spaces in it.
        //
        String tail= unparsed;
        //
        //  Limit the name to 31 characters.
        //
        if (tail.length() > 31)
            tail= tail.substring(0, 31);
        for (int i= 0; i < tail.length(); i++)
            if (!Character.isLetterOrDigit(tail.charAt(i)) &&
                    !Character.isSpaceChar(tail.charAt(i)) &&
                    tail.charAt(i) != '.'){
                        tail= tail.replace(tail.charAt(i), '_');
                    }
        tail= FileNames.stripTypeExtension(tail)+".mov";
        return tail;
    }
    //
    //  Atomically wait for recording to complete and then return.
    //
    public synchronized void waitForRecordingCompletion(){
        // The loop rechecks the flag after each wakeup. An interrupt is logged and the wait
        // resumes.
        while (isRecording()){
            try{
                wait();
            }catch (InterruptedException ignore){
            	Session.logIgnoredException(ignore);
            }
        }
    }
    //
    //  Atomically wait for startup to complete and then return.
    //
    public synchronized void waitForStartupCompletion(){
        // The loop rechecks the flag after each wakeup. An interrupt is logged and the wait
        // resumes.
        while (isStartingUp()){
            try{
                wait();
            }catch (InterruptedException ignore){
            	Session.logIgnoredException(ignore);
            }
        }
    }
}
