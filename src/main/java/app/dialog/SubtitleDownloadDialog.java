/*
 * Serves as the waiting dialog for a subtitle search or download tied to one SubtitleRequest,
 * reacting to SubtitleListener callbacks. onSubtitlesFound applies only when the dialog was built
 * without SubtitleInfo: it closes this dialog and the waiting indicator, then either opens the
 * subtitle picker with itself as listener or shows a not-found toast and may resume playback.
 * onSubtitleDownloaded closes both, registers the file with MediaStore and stamps the entity with
 * the path. It then persists the entity on a background executor and returns to the UI thread to
 * update the player, post events and show a toast. Cancel and outside-touch close the dialog only
 * when info was given.
 */
package app.dialog;

import app.gallery.db.DataManager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.library.CollectionUtils;

import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import java.util.ArrayList;

import base.BaseDialog;

import subtitle.SubtitleListener;

import app.model.MainThreadEventBus;
import app.model.IndexedEntity;

import executor.AppExecutors;

import repository.BucketRepository;

import player.PlayerController;

import app.subtitle.SubtitleTaskManager;

import subtitle.SubtitleDownloadEvent;

import app.util.StringUtils;
import util.ToastUtils;
import util.TabletUtils;

public class SubtitleDownloadDialog extends BaseDialog implements SubtitleListener {
    private final SubtitleRequest request;
    private final SubtitleInfo info;

    /**
     * True when a specific subtitle was passed in; it alone decides cancelability.
     */
    private final boolean hasInfo;

    protected SubtitleDownloadDialog(Context context, SubtitleRequest request, SubtitleInfo info) {
        super(context);
        this.request = request;
        this.info = info;
        hasInfo = info != null;
    }

    public void dismissWaitingDialog() {
        SubtitleTaskManager.dismissWaiting();
    }

    @Override
    public void onSubtitlesFound(SubtitleRequest request, ArrayList subtitles) {
        // Callbacks for other requests are ignored through StringUtils.isEqual, and a dialog built
        // with info ignores search results entirely.
        if (this.info == null && StringUtils.isEqual(this.request, request)) {
            dismiss();
            dismissWaitingDialog();
            if (CollectionUtils.size(subtitles) > 0) {
                //有字幕可选择下载
                DialogHelper.showSubtitleDialog(context, request, subtitles, this);
            } else {
                //没有可下载的字幕
                if (TabletUtils.isTablet(context)) {
                    ToastUtils.showToast(context, StringIds.subtitle_not_found_tablet);
                } else {
                    ToastUtils.showToast(context, StringIds.subtitle_not_found);
                }
                // Playback resumes only when the host is a VideoPlayActivity that reports it
                // should resume.
                if (context instanceof VideoPlayActivity && ((VideoPlayActivity) context).shouldResumePlay()) {
                    PlayerController.getInstance().resume();
                }
            }
        }
    }

    @Override
    public void onSubtitleDownloaded(SubtitleRequest request, SubtitleInfo info, String subtitlePath) {
        if (StringUtils.isEqual(this.request, request)) {
            dismiss();
            dismissWaitingDialog();
            // A null path means the download failed: a toast names the subtitle and the entity is
            // left untouched.
            if (subtitlePath == null) {
                ToastUtils.showToast(context, context.getString(StringIds.subtitle_download_failed, info.getName()));
                return;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.TITLE, info.getName());
            // MediaStore DATE_ADDED is in seconds, hence the division by 1000.
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            // 0 is MediaStore's MEDIA_TYPE_NONE, so the file is not classed as image, audio or
            // video.
            contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 0);
            contentValues.put(MediaStore.MediaColumns.DATA, subtitlePath);
            Uri uri = null;
            try {
                // Insert failures are swallowed, leaving uri null.
                uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
            } catch (Exception ignored) {
            }
            // The scan broadcast is sent whether or not the insert produced a uri.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            ImageEntity entity = request.getEntity();
            entity.setSubtitlePath(subtitlePath);
            // A newly downloaded subtitle resets offset and track to 0.
            entity.setSubtitleOffset(0);
            entity.setSubtitleTrack(0);
            AppExecutors.getExecutor().execute(() -> {
                // Hidden entities are written through BucketRepository and the rest through
                // DataManager, both on the executor rather than the UI thread.
                if (entity.isHidden()) {
                    BucketRepository.getInstance().updateEntity(entity);
                } else {
                    DataManager.getInstance().updateEntity(entity);
                }
                ((BaseActivity) context).runOnUiThread(() -> {
                    PlayerController.getInstance().updateEntity(entity);
                    MainThreadEventBus.getInstance().post(new SubtitleDownloadEvent(request, info, subtitlePath));
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(0));
                    ToastUtils.showToast(context, context.getString(StringIds.subtitle_download_succeed, info.getName()));
                });
            });
        }
    }

    @Override
    protected Drawable createBackground() {
        // Color 0 is fully transparent, so only the inflated content is visible.
        return new ColorDrawable(0);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(ResourceIdsGroupA.dialog_subtitle_download, null);
    }

    @Override
    protected boolean isCancelable() {
        return hasInfo;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return hasInfo;
    }

}
