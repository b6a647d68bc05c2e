/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderTwelfth {

    private EmptyHolderTwelfth() {
    }
    public static EmptyHolderTwelfth create() {
        return new EmptyHolderTwelfth();
    }
}
