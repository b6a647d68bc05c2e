/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderSecond {

    private EmptyHolderSecond() {
    }

    public static EmptyHolderSecond create() {
        return new EmptyHolderSecond();
    }
}
