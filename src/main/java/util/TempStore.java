package util;

/**
 * Alias of {@link DataHolder}: the same hand-over store under the name some screens use.
 */
public final class TempStore extends DataHolder {
    private TempStore() {
    }
}
