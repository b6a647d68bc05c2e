/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderFifth {

    private EmptyHolderFifth() {
    }

    public static EmptyHolderFifth create() {
        return new EmptyHolderFifth();
    }
}
