package basic.language;

/** Objects of ExternalClass classes do not contain a BASIC implementation of
 * the class to which they refer. They are composed of internal functions
 * defined in Java.
 * They can be extended to hold state variables that can be accessed
 * using the {@link #getInstance} method.
 * @see ExternalClass
 */
public class ExternalObject extends BASICObject {
  protected ExternalObject superObject;

  /**
   * superObject is the instance holding this object's inherited state, or null at the top of the
   * chain.
   */
  public ExternalObject(ExternalClass thisClass, ExternalObject superObject) {
    super(thisClass);
    this.superObject=superObject;
  }

  /**Returns the object instance holding the current value for an instance of
   * the indicated class, walking up the chain of super objects. This method
   * is how objects of extended subclasses can obtain the state they inherit
   * from ancestor classes. */
  public ExternalObject getInstance(String className) {
    ExternalObject obj=this;
    // className must match this class or one in the super chain. Otherwise the walk reaches a null
    // super object and fails.
    while (!className.equals(obj.getThisClass().getName()))
      obj=(ExternalObject)obj.getSuperObject();
    return obj;
  }

  public BASICObject getSuperObject() {
    return superObject;
  }
}
