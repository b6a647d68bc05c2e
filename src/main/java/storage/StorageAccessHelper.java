package storage;

/**
 * Alias of {@link StorageAccess}.
 */
public final class StorageAccessHelper extends StorageAccess {
    private StorageAccessHelper() {
    }
}
