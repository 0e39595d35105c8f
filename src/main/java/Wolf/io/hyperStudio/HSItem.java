package Wolf.io.hyperStudio;

/**
 * This is a tagging interface to allow the storage of multiple types of
 * objects into one list.
 */
public interface HSItem {
}
