package titles;

import android.content.Context;

import tabs.PagerTitleView;
import title.ColorTitleView;

/**
 * A {@link ColorTitleView} set up by title text and size.
 */
public class TabTitleView extends ColorTitleView implements PagerTitleView {

    public TabTitleView(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        setText(title);
    }

    /** The default look of a tab title: bold. */
    public void applyDefaultStyle() {
        setBoldText();
    }

    public void setTitleSize(float sizePx) {
        setTextSize(sizePx);
    }
}
