package basic.language.nodes;

/**
 * Implemented by nodes which can represent a method call
 */
public interface MethodNode {
    /**
     * Takes one argument node per call.
     */
    public void addParameter(Node parameter);
}
