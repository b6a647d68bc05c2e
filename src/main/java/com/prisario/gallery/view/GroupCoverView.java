package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import app.imageload.ImageLoader;

/**
 * The cover of a group of albums: the covers of its first albums in a 2 x 2 mosaic (one cover
 * fills the view, two split it side by side, three or four fill the quarters).
 */
public class GroupCoverView extends FrameLayout {

    private static final int MAX_COVERS = 4;

    private final ImageView[] covers = new ImageView[MAX_COVERS];
    private int coverCount;

    public GroupCoverView(Context context) {
        this(context, null);
    }

    public GroupCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < MAX_COVERS; i++) {
            covers[i] = new ImageView(context);
            covers[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(covers[i]);
        }
    }

    /**
     * Shows the covers of the first four albums of the list; an empty list shows nothing.
     */
    public void setCoverList(Context context, List<GroupEntity> albums) {
        coverCount = albums == null ? 0 : Math.min(MAX_COVERS, albums.size());
        for (int i = 0; i < MAX_COVERS; i++) {
            if (i < coverCount) {
                covers[i].setVisibility(VISIBLE);
                ImageLoader.loadGroupThumb(context, albums.get(i), covers[i]);
            } else {
                covers[i].setImageDrawable(null);
                covers[i].setVisibility(GONE);
            }
        }
        requestLayout();
    }

    public void setCoverAlbums(Context context, List<GroupEntity> albums) {
        setCoverList(context, albums);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < coverCount; i++) {
            int w = coverCount == 1 ? width : width / 2;
            int h = coverCount <= 2 ? height : height / 2;
            covers[i].measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < coverCount; i++) {
            int x = (coverCount > 1 && i % 2 == 1) ? width / 2 : 0;
            int y = (coverCount > 2 && i >= 2) ? height / 2 : 0;
            if (coverCount == 3 && i == 2) {
                // The third cover takes the whole bottom half.
                covers[i].measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY));
            }
            covers[i].layout(x, y, x + covers[i].getMeasuredWidth(), y + covers[i].getMeasuredHeight());
        }
    }

    /** The click feedback of the cover. */
    public void onItemClick() {
        ClickAnimation.play(this);
    }

    public void playClickAnimation() {
        onItemClick();
    }

    public void startClickAnim() {
        onItemClick();
    }

    /** Drops the click feedback and shows the cover at full size. */
    public void reset() {
        ClickAnimation.reset(this);
    }
}
