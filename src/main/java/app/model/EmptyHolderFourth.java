/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderFourth {

    private EmptyHolderFourth() {
    }

    public static EmptyHolderFourth create() {
        return new EmptyHolderFourth();
    }
}
