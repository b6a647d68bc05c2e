/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderEleventh {

    private EmptyHolderEleventh() {
    }

    public static EmptyHolderEleventh create() {
        return new EmptyHolderEleventh();
    }
}
