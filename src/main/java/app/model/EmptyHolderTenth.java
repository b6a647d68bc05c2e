/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderTenth {

    private EmptyHolderTenth() {
    }

    public static EmptyHolderTenth create() {
        return new EmptyHolderTenth();
    }
}
