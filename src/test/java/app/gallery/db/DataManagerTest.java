package app.gallery.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.model.MainThreadEventBus;

import bus.Subscribe;

import com.prisario.gallery.GalleryTestEnv;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data layer: what MediaStore holds is what the albums and lists show, and changes reach a
 * reload.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private List<File> files;

    @Before
    public void setUp() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        files = GalleryTestEnv.somePictures();
    }

    @Test
    public void albumsAndImagesComeFromTheFilesInStorageNewestFirst() {
        Map<String, Integer> counts = new HashMap<>();
        for (GroupEntity album : DataManager.getInstance().getAlbumList(false)) {
            counts.put(album.getBucketName(), album.getCount());
        }
        assertEquals(Integer.valueOf(2), counts.get("Camera"));
        assertEquals(Integer.valueOf(2), counts.get("Holiday"));
        assertEquals(Integer.valueOf(1), counts.get("Download"));

        List<ImageEntity> all = DataManager.getInstance().getAllImages();
        assertEquals(5, all.size());
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getDate() >= all.get(i).getDate());
        }
        assertEquals(files.get(4).getPath(), all.get(4).getPath());
    }

    @Test
    public void favouriteAndNoteAreWhatAReloadShows() {
        ImageEntity beach = DataManager.getInstance().findImageByPath(files.get(2).getPath());
        DataManager.getInstance().updateFlag(Collections.singletonList(beach), true);
        DataManager.getInstance().renameImage(beach, "sunset");

        ImageEntity again = DataManager.getInstance().findImageByPath(files.get(2).getPath());
        assertTrue(again.isFavorite());
        assertEquals("sunset", again.getNote());
        GroupEntity favorites = new GroupEntity(DataManager.ALBUM_FAVORITES);
        assertEquals(Collections.singletonList(again), DataManager.getInstance().getGroupImages(favorites));

        DataManager.getInstance().updateFlag(Collections.singletonList(again), false);
        assertTrue(DataManager.getInstance().getGroupImages(favorites).isEmpty());
    }

    @Test
    public void aFileDeletedFromStorageLeavesTheListsOnReload() {
        assertEquals(5, DataManager.getInstance().getAllImages().size());
        assertTrue(files.get(0).delete());
        MediaDataSource.getInstance().sync();
        List<String> paths = new ArrayList<>();
        for (ImageEntity image : DataManager.getInstance().getAllImages()) {
            paths.add(image.getPath());
        }
        assertFalse(paths.contains(files.get(0).getPath()));
        assertEquals(4, paths.size());
    }

    public static class Receiver {
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void anEventPostedFromAWorkerReachesTheSubscriberOnTheMainThread() throws Exception {
        Receiver receiver = new Receiver();
        MainThreadEventBus.getInstance().register(receiver);
        Thread worker = new Thread(() -> MainThreadEventBus.getInstance().post("changed"));
        worker.start();
        worker.join();
        assertTrue(receiver.threads.isEmpty());
        GalleryTestEnv.idle(100);
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), receiver.threads);
        MainThreadEventBus.getInstance().unregister(receiver);
    }
}
