/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderThird {

    private EmptyHolderThird() {
    }

    public static EmptyHolderThird create() {
        return new EmptyHolderThird();
    }
}
