package listeners;

/**
 * Told the new name after an album or group was renamed.
 */
public interface RenameSuccessListener {
    void onSuccess(String newName);
}
