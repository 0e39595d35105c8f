/*
 * Function base whose owner can be reassigned, as MBClass.clone does for copies.
 */
package basic.mbinterface;

import basic.language.ExternalFunction;

public abstract class MBFunction extends ExternalFunction {
    public MBFunction(MBClass owner,String name) {
        super(owner,name);
    }

    public void setOwner(MBClass owner) {
        this.owner = owner;
    }
}
