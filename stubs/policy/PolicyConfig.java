/* Stand-in for the privacy-policy library's page settings. */
package policy;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Locale;

/**
 * What a policy page shows: its title, the page (a bundled asset, else a url, each with a Chinese
 * variant) and its colours. Serializable so it can travel in an intent; a ColorDrawable
 * background travels as its colour.
 */
public class PolicyConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private String chineseUrl;
    private String assetName;
    private String chineseAssetName;
    private transient Drawable background;
    private int backgroundColor = Color.WHITE;
    private int textColor = Color.BLACK;
    private int barColor = Color.WHITE;
    private boolean nightMode;

    public PolicyConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public PolicyConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public PolicyConfig setChineseUrl(String chineseUrl) {
        this.chineseUrl = chineseUrl;
        return this;
    }

    public PolicyConfig setAssetName(String assetName) {
        this.assetName = assetName;
        return this;
    }

    public PolicyConfig setChineseAssetName(String chineseAssetName) {
        this.chineseAssetName = chineseAssetName;
        return this;
    }

    public PolicyConfig setBackground(Drawable background) {
        this.background = background;
        if (background instanceof ColorDrawable) {
            this.backgroundColor = ((ColorDrawable) background).getColor();
        }
        return this;
    }

    public PolicyConfig setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public PolicyConfig setBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public PolicyConfig setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getChineseUrl() {
        return chineseUrl;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getChineseAssetName() {
        return chineseAssetName;
    }

    /** The background drawable; after a trip through an intent, a drawable of the background colour. */
    public Drawable getBackground() {
        return background != null ? background : new ColorDrawable(backgroundColor);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * The asset for the given locale (the Chinese one for Chinese), or null when none is set.
     */
    public String getAssetFor(Locale locale) {
        boolean chinese = locale != null && "zh".equals(locale.getLanguage());
        return chinese && chineseAssetName != null ? chineseAssetName : assetName;
    }

    /**
     * The url for the given locale (the Chinese one for Chinese).
     */
    public String getUrlFor(Locale locale) {
        boolean chinese = locale != null && "zh".equals(locale.getLanguage());
        return chinese && chineseUrl != null ? chineseUrl : url;
    }
}
