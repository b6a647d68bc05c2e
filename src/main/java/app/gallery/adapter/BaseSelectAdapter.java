/*
 * Extends the image adapter with album selection and drag reordering over a list laid out as a
 * header row, the albums, then a footer row. getItemViewType maps adapter positions onto that
 * layout. onItemMove turns adapter positions back into album indexes by subtracting one, shifts
 * the dragged album through neighbouring swaps, and queues a save of the resulting order. Every
 * selection or mode change ends with refresh(), so the rows redraw with the new state of both
 * helpers.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.album.AlbumSelectionManager;
import app.album.ImageSelection;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.SelectionAdapter;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import repository.BucketRepository;

import executor.AppExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gallery.AppSettings;

/**
 * Adapter with two selection states: selectHelper tracks albums, editHelper tracks the images from
 * getImages(). Both are switched and refreshed together.
 */
public abstract class BaseSelectAdapter extends BaseImageAdapter implements SelectionAdapter,
        SlidingSelectLayout.SelectCallback {
    protected boolean selectState = false;
    protected BaseActivity activity;
    protected LayoutInflater inflater;
    protected ItemTouchHelper itemTouchHelper;
    protected RecyclerView recyclerView;
    protected final List<com.prisario.gallery.entity.GroupEntity> albums = new ArrayList<>();
    protected boolean longPressed;
    protected int anchorPosition;
    protected AlbumSelectionManager selectHelper;
    protected ImageSelection editHelper;

    /**
     * Turns selecting on in both helpers if it is off, then clears both or selects every album and
     * every image from getImages(). Calling it with false therefore leaves selection mode active
     * with nothing selected; it does not exit the mode.
     */
    public void selectAll(boolean select) {
        boolean selecting = this.selectHelper.isSelecting();
        if (!selecting) {
            this.selectHelper.setSelecting(true);
        }
        if (!select) {
            this.selectHelper.clearSelection();
        } else {
            this.selectHelper.selectAll(this.albums);
        }
        if (!this.editHelper.isSelecting()) {
            this.editHelper.setSelecting(true);
        }
        if (!select) {
            this.editHelper.clearSelection();
        } else {
            this.editHelper.selectAll(getImages());
        }
        refresh();
    }

    public List getItems() {
        return this.albums;
    }

    public AlbumSelectionManager getSelectHelper() {
        return this.selectHelper;
    }

    public ImageSelection getEditHelper() {
        return this.editHelper;
    }

    /**
     * A normal item is an album row, view type 1.
     */
    public boolean isNormalItem(int position) {
        return getItemViewType(position) == 1;
    }

    /**
     * Valid indexes run from 0 to size - 1 of albums.
     */
    protected boolean isValidPosition(int index) {
        // Takes an album index, already shifted down by one from the adapter position, so the
        // header (index -1) and the footer (index size) both fail.
        return index < this.albums.size() && index > -1;
    }

    public void setRecyclerView(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        this.recyclerView = recyclerView;
        this.itemTouchHelper = itemTouchHelper;
    }

    public void enterEditMode() {
        this.editHelper.setSelecting(true);
        this.selectHelper.setSelecting(true);
        refresh();
    }

    public void exitEditMode() {
        this.editHelper.setSelecting(false);
        this.selectHelper.setSelecting(false);
        refresh();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // adapter positions are shifted by the leading header item
        int fromIndex = fromPosition - 1;
        int toIndex = toPosition - 1;
        // Any position outside albums, such as the header or footer, is ignored and nothing is
        // saved.
        if (isValidPosition(fromIndex) && isValidPosition(toIndex)) {
            // Moving by adjacent swaps keeps the albums in between in order. From index 1 to 4
            // swaps (1,2), (2,3), (3,4): the album ends at 4 and the three it passed each move up
            // one. Equal indexes swap nothing, but the order is still saved.
            if (fromIndex < toIndex) {
                while (fromIndex < toIndex) {
                    Collections.swap(this.albums, fromIndex, fromIndex + 1);
                    fromIndex++;
                }
            } else if (fromIndex > toIndex) {
                while (fromIndex > toIndex) {
                    Collections.swap(this.albums, fromIndex, fromIndex - 1);
                    fromIndex--;
                }
            }
            // The order and sort mode are saved off the calling thread. A copy of albums made
            // here is passed, so later moves do not change it.
            final List<com.prisario.gallery.entity.GroupEntity> snapshot = new ArrayList<>(this.albums);
            AppExecutors.getInstance().execute(() -> {
                BucketRepository.getInstance().saveBucketOrder(snapshot);
                AppSettings.getInstance().setAlbumSortMode(4);
            });
        }
    }

    @Override
    public boolean isSectionHeader(int position) {
        // Both the header row (type 2) and the footer row (type 3) count as section headers.
        return getItemViewType(position) == 2 || getItemViewType(position) == 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 albums, position 0 is 2, positions 1 to 3 are 1, position 4 is 3 and anything
        // later is 4. With no albums, footerPosition stays 0, so position 0 is 3 and there is no
        // header.
        int footerPosition = 0;
        if (!this.albums.isEmpty()) {
            if (position == 0) {
                return 2;
            }
            if (position <= this.albums.size()) {
                return 1;
            }
            footerPosition = this.albums.size() + 1;
        }
        if (position - footerPosition == 0) {
            return 3;
        }
        return 4;
    }

    @Override
    public boolean isImageViewType(int viewType) {
        // Takes a view type, not a position, and is true for the header and footer types.
        return viewType == 2 || viewType == 3;
    }

    /**
     * Supplies the images that selectAll hands to editHelper.
     */
    @Override
    public abstract List getImages();
}
