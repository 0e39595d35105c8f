/*
 * Base for script classes that resolve functions and subroutines by searching themselves and then
 * their parent chain, and that repoint member owners to the new object after cloning.
 */
package basic.mbinterface;

import basic.language.ExternalClass;
import basic.language.Function;
import basic.language.Subroutine;
import basic.language.statements.CALL;

public abstract class MBClass extends ExternalClass {
    protected CALL mouseClickCall;

    public MBClass(MBClass parent) {
        super(parent);
    }

    public Object clone() {
        // After cloning, each MBSubroutine and MBFunction in the clone's lists gets the clone as
        // owner; other entries keep whatever owner they had.
        MBClass c = (MBClass) super.clone();
        for (int i = 0; i<c.subroutines.size(); i++) {
            if (c.subroutines.elementAt(i) instanceof MBSubroutine) {
                MBSubroutine s = (MBSubroutine) c.subroutines.elementAt(i);
                s.setOwner(c);
            }
        }
        for (int i = 0; i<c.functions.size(); i++) {
            if (c.functions.elementAt(i) instanceof MBFunction) {
                MBFunction f = (MBFunction) c.functions.elementAt(i);
                f.setOwner(c);
            }
        }
        return c;
    }

    public Function findFunction(String name) {
        // Own definitions come first; on a miss the parent is asked, which repeats the search
        // further up, and null comes back when no class has the name.
        Function function = super.findFunction(name);
        if (function == null) {
            if (parent != null) {
                function = parent.findFunction(name);
            }
        }
        return function;
    }

    public Subroutine findSubroutine(String name) {
        Subroutine subroutine = super.findSubroutine(name);
        if (subroutine == null) {
            if (parent != null) {
                subroutine = parent.findSubroutine(name);
            }
        }
        return subroutine;
    }

    public CALL getMouseClickCall() {
        // Null unless a subclass assigns it; MBObject.mouseClick then builds a call from a
        // MOUSECLICK subroutine instead.
        return mouseClickCall;
    }
  
}
