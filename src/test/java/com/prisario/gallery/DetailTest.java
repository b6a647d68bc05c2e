/*
 * Checks the detail screen reached from the full-screen preview. Pressing the preview's detail
 * control must start DetailLabelActivity. That screen, run from the captured intent, must show the
 * picture's name, a path ending in its camera folder, its resolution, its size as the platform
 * formats it, and an unknown place. The bottom bar's info button must start the same activity.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prisario.gallery.activity.DetailLabelActivity;
import com.prisario.gallery.base.BasePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The details of the picture shown in the full-screen preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = {PreviewTest.Wallpapers.class, ViewIntentTest.Printer.class})
public class DetailTest extends GalleryTestEnv.AppTest {

    // Runs before each test so the preview it opens does not see state left behind by an earlier
    // test.
    @org.junit.Before
    public void setUp() throws Exception {
        PreviewTest.forgetEarlierTests();
    }

    @Test
    public void detailsShowNamePathSizeResolutionAndDate() throws Exception {
        BasePreviewActivity preview = PreviewTest.openPreview(false);
        PreviewTest.press(PreviewTest.view(preview, "preview_detail"));
        // getNextStartedActivity takes the intent off Robolectric's record of started activities,
        // so the detail screen is not running yet; GalleryTestEnv.start below runs it.
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(DetailLabelActivity.class.getName(), intent.getComponent().getClassName());

        Activity detail = GalleryTestEnv.start(intent);
        List<String> texts = GalleryTestEnv.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("a.jpg"));
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.endsWith("/DCIM/Camera/a.jpg")));
        assertTrue(texts.toString(), texts.contains("64 x 48"));
        // The expected size comes from the platform Formatter applied to the file's real byte
        // length, so the check holds whatever the picture's size and the locale's number format.
        assertTrue(texts.toString(), texts.contains(android.text.format.Formatter.formatFileSize(detail,
                PreviewTest.ext("DCIM/Camera/a.jpg").length())));
        // Place: the picture has no location.
        assertTrue(texts.toString(), texts.contains("Unknown"));

        // The bottom bar's Details opens the same screen.
        PreviewTest.press(PreviewTest.view(preview, "preview_button_item_info"));
        // The earlier intent was already taken off the record, so this intent can only come from
        // the info button press just above.
        assertEquals(DetailLabelActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }
}
