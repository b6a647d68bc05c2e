/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderSeventh {

    private EmptyHolderSeventh() {
    }

    public static EmptyHolderSeventh create() {
        return new EmptyHolderSeventh();
    }
}
