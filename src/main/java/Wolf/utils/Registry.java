package Wolf.utils;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;
import ca.beq.util.win32.registry.ValueType;

/**
 * This class is intended as a wrapper to the ca.beq.util.win32 classes.
 * It makes retrieving and setting values in the Windows registry easier.
 */
public class Registry {

    public static final String PATH_T4L = "SOFTWARE\\Tech4Learning\\";
    public static String VALUE_REGCODE = "REGCODE";

    private static RegistryKey registryKey = null;      // use one key & update it for all get & put operations

    /**
     * Find the value for the given REG_SZ value
     * @param rootKey - valid registry root key
     * @param RegPath - full path of key in windows registry
     * @param RegValue - name of registry item to read from
     * @returns value of registry key or null
     */
    public static String get(RootKey rootKey, String RegPath, String RegValue) throws Exception {
        if (registryKey == null) {
            registryKey = new RegistryKey();
        }
        updateRegistryKey(rootKey, RegPath);

        if (registryKey.hasValue(RegValue)) {
            RegistryValue value = registryKey.getValue(RegValue);
            return value.getStringValue();
        } else {
            return null;
        }
    }

    /**
     * Find the value for the given REG_SZ value assuming "SOFTWARE\\Tech4Learning\\" is the key path
     * @param app - name of application
     * @param RegValue - name of registry item to read from
     * @returns value of registry key or null
     */
    public static String getAppValue(String app, String RegValue) throws Exception {
        if (registryKey == null) {
            registryKey = new RegistryKey();
        }
        RootKey rootKey = RootKey.HKEY_LOCAL_MACHINE;
        String RegPath = PATH_T4L + app;
        return get(rootKey, RegPath, RegValue);
    }

    /**
     * Sets the given REG_SZ value
     * @param rootKey - valid registry root key
     * @param RegPath - full path of key in windows registry
     * @param RegValue - name of registry item to write to
     * @returns void
     */
    public static void put(RootKey rootKey, String RegPath, String RegValue, String string_value) throws Exception {
        if (registryKey == null) {
            registryKey = new RegistryKey();
        }
        updateRegistryKey(rootKey, RegPath);
        RegistryValue root = null;
        try {
            if (registryKey.hasValue(RegValue)) {
                root = registryKey.getValue(RegValue);
                root.setName(RegValue);
                root.setType(ValueType.REG_SZ);
                root.setData(string_value);
            }
        } catch (RuntimeException ex1) {
            root = null;
        }
        if (root == null) {
            root = new RegistryValue(RegValue, ValueType.REG_SZ, string_value);
        }
        registryKey.setValue(root);
    }

    /**
     * Sets the given REG_SZ value assuming "SOFTWARE\\Tech4Learning\\" is the key path
     * @param app - name of application
     * @param RegValue - name of registry item to write to
     * @returns void
     */
    public static void putAppValue(String app, String RegValue, String string_value) throws Exception {
        if (registryKey == null) {
            registryKey = new RegistryKey();
        }
        RootKey rootKey = RootKey.HKEY_LOCAL_MACHINE;
        String RegPath = PATH_T4L + app;
        put(rootKey, RegPath, RegValue, string_value);
    }

    private static void updateRegistryKey(RootKey rootKey, String RegPath) {

        if (registryKey == null) {
            registryKey = new RegistryKey();
        }

        RootKey currRootKey = registryKey.getRootKey();
        String currRegPath = registryKey.getPath();
        if (!(currRootKey.equals(rootKey) && currRegPath.equals(RegPath))) {
            registryKey = new RegistryKey(rootKey, RegPath);
        }
    }
}
