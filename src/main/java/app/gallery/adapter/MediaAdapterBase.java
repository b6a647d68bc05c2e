package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Plain list adapter without header: adapter position and data position are the same. Subclasses
 * give the count, create their holders and bind them; a payload list that is not empty asks for a
 * partial refresh ("check").
 */
public abstract class MediaAdapterBase extends RecyclerView.Adapter {

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    protected abstract int getDataCount();

    /**
     * Binds the holder at this data position. The payload list is empty for a full bind.
     */
    protected abstract void bindData(BaseHolder holder, int position, List<Object> payloads);

    public abstract BaseHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindData((BaseHolder) holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindData((BaseHolder) holder, position, payloads);
    }

    public static class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View view) {
            super(view);
        }
    }

}
