package adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.GalleryImageAdapter;

import selection.SelectionHelper;

/**
 * Grid of similar-photo groups: each group's header row is followed by its images. It is the scan
 * result grid (GalleryImageAdapter) fed with groups instead of a flat list, so select-all keeps the
 * first image of every group and selects the others.
 */
public class SimilarPhotoAdapter extends GalleryImageAdapter {

    public SimilarPhotoAdapter(BaseGalleryActivity activity) {
        super(activity);
    }

    public void attach(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        setupLayout(selectLayout, recyclerView);
    }

    public SelectionHelper getSelectionHelper() {
        return (SelectionHelper) getSelectionManager();
    }

    /**
     * Takes the ticked state of the select-all button: true clears the selection, false selects.
     */
    public void selectAll(boolean selected) {
        setSelectionMode(selected);
    }

    /**
     * Flattens the groups into header rows and image rows. Each image gets its index inside its
     * group, so that the first one (index 0) stays out of select-all.
     */
    public void setGroups(List groups) {
        List rows = new ArrayList();
        for (Object item : groups) {
            ImageGroupEntity group = (ImageGroupEntity) item;
            rows.add(group);
            List<ImageEntity> images = group.getImageList();
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setIndexInGroup(i);
                rows.add(images.get(i));
            }
        }
        setImages(rows);
    }

    public int getImageCount() {
        return countImages();
    }

    public boolean isGroupHeader(int position) {
        // Group rows are the base's section header view type (1); see createImageHolder.
        return isSectionHeader(position);
    }
}
