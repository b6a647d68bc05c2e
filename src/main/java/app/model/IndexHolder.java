/*
 * Holds an int index; the field is package-private and not final.
 */
package app.model;

public class IndexHolder {
    int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
