package app.operation;

/**
 * How an OperationTask runs. The defaults show progress and may ask for write access.
 */
public interface OperationOptions {

    default boolean showsProgress() {
        return true;
    }

    default boolean requestsAccess() {
        return true;
    }
}
