package util;

/**
 * Alias of {@link DataHolder}: the same hand-over store under the name some screens use.
 */
public final class RequestStore extends DataHolder {
    private RequestStore() {
    }
}
