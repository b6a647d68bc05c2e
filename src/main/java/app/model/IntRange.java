/*
 * Holds a start and an end int from the of factory; no order between them is enforced, so start
 * may exceed end.
 */
package app.model;

public class IntRange {
    int start, end;

    private IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static IntRange of(int start, int end) {
        return new IntRange(start, end);
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }
}
