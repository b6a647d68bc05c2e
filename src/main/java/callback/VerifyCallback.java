package callback;

/**
 * Told whether the verification finished successfully.
 */
public interface VerifyCallback {
    void onResult(boolean success);
}
