/*
 * Builds a horizontal title bar in code: a square back button followed by a single-line title that
 * takes the remaining width. setupTitle fills in the title and makes the back button call the
 * activity's onBackPressed. setup, setupTitleRes, init and setTitle all resolve a string resource
 * and end in setupTitle. Until one of them runs, the back button has no click listener.
 */
package com.prisario.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of the simple screens: a back button that leaves the screen and its title.
 */
public class CustomToolbarLayout extends LinearLayout {

    private final ImageButton backButton;
    private final TextView titleView;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // 48 dp in pixels; for example, density 2.0 gives 96 px for both the button's width and
        // height.
        int size = (int) (48 * density);

        backButton = new ImageButton(context);
        backButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        TypedValue value = new TypedValue();
        // Uses the theme's borderless ripple when the attribute resolves; otherwise the button has
        // no background at all.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)) {
            backButton.setBackgroundResource(value.resourceId);
        } else {
            backButton.setBackground(null);
        }
        backButton.setContentDescription(context.getString(androidx.appcompat.R.string.abc_action_bar_up_description));
        addView(backButton, new LayoutParams(size, size));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        // Reads the theme's primary text colour. It is applied only if present, so the TextView
        // default stays otherwise, and recycle releases the TypedArray.
        TypedArray colors = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        if (colors.hasValue(0)) {
            titleView.setTextColor(colors.getColorStateList(0));
        }
        colors.recycle();
        // Width 0 with weight 1 gives the title all the width left after the button.
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        titleParams.leftMargin = (int) (8 * density);
        addView(titleView, titleParams);
    }

    /**
     * Shows the title and makes the back button behave like the back key of the activity.
     */
    public void setupTitle(Activity activity, CharSequence title) {
        titleView.setText(title);
        // The listener holds the activity for as long as this bar keeps it.
        backButton.setOnClickListener(v -> activity.onBackPressed());
    }

    public void setup(Activity activity, int titleRes) {
        setupTitle(activity, activity.getString(titleRes));
    }

    public void setupTitleRes(Activity activity, int titleRes) {
        setup(activity, titleRes);
    }

    public void init(Activity activity, int titleRes) {
        setup(activity, titleRes);
    }

    public void setTitle(Activity activity, int titleRes) {
        setup(activity, titleRes);
    }
}
