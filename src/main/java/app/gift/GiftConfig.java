/*
 * Holds three per-type integers (start index, show count, limit) derived from a placement type
 * string, with setters to override them afterwards.
 */
package app.gift;

public class GiftConfig {
    private int startIndex;
    private int showCount;
    private int limit;

    private GiftConfig() {
    }

    /**
     * Example: create("banner") yields startIndex 2, showCount 0, limit 10; a null or unknown type
     * gets 0, 0 and 10.
     */
    public static GiftConfig create(String type) {
        GiftConfig config = new GiftConfig();
        config.startIndex = parseStartIndex(type);
        config.showCount = parseShowCount(type);
        config.limit = parseLimit(type);
        return config;

    }

    /**
     * Only "carousel" gets a nonzero count, 10000; every other type, null included, gets 0.
     */
    public static int parseShowCount(String type) {
        if ("carousel".equals(type)) {
            return 10000;
        }
        return 0;
    }

    /**
     * rate gives 5, popdialog 2, wall 1000 and anything else 10; calling equals on the constant
     * keeps a null type from throwing.
     */
    public static int parseLimit(String type) {
        if ("rate".equals(type)) {
            return 5;
        }
        if ("popdialog".equals(type)) {
            return 2;
        }
        if ("wall".equals(type)) {
            return 1000;
        }
        return 10;
    }

    /**
     * Only "banner" starts at index 2.
     */
    public static int parseStartIndex(String type) {
        if ("banner".equals(type)) {
            return 2;
        }
        return 0;
    }

    public int getLimit() {
        return limit;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public String toString() {
        return "GiftConfig{" +
                "mStartIndex=" + startIndex +
                ", mShowCount=" + showCount +
                ", mLimit=" + limit +
                '}';
    }
}
