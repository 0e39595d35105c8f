/*
 * Dispatches a mouse click on a script object to its MOUSECLICK handler. The handler runs with the
 * object's class as the environment's reference object, and the previous reference object is
 * restored afterwards, even when the call throws.
 */
package basic.mbinterface;

import basic.language.BASIC;
import basic.language.BASICException;
import basic.language.Environment;
import basic.language.ExternalObject;
import basic.language.Subroutine;
import basic.language.classes.MouseEventClass;
import basic.language.nodes.Constant;
import basic.language.nodes.OpMethod;
import basic.language.statements.CALL;

import java.awt.event.MouseEvent;

public abstract class MBObject extends ExternalObject {
    public MBObject(MBClass thisClass,MBObject superObject) {
        super(thisClass,superObject);
    }

    public void mouseClick(BASIC program,MouseEvent event) throws BASICException {
        Environment e = program.getEnvironment();
        Object oldReferenceObject = e.getReferenceObject();
        e.setReferenceObject(thisClass.getReferenceObject());
        try {

        // A call prepared by the class takes priority and is used as is, without this event;
        // otherwise a call is built for this click from a MOUSECLICK subroutine, wrapping the
        // MouseEvent as a constant argument, and it is not kept for later clicks.
        CALL mouseClickCall = ((MBClass) thisClass).getMouseClickCall();
        if (mouseClickCall == null) {
            Subroutine mouseClickMethod = findSubroutine("MOUSECLICK");
            if (mouseClickMethod != null) {
                OpMethod method = new OpMethod(mouseClickMethod);
                MouseEventClass mClass = new MouseEventClass(null);
                method.addParameter(new Constant(mClass.instantiate(event)));
                mouseClickCall = new CALL(method);
            }
        }
        // With neither a prepared call nor a MOUSECLICK subroutine, the click is ignored.
        if (mouseClickCall != null) {
            program.call(this,mouseClickCall);
        }
        } finally {
            e.setReferenceObject(oldReferenceObject); // Restore the previous reference object
        }
    }
}
