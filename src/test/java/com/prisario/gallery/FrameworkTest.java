/*
 * Checks two framework rules under Robolectric: which permissions
 * BaseActivity.getRequiredPermissions returns as the reported SDK level changes, and whether a
 * slide across the photo grid selects a range. The first test rewrites the static
 * Build.VERSION.SDK_INT and puts it back in a finally block. The second builds the device through
 * GalleryTestEnv and launches the app. It then sends synthetic touch events to SlidingSelectLayout
 * through touch, and reads the selection count and the share sheet's text.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screen framework's rules: which permissions are asked per Android version, and a slide
 * across the photo grid selecting a range.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FrameworkTest extends GalleryTestEnv.AppTest {

    @Test
    public void mediaPermissionsFollowTheAndroidVersion() {
        // Expected at level 28: only the two external storage permissions, in this order, since
        // assertArrayEquals compares position by position.
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // Expected at level 30: the same pair followed by ACCESS_MEDIA_LOCATION.
        String[] location = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_MEDIA_LOCATION"};
        // The real level is kept so the finally block can restore it even when an assertion
        // throws.
        int sdk = Build.VERSION.SDK_INT;
        try {
            // Only levels 28, 30 and 34 are checked, and level 34 is compared with the class's own
            // MEDIA_PERMISSIONS_34 constant.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
            assertArrayEquals(storage, BaseActivity.getRequiredPermissions());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
            assertArrayEquals(location, BaseActivity.getRequiredPermissions());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
            assertArrayEquals(BaseActivity.MEDIA_PERMISSIONS_34, BaseActivity.getRequiredPermissions());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void slidingAcrossThePhotoGridSelectsTheRange() throws Exception {
        // With all-files access refused, the app has to rely on the media permissions granted on
        // the next line.
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        GalleryTestEnv.somePictures();
        Activity activity = GalleryTestEnv.launch();
        SlidingSelectLayout layout = activity.findViewById(R.id.sliding_select_layout);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Rows: today's header, 2 pictures, a header, 2 pictures, a header, 1 picture.
        View first = grid.getLayoutManager().findViewByPosition(1);
        // Positions 1 to 5 cover both pictures of today, the header at 3, and both pictures from
        // 40 days ago, so four pictures lie in the slide.
        View last = grid.getLayoutManager().findViewByPosition(5);
        // The idle between the down and the first move holds the finger on the first cell for a
        // second of main-looper time before the slide starts.
        touch(layout, MotionEvent.ACTION_DOWN, first);
        GalleryTestEnv.idle(1000);
        touch(layout, MotionEvent.ACTION_MOVE, first);
        // The move passes through the second cell on its way to position 5.
        touch(layout, MotionEvent.ACTION_MOVE, grid.getLayoutManager().findViewByPosition(2));
        touch(layout, MotionEvent.ACTION_MOVE, last);
        touch(layout, MotionEvent.ACTION_UP, last);
        GalleryTestEnv.idle(500);
        // The count view lies outside the sliding layout, so the search climbs ancestors until one
        // of them holds it.
        View page = layout;
        while (page.findViewById(R.id.select_count) == null) {
            page = (View) page.getParent();
        }
        TextView count = page.findViewById(R.id.select_count);
        // Four pictures are selected; the two headers in the range are not counted.
        assertEquals(activity.getString(R.string.selected_count, 4), count.getText().toString());
        // The selection bar's Share opens the share sheet of the chosen pictures.
        activity.findViewById(R.id.select_dialog).performClick();
        GalleryTestEnv.idle(500);
        // findText searches every window root, so the share sheet's text is found even though it
        // is not in the activity's own view tree.
        assertNotNull(GalleryTestEnv.findText(activity, "4 photos selected"));
    }

    /**
     * A cell's left and top are relative to its parent, so the centre point lands on the cell in
     * the layout's coordinates only when the grid starts at the layout's origin; for a cell at
     * left 0 and 240 px wide, x is 120.
     */
    private static void touch(View layout, int action, View cell) {
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }
}
