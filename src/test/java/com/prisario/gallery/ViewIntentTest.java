/*
 * Plays another app opening a file. view builds an ACTION_VIEW intent for a file URI, lets the
 * package manager pick the screen from the app's manifest, starts it and waits until its pager has
 * an adapter. Most tests seed files through PreviewTest.pictures and GalleryTestEnv.picture, then
 * press named views and read the intents Robolectric records instead of starting. Printer replaces
 * PrintManager.print, so a print request only records its job name. The wallpaper shadow from
 * PreviewTest is active as well.
 */
package com.prisario.gallery;

import static com.prisario.gallery.PreviewTest.ext;
import static com.prisario.gallery.PreviewTest.press;
import static com.prisario.gallery.PreviewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.ExifInterface;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.activity.DetailPreviewActivity;
import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.gallery.activity.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

/**
 * Another app opens a picture or a video: PhotoPreviewIntentActivity shows it among its folder's
 * items, and the video player plays a video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = {PreviewTest.Wallpapers.class, ViewIntentTest.Printer.class})
public class ViewIntentTest extends GalleryTestEnv.AppTest {

    @org.junit.Before
    public void setUp() throws Exception {
        PreviewTest.forgetEarlierTests();
    }

    /** Sends a VIEW intent for the file as another app does, and starts the activity it resolves to. */
    static Activity view(File file, String type) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        // The target class comes from resolution, not from the test, so each test through here
        // also checks the manifest's intent filter for this data and type.
        ResolveInfo info = GalleryTestEnv.app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = GalleryTestEnv.start(intent);
        // waitFor polls until the pager, found by its id name, has an adapter; the test cannot
        // read pages before that.
        waitFor(() -> ((ViewPager2) PreviewTest.view(activity, "viewPager")).getAdapter() != null);
        GalleryTestEnv.idle(500);
        return activity;
    }

    static Activity viewHolidayPicture() throws Exception {
        PreviewTest.pictures(false);
        GalleryTestEnv.picture("Pictures/Holiday", "d.jpg", Color.YELLOW, 4);
        // The Holiday folder then holds c.jpg from pictures plus d.jpg, the two items the tests
        // expect.
        return view(ext("Pictures/Holiday/d.jpg"), "image/jpeg");
    }

    @Test
    public void opensPictureAmongItsFolder() throws Exception {
        Activity activity = viewHolidayPicture();
        assertTrue(activity instanceof PhotoPreviewIntentActivity);
        ViewPager2 pager = (ViewPager2) PreviewTest.view(activity, "viewPager");
        // The opened picture is shown among its folder's items, not alone.
        assertEquals(2, pager.getAdapter().getItemCount());
        // The name is shown without its extension.
        assertEquals("d", ((TextView) PreviewTest.view(activity, "name")).getText().toString());
        assertEquals(View.VISIBLE, PreviewTest.view(activity, "toolPanel").getVisibility());
        // Switches to whichever page is not current, so this works whether d sits at index 0 or 1.
        pager.setCurrentItem(pager.getCurrentItem() == 0 ? 1 : 0, false);
        GalleryTestEnv.idle(500);
        assertEquals("c", ((TextView) PreviewTest.view(activity, "name")).getText().toString());
        // A tap on the picture hides the bars, another brings them back.
        View picture = PreviewTest.find(pager, com.prisario.gallery.view.subscaleview.ScaleImageView.class);
        press(picture);
        assertEquals(View.GONE, PreviewTest.view(activity, "toolPanel").getVisibility());
        press(picture);
        assertEquals(View.VISIBLE, PreviewTest.view(activity, "toolPanel").getVisibility());
    }

    @Test
    public void shareDetailsAndOpenWith() throws Exception {
        Activity activity = viewHolidayPicture();
        press(PreviewTest.view(activity, "share"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Share wraps an ACTION_SEND intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        press(PreviewTest.view(activity, "detail"));
        assertEquals(DetailPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        press(PreviewTest.view(activity, "edit"));
        // The edit intent targets a class in a package whose name contains "photoeditor".
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().contains("photoeditor"));

        press(PreviewTest.view(activity, "more"));
        PreviewTest.click(activity, "Open with");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Open with wraps a VIEW intent for the same file in a chooser.
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith("d.jpg"));
    }

    @Test
    public void rotateSetAsWallpaperAndPrint() throws Exception {
        PreviewTest.pictures(true);
        GalleryTestEnv.picture("Pictures/Holiday", "d.jpg", Color.YELLOW, 4);
        Activity activity = view(ext("Pictures/Holiday/d.jpg"), "image/jpeg");
        press(PreviewTest.view(activity, "rotate"));
        // Two quick taps (the double-tap guard reads the wall clock) turn it twice.
        Thread.sleep(250);
        PreviewTest.view(activity, "rotate").performClick();

        press(PreviewTest.view(activity, "more"));
        // Set as, then Home screen, leads to SetWallpaperActivity.
        PreviewTest.click(activity, "Set as");
        PreviewTest.click(activity, "Home screen");
        assertEquals(SetWallpaperActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        press(PreviewTest.view(activity, "more"));
        PreviewTest.click(activity, "Print");
        // The name recorded by the Printer shadow is the file's name with its extension.
        assertEquals("d.jpg", Printer.job);

        // The turn shown on screen is written to the file when the screen closes.
        activity.finish();
        // Two quarter turns give ORIENTATION_ROTATE_180 in the file's EXIF data. The test waits
        // because the write happens after finish.
        waitFor(() -> PreviewTest.orientation("Pictures/Holiday/d.jpg") == ExifInterface.ORIENTATION_ROTATE_180);
    }

    /** Records the print job that is started (Robolectric's PrintManager has no print service). */
    @Implements(PrintManager.class)
    public static class Printer {
        /**
         * Static, so the test reads it without reaching the shadow instance.
         */
        static String job;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = printJobName;
            // No PrintJob is returned; the test only reads the recorded name.
            return null;
        }
    }

    @Test
    public void unknownOrMissingPictureIsShownWithoutActions() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        // No picture at all: the screen says so and closes.
        Intent empty = new Intent(Intent.ACTION_VIEW);
        // The intent carries no data, so the screen has nothing to show.
        empty.setClass(GalleryTestEnv.app(), PhotoPreviewIntentActivity.class);
        Activity nothing = GalleryTestEnv.start(empty);
        assertEquals("Couldn't open this file", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(nothing.isFinishing());

        // A picture the media store does not know: it is shown alone, and the actions are refused.
        File outside = new File(GalleryTestEnv.app().getCacheDir(), "x.jpg");
        // The file is made through picture and then moved into the cache directory, giving a file
        // that exists but that the media store does not list.
        GalleryTestEnv.picture("DCIM", "x.jpg", Color.RED, 0).renameTo(outside);
        Activity activity = view(outside, "image/jpeg");
        assertEquals(1, ((ViewPager2) PreviewTest.view(activity, "viewPager")).getAdapter().getItemCount());
        // The more menu is hidden, and the delete that is still shown only answers with a toast.
        assertEquals(View.GONE, PreviewTest.view(activity, "more").getVisibility());
        press(PreviewTest.view(activity, "delete"));
        assertEquals("This action isn't available for this file", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refused delete leaves the file in place.
        assertTrue(outside.exists());
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        Activity activity = viewHolidayPicture();
        press(PreviewTest.view(activity, "delete"));
        waitFor(() -> !ext("Pictures/Holiday/d.jpg").exists());
        // Only the shown item is deleted; its neighbour c.jpg stays.
        assertTrue(ext("Pictures/Holiday/c.jpg").exists());
    }

    @Test
    public void videoPlaysInThePlayer() throws Exception {
        PreviewTest.pictures(false);
        File video = ext("Movies/clip.mp4");
        video.getParentFile().mkdirs();
        // The file holds 4096 zero bytes; the test never decodes it, because playback runs on
        // Robolectric's VideoView shadow.
        Files.write(video.toPath(), new byte[4096]);
        Activity activity = view(video, "video/mp4");
        View play = PreviewTest.view(activity, "preview_play");
        assertEquals(View.VISIBLE, play.getVisibility());
        press(play);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());

        Activity player = GalleryTestEnv.start(intent);
        assertEquals("clip", ((TextView) PreviewTest.view(player, "video_title")).getText().toString());
        VideoView videoView = (VideoView) PreviewTest.view(player, "video_view");
        // The player hands the VideoView the plain file path.
        assertEquals(video.getPath(), shadowOf(videoView).getVideoURIString());
        // The shadow never prepares media, so onPrepared is called by hand. The START state then
        // shows that the player starts playback once prepared.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        PreviewTest.tap(videoView);
        // A tap on the video brings up the controls.
        assertEquals(View.VISIBLE, PreviewTest.view(player, "video_controls").getVisibility());
        press(PreviewTest.view(player, "back_button"));
        assertTrue(player.isFinishing());
        // Back closes only the player; the preview that opened it stays.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void autoPlayStartsVideosOnlyInThePreview() throws Exception {
        PreviewTest.pictures(false);
        File video = ext("DCIM/Camera/clip.mp4");
        // The video sits in DCIM/Camera and is the newest timeline item.
        Files.write(video.toPath(), new byte[4096]);
        Activity settings = GalleryTestEnv.start(new Intent(GalleryTestEnv.app(),
                com.prisario.gallery.activity.SettingActivity.class));
        // The setting is toggled by its label, so the test expects it to be off at the start.
        PreviewTest.click(settings, "Play videos automatically");

        // The newest item of the timeline is the video: the player opens on it.
        Activity main = PreviewTest.launchPreview();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // With auto play on, opening the preview on a video starts the player.
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // once: the pager's first page selection asks again while it is on its way
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        org.robolectric.Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().destroy();

        // Swiping to a picture starts nothing.
        ((ViewPager2) PreviewTest.view(main, "preview_vpager")).setCurrentItem(1, false);
        GalleryTestEnv.idle(500);
        assertEquals("a.jpg", PreviewTest.shownName(main));
        // A picture page starts no player.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
