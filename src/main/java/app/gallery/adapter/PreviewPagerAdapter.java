/*
 * Shows media entities one per page. For each item it picks a scalable image view for still images
 * and videos, a photo view for GIF and animated images, or an error view when the file is missing
 * or empty. Partial updates carry "ROTATE" to reload the entity or "RESET" to return zoom to its
 * default. The play button hands the list of videos to PlayerController, and a tap on the image
 * toggles the host activity's bars. items is the caller's list, read by position throughout.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.photoview.PhotoView;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import util.FileUtils;

import app.imageload.ImageLoader;

import listener.ImageRotateListener;

import player.PlayerController;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import app.gallery.EntityTextHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends RecyclerView.Adapter {
    private final List items;
    private final BaseActivity activity;
    private final ImageRotateListener listener;

    public PreviewPagerAdapter(BaseActivity activity, List items, ImageRotateListener listener) {
        this.activity = activity;
        // The list is stored as given; getItemCount reads it directly, so it must not be null.
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds a new list on each call, holding every non-image entity in page order. It serves as
     * the play list.
     */
    public List getVideos() {
        List videos = new ArrayList();
        for (ImageEntity imageEntity : (List<ImageEntity>) this.items) {
            if (!imageEntity.isImage()) {
                videos.add(imageEntity);
            }
        }
        return videos;
    }

    public void bindPhoto(PreviewViewHolder previewViewHolder, int position) {
        previewViewHolder.bindEntity((ImageEntity) this.items.get(position));
    }

    public void bindPartial(PreviewViewHolder previewViewHolder, int position, List payloads) {
        // Only the first payload is checked. "ROTATE" reloads the image with the entity now at
        // this position.
        if (!payloads.isEmpty() && "ROTATE".equals(payloads.get(0))) {
            previewViewHolder.refreshRotation((ImageEntity) this.items.get(position));
        } else if (!payloads.isEmpty() && "RESET".equals(payloads.get(0))) {
            // The scalable view is reset only when it is visible and finished loading. Otherwise a
            // visible photo view goes back to scale 1. If neither applies, nothing changes.
            if (previewViewHolder.scaleImageView.getVisibility() == View.VISIBLE && previewViewHolder.scaleImageView.isReady()) {
                previewViewHolder.scaleImageView.resetScaleAndCenter();
            } else if (previewViewHolder.photoView.getVisibility() == View.VISIBLE) {
                previewViewHolder.photoView.setScale(1.0f);
            }
        } else {
            // Any other payload, including none, falls through to RecyclerView's default, which
            // does a full bind.
            super.onBindViewHolder(previewViewHolder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PreviewViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPartial((PreviewViewHolder) holder, position, payloads);
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PreviewViewHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.item_preview, viewGroup, false));
    }

    public void resetItem(int position) {
        // Resets only when there is more than one page. Any exception from notifyItemChanged, such
        // as one thrown while the RecyclerView is computing a layout, is dropped.
        if (null != items && items.size() > 1) {
            try {
                notifyItemChanged(position, "RESET");
            } catch (Exception ignore) {

            }
        }
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageEntity entity;
        public ScaleImageView scaleImageView;
        public PhotoView photoView;
        View errorView;
        ImageView playButton;

        PreviewViewHolder(View view) {
            super(view);
            this.errorView = view.findViewById(ResourceIds.preview_error_view);
            this.playButton = view.findViewById(ResourceIds.preview_play);
            this.playButton.setOnClickListener(this);
            this.scaleImageView = view.findViewById(ResourceIds.preview_scale_image);
            this.scaleImageView.setImageRotateListener(listener);
            this.scaleImageView.setOnClickListener(this);
            this.photoView = view.findViewById(ResourceIds.preview_photo);
            this.photoView.setOnClickListener(this);
        }

        public void recycle() {

        }

        public View getPlayButton() {
            return playButton;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ResourceIds.preview_play) {
                // In any open mode other than 2, the play list is set with 0 and VideoPlayActivity
                // opens. In mode 2, the list is set with 1 and no activity is started here.
                if (PlayerController.getInstance().getSettings().getOpenMode() != 2) {
                    PlayerController.getInstance().setPlayList(getVideos(), this.entity, 0);
                    VideoPlayActivity.open(activity, true);
                    return;
                }
                PlayerController.getInstance().setPlayList(getVideos(), this.entity, 1);
            } else if (activity instanceof BasePreviewActivity) {
                ((BasePreviewActivity) activity).previewLayout.toggleBars();
            } else if (activity instanceof PhotoPreviewIntentActivity) {
                ((PhotoPreviewIntentActivity) activity).toggleBars();
            }
        }

        public ImageView getDisplayView() {
            // Returns the scalable view when it is visible, otherwise the photo view, even when
            // the error view is showing.
            if (scaleImageView.getVisibility() == View.VISIBLE) {
                return scaleImageView;
            }
            return photoView;
        }

        void bindEntity(ImageEntity imageEntity) {
            this.entity = imageEntity;
            // The file check is skipped for PhotoPreviewIntentActivity. Elsewhere, the error shows
            // if the path does not exist, or if both the recorded size and the file length are
            // zero or less. A recorded size of 0 with a 2 KB file on disk still displays.
            if (!(activity instanceof PhotoPreviewIntentActivity)
                    && (imageEntity.getSize() <= 0 && new File(imageEntity.getPath()).length() <= 0
                    || !FileUtils.exists(imageEntity.getPath()))) {
                this.errorView.setVisibility(View.VISIBLE);
                this.playButton.setVisibility(View.GONE);
                this.scaleImageView.setVisibility(View.GONE);
                this.photoView.setVisibility(View.GONE);
                return;
            }
            this.errorView.setVisibility(View.GONE);
            // The play button appears only for non-image entities.
            this.playButton.setVisibility(imageEntity.isImage() ? View.GONE : View.VISIBLE);
            if (EntityTextHelper.isGif(imageEntity) || EntityTextHelper.isAnimated(imageEntity)) {
                this.scaleImageView.setVisibility(View.GONE);
                this.photoView.setVisibility(View.VISIBLE);
                ImageLoader.loadImageFull(activity, imageEntity, this.photoView);
                return;
            }
            this.scaleImageView.setVisibility(View.VISIBLE);
            this.photoView.setVisibility(View.GONE);
            ImageLoader.loadPhotoView(activity, imageEntity, this.scaleImageView, this.photoView);
            // Zoom is enabled only for images; a video page shows a fixed frame.
            this.scaleImageView.setZoomEnabled(imageEntity.isImage());
        }

        void refreshRotation(ImageEntity imageEntity) {
            // Reloads through loadPhotoView whichever view is visible, so it redraws the entity's
            // current rotation.
            this.entity = imageEntity;
            ImageLoader.loadPhotoView(activity, imageEntity, this.scaleImageView, this.photoView);
        }
    }
}
