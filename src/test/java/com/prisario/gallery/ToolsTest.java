/*
 * Exercises the Tools tab of the main screen. setUp seeds pictures, launches the app and switches
 * to Tools. Each test opens a tool through openTool, which checks the screen its intent names and
 * then starts it. In the chooser, openAlbum picks an album and grid cells are tapped to choose
 * pictures. Then start taps Start, checks the editor class that the for-result intent names, and
 * starts it, so the test can read the picture paths the editor received. The pictures and main
 * fields are set in setUp and read by the helpers.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.EditorPreviewActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.TemplateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The tools tab: each tool lets the user choose pictures and hands them to the photo editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ToolsTest extends GalleryTestEnv.AppTest {
    /**
     * The collage test expects entries 2 and 3 to be the Holiday album's first two grid cells.
     */
    private List<File> pictures;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        pictures = GalleryTestEnv.somePictures();
        main = GalleryTestEnv.launch();
        // withText searches only the navigation bar, so a "Tools" text elsewhere is not matched;
        // click climbs from there to the tab.
        click(withText(main.findViewById(R.id.main_navigation), "Tools"));
        GalleryTestEnv.idle(500);
    }

    @Test
    public void collageHandsTheChosenPicturesToTheEditor() throws Exception {
        Activity chooser = openTool("Collage", CollageSelectActivity.class);
        assertEquals("Choose pictures for the collage", chooser.getTitle().toString());
        openAlbum(chooser, "Holiday");
        // The album's name under the title reads on the white bar.
        int subtitle = ((TextView) GalleryTestEnv.findText(chooser, "Holiday")).getCurrentTextColor();
        // The subtitle colour is first laid over white, so a translucent colour is judged as it
        // appears. The contrast ratio against white must be at least 4.5.
        assertTrue(ColorUtils.calculateContrast(ColorUtils.compositeColors(subtitle, Color.WHITE), Color.WHITE) >= 4.5);
        RecyclerView grid = chooser.findViewById(R.id.collage_image_grid);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // The counter reads chosen/maximum: two of at most nine pictures.
        assertEquals("2/9 selected", ((TextView) chooser.findViewById(R.id.collage_selected_count)).getText().toString());
        GalleryTestEnv.idle(300);

        Activity editor = start(chooser, CollageActivity.class);
        List<String> handed = ((EditorPreviewActivity) editor).getPicturePaths();
        // Compared as sets, so the editor may hold the paths in any order.
        assertEquals(new HashSet<>(Arrays.asList(pictures.get(2).getPath(), pictures.get(3).getPath())), new HashSet<>(handed));
        // The editor's first visible text names the tool and the picture count.
        assertTrue(GalleryTestEnv.visibleTexts(editor.getWindow().getDecorView()).get(0).startsWith("Collage: 2 pictures"));
    }

    @Test
    public void templateAndFreestyleMayUseOnePictureTwice() throws Exception {
        Class<?>[] editors = {TemplateActivity.class, FreestyleActivity.class};
        String[] tools = {"Template", "Freestyle"};
        // Template and Freestyle run the same steps, paired by index with their editor classes.
        for (int i = 0; i < 2; i++) {
            Activity chooser = openTool(tools[i], CollageSelectActivity.class);
            openAlbum(chooser, "Camera");
            chooser.findViewById(R.id.collage_start).performClick();
            // Start with nothing chosen shows the one-picture minimum for these tools.
            assertEquals("Choose at least 1 picture", ShadowToast.getTextOfLatestToast());
            View picture = ((RecyclerView) chooser.findViewById(R.id.collage_image_grid)).getChildAt(0);
            // Tapping the same cell twice adds it twice here. In the collage chooser, a second tap
            // takes it out.
            picture.performClick();
            picture.performClick();
            Activity editor = start(chooser, editors[i]);
            List<String> handed = ((EditorPreviewActivity) editor).getPicturePaths();
            // Both entries are the same path, so the editor keeps the duplicate.
            assertEquals(2, handed.size());
            assertEquals(handed.get(0), handed.get(1));
        }
        // The poster tool goes straight to the editor, which chooses its own pictures.
        click(withText(main.getWindow().getDecorView(), "Poster"));
        // The intent is only checked for its target; it is not started.
        Intent poster = shadowOf(main).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), poster.getComponent().getClassName());
    }

    @Test
    public void collageRulesOfChoosing() throws Exception {
        Activity chooser = openTool("Collage", CollageSelectActivity.class);
        openAlbum(chooser, "Camera");
        RecyclerView grid = chooser.findViewById(R.id.collage_image_grid);
        // Tapping a chosen picture again takes it out; one picture is too few for a collage.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        grid.getChildAt(1).performClick();
        chooser.findViewById(R.id.collage_start).performClick();
        assertEquals("Choose at least 2 pictures", ShadowToast.getTextOfLatestToast());
        // The refused Start opens no screen.
        assertNull(shadowOf(chooser).getNextStartedActivity());

        // A tap in the strip of chosen pictures takes that one out too.
        GalleryTestEnv.idle(300);
        RecyclerView strip = chooser.findViewById(R.id.collage_selected_list);
        // The strip holds one picture, cell 0, and its action takes it out, which brings the count
        // to 0.
        strip.getChildAt(0).findViewById(R.id.selected_item_action).performClick();
        assertEquals("0/9 selected", ((TextView) chooser.findViewById(R.id.collage_selected_count)).getText().toString());

        // Back leads from the album's pictures to the album list, then out.
        chooser.onBackPressed();
        // The album list shows again and the screen stays open; only the second back finishes it.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.collage_group_list).getVisibility());
        assertFalse(chooser.isFinishing());
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }

    private Activity openTool(String title, Class<?> screen) throws Exception {
        click(withText(main.getWindow().getDecorView(), title));
        // openTool checks the class the tool's intent names before starting it, so a tool that
        // opens the wrong screen fails here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = GalleryTestEnv.start(intent);
        settle();
        return activity;
    }

    private static void openAlbum(Activity chooser, String name) throws Exception {
        click(withText(chooser.findViewById(R.id.collage_group_list), name));
        settle();
    }

    /** Start, and the editor screen it opens with the chosen pictures. */
    private static Activity start(Activity chooser, Class<?> editor) throws Exception {
        chooser.findViewById(R.id.collage_start).performClick();
        // Start uses startActivityForResult, so the intent is read from Robolectric's for-result
        // record.
        Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return GalleryTestEnv.start(intent);
    }

    /**
     * Alternates three real 300 ms sleeps with idle, about 900 ms of wall-clock time plus the
     * idles, so work that needs real time can finish and what it posts gets run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            GalleryTestEnv.idle(500);
        }
    }

    /** Clicks the list row or tab that holds the view. */
    private static void click(View view) {
        // Climbs to the first ancestor that has an OnClickListener, which differs from
        // SettingsTest's test for clickable.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View withText(View view, String text) {
        // contentEquals matches the whole text, so "Camera" does not match a longer label that
        // contains it; find returns the match.
        return GalleryTestEnv.find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }
}
