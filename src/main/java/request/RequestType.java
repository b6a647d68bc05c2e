package request;

/**
 * What a request asks for, as bits: 1 pictures, 2 videos (the PermissionUtils types), 32
 * all-files access.
 */
public final class RequestType {
    public static final int ALL_FILES = 32;
    private final int flags;

    private RequestType(int flags) {
        this.flags = flags;
    }

    public static RequestType of(int flags) {
        return new RequestType(flags);
    }

    public int getFlags() {
        return flags;
    }

    public boolean has(int flag) {
        return (flags & flag) != 0;
    }
}
