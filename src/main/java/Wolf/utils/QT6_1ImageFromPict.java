package Wolf.utils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;

import quicktime.app.view.GraphicsImporterDrawer;
import quicktime.app.view.QTImageProducer;
import quicktime.qd.Pict;
import quicktime.qd.QDRect;
import quicktime.std.image.GraphicsImporter;
import quicktime.util.QTHandle;
import quicktime.util.QTHandleRef;
import quicktime.util.QTUtils;

/**
 *  This class utilizes QuickTime for Java to convert a Pict object
 *  within an enclosing stream onto a image suitable for the
 *  java MediaTracker function.
 *  Classes using it must have a compiled QuickTime glue library
 *  accessible through their CLASSPATH entry.
 *
 *
 */
public class QT6_1ImageFromPict{
    /**
     *  This method returns an AWT image object from the PICT object currently
     *  in the stream.  The stream is first read completely into a buffer.
     *
     *
     */
    public static Image getImageFromPictInputStream(InputStream s){
        // Returns null on any exception, including a QuickTime session that cannot be opened.
        int buffSize= 0x1000;
        try{
            QuickTimeUtil.startQT();
            //
            //  Read the stream into a local byte array.
            //
            byte[] imageData= new byte[buffSize];
            int buffer= buffSize;
            int bufferAt= 0;
            int bytesRead= s.read(imageData, bufferAt, buffSize);
            while (bytesRead >= 0){
                bufferAt+= bytesRead;
                //
                //  Make sure there is room for one more and
                //  if there isn't grow by doubling.
                //
                if (buffer-bufferAt < buffSize){
                    int newBuffer= buffer+buffer;
                    buffer= newBuffer;
                    byte[] bigger= new byte[newBuffer];
                    for (int i= 0; i < bufferAt; i++)
                        bigger[i]= imageData[i];
                    imageData= bigger;
                }
                bytesRead= s.read(imageData, bufferAt, buffSize);
            }
            //
            //  The PICT data is placed after a 512 byte header.
            //
            byte[] wordAlignedData= new byte[bufferAt+512];
            for (int i= 0; i < bufferAt; i++)
                wordAlignedData[i+512]= imageData[i];
            //
            //  Construct the QuickTime data handles and import from the buffered
            //  byte array of PICT data.
            //
            Pict pictQT= new Pict(wordAlignedData);
            // The importer reads the PICT from a handle over the Pict's bytes.
            QTHandle qt= new QTHandle(pictQT.getBytes());
            GraphicsImporter gc= new GraphicsImporter(QTUtils.toOSType("PICT"));
            gc.setDataHandle(qt);
            //
            //  Get the size and construct the drawer that draws
            //  into that size.
            //
            QDRect rect= gc.getNaturalBounds();
            GraphicsImporterDrawer myDrawer= new GraphicsImporterDrawer(gc);
            Dimension pictSize= new Dimension(rect.getWidth(), rect.getHeight());
            //
            //  Create the client producer and return the image.
            //
            QTImageProducer producer= new QTImageProducer(myDrawer, pictSize);
            return Toolkit.getDefaultToolkit().createImage(producer);
        } catch(Exception e){   
            Session.logIgnoredException(e);
            //
            //  Just return null.  It is the caller's call as
            //  to how best to deal with it.
            //
            return null;
        }
    }
}
