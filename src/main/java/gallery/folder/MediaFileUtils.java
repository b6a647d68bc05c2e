/*
 * Static helpers that find files on disk or through MediaStore and return them as FolderFile
 * lists. findSubtitles collects files whose name contains the video's file name, first from the
 * subtitle directory and then from the video's own folder. It then moves the video's stored
 * subtitle path to the front. queryVideos builds a LIKE selection over the suffix list, while
 * listMediaFiles and listMatchingFiles filter one directory by suffix.
 */
package gallery.folder;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.gallery.StoragePaths;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.entity.FolderFile;

import util.IoUtils;
import util.FileUtils;
import util.Logger;

import media.FileTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaFileUtils {
    private static List<String> subtitlePatterns = new ArrayList<>();

    static {
        // The patterns match bracketed times such as [01:23.45], an open [01:23 and [01:02:03].
        subtitlePatterns.add("\\[" + "\\d{2}\\:" + "\\d{2}" + "\\.\\d{2}" + "\\]");
        subtitlePatterns.add("\\[" + "\\d{2}\\:" + "\\d{2}");
        subtitlePatterns.add("\\[" + "\\d{2}\\:" + "\\d{2}\\:" + "\\d{2}" + "\\]");
    }

    public static List<FolderFile> findSubtitles(ImageEntity video) {
        // The lowercased name from FileUtils.getFileName is the text that a matching file name
        // must contain.
        String lowerCase = FileUtils.getFileName(video.getPath()).toLowerCase();
        List<FolderFile> list = new ArrayList<>(listMatchingFiles(StoragePaths.getSubtitleDir(), lowerCase));
        String path = video.getPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                String parent = file.getParent();
                if (!TextUtils.isEmpty(parent)) {
                    list.addAll(listMatchingFiles(parent, lowerCase));
                }
            }
        }
        // Used only when the path is absolute and exists. remove drops an equal entry, by
        // FolderFile's equals, before it is inserted at index 0, so the file stays first.
        if (video.getSubtitlePath() != null && video.getSubtitlePath().startsWith("/") && new File(video.getSubtitlePath()).exists()) {
            FolderFile folderFile = new FolderFile(video.getSubtitlePath());
            list.remove(folderFile);
            list.add(0, folderFile);
        }
        return list;
    }

    public static List<FolderFile> queryVideos(Context context) {
        Cursor query = null;
        ArrayList arrayList = null;
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] projection = {"_id", "_data"};
        List<String> suffixes = FileTypes.getSuffixes(false);
        // Example: suffixes .mp4 and .mkv give _size>0 and (_data like '%.mp4' or _data like
        // '%.mkv').
        String selection = "_size>0 and ";
        for (int i = 0; i < suffixes.size(); i++) {
            if (i == 0) {
                selection = selection + "(";
            }
            selection = selection + "_data like '%" + suffixes.get(i) + "'";
            if (i != suffixes.size() - 1) {
                selection = selection + " or ";
            } else {
                selection = selection + ")";
            }
        }
        try {
            // Rows are sorted by title ascending. The result stays null when no cursor comes back
            // or the query throws before the list is created.
            query = context.getContentResolver().query(contentUri, projection, selection, null, "title asc");
            if (query != null) {
                arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    File file = new File(query.getString(1));
                    // Rows whose file no longer exists on disk are skipped.
                    if (file.exists()) {
                        FolderFile folderFile = new FolderFile(file);
                        folderFile.setId(query.getLong(0));
                        arrayList.add(folderFile);
                    }
                }
            }
        } catch (Exception e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
        } finally {
            // The cursor is closed on success, on failure and when it is null.
            IoUtils.closeQuietly(query);
        }
        return arrayList;
    }

    /**
     * Lists files in dirPath whose lowercased name ends with a suffix from
     * FileTypes.getSuffixes(true). A missing directory or an error gives an empty list, and a
     * stack trace is printed only when Logger.debug is set.
     */
    public static List<FolderFile> listMediaFiles(String dirPath) {
        ArrayList arrayList = new ArrayList();
        try {
            File file = new File(dirPath);
            if (file.exists() && file.isDirectory()) {
                List<String> suffixes = FileTypes.getSuffixes(true);
                File[] listFiles = file.listFiles((dir, name) -> {
                    if (!TextUtils.isEmpty(name)) {
                        String lowerCase = name.toLowerCase();
                        for (String suffix : suffixes) {
                            if (lowerCase.endsWith(suffix)) {
                                return true;
                            }
                        }
                    }
                    return false;
                });
                if (listFiles != null && listFiles.length > 0) {
                    for (File child : listFiles) {
                        if (child != null) {
                            arrayList.add(new FolderFile(child));
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Works like listMediaFiles, but a name must also contain keyword; an empty keyword matches
     * nothing. Example: keyword holiday matches My Holiday plus a listed suffix, because the name
     * is lowercased first.
     */
    private static List<FolderFile> listMatchingFiles(String dirPath, String keyword) {
        ArrayList arrayList = new ArrayList();
        try {
            File file = new File(dirPath);
            if (file.exists() && file.isDirectory()) {
                List<String> suffixes = FileTypes.getSuffixes(true);
                File[] listFiles = file.listFiles((dir, name) -> {
                    if (!TextUtils.isEmpty(name)) {
                        String lowerCase = name.toLowerCase();
                        for (String suffix : suffixes) {
                            if (lowerCase.endsWith(suffix) && !TextUtils.isEmpty(keyword) && lowerCase.contains(keyword)) {
                                return true;
                            }
                        }
                    }
                    return false;
                });
                if (listFiles != null && listFiles.length > 0) {
                    for (File child : listFiles) {
                        if (child != null) {
                            arrayList.add(new FolderFile(child));
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }
}
