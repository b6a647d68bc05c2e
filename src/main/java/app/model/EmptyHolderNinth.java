/*
 * Stateless marker whose instances come only from the create factory.
 */
package app.model;

public class EmptyHolderNinth {

    private EmptyHolderNinth() {
    }

    public static EmptyHolderNinth create() {
        return new EmptyHolderNinth();
    }
}
