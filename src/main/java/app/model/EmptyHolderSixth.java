/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderSixth {

    private EmptyHolderSixth() {
    }

    public static EmptyHolderSixth create() {
        return new EmptyHolderSixth();
    }
}
