/* Stand-in for the native-code loader (np.dcc.protect): this project has no native code, so
 * loading does nothing; the activities' former native methods have Java bodies. */
package np.dcc.protect;

/**
 * Former entry of the native loader.
 */
public final class EntryPoint {
    private EntryPoint() {
    }

    /**
     * Used to bind the native methods of the class with the given index; nothing to bind here.
     */
    public static void stub(int index) {
    }
}
