/*
 * Lists folder albums with a switch each and hides or shows them with a ".nomedia" marker.
 * initViews sets up the list and starts the load. loadInBackground builds the Folder list from the
 * album list plus the remembered folders, and onDataLoaded replaces the shared folders list that
 * the adapter reads. A row tap calls setHidden, which changes the marker and the remembered set,
 * then rescans and broadcasts the change. The switch is updated only when setHidden succeeds.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.GroupEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.gallery.EntityTextHelper;
import app.gallery.db.DataManager;
import app.model.DataChangeEvent;
import app.model.MainThreadEventBus;
import data.MediaRefresher;
import util.ToastUtils;

/**
 * Hidden albums: each folder album with a switch. Hiding puts a ".nomedia" file in the folder, so
 * the media store (and with it every screen of the gallery) leaves the folder out; showing removes
 * the file again. The folders hidden here are remembered, since they no longer come back from the
 * media store.
 */
public class ExcludeAlbumActivity extends BaseImageActivity {
    /**
     * The preferences file and key that remember the hidden folders, and the marker file put in
     * each of them.
     */
    private static final String PREFS = "exclude_album";
    private static final String KEY_FOLDERS = "hidden_folders";
    private static final String NO_MEDIA = ".nomedia";

    private RecyclerView listView;
    private View emptyView;
    /**
     * Filled only by onDataLoaded, which replaces its whole content; the adapter reads positions
     * from it.
     */
    private final List<Folder> folders = new ArrayList<>();

    /**
     * A folder of the list: its name, path and whether it is hidden.
     */
    private static class Folder {
        final String name;
        final String path;
        /**
         * Set from the marker when the Folder is built, then only changed by a successful
         * setHidden.
         */
        boolean hidden;

        Folder(String name, String path) {
            this.name = name;
            this.path = path;
            this.hidden = new File(path, NO_MEDIA).exists();
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, ExcludeAlbumActivity.class);
        // A context that is no Activity needs a new task for the start to work.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exclude_album;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        listView = rootView.findViewById(R.id.exclude_album_list);
        emptyView = rootView.findViewById(R.id.empty_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new FolderAdapter());
        // The adapter is set before loading, so onDataLoaded can notify it.
        startLoad();
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    @Override
    protected Object loadInBackground(Object args) {
        // Folder albums first, then the folders hidden here that the media store no longer lists.
        Set<String> paths = new LinkedHashSet<>();
        // paths skips duplicates: add returns false for a folder already listed, so two albums in
        // one folder give one row, and a remembered folder that is still listed is not added
        // twice.
        List<Folder> result = new ArrayList<>();
        for (GroupEntity album : DataManager.getInstance().getAlbumList(false)) {
            String path = DetailAlbumActivity.folderOf(album);
            // Folders in the private space are never offered here.
            if (!TextUtils.isEmpty(path) && !EntityTextHelper.isPrivatePath(path) && paths.add(path)) {
                result.add(new Folder(album.getBucketName(), path));
            }
        }
        // Remembered folders that no longer exist as directories are dropped; the name is the last
        // path segment, e.g. /sdcard/Pics/Trip gives "Trip".
        for (String path : preferences().getStringSet(KEY_FOLDERS, new HashSet<>())) {
            if (new File(path).isDirectory() && paths.add(path)) {
                result.add(new Folder(new File(path).getName(), path));
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object args, Object result) {
        folders.clear();
        // The cast holds because loadInBackground returns a List of Folder.
        folders.addAll((List<Folder>) result);
        listView.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides or shows the folder, remembers it, and has the media store look at it again.
     */
    private boolean setHidden(Folder folder, boolean hidden) {
        File marker = new File(folder.path, NO_MEDIA);
        try {
            // The exists check first keeps an already hidden folder from failing, since
            // createNewFile returns false when the file exists; any failure returns before
            // folder.hidden or the preferences change.
            if (hidden && !marker.exists() && !marker.createNewFile()) {
                return false;
            }
            if (!hidden && marker.exists() && !marker.delete()) {
                return false;
            }
        } catch (IOException | SecurityException e) {
            // Folders the app may not write to end here, with nothing changed.
            return false;
        }
        folder.hidden = hidden;
        // Copied, because Android does not allow changing the set returned by getStringSet.
        Set<String> remembered = new HashSet<>(preferences().getStringSet(KEY_FOLDERS, new HashSet<>()));
        if (hidden) {
            remembered.add(folder.path);
        } else {
            remembered.remove(folder.path);
        }
        // apply writes in the background, so the next getStringSet already sees the new set.
        preferences().edit().putStringSet(KEY_FOLDERS, remembered).apply();
        // The folder is scanned again so the media store drops or lists its files; the refresh
        // runs once the scan ends, and again right away below.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{folder.path}, null,
                (path, uri) -> MediaRefresher.getInstance().refresh());
        MediaRefresher.getInstance().refresh();
        // Other screens learn that albums changed.
        MainThreadEventBus.getInstance().post(new DataChangeEvent());
        return true;
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderHolder> {
        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderHolder(getLayoutInflater().inflate(R.layout.item_exclude_album, parent, false));
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, int position) {
            holder.bind(folders.get(position));
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final TextView pathView;
        private final SwitchCompat hiddenSwitch;
        /**
         * Set by bind; a recycled holder gets the folder of its new position.
         */
        private Folder folder;

        FolderHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.exclude_album_name);
            pathView = view.findViewById(R.id.exclude_album_path);
            hiddenSwitch = view.findViewById(R.id.exclude_album_switch);
            view.setOnClickListener(this);
        }

        void bind(Folder folder) {
            this.folder = folder;
            nameView.setText(folder.name);
            pathView.setText(folder.path);
            hiddenSwitch.setChecked(folder.hidden);
        }

        @Override
        public void onClick(View v) {
            // On failure the switch keeps its state and a toast tells why nothing changed.
            if (setHidden(folder, !folder.hidden)) {
                hiddenSwitch.setChecked(folder.hidden);
            } else {
                ToastUtils.show(ExcludeAlbumActivity.this, R.string.exclude_album_failed);
            }
        }
    }
}
