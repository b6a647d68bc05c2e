/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderFirst {

    private EmptyHolderFirst() {
    }

    public static EmptyHolderFirst create() {
        return new EmptyHolderFirst();
    }
}
