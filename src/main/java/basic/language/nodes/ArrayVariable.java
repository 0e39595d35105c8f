/*
 * Stores the elements of one BASIC array and serves typed reads and writes by a list of
 * subscripts. The element kind comes from setType or, while still 0, from the name. dimArray
 * allocates one flat row-major array for that kind plus the stride table chunkSize. Every getter
 * and setter first calls initialize, which dimensions an undeclared array on first use, then maps
 * the subscripts to a flat position with index. Numeric getters convert between numeric kinds with
 * range checks, while the other getters and all setters demand the stored kind; Java index errors
 * become outOfBounds errors located by the Environment.
 */
package basic.language.nodes;

import basic.language.BASICClass;
import basic.language.BASICObject;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Subroutine;
import basic.language.Type;

/**
 * Backing store for one BASIC array. Only the Java array matching baseType is allocated.
 * Type.t_byte and Type.t_integer share int storage. Elements sit in one flat row-major array.
 */
public class ArrayVariable {
    
    /**
     * Only the name is recorded here; no storage exists until dimArray or the first element
     * access.
     */
    public ArrayVariable(String referenceName) {
        super();
        name = referenceName;
        baseType = 0;
    }

    /**
     * Drops the kind, the subscripts and the numeric, string and object storage. With subscripts
     * null, the next access dimensions the array again through initialize, and with baseType 0 the
     * kind is derived from the name again.
     */
    public void clear() {
        baseType = 0;
        iVal = null;
        lVal = null;
        fVal = null;
        dVal = null;
        sVal = null;
        oVal = null;
        subscripts = null;
    }

    /**
     * Allocates fresh storage for the current kind, replacing any earlier array of that kind.
     * Bounds are inclusive upper bounds counted from 0, so each dimension holds bound+1 elements:
     * bounds {2,3} give 3*4 = 12 elements. A kind with no case here, such as Type.t_record, gets
     * no storage.
     */
    public void dimArray(int[] subscripts) {
        // The kind must be known before allocation because it picks which storage array is
        // created.
        if (baseType == 0) baseType = Type.typeFromName(name);
        this.subscripts = subscripts;
        int elements = 1;
        for (int i = 0; i < subscripts.length; i++) elements *= (subscripts[i] + 1);
        switch (baseType) {
            case Type.t_byte:
            case Type.t_integer:
                iVal = new int[elements];
                break;
            case Type.t_long:
                lVal = new long[elements];
                break;
            case Type.t_float:
                fVal = new float[elements];
                break;
            case Type.t_double:
                dVal = new double[elements];
                break;
            case Type.t_string:
                sVal = new String[elements];
                break;
            case Type.t_object:
                oVal = new BASICObject[elements];
                break;
            case Type.t_sub:
                subVal = new Subroutine[elements];
        }
        // Strides are built only for two or more dimensions, since index reads s[0] directly for
        // one. For bounds {2,3}: chunkSize[1] = 1 and chunkSize[0] = 1*(3+1) = 4, so subscripts
        // (1,2) map to 1*4 + 2*1 = 6.
        if (subscripts.length > 1) {
            chunkSize = new int[subscripts.length];
            chunkSize[subscripts.length - 1] = 1;
            for (int i = subscripts.length - 2; i >= 0; i--) chunkSize[i] = chunkSize[i+1] * (subscripts[i+1] + 1);
        }
    }
    
    /**
     * Debug output to standard out. Object and subroutine arrays print only their length, and kind
     * Type.t_record has no storage here.
     */
    public void dump() {
        // Storage for baseType is read with no null check, so the array must already be
        // dimensioned for its kind.
        System.out.print(this.toString() + ": (");
        switch (baseType) {
            case Type.t_byte:
            case Type.t_integer:
                for (int i = 0; i < iVal.length; i++) System.out.print(iVal[i] + " ");
                break;
            case Type.t_long:
                for (int i = 0; i < lVal.length; i++) System.out.print(lVal[i] + " ");
                break;
            case Type.t_float:
                for (int i = 0; i < fVal.length; i++) System.out.print(fVal[i] + " ");
                break;
            case Type.t_double:
                for (int i = 0; i < dVal.length; i++) System.out.print(dVal[i] + " ");
                break;
            case Type.t_string:
                for (int i = 0; i < sVal.length; i++) System.out.print(sVal[i] + " ");
                break;
            case Type.t_record:
                System.out.println("records");
                break;
            case Type.t_object:
                System.out.println(oVal.length + " objects");
                break;
            case Type.t_sub:
                System.out.println(subVal.length + " subroutines");
        }
        System.out.println(")");
    }

    /**
     * Only the flattened position is checked, by the Java array access. Callers turn
     * ArrayIndexOutOfBoundsException into outOfBounds.
     */
    private int index(int[] s) {
        // Subscripts beyond the declared rank are ignored. Too few make s[i] throw
        // ArrayIndexOutOfBoundsException, which callers also report as outOfBounds.
        if (subscripts.length == 1) return s[0];
        int elements = 0;
        for (int i = 0; i < subscripts.length; i++) elements += s[i] * chunkSize[i];
        return elements;
    }
    
    // Arrays used without DIM get a default upper bound of 10 per dimension
    private void initialize(int[] s) {
        // The rank comes from the first access: A(3,4) used without DIM becomes an 11 by 11 array
        // of 121 elements, since a bound of 10 allows indexes 0 to 10. This must run before index,
        // which reads subscripts and chunkSize.
        if (subscripts == null) {
            int[] subscripts = new int[s.length];
            for (int i = 0; i < s.length; i++) subscripts[i] = 10;
            dimArray(subscripts);
            // The kind is set from the name only if it is still unknown.
            if (baseType == 0) baseType = Type.typeFromName(name);
        }
    }

    /**
     * typeClass is set only by setType and is null until then.
     */
    public BASICClass getBASICClass() {return typeClass;}
    
    /**
     * Any numeric kind is widened to double. A non-numeric kind raises invalidType.
     */
    public double getDVal(Environment e, int[] s) throws RuntimeException {
        // Widening a long to double keeps only 53 bits of precision: an element 9007199254740993
        // reads as 9007199254740992.0.
        double val = 0;
        try {
            initialize(s);
            switch (baseType) {
                case Type.t_byte:
                case Type.t_integer:
                    val = (double) iVal[index(s)];
                    break;
                case Type.t_long:
                    val = (double) lVal[index(s)];
                    break;
                case Type.t_float:
                    val = (double) fVal[index(s)];
                    break;
                case Type.t_double:
                    val = dVal[index(s)];
                    break;
                default:
                    throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
        return val;
    }
    
    public float getFVal(Environment e, int[] s) throws RuntimeException {
        // Widening int or long to float keeps only 24 bits of precision: an element 16777217 reads
        // as 16777216. A double beyond the float range becomes infinity here instead of raising
        // overflow.
        float val = 0;
        try {
            initialize(s);
            switch (baseType) {
                case Type.t_byte:
                case Type.t_integer:
                    val = iVal[index(s)];
                    break;
                case Type.t_long:
                    val = lVal[index(s)];
                    break;
                case Type.t_float:
                    val = fVal[index(s)];
                    break;
                case Type.t_double:
                    val = (float) dVal[index(s)];
                    break;
                default:
                    throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
        return val;
    }
    
    public int getIVal(Environment e, int[] s) throws RuntimeException {
        int val = 0;
        try {
            initialize(s);
            switch (baseType) {
                case Type.t_byte:
                case Type.t_integer:
                    val = iVal[index(s)];
                    break;
                case Type.t_long:
                    long lVal = this.lVal[index(s)];
                    // long elements outside the int range raise overflow instead of wrapping.
                    if (lVal < Integer.MIN_VALUE || lVal > Integer.MAX_VALUE) 
                        throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.overflow);
                    else
                        val = (int) lVal;
                    break;
                case Type.t_float:
                    float fVal = this.fVal[index(s)];
                    // The int bounds are promoted to float: MAX_VALUE becomes 2147483648f and
                    // MIN_VALUE stays -2147483648f. Both ends are rejected with <= and >=, so the
                    // exact minimum also raises overflow.
                    if (fVal <= Integer.MIN_VALUE || fVal >= Integer.MAX_VALUE) 
                        throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.overflow);
                    else
                        val = (int) fVal;
                    break;
                case Type.t_double:
                    // Example: 2147483647.4 passes and truncates to 2147483647, while 2147483647.5
                    // raises overflow; -2147483648.4 passes and truncates to -2147483648. Here and
                    // in the float case, NaN fails both comparisons and casts to 0.
                    double dVal = this.dVal[index(s)];
                    if (dVal <= -2.1474836485E09 || dVal >= 2.1474836475E09) 
                        throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.overflow);
                    else
                        val = (int) dVal;
                    break;
                default:
                    throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
        return val;
    }
    
    public long getLVal(Environment e, int[] s) throws RuntimeException {
        long val = 0;
        try {
            initialize(s);
            switch (baseType) {
                case Type.t_byte:
                case Type.t_integer:
                    val = (long) iVal[index(s)];
                    break;
                case Type.t_long:
                    val = lVal[index(s)];
                    break;
                case Type.t_float:
                    float fVal = this.fVal[index(s)];
                    // The float and double checks here use the long range of the result.
                    if (fVal < Long.MIN_VALUE || fVal >= Long.MAX_VALUE) 
                        throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.overflow);
                    else
                        val = (long) fVal;
                    break;
                case Type.t_double:
                    // Long.MAX_VALUE promoted to float or double is 2^63, which >= rejects.
                    // Long.MIN_VALUE, -2^63, is exact, so it passes < and casts to Long.MIN_VALUE.
                    // The casts truncate toward zero: -2.9 becomes -2.
                    double dVal = this.dVal[index(s)];
                    if (dVal < Long.MIN_VALUE || dVal >= Long.MAX_VALUE) 
                        throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.overflow);
                    else
                        val = (long) dVal;
                    break;
                default:
                    throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
        return val;
    }
    
    public BASICObject getOVal(Environment e, int[] s) throws RuntimeException {
        initialize(s);
        // Unlike the numeric getters, the kind test runs before the try and there is no
        // conversion. An element never set returns null.
        if (baseType != Type.t_object) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
        try {
            return oVal[index(s)];
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
    }
    
    public String getSVal(Environment e, int[] s) throws RuntimeException {
        initialize(s);
        if (baseType != Type.t_string) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
        String val;
        try {
            val = sVal[index(s)];
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
        // Unassigned elements of a fresh String array are null, and setSVal may also store null;
        // both read back as an empty string.
        if (val == null) val = "";
        return val;
    }
    
    public Subroutine getSubVal(Environment e, int[] s) throws RuntimeException {
        initialize(s);
        if (baseType != Type.t_sub) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
        try {
            // An element never set returns null.
            return subVal[index(s)];
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
    }
    
    public String nameOf() {return name;}
    
    /**
     * Setters require the exact stored kind and do no conversion. Any other kind raises
     * invalidType.
     */
    public void setDVal(Environment e, double value, int[] s) throws RuntimeException {
        // initialize runs before the kind test, so even a rejected write leaves an undeclared
        // array dimensioned with default bounds.
        initialize(s);
        if (baseType != Type.t_double) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
        try {
            dVal[index(s)] = value;
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
    }
    
    public void setFVal(Environment e, float value, int[] s) throws RuntimeException {
        initialize(s);
        if (baseType != Type.t_float) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
        try {
            fVal[index(s)] = value;
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
    }
    
    public void setIVal(Environment e, int value, int[] s) throws RuntimeException {
        initialize(s);
        // Type.t_byte and Type.t_integer share iVal, so both pass; the branches below differ only
        // in masking.
        if (baseType != Type.t_byte && baseType != Type.t_integer) 
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
        try {
            if (baseType == Type.t_byte) {
                // Type.t_byte keeps only the low 8 bits. Example: 300 is stored as 44, and -1 as
                // 255.
                iVal[index(s)] = value & 0x000000ff;
            } else {
                iVal[index(s)] = value;
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
    }
    
    public void setLVal(Environment e, long value, int[] s) throws RuntimeException {
        initialize(s);
        if (baseType != Type.t_long) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
        try {
            lVal[index(s)] = value;
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
    }
    
    public void setOVal(Environment e, BASICObject value, int[] s) throws RuntimeException {
        initialize(s);
        if (baseType != Type.t_object) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
        try {
            oVal[index(s)] = value;
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
    }
    
    public void setSVal(Environment e, String value, int[] s) throws RuntimeException {
        initialize(s);
        if (baseType != Type.t_string) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
        try {
            // null is stored as given, and getSVal reads it back as an empty string.
            sVal[index(s)] = value;
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
    }
     
    public void setSubVal(Environment e, Subroutine value, int[] s) throws RuntimeException {
        initialize(s);
        if (baseType != Type.t_sub) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
        try {
            subVal[index(s)] = value;
        } catch (ArrayIndexOutOfBoundsException ae) {
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.outOfBounds);
        }
    }
     
    /**
     * Storage is allocated for the kind current when dimArray or the first access runs, so the
     * kind must be set before then. Once set here, typeOf, dimArray and initialize no longer
     * derive a kind from the name.
     */
    public void setType(Type type) {
        baseType = type.kind;
        typeClass = type.typeClass;
    }
    
    public String toString() {return nameOf();}
    
    public int typeOf() {
        // The kind derived from the name is cached in baseType, so later calls and dimArray reuse
        // it.
        if (baseType == 0) baseType = Type.typeFromName(name);
        return baseType;
    }
    
    /**
     * 0 means the kind is not yet known; typeOf, dimArray and initialize fill it in from the name.
     */
    protected int   baseType = 0;
    protected BASICClass typeClass;      // The class, if the type is an object, else null
    /**
     * Stride of each dimension in the flat layout, built only when there are two or more
     * dimensions.
     */
    private int[] chunkSize;
    protected double[] dVal;
    protected float[]  fVal;
    protected int[]    iVal;
    protected long[]   lVal;
    protected BASICObject[] oVal;
    protected String name;
    protected String[] sVal;
    /**
     * Inclusive upper bound of each dimension. It is null until dimArray or the first access, and
     * its length is the rank that index uses.
     */
    private int[] subscripts;
    protected Subroutine[] subVal;
    
}
