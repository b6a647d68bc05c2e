/*
 * Lets a caller walk a folder tree that starts at the device's storage roots, keeping a current
 * folder and the list of entries to show. loadRoots builds one level-1 entry per storage root and
 * makes a level-0 root current. enterFolder and goUp move down and up by copying into the same
 * currentFolder object and refilling displayedFiles. Child listings come from listChildren, which
 * applies the file filter and sorts the result. Levels count depth from the level-0 root, and goUp
 * uses them to know when to return to the root list.
 */
package gallery.folder;

import android.content.Context;

import com.prisario.gallery.module.video.subtitle.entity.FolderFile;

import util.FileUtils;

import app.resources.StringIds;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderBrowser {
    private final FileFilter fileFilter;
    private final List<FolderFile> rootFolders;
    /**
     * Scratch list returned by listChildren and replaced on each call, so callers copy it into
     * displayedFiles before the next listing.
     */
    private final List<FolderFile> childFiles;
    /**
     * The same instance is returned by getDisplayedFiles and is cleared and refilled in place on
     * every move.
     */
    private final List<FolderFile> displayedFiles;
    /**
     * Maps storage root paths to their display names, so goUp shows a root's label instead of its
     * directory name.
     */
    private final Map<String, String> nameMap;
    private final FolderFile rootFolder;
    /**
     * A single object changed in place; getCurrentFolder hands out this live reference.
     */
    private final FolderFile currentFolder;
    private final String rootName;

    /**
     * Puts non-directories before directories, then sorts by name ignoring case. Example: Camera/,
     * b.jpg, A.jpg sorts as A.jpg, b.jpg, Camera/.
     */
    private final Comparator<FolderFile> folderComparator = (file, other) -> {
        if (file.isDirectory() && !other.isDirectory()) {
            return 1;
        }
        if (!file.isDirectory() && other.isDirectory()) {
            return -1;
        }
        return file.getName().compareToIgnoreCase(other.getName());
    };

    public FolderBrowser(Context context, FileFilter fileFilter) {
        this(context, fileFilter, "");
    }

    public FolderBrowser(Context context, FileFilter fileFilter, String rootName) {
        this.fileFilter = fileFilter;
        this.rootFolders = new ArrayList();
        this.childFiles = new ArrayList();
        this.displayedFiles = new ArrayList();
        this.nameMap = new HashMap();
        this.rootFolder = new FolderFile();
        this.currentFolder = new FolderFile();
        this.rootName = rootName;
        loadRoots(context);
    }

    private List<FolderFile> listChildren(FolderFile folderFile) {
        List<FolderFile> list;
        synchronized (this.childFiles) {
            this.childFiles.clear();
            // Children sit one level deeper than their parent and inherit its removable flag.
            int level = folderFile.getLevel() + 1;
            File file = new File(folderFile.getPath());
            // A missing, unreadable or non-directory path yields an empty list, and a null from
            // listFiles is treated the same way.
            if (file.isDirectory() && file.canRead()) {
                File[] files = file.listFiles(this.fileFilter);
                if (files != null) {
                    for (File child : files) {
                        FolderFile childFolder = new FolderFile(child);
                        childFolder.setRemovable(folderFile.isRemovable());
                        childFolder.setLevel(level);
                        this.childFiles.add(childFolder);
                    }
                }
            }
            if (!this.childFiles.isEmpty()) {
                Collections.sort(this.childFiles, this.folderComparator);
            }
            list = this.childFiles;
        }
        return list;
    }

    public boolean goUp(FolderFile folderFile) {
        // Level 0 or below is the root list, so there is nothing above it.
        if (folderFile.getLevel() <= 0) {
            return false;
        }
        // From a root entry, the list of storage roots is shown again.
        if (folderFile.getLevel() == 1) {
            this.currentFolder.copyFrom(this.rootFolder);
            this.displayedFiles.clear();
            this.displayedFiles.addAll(this.rootFolders);
        } else {
            // Deeper levels rebuild the parent from the path. Example: level-2 /roots/x/DCIM
            // becomes /roots/x at level 1, named from nameMap when it is a storage root.
            File file = new File(folderFile.getAbsolutePath()).getParentFile();
            this.currentFolder.setLevel(folderFile.getLevel() - 1);
            this.currentFolder.setPath(file.getAbsolutePath());
            this.currentFolder.setParent(file.getParent());
            this.currentFolder.setDirectory(file.isDirectory());
            String name = this.nameMap.get(this.currentFolder.getPath());
            if (name != null) {
                this.currentFolder.setName(name);
            } else {
                this.currentFolder.setName(file.getName());
            }
            this.currentFolder.setRemovable(folderFile.isRemovable());
            this.displayedFiles.clear();
            this.displayedFiles.addAll(listChildren(this.currentFolder));
        }
        return true;
    }

    public boolean enterFolder(FolderFile folderFile, boolean allowEmpty) {
        // A non-directory, or an empty folder when allowEmpty is false, is refused and leaves the
        // current state unchanged.
        if (!folderFile.isDirectory()) {
            return false;
        }
        List<FolderFile> listChildren = listChildren(folderFile);
        if (listChildren.isEmpty() && !allowEmpty) {
            return false;
        }
        this.currentFolder.copyFrom(folderFile);
        this.displayedFiles.clear();
        this.displayedFiles.addAll(listChildren);
        return true;
    }

    public FolderFile getCurrentFolder() {
        return this.currentFolder;
    }

    public List<FolderFile> getDisplayedFiles() {
        return this.displayedFiles;
    }

    public void loadRoots(Context context) {
        this.rootFolders.clear();
        this.displayedFiles.clear();
        List<String> storageRoots = FileUtils.getStorageRoots(context);
        // With no storage roots, the level-0 root takes rootName as its name and path, and the
        // display list stays empty.
        if (storageRoots.size() < 1) {
            this.rootFolder.setName(this.rootName);
            this.rootFolder.setParent("");
            this.rootFolder.setPath(this.rootName);
        } else {
            for (int i = 0; i < storageRoots.size(); i++) {
                FolderFile folderFile = new FolderFile(storageRoots.get(i));
                folderFile.setLevel(1);
                // Index 0 is phone storage and not removable, index 1 is the SD card, and later
                // roots add a number: index 2 gets the SD card label plus 1, index 3 plus 2.
                if (i == 0) {
                    folderFile.setName(context.getString(StringIds.PHONE_STORAGE));
                    folderFile.setRemovable(false);
                } else if (i == 1) {
                    folderFile.setName(context.getString(StringIds.SD_CARD));
                    folderFile.setRemovable(true);
                } else {
                    folderFile.setName(context.getString(StringIds.SD_CARD) + (i - 1));
                    folderFile.setRemovable(true);
                }
                this.nameMap.put(folderFile.getPath(), folderFile.getName());
                this.rootFolders.add(folderFile);
            }
            this.rootFolder.setName(this.rootName);
            FolderFile root = this.rootFolder;
            root.setPath(root.getName());
        }
        // Copied rather than assigned, because currentFolder is final and callers may hold a
        // reference to it.
        this.currentFolder.copyFrom(this.rootFolder);
        this.displayedFiles.addAll(this.rootFolders);
    }
}
