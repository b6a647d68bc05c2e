package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.entity.GroupEntity;

import ui.theme.ThemeManager;

/**
 * Click guards shared by the screens, and small view helpers for empty states and list headers.
 */
public class PrivacyState {

    /** Taps closer together than this are taken as one. */
    private static final long CLICK_INTERVAL = 500;

    private static long lastClickTime;

    /** Heights that hidden rows had before they were collapsed. */
    private static final Map<View, Integer> originalHeights = new WeakHashMap<>();

    private PrivacyState() {
    }

    // ---------------------------------------------------------------- click guards

    /**
     * True when this tap follows the last accepted one too closely and must be ignored. Checks
     * made while handling the same tap (the same clock instant) all pass.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        if (now != lastClickTime && now - lastClickTime >= 0 && now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isLocked() {
        return isFastClick();
    }

    public static boolean isActive() {
        return isFastClick();
    }

    public static boolean isBlocked() {
        return isFastClick();
    }

    public static boolean isPrivacyLocked() {
        return isFastClick();
    }

    public static boolean isProcessing() {
        return isFastClick();
    }

    public static boolean isAccepted() {
        return isFastClick();
    }

    public static boolean shouldIgnoreClick() {
        return isFastClick();
    }

    // ---------------------------------------------------------------- empty states

    /**
     * Fills an empty-state or tip view for an album: its first text, when the layout gives it no
     * message of its own, shows the album's name.
     */
    public static void bindEmptyView(View view, GroupEntity group) {
        if (view == null || group == null) {
            return;
        }
        TextView text = findFirst(view, TextView.class);
        if (text != null && TextUtils.isEmpty(text.getText()) && !TextUtils.isEmpty(group.getBucketName())) {
            text.setText(group.getBucketName());
        }
    }

    public static void setupEmptyView(View view, GroupEntity group) {
        bindEmptyView(view, group);
    }

    public static void setupTip(View view, GroupEntity group) {
        bindEmptyView(view, group);
    }

    public static void bindGroup(View view, GroupEntity group) {
        bindEmptyView(view, group);
    }

    public static void attachGroup(View view, GroupEntity group) {
        bindEmptyView(view, group);
    }

    public static void bindPrivateAlbum(View view, GroupEntity group) {
        bindEmptyView(view, group);
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view) && !(view instanceof ImageView && type == TextView.class)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- list items

    public static void setItemAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Shows or hides a list row; a hidden row also takes no height, so the list leaves no gap.
     */
    public static void setVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            int height;
            if (visibility == View.GONE) {
                if (params.height != 0) {
                    originalHeights.put(view, params.height);
                }
                height = 0;
            } else {
                Integer original = originalHeights.remove(view);
                height = original != null ? original
                        : params.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
            }
            if (params.height != height) {
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }

    public static void applyVisibility(View view, int visibility) {
        setVisibility(view, visibility);
    }

    // ---------------------------------------------------------------- screens

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /** A main-screen tab was selected: the keyboard of the previous tab goes away. */
    public static void onPageChanged(Activity activity) {
        hideSoftInput(activity);
    }

    /**
     * A horizontal progress drawable in the current theme's accent colour: a faint rounded track
     * with the progress clipped over it.
     */
    public static Drawable getProgressDrawable(Context context) {
        int accent = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        float radius = 2 * context.getResources().getDisplayMetrics().density;
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(radius);
        track.setColor((accent & 0x00FFFFFF) | 0x33000000);
        GradientDrawable bar = new GradientDrawable();
        bar.setCornerRadius(radius);
        bar.setColor(accent);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track,
                new ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /** Keeps the neighbours of the current preview page ready, so swiping shows them at once. */
    public static void register(ViewPager2 viewPager) {
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(1);
        }
    }

    public static void attach(ViewPager2 viewPager) {
        register(viewPager);
    }
}
