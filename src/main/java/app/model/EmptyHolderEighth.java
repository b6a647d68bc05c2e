/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderEighth {

    private EmptyHolderEighth() {
    }

    public static EmptyHolderEighth create() {
        return new EmptyHolderEighth();
    }
}
