/*
 * Defines the MEDIABLENDER script class and its nine built-in members: subroutines BEEP, QUIT and
 * WAIT, and functions GETDATE, JAVAVERSION, MBVERSION, OSVERSION, TICKS and VERSION. The
 * constructor creates one instance of each with this class as owner and keeps no reference to them
 * itself. The functions declare no parameters and return their result by filling a value field
 * plus baseType and validValues in eval; the subroutines only perform an action.
 */
package basic.mbinterface;

import Wolf.WolfBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.ExternalObject;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.classes.DateClass;

import java.awt.Toolkit;

public class MBMediaBlenderClass extends MBClass {
    /**
     * Shared by every instance of this class; created on the first GETDATE call.
     */
    private static DateClass dateClass;

    public MBMediaBlenderClass(MBClass parent) {
        super(parent);
        // Each constructor call passes this class twice, once as the member's mediaBlender
        // reference and once as its owner.
        new MediaBlender_beep(this,this);
        new MediaBlender_getDate(this,this);
        new MediaBlender_javaVersion(this,this);
        new MediaBlender_mbVersion(this,this);
        new MediaBlender_osVersion(this,this);
        new MediaBlender_quit(this,this);
        new MediaBlender_ticks(this,this);
        new MediaBlender_version(this,this);
        new MediaBlender_wait(this,this);
    }

    public String getName() {
        return "MEDIABLENDER";
    }
  
    private static class MediaBlender_beep extends MBSubroutine {
        final MBMediaBlenderClass mediaBlender;

        public MediaBlender_beep(MBMediaBlenderClass mediaBlender,MBMediaBlenderClass owner) {
            super(owner,"BEEP");
            this.mediaBlender = mediaBlender;
        }

        public void eval(ExternalObject thisObject,Environment e) {
            // Sounds the platform's default beep through the AWT Toolkit; no value is produced.
            Toolkit.getDefaultToolkit().beep();
        }
    }

    private static class MediaBlender_getDate extends MBFunction {
        final MBMediaBlenderClass mediaBlender;

        public MediaBlender_getDate(MBMediaBlenderClass mediaBlender,MBMediaBlenderClass owner) {
            super(owner,"GETDATE");
            this.mediaBlender = mediaBlender;
        }

        public void eval(ExternalObject thisObject,Environment e) {
            // Builds the DateClass once, with no parent, and reuses it for later calls.
            if (MBMediaBlenderClass.dateClass == null) MBMediaBlenderClass.dateClass = new DateClass(null);
            oVal = MBMediaBlenderClass.dateClass.instantiate();
            // baseType and validValues must agree with the result slot that was filled: t_object
            // goes with oVal, t_string with sVal, t_float with fVal and t_long with lVal.
            baseType = Type.t_object;
            validValues = Type.t_object;
        }
    }

    private static class MediaBlender_javaVersion extends MBFunction {
        final MBMediaBlenderClass mediaBlender;

        public MediaBlender_javaVersion(MBMediaBlenderClass mediaBlender,MBMediaBlenderClass owner) {
            super(owner,"JAVAVERSION");
            this.mediaBlender = mediaBlender;
        }

        public void eval(ExternalObject thisObject,Environment e) {
            // Text of the running JVM's java.version system property.
            sVal = System.getProperty("java.version");
            baseType = Type.t_string;
            validValues = Type.t_string;
        }
    }

    private static class MediaBlender_mbVersion extends MBFunction {
        final MBMediaBlenderClass mediaBlender;

        public MediaBlender_mbVersion(MBMediaBlenderClass mediaBlender,MBMediaBlenderClass owner) {
            super(owner,"MBVERSION");
            this.mediaBlender = mediaBlender;
        }

        public void eval(ExternalObject thisObject,Environment e) {
            // Fixed value 3.0, independent of the running environment.
            fVal = 3.0f;
            baseType = Type.t_float;
            validValues = Type.t_float;
        }
    }

    private static class MediaBlender_osVersion extends MBFunction {
        final MBMediaBlenderClass mediaBlender;

        public MediaBlender_osVersion(MBMediaBlenderClass mediaBlender,MBMediaBlenderClass owner) {
            super(owner,"OSVERSION");
            this.mediaBlender = mediaBlender;
        }

        public void eval(ExternalObject thisObject,Environment e) {
            // Joins os.name and os.version with one space, for example "Linux 6.1"; a missing
            // property shows as the text null.
            sVal = new StringBuffer(String.valueOf(System.getProperty("os.name"))).append(" ").append(System.getProperty("os.version")).toString();
            baseType = Type.t_string;
            validValues = Type.t_string;
        }
    }

    private static class MediaBlender_quit extends MBSubroutine {
        final MBMediaBlenderClass mediaBlender;

        public MediaBlender_quit(MBMediaBlenderClass mediaBlender,MBMediaBlenderClass owner) {
            super(owner,"QUIT");
            this.mediaBlender = mediaBlender;
        }

        public void eval(ExternalObject thisObject,Environment e) throws CompilerException {
            try {
                // Asks the hosting applet's site to quit; a MyException from that request is
                // reported through its reportError rather than thrown to the script.
                WolfBase.getApplet().getSite().quit();
            } catch (MyException me) {
                me.reportError();
            }
        }
    }

    private static class MediaBlender_ticks extends MBFunction {
        final MBMediaBlenderClass mediaBlender;

        public MediaBlender_ticks(MBMediaBlenderClass mediaBlender,MBMediaBlenderClass owner) {
            super(owner,"TICKS");
            this.mediaBlender = mediaBlender;
        }

        public void eval(ExternalObject thisObject,Environment e) {
            // Wall-clock milliseconds since the Unix epoch, as a long; the difference between two
            // calls gives elapsed time.
            lVal = System.currentTimeMillis();
            baseType = Type.t_long;
            validValues = Type.t_long;
        }
    }

    private static class MediaBlender_version extends MBFunction {
        final MBMediaBlenderClass mediaBlender;

        public MediaBlender_version(MBMediaBlenderClass mediaBlender,MBMediaBlenderClass owner) {
            super(owner,"VERSION");
            this.mediaBlender = mediaBlender;
        }

        public void eval(ExternalObject thisObject,Environment e) {
            // Fixed value 1.0, distinct from the 3.0 that MBVERSION returns.
            fVal = 1.0f;
            baseType = Type.t_float;
            validValues = Type.t_float;
        }
    }

    private static class MediaBlender_wait extends MBSubroutine {
        final MBMediaBlenderClass mediaBlender;

        public MediaBlender_wait(MBMediaBlenderClass mediaBlender,MBMediaBlenderClass owner) {
            super(owner,"WAIT");
            this.mediaBlender = mediaBlender;
            // Declares the single integer argument MILLISECONDS that eval reads by name.
            addParameter("MILLISECONDS",false,Type.integerType,false);
        }

        public void eval(ExternalObject thisObject,Environment e) throws CompilerException {
            try {
                // The outer catch names basic.language.RuntimeException, imported at the top, so
                // it covers failures from getParameterIValue, not java.lang runtime exceptions.
                int milliseconds = getParameterIValue(e,"MILLISECONDS");
                try {
                    Thread.sleep(milliseconds);
                } catch (InterruptedException ignore) {
                    // An interrupt ends the wait early; the exception is logged and eval returns
                    // normally.
                    Session.logIgnoredException(ignore);
                }
            } catch (RuntimeException re) {
                // A failure to read the argument is reported with MyException.scriptError and not
                // rethrown.
                MyException.reportError(re,null,MyException.scriptError,re.toString());
            }
        }
    }
}
