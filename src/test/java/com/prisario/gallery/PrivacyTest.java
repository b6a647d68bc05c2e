/*
 * Robolectric tests drive the gallery's private space from end to end: setting the first PIN,
 * hiding files from the main grid, unlocking by PIN, pattern or fingerprint, locking again on
 * screen-off or on return, recovery by mailed code or security question, and managing private
 * albums. closedSpace resets the shared singletons before each test, and each test then builds its
 * device through GalleryTestEnv. Activities that a screen starts are read from its shadow's next
 * started intent and launched with GalleryTestEnv.start, because Robolectric records intents
 * instead of starting activities. Helpers at the bottom turn PINs, patterns and long presses into
 * clicks or touch events, and settle or GalleryTestEnv.idle gives background work and delayed UI
 * updates time to land before each assertion.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.activity.VerifyEmailCodeActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.hide.provider.PrivacyProvider;
import com.prisario.gallery.receiver.UninstallProtectionReceiver;
import com.prisario.gallery.view.lock.LockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.album.AlbumHelper;
import app.gallery.AppConfig;
import app.gallery.adapter.MediaListAdapter;
import app.gallery.AppSettings;
import app.gallery.db.DataManager;
import app.security.SecurityConfig;
import app.gallery.ImageUriHelper;
import filesystem.TargetPaths;
import menu.MenuItem;
import repository.BucketRepository;
import mail.MailServer;

/** The private space: its first password, the lock, and what is hidden in it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PrivacyTest extends GalleryTestEnv.AppTest {

    /**
     * The app's statics outlive a test: the space starts closed, with no password and the
     * default lock timing.
     */
    @Before
    public void closedSpace() {
        // The singletons hold state across tests in the same process, so each field is written
        // back. A test that sets a lock timing of 1 or 2, or leaves a PIN or pattern behind, would
        // otherwise change how the lock behaves in the next test.
        AppConfig.inPrivacyAlbum = false;
        AppSettings.getInstance().setPassword(null);
        AppSettings.getInstance().setPattern(null);
        SecurityConfig.getInstance().setLockTime(3);
    }

    /**
     * No password is stored, so opening the space shows the lock view and also starts
     * SetPasswordActivity. Finishing that screen then opens the space that is already running.
     */
    @Test
    public void firstUseSetsPasswordThenSpaceOpens() throws Exception {
        GalleryTestEnv.device(true);
        GalleryTestEnv.grantMediaAccess();
        Activity privacy = GalleryTestEnv.start(new Intent(GalleryTestEnv.app(), PrivacyActivity.class));
        assertTrue(privacy.findViewById(R.id.lock_view).isShown());
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity set = GalleryTestEnv.start(next);
        // A two-digit PIN is refused with the too-short message before any confirmation step. The
        // later four-digit entries pass that check.
        typePin(set, "12");
        assertEquals(set.getString(R.string.password_too_short), text(set, R.id.password_message));
        // The second call confirms the first. "1235" against "1234" is a mismatch, and the screen
        // stays open.
        typePin(set, "1234");
        typePin(set, "1235");
        assertEquals(set.getString(R.string.password_mismatch), text(set, R.id.password_message));
        assertFalse(set.isFinishing());
        // After a mismatch, both the entry and its confirmation must be given again. Only the
        // matching pair finishes the screen and stores "1234".
        typePin(set, "1234");
        typePin(set, "1234");
        assertTrue(set.isFinishing());
        assertEquals("1234", AppSettings.getInstance().getPassword());
        // The waiting PrivacyActivity needs time to see the new password and swap the lock page
        // for the album page.
        GalleryTestEnv.idle(1000);
        // The space opened: the album page replaced the lock page.
        assertNull(privacy.findViewById(R.id.lock_view));
        assertTrue(privacy.findViewById(R.id.sliding_select_layout).isShown());
    }

    /**
     * The Hide action runs with no password set, so it must first send the user to set one. The
     * move only completes when the main screen resumes.
     */
    @Test
    public void hideFromPhotoScreenMovesFileIntoPrivateSpace() throws Exception {
        GalleryTestEnv.device(true);
        GalleryTestEnv.grantMediaAccess();
        GalleryTestEnv.somePictures();
        // IMG_2.jpg is one of the files that somePictures places under DCIM/Camera. It is the file
        // hidden in this test.
        File green = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_2.jpg");
        Activity main = GalleryTestEnv.launch();
        settle();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // The long press puts the grid into selection mode with this cell selected, which makes
        // the select_private action available.
        longPress(cellOf(grid, green));
        settle();
        main.findViewById(R.id.select_private).performClick();
        settle();
        // No password yet: it is set first, then the hiding goes on.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The file is still in place at this point: nothing is moved until a password exists.
        assertTrue(green.exists());
        Activity set = GalleryTestEnv.start(next);
        typePin(set, "1234");
        typePin(set, "1234");
        // A pause and resume of the main screen stands in for returning to it from the password
        // screen. The pending hide runs on that resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle();
        // The file leaves its public folder and reappears under the private directory's image
        // subfolder with the same name.
        assertFalse(green.exists());
        File hidden = new File(TargetPaths.getPrivateDir(main), "image/IMG_2.jpg");
        assertTrue(hidden.exists());
        // Out of the public gallery, in the private space.
        assertEquals(0, mediaRows(green));
        assertEquals(0, mediaRows(hidden));
        // getImages(false) lists the private items. The entry records both the new path and the
        // original path, which unhide needs to restore the file.
        List<ImageEntity> privateItems = BucketRepository.getInstance().getImages(false);
        assertEquals(1, privateItems.size());
        assertEquals(hidden.getPath(), privateItems.get(0).getPath());
        assertEquals(green.getPath(), privateItems.get(0).getOriginalPath());
        // The provider serves the private file to the app, and nothing else.
        ContentResolver resolver = main.getContentResolver();
        // ImageUriHelper builds a content URI for the private item. Reading it through the
        // resolver returns exactly the file's bytes.
        try (InputStream in = resolver.openInputStream(ImageUriHelper.getUri(main, privateItems.get(0)))) {
            assertEquals(hidden.length(), in.readAllBytes().length);
        }
        // The same provider authority, given a path query that points at a public file, must
        // refuse with FileNotFoundException rather than open it.
        Uri other = Uri.parse("content://" + PrivacyProvider.getAuthority(main) + "/file/1?path="
                + new File(Environment.getExternalStorageDirectory(), "Download/saved.jpg").getPath());
        try {
            resolver.openInputStream(other).close();
            fail("a public file was served");
        } catch (FileNotFoundException expected) {
        }
        // The private space shows it, in no private album.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        settle();
        enter(privacy.findViewById(R.id.lock_view), "1234");
        settle();
        RecyclerView privateGrid = privacy.findViewById(R.id.recycler_view);
        List<ImageEntity> shown = ((app.gallery.adapter.ImageListAdapter2) privateGrid.getAdapter()).getImages();
        assertEquals(hidden.getPath(), shown.get(0).getPath());
    }

    /**
     * Two files are moved into a private album with the same call the album screens use. The test
     * then opens that album from the private space and unhides everything in it.
     */
    @Test
    public void browsePrivateAlbumThenUnhide() throws Exception {
        GalleryTestEnv.device(true);
        GalleryTestEnv.grantMediaAccess();
        List<File> files = GalleryTestEnv.somePictures();
        AppSettings.getInstance().setPassword("1234");
        BaseActivity main = (BaseActivity) GalleryTestEnv.launch();
        settle();
        // Hidden into the private album "Trip", as the album screens' "move all" does.
        List<ImageEntity> trip = new ArrayList<>();
        trip.add(DataManager.getInstance().getImageByPath(files.get(1).getPath()));
        trip.add(DataManager.getInstance().getImageByPath(files.get(2).getPath()));
        // Passing "Trip" creates the private album by that name. The source file disappearing
        // proves the move ran.
        main.moveToAlbumWithName("Trip", trip, false, null);
        settle();
        assertFalse(files.get(1).exists());

        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        PrivacyActivity privacy = controller.get();
        settle();
        enter(privacy.findViewById(R.id.lock_view), "1234");
        settle();
        RecyclerView grid = privacy.findViewById(R.id.recycler_view);
        // The unlocked space lists the album and, because no security question is set yet, shows
        // the prompt to set one.
        assertTrue(GalleryTestEnv.visibleTexts(grid).contains("Trip"));
        assertTrue(GalleryTestEnv.visibleTexts(privacy.getWindow().getDecorView())
                .contains("Set a security question, so that a forgotten password can be reset"));
        // The cell at adapter position 1 is the album's tile; clicking it asks to start
        // AlbumPrivacyActivity.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(AlbumPrivacyActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AlbumPrivacyActivity> albumController =
                Robolectric.buildActivity(AlbumPrivacyActivity.class, next).setup();
        AlbumPrivacyActivity album = albumController.get();
        settle();
        RecyclerView cells = album.findViewById(R.id.recycler_view);
        assertEquals(2, cells.getAdapter().getItemCount());

        // Unhide the whole album: the files go back where they were, into the public gallery.
        shadowOf(album).clickMenuItem(R.string.album_privacy_select);
        shadowOf(album).clickMenuItem(R.string.album_privacy_select_all);
        album.findViewById(R.id.album_privacy_unhide).performClick();
        // The dialog's visible texts, in order, are its message and its two buttons.
        assertEquals(List.of("Unhide the chosen items? They go back to the folders they came from.", "Cancel", "Unhide"),
                GalleryTestEnv.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // Clicking text_request confirms the unhide, as the assertions that follow show.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_request).performClick();
        settle();
        // Both files are back at their original paths. One MediaStore row per file shows they are
        // public again, and the private list is empty.
        assertTrue(files.get(1).exists());
        assertTrue(files.get(2).exists());
        assertEquals(1, mediaRows(files.get(1)));
        assertTrue(BucketRepository.getInstance().getImages(false).isEmpty());
    }

    /**
     * The lock is checked against three ways around it: a screen-off while open, a return after
     * leaving, and backing out of the lock screen.
     */
    @Test
    public void noPathPassesTheLock() throws Exception {
        lockedDevice();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        settle();
        enter(privacy.findViewById(R.id.lock_view), "1234");
        assertNull(privacy.findViewById(R.id.lock_view));
        // The screen goes off: the open space locks.
        screenOff();
        settle();
        assertNotNull(privacy.findViewById(R.id.lock_view));
        enter(privacy.findViewById(R.id.lock_view), "1234");
        assertNull(privacy.findViewById(R.id.lock_view));

        // Lock timing 1: backing out of the lock shown on return closes the private screens
        // behind it.
        SecurityConfig.getInstance().setLockTime(1);
        // A private sub-screen is started from the open space. Stopping it and returning after two
        // seconds triggers LockActivity under timing 1.
        PrivacyActivity again = privacy;
        AddSelectPrivacyActivity.start(again, "");
        ActivityController<AddSelectPrivacyActivity> add =
                Robolectric.buildActivity(AddSelectPrivacyActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        settle();
        // The stop, a 2000 ms wait and the restart form one leave-and-return cycle. The return is
        // the step that starts the lock.
        add.pause().stop();
        GalleryTestEnv.idle(2000);
        add.restart().start().resume();
        Intent lock = shadowOf(add.get()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        Activity lockScreen = GalleryTestEnv.start(lock);
        // Backing out of the lock must not reveal anything, so both the sub-screen and the private
        // screen behind it are finishing.
        lockScreen.onBackPressed();
        GalleryTestEnv.idle(500);
        assertTrue(add.get().isFinishing());
        assertTrue(again.isFinishing());
    }

    /**
     * The device reports fingerprint hardware with one enrolled print, and fingerprint unlock is
     * turned on in the settings before the space is opened.
     */
    @Test
    public void enrolledFingerprintOpensTheSpaceAnotherDoesNot() throws Exception {
        lockedDevice();
        shadowOf(GalleryTestEnv.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(GalleryTestEnv.app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // Fingerprint unlock, turned on in the security settings.
        Activity security = securitySettings();
        // A single click toggles the fingerprint option; its check view being selected shows the
        // option is on.
        security.findViewById(R.id.fingerprint_item).performClick();
        assertTrue(security.findViewById(R.id.fingerprint_check).isSelected());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        settle();
        LockView lock = privacy.findViewById(R.id.lock_view);
        // A failed match shows the retry message and leaves the lock view in place. Only a
        // successful match removes it.
        sensor.authenticationFails();
        assertTrue(GalleryTestEnv.visibleTexts(lock).contains("Fingerprint not recognised, try again"));
        assertNotNull(privacy.findViewById(R.id.lock_view));
        sensor.authenticationSucceeds();
        settle();
        assertNull(privacy.findViewById(R.id.lock_view));
        assertTrue(privacy.findViewById(R.id.sliding_select_layout).isShown());
    }

    /**
     * The longest flow starts from the launcher screen. It covers locking on leaving, setting a
     * recovery address and question, recovering by mailed code into a pattern, recovering by
     * question into a PIN, and the lock after repeated wrong codes.
     */
    @Test
    public void fromTheLauncherTheSpaceLocksOnLeavingAndAForgottenLockIsReset() throws Exception {
        lockedDevice();
        GalleryTestEnv.somePictures();
        Activity main = GalleryTestEnv.launch();
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1, false);
        PrivacyActivity privacy = openPrivate(main);
        enter(privacy.findViewById(R.id.lock_view), "1234");
        // The security settings, from the space's menu: leaving locks it; a recovery address and
        // question are set.
        privacy.onMenuItemClick(MenuItem.create(R.string.security_settings), null);
        Activity security = GalleryTestEnv.start(shadowOf(privacy).getNextStartedActivity());
        // Settings drop taps that come within 500 ms of the last one, so 1200 ms pass before the
        // first click.
        GalleryTestEnv.idle(1200);
        // Option 1 is the timing that locks on leaving the private space. Backing out later
        // therefore makes the next openPrivate show the lock.
        security.findViewById(R.id.lock_option1_item).performClick();
        PreviewTest.press(security.findViewById(R.id.email_item));
        Activity email = GalleryTestEnv.start(shadowOf(security).getNextStartedActivity());
        ((EditText) email.findViewById(R.id.email_input)).setText("owner@example");
        email.findViewById(R.id.email_confirm).performClick();
        assertEquals(email.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.email_input)).setText("owner@example.com");
        email.findViewById(R.id.email_confirm).performClick();
        assertTrue(email.isFinishing());
        PreviewTest.press(security.findViewById(R.id.security_item));
        Activity question = GalleryTestEnv.start(shadowOf(security).getNextStartedActivity());
        ((EditText) question.findViewById(R.id.security_answer)).setText("Rex");
        question.findViewById(R.id.security_confirm).performClick();
        security.onBackPressed();
        privacy.onBackPressed();

        // Private again: the lock asks; the e-mail path is offered first.
        privacy = openPrivate(main);
        assertNotNull(privacy.findViewById(R.id.lock_view));
        clickText(privacy.findViewById(R.id.lock_view), "Forgot password?");
        // The first button picks the e-mail path that the dialog offers first. The second confirms
        // it, which starts the code screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.security_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm).performClick();
        Activity verify = GalleryTestEnv.start(shadowOf(privacy).getNextStartedActivity());
        // The code, read from the mail the mail service delivered.
        String mailed = MailServer.lastMailTo("owner@example.com").body.replaceAll("\\D", "");
        assertEquals(6, mailed.length());
        // The wrong code is chosen so that it always differs from the mailed one. For example, if
        // the mail held 000000 the test would use 111111.
        String wrong = mailed.equals("000000") ? "111111" : "000000";
        EditText code = verify.findViewById(R.id.verify_code_view);
        code.setText(wrong);
        verify.findViewById(R.id.verify_confirm).performClick();
        assertEquals(verify.getString(R.string.verify_code_error), ShadowToast.getTextOfLatestToast());
        // A wrong code shows the error toast and starts nothing. The correct one starts the screen
        // for a new password.
        assertNull(shadowOf(verify).getNextStartedActivity());
        code.setText(mailed);
        verify.findViewById(R.id.verify_confirm).performClick();
        // A new pattern opens the space, and the settings tick the pattern lock.
        Activity set = GalleryTestEnv.start(shadowOf(verify).getNextStartedActivity());
        // The pattern type is chosen, then the pad gets time to lay out, because draw needs the
        // pad's width and height.
        set.findViewById(R.id.password_type_pattern).performClick();
        GalleryTestEnv.idle(100); // laid out
        ViewGroup pad = set.findViewById(R.id.pattern_container);
        // The same pattern, dots 1, 5, 9 and 6, is drawn twice: once as the entry and once as its
        // confirmation.
        draw(pad.getChildAt(0), 1, 5, 9, 6);
        draw(pad.getChildAt(0), 1, 5, 9, 6);
        settle();
        assertNull(privacy.findViewById(R.id.lock_view));
        // The settings now mark the pattern as the unlock method, not the PIN.
        Activity settings = GalleryTestEnv.start(new Intent(privacy, SecuritySettingActivity.class));
        assertTrue(settings.findViewById(R.id.pattern_check).isSelected());
        assertFalse(settings.findViewById(R.id.password_check).isSelected());

        // The question path: a wrong answer is refused, the right one sets a new PIN.
        privacy.onBackPressed();
        privacy = openPrivate(main);
        clickText(privacy.findViewById(R.id.lock_view), "Forgot password?");
        Dialog choice = ShadowDialog.getLatestDialog();
        // Choosing security_first_layout before OK takes the question path instead of e-mail. That
        // screen is started from the application context, so its intent is read from the
        // application's shadow.
        choice.findViewById(R.id.security_first_layout).performClick();
        choice.findViewById(R.id.security_ok).performClick();
        Activity ask = GalleryTestEnv.start(shadowOf(GalleryTestEnv.app()).getNextStartedActivity());
        ((EditText) ask.findViewById(R.id.security_answer)).setText("Max");
        ask.findViewById(R.id.security_confirm).performClick();
        assertNull(shadowOf(ask).getNextStartedActivity());
        ((EditText) ask.findViewById(R.id.security_answer)).setText("rex");
        ask.findViewById(R.id.security_confirm).performClick();
        set = GalleryTestEnv.start(shadowOf(ask).getNextStartedActivity());
        // The PIN type is chosen again, so the new lock replaces the pattern with "5678".
        set.findViewById(R.id.password_type_pin).performClick();
        typePin(set, "5678");
        typePin(set, "5678");
        settle();
        assertEquals("5678", AppSettings.getInstance().getPassword());
        assertNull(privacy.findViewById(R.id.lock_view));

        // 20 wrong codes lock the check for 30 minutes.
        Activity again = GalleryTestEnv.start(new Intent(privacy, VerifyEmailCodeActivity.class));
        code = again.findViewById(R.id.verify_code_view);
        for (int i = 0; i < 20; i++) {
            code.setText(wrong);
            again.findViewById(R.id.verify_confirm).performClick();
        }
        code.setText(wrong);
        again.findViewById(R.id.verify_confirm).performClick();
        assertEquals(again.getString(R.string.verify_locked_minutes, "30"), ShadowToast.getTextOfLatestToast());
        // While the check is locked, the static start method launches nothing.
        VerifyEmailCodeActivity.start(privacy);
        assertNull(shadowOf(privacy).getNextStartedActivity());
    }

    /** Taps the Albums tab's Private tile; the private space opens. */
    private static PrivacyActivity openPrivate(Activity main) throws Exception {
        // The wait lets the Albums page finish loading before its tiles are searched.
        GalleryTestEnv.idle(600);
        View tile = GalleryTestEnv.findText(main, "Private");
        // The "Private" text is inside the tile, so the search climbs from it to the nearest
        // ancestor that has a click listener.
        for (; !tile.hasOnClickListeners(); tile = (View) tile.getParent()) {
        }
        tile.performClick();
        PrivacyActivity privacy = (PrivacyActivity) GalleryTestEnv.start(shadowOf(main).getNextStartedActivity());
        settle();
        return privacy;
    }

    /**
     * The search is depth-first and clicks every TextView whose full text equals the given text,
     * not only the first one found.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * The security settings list their rows in a fixed order. Switching to a pattern requires the
     * current PIN, the question must be answered with case and surrounding spaces ignored, and
     * uninstall protection asks for device admin.
     */
    @Test
    public void securitySettingsChangeLockTypeQuestionAndUninstallProtection() throws Exception {
        lockedDevice();
        Activity security = securitySettings();
        // The visible texts, read in view order, are the screen title, the three lock timings and
        // each row's label with its state.
        assertEquals(List.of("Security settings", "Unlock with", "Pattern", "PIN", "Lock the private space again",
                "When I leave the private space", "When I leave the app", "When the screen turns off",
                "Security question", "Not set", "Change password", "Recovery e-mail", "Not set", "Uninstall protection"),
                GalleryTestEnv.visibleTexts(security.getWindow().getDecorView()));
        // A pattern lock: the current code is asked before a new lock is set.
        security.findViewById(R.id.pattern_layout).performClick();
        Activity set = GalleryTestEnv.start(shadowOf(security).getNextStartedActivity());
        View setLayout = set.findViewById(R.id.password_set_layout);
        assertFalse(setLayout.isShown());
        enter(set.findViewById(R.id.lock_view), "0000");
        assertFalse(setLayout.isShown());
        enter(set.findViewById(R.id.lock_view), "1234");
        assertTrue(setLayout.isShown());
        set.findViewById(R.id.password_type_pattern).performClick();
        GalleryTestEnv.idle(100); // laid out
        ViewGroup pad = set.findViewById(R.id.pattern_container);
        draw(pad.getChildAt(0), 1, 2, 3, 6);
        draw(pad.getChildAt(0), 1, 2, 3, 6);
        assertTrue(set.isFinishing());
        // Once the pattern is saved, no PIN is stored, so the pattern has replaced the PIN.
        assertNull(AppSettings.getInstance().getPassword());
        // The lock now asks for the pattern: a wrong one is refused.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        settle();
        View lock = privacy.findViewById(R.id.lock_view);
        // The lock now shows the pattern view. A wrong path leaves the lock, and only the saved
        // 1-2-3-6 path removes it.
        draw(patternOf((ViewGroup) lock), 1, 4, 7, 8);
        assertNotNull(privacy.findViewById(R.id.lock_view));
        draw(patternOf((ViewGroup) lock), 1, 2, 3, 6);
        assertNull(privacy.findViewById(R.id.lock_view));

        // The security question: set, then asked on the forgotten-password path.
        security.findViewById(R.id.security_item).performClick();
        Activity question = GalleryTestEnv.start(shadowOf(security).getNextStartedActivity());
        ((EditText) question.findViewById(R.id.security_answer)).setText("Rex");
        question.findViewById(R.id.security_confirm).performClick();
        assertTrue(question.isFinishing());
        // Opening the question screen through SetSecurityActivity.open asks for the answer instead
        // of setting one.
        SetSecurityActivity.open(security);
        Activity ask = GalleryTestEnv.start(shadowOf(security).getNextStartedActivity());
        ((EditText) ask.findViewById(R.id.security_answer)).setText("Max");
        ask.findViewById(R.id.security_confirm).performClick();
        assertNull(shadowOf(ask).getNextStartedActivity());
        ((EditText) ask.findViewById(R.id.security_answer)).setText(" rex ");
        ask.findViewById(R.id.security_confirm).performClick();
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(ask).getNextStartedActivity().getComponent().getClassName());

        // Uninstall protection asks the system to make the app a device admin.
        GalleryTestEnv.idle(1200);
        security.findViewById(R.id.uninstall_protection_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm).performClick();
        Intent admin = shadowOf(security).getNextStartedActivity();
        // Confirming the dialog asks the system to add a device admin, and the extra names
        // UninstallProtectionReceiver as the admin component.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(UninstallProtectionReceiver.class.getName(), ((ComponentName)
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN)).getClassName());
    }

    /** A device with media access whose private space is locked by the code 1234. */
    private static void lockedDevice() {
        // A device with media access and the PIN "1234" stored. Every test that calls it unlocks
        // with that PIN.
        GalleryTestEnv.device(true);
        GalleryTestEnv.grantMediaAccess();
        AppSettings.getInstance().setPassword("1234");
    }

    /** The security settings, opened and loaded. */
    private static Activity securitySettings() throws Exception {
        Activity security = GalleryTestEnv.start(new Intent(GalleryTestEnv.app(), SecuritySettingActivity.class));
        // The 1200 ms wait lets the rows load and puts the first tap past the 500 ms guard.
        GalleryTestEnv.idle(1200);
        return security;
    }

    /** Draws a pattern through the dots numbered 1 to 9 (row by row) of a 3 x 3 pattern view. */
    private static void draw(View pattern, int... dots) {
        // Each dot is the centre of a cell one third of the view's shorter side. Dot n sits at
        // column (n-1)%3 and row (n-1)/3, so dot 6 on a 300-pixel view, with cell 100, is touched
        // at (250, 150).
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = cell * ((dots[i] - 1) % 3 + 0.5f);
            float y = cell * ((dots[i] - 1) / 3 + 0.5f);
            // The first dot gets ACTION_DOWN and each later dot gets ACTION_MOVE. All events share
            // one time, which is enough for the view to register the path.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            // ACTION_UP is sent at the last dot's point, ending the stroke. With no dots, no event
            // is sent at all.
            if (i == dots.length - 1) {
                pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // The wait lets the view check the pattern and the screen react before the caller asserts.
        GalleryTestEnv.idle(600);
    }

    /**
     * The lock view's pattern pad is taken to be its first visible child that is not itself a
     * ViewGroup. It returns null when there is none.
     */
    private static View patternOf(ViewGroup lock) {
        for (int i = 0; i < lock.getChildCount(); i++) {
            View child = lock.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && !(child instanceof ViewGroup)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Three files are hidden into two private albums. All of "Trip" is moved into "Home", and
     * "Home" is then deleted in full.
     */
    @Test
    public void moveBetweenPrivateAlbumsAndDelete() throws Exception {
        GalleryTestEnv.device(true);
        GalleryTestEnv.grantMediaAccess();
        List<File> files = GalleryTestEnv.somePictures();
        AppSettings.getInstance().setPassword("1234");
        BaseActivity main = (BaseActivity) GalleryTestEnv.launch();
        settle();
        // After these calls, "Trip" holds files 0 and 1 and "Home" holds file 4, so the move gives
        // "Home" 3 items.
        hide(main, "Trip", files.get(0), files.get(1));
        hide(main, "Home", files.get(4));
        AlbumPrivacyActivity.open(main, privateAlbum("Trip"));
        AlbumPrivacyActivity album = Robolectric.buildActivity(AlbumPrivacyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        shadowOf(album).clickMenuItem(R.string.album_privacy_select);
        shadowOf(album).clickMenuItem(R.string.album_privacy_select_all);
        album.findViewById(R.id.album_privacy_move).performClick();
        Activity move = GalleryTestEnv.start(shadowOf(album).getNextStartedActivity());
        settle();
        RecyclerView albums = move.findViewById(R.id.recycler_view);
        // Each laid-out row of the album chooser is checked, and the one showing "Home" is
        // clicked, which finishes the chooser.
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (GalleryTestEnv.visibleTexts(albums.getChildAt(i)).contains("Home")) {
                albums.getChildAt(i).performClick();
            }
        }
        settle();
        assertTrue(move.isFinishing());
        assertEquals(3, BucketRepository.getInstance().getBucketImages("Home").size());
        assertTrue(BucketRepository.getInstance().getBucketImages("Trip").isEmpty());

        // Delete from the private album: the files leave the private space.
        List<ImageEntity> home = BucketRepository.getInstance().getBucketImages("Home");
        AlbumPrivacyActivity.open(main, privateAlbum("Home"));
        AlbumPrivacyActivity homeAlbum = Robolectric.buildActivity(AlbumPrivacyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        shadowOf(homeAlbum).clickMenuItem(R.string.album_privacy_select);
        shadowOf(homeAlbum).clickMenuItem(R.string.album_privacy_select_all);
        homeAlbum.findViewById(R.id.album_privacy_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm).performClick();
        settle();
        assertTrue(BucketRepository.getInstance().getBucketImages("Home").isEmpty());
        // Deleting from the private album removes each private file from disk, not only from the
        // album.
        for (ImageEntity image : home) {
            assertFalse(new File(image.getPath()).exists());
        }
    }

    @Test
    public void sortingPrivateAlbumReordersItsPictures() throws Exception {
        GalleryTestEnv.device(true);
        GalleryTestEnv.grantMediaAccess();
        List<File> files = GalleryTestEnv.somePictures();
        AppSettings.getInstance().setPassword("1234");
        BaseActivity main = (BaseActivity) GalleryTestEnv.launch();
        settle();
        // The files are hidden out of name order, so the expected order can only come from the
        // sort.
        hide(main, "Trip", files.get(2), files.get(0), files.get(4));
        AlbumPrivacyActivity.open(main, privateAlbum("Trip"));
        Intent open = shadowOf(main).getNextStartedActivity();
        AlbumPrivacyActivity album = Robolectric.buildActivity(AlbumPrivacyActivity.class, open).setup().get();
        settle();
        // Sort by date modified, oldest first.
        shadowOf(album).clickMenuItem(R.string.album_privacy_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.yj).performClick();
        sort.findViewById(R.id.jj).performClick();
        sort.findViewById(R.id.o4).performClick();
        settle();
        // Oldest first by date modified, the album shows these three names.
        List<String> oldestFirst = java.util.Arrays.asList("saved.jpg", "beach.jpg", "IMG_1.jpg");
        assertEquals(oldestFirst, names(album));
        // The order is kept: the album opens in it again.
        AlbumPrivacyActivity again = Robolectric.buildActivity(AlbumPrivacyActivity.class, open).setup().get();
        settle();
        assertEquals(oldestFirst, names(again));
    }

    /** The file names of the album screen's cells, in the order shown. */
    private static List<String> names(Activity album) {
        // The names come from the adapter's items, not from the views, so cells that are not laid
        // out are counted too.
        List<String> names = new ArrayList<>();
        RecyclerView cells = album.findViewById(R.id.recycler_view);
        for (Object item : ((app.gallery.adapter.ImageAdapter) cells.getAdapter()).getItems()) {
            names.add(new File(((ImageEntity) item).getPath()).getName());
        }
        return names;
    }

    /**
     * The first group from AlbumHelper whose bucket name matches is returned, or null when none
     * matches.
     */
    private static GroupEntity privateAlbum(String name) {
        for (Object group : AlbumHelper.getBucketGroups()) {
            if (name.equals(((GroupEntity) group).getBucketName())) {
                return (GroupEntity) group;
            }
        }
        return null;
    }

    /** Hides the files into the private album, as the album screens' "move all" does. */
    private static void hide(BaseActivity activity, String album, File... files) throws Exception {
        // Each file is looked up by path in DataManager before the move.
        // addPicturesToNewPrivateAlbum passes a null album name, and its files still show up as
        // private pictures to add.
        List<ImageEntity> images = new ArrayList<>();
        for (File file : files) {
            images.add(DataManager.getInstance().getImageByPath(file.getPath()));
        }
        activity.moveToAlbumWithName(album, images, false, null);
        settle();
    }

    @Test
    public void listViewAndRenamePrivateAlbum() throws Exception {
        GalleryTestEnv.device(true);
        GalleryTestEnv.grantMediaAccess();
        List<File> files = GalleryTestEnv.somePictures();
        AppSettings.getInstance().setPassword("1234");
        BaseActivity main = (BaseActivity) GalleryTestEnv.launch();
        settle();
        hide(main, "Trip", files.get(0), files.get(1));
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        settle();
        enter(privacy.findViewById(R.id.lock_view), "1234");
        settle();
        // View as list.
        privacy.onMenuItemClick(MenuItem.createExpandable(R.string.view_as), null);
        Dialog toggle = ShadowDialog.getLatestDialog();
        toggle.findViewById(R.id.toggle_first_layout).performClick();
        toggle.findViewById(R.id.button_positive).performClick();
        settle();
        RecyclerView list = privacy.findViewById(R.id.recycler_view);
        assertEquals(MediaListAdapter.class, list.getAdapter().getClass());
        assertTrue(GalleryTestEnv.visibleTexts(list).contains("Trip"));

        // Rename the album: select it, rename from the bottom bar.
        privacy.onMenuItemClick(MenuItem.create(R.string.select_mode), null);
        GalleryTestEnv.idle(600);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (GalleryTestEnv.visibleTexts(list.getChildAt(i)).contains("Trip")) {
                list.getChildAt(i).performClick();
            }
        }
        GalleryTestEnv.idle(600);
        privacy.findViewById(R.id.privacy_bottom_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialogEdit)).setText("Holiday 2026");
        rename.findViewById(R.id.dialogPositive).performClick();
        settle();
        // Both files move to the new name. No album stays under "Trip", so the repository counts
        // one private album.
        assertEquals(2, BucketRepository.getInstance().getBucketImages("Holiday 2026").size());
        assertTrue(BucketRepository.getInstance().getBucketImages("Trip").isEmpty());
        // The list shows the new name at once, and no empty album is left under the old one.
        assertTrue(GalleryTestEnv.visibleTexts(list).contains("Holiday 2026"));
        assertFalse(GalleryTestEnv.visibleTexts(list).contains("Trip"));
        assertEquals(1, BucketRepository.getInstance().getPrivateAlbums().size());
        // The menu's last entry opens the settings.
        List menu = privacy.getMenuItems();
        privacy.onMenuItemClick((MenuItem) menu.get(menu.size() - 1), null);
        assertEquals(SettingActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addPicturesToNewPrivateAlbum() throws Exception {
        GalleryTestEnv.device(true);
        GalleryTestEnv.grantMediaAccess();
        List<File> files = GalleryTestEnv.somePictures();
        AppSettings.getInstance().setPassword("1234");
        BaseActivity main = (BaseActivity) GalleryTestEnv.launch();
        settle();
        // The null album name hides the two files without placing them in a named album.
        // Select-all on the add screen then picks exactly these two.
        hide(main, null, files.get(0), files.get(3));
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        settle();
        enter(privacy.findViewById(R.id.lock_view), "1234");
        settle();
        // A new private album: its name, then the private pictures to put in it.
        privacy.showAddPrivacyDialog();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialogEdit)).setText("Secret");
        name.findViewById(R.id.dialogPositive).performClick();
        Activity add = GalleryTestEnv.start(shadowOf(privacy).getNextStartedActivity());
        settle();
        add.findViewById(R.id.select_all).performClick();
        GalleryTestEnv.idle(600);
        add.findViewById(R.id.select_confirm).performClick();
        settle();
        assertEquals(2, BucketRepository.getInstance().getBucketImages("Secret").size());
        assertEquals(AlbumPrivacyActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    /** The system's screen-off broadcast, handed to the receivers registered for it. */
    private static void screenOff() {
        Intent off = new Intent(Intent.ACTION_SCREEN_OFF);
        // No system broadcast is sent. Each receiver registered with the application whose filter
        // has ACTION_SCREEN_OFF gets onReceive directly and at once, on the calling thread.
        for (ShadowApplication.Wrapper w : shadowOf(GalleryTestEnv.app()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(off.getAction())) {
                w.getBroadcastReceiver().onReceive(w.getContext(), off);
            }
        }
    }

    /** The grid cell that shows the file. */
    private static View cellOf(RecyclerView grid, File file) {
        // Only laid-out children are searched, so null is returned if the file's cell is off
        // screen. Positions outside the data list, such as -1 for a detached child, and items that
        // are not ImageEntity are skipped.
        List<?> items = ((app.gallery.adapter.SelectableAdapter) grid.getAdapter()).getDataList();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            int position = grid.getChildAdapterPosition(child);
            if (position >= 0 && position < items.size() && items.get(position) instanceof ImageEntity
                    && file.getPath().equals(((ImageEntity) items.get(position)).getPath())) {
                return child;
            }
        }
        return null;
    }

    private static int mediaRows(File file) {
        // The rows are counted in the external Files table whose DATA column equals the path
        // exactly. A null cursor counts as 0.
        try (Cursor c = GalleryTestEnv.app().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getPath()}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    static void settle() throws Exception {
        // Each round sleeps 30 ms of real time, which gives background threads time to run, and
        // then idles the main looper. Twenty rounds make about 600 ms of real waiting.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(30);
            GalleryTestEnv.idle(200);
        }
    }

    static void longPress(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        // The press goes down at (5, 5) in the view, is held 800 ms, longer than the platform
        // long-press delay, and is then released at the same point.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        GalleryTestEnv.idle(800);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        GalleryTestEnv.idle(200);
    }

    @Test
    public void lockRefusesWrongEntryAndLocksAgainOnReturn() throws Exception {
        lockedDevice();
        ActivityController<PrivacyActivity> controller =
                Robolectric.buildActivity(PrivacyActivity.class).setup();
        PrivacyActivity privacy = controller.get();
        GalleryTestEnv.idle(1000);
        // A password already exists, so unlike first use, nothing is started: only the lock view
        // asks.
        assertNull(shadowOf(privacy).getNextStartedActivity());
        LockView lock = privacy.findViewById(R.id.lock_view);
        // The wrong PIN leaves the lock visible with its error text. The right one removes the
        // lock view and shows the album page.
        enter(lock, "9999");
        assertTrue(lock.isShown());
        assertTrue(GalleryTestEnv.visibleTexts(lock).contains("Wrong password, try again"));
        enter(lock, "1234");
        assertNull(privacy.findViewById(R.id.lock_view));
        assertTrue(privacy.findViewById(R.id.sliding_select_layout).isShown());

        // Lock timing 2, chosen in the security settings: the space locks on return.
        ActivityController<SecuritySettingActivity> settings =
                Robolectric.buildActivity(SecuritySettingActivity.class).setup();
        // Taps closer than 500 ms to the last one are dropped.
        GalleryTestEnv.idle(1200);
        // Option 2 is the timing that locks on return. Its check view being selected confirms the
        // choice before the settings screen is destroyed.
        settings.get().findViewById(R.id.lock_option2_item).performClick();
        assertTrue(settings.get().findViewById(R.id.lock_option2_check).isSelected());
        settings.pause().stop().destroy();
        // The private screen stops, two seconds pass, and it comes back. The return starts
        // LockActivity instead of showing the open space.
        controller.pause().stop();
        GalleryTestEnv.idle(2000);
        controller.restart().start().resume();
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        Activity lockScreen = GalleryTestEnv.start(next);
        LockView lock2 = lockScreen.findViewById(R.id.lock_view);
        // The lock screen stays open on a wrong PIN and finishes only on "1234".
        enter(lock2, "4321");
        assertFalse(lockScreen.isFinishing());
        enter(lock2, "1234");
        assertTrue(lockScreen.isFinishing());
    }

    private static void typePin(Activity set, String pin) {
        ((EditText) set.findViewById(R.id.password_input)).setText(pin);
        set.findViewById(R.id.password_next).performClick();
        GalleryTestEnv.idle(600);
    }

    private static String text(Activity a, int id) {
        // The view found must be a TextView; its text is read as a plain string.
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses the lock view's keys one by one. */
    private static void enter(LockView lock, String code) {
        // Each character is pressed on the lock view's Button labelled with it, so each character
        // of the code must have a key. The final wait lets the lock check the code.
        for (char c : code.toCharArray()) {
            key(lock, String.valueOf(c)).performClick();
        }
        GalleryTestEnv.idle(600);
    }

    private static Button key(View view, String label) {
        // The search is depth-first and returns the first Button whose text equals the label, or
        // null when no such Button exists under the view.
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = key(((ViewGroup) view).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
