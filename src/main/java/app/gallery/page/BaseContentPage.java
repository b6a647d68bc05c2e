/*
 * Base for content pages that follow the app theme and expose optional toolbar, leading and
 * trailing views, which subclasses store in the protected view fields. While attached, the page is
 * registered with ThemeManager. attach also applies the current theme at once, so the views match
 * the theme without waiting for the next change.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.gallery.AppConfig;

import com.prisario.gallery.base.BaseActivity;

import util.ColorUtil;

import skin.ThemeColors;

import ui.theme.Theme;
import ui.theme.ThemeListener;
import ui.theme.ThemeManager;

public abstract class BaseContentPage extends BasePage implements View.OnClickListener, ThemeListener {
    protected TextView titleView;
    protected ImageView iconView;
    protected ImageView backgroundView;
    protected View leadingView;
    protected View trailingView;
    protected View toolbarView;
    protected boolean pendingRefresh;

    public BaseContentPage(BaseActivity activity) {
        super(activity);
    }

    public View getTrailingView() {
        return trailingView;
    }

    public View getLeadingView() {
        return leadingView;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public void refreshContent() {
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
        ThemeManager.getInstance().addListener(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    public void resetHeader() {
    }

    @Override
    public void detach() {
        super.detach();
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * Visibility follows the global AppConfig.showToolbarView flag; pages that have no toolbar
     * view are skipped.
     */
    public void refreshToolbarVisibility() {
        if (toolbarView != null) {
            toolbarView.setVisibility(AppConfig.showToolbarView ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The theme must be a ThemeColors; the background image is tinted with a state list built from
     * its primary and secondary colors.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        ThemeColors colors = (ThemeColors) theme;
        if (backgroundView != null) {
            ImageViewCompat.setImageTintList(backgroundView, ColorUtil.createStateList(colors.getPrimaryColor(), colors.getSecondaryColor()));
        }
    }

    @Override
    public void onClick(View v) {
    }
}
