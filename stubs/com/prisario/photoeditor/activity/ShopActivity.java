/* Stand-in for the photo-editor module's sticker and font shop: its server is never contacted, so it offers nothing. */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Shop of downloadable stickers and fonts. Its catalogue is on the maker's server, which is never
 * contacted, so the stand-in shows an empty list.
 */
public class ShopActivity extends EditorPreviewActivity {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_TAB = "tab";

    /**
     * @param from        which editor opened the shop (0 editor, 1 collage, 2 freestyle, 5 template)
     * @param tab         the tab to show first
     * @param single      whether only one tab is offered
     * @param requestCode request code of the result
     */
    public static void start(Activity activity, int from, int tab, boolean single, int requestCode) {
        Intent intent = createIntent(activity, ShopActivity.class, null, null);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_TAB, tab);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return "Shop";
    }
}
