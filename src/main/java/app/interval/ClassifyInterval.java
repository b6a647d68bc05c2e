package app.interval;

/**
 * Request interval of one gift classify slot, kept in {@link app.gift.GiftVersion}.
 */
public class ClassifyInterval {
    private final int classify;
    private final long interval;

    public ClassifyInterval(int classify, long interval) {
        this.classify = classify;
        this.interval = interval;
    }

    @Override
    public String toString() {
        return "ClassifyInterval{" +
                "classify=" + classify +
                ", interval=" + interval +
                '}';
    }
}
