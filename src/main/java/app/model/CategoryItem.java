package app.model;

/**
 * A category tab of the editor's item picker: its title, the letter shown for it, its icon and
 * its colour.
 */
public class CategoryItem {

    private final int titleRes;
    private final String letter;
    private final int iconRes;
    private final int color;

    public CategoryItem(int titleRes, String letter, int iconRes, int color) {
        this.titleRes = titleRes;
        this.letter = letter;
        this.iconRes = iconRes;
        this.color = color;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getLetter() {
        return letter;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColor() {
        return color;
    }
}
