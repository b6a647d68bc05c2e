package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

import app.resources.R;

/**
 * Row of suggested search keys (dates, places, kinds) drawn from the current results. Tapping a
 * suggestion applies it as a search key and stores it in the search history.
 */
public class SearchFolderAdapter extends RecyclerView.Adapter<SearchFolderAdapter.KeyHolder> {

    /**
     * The search screen's side of a tap on a suggestion.
     */
    public interface Listener {

        /** Applies the key to the search (ignored when it is already applied). */
        void onSearchKeySubmit(SearchKeyEntity keyEntity);

        /** Puts the key text first in the search history. */
        void saveSearchKey(String key);
    }

    private final LayoutInflater inflater;
    private final Listener listener;
    private final List<SearchKeyEntity> keys = new ArrayList<>();
    private boolean clickEnabled = true;

    public SearchFolderAdapter(Context context, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Copies the keys and redraws the row.
     */
    public void setKeys(List<SearchKeyEntity> keys) {
        this.keys.clear();
        if (keys != null) {
            this.keys.addAll(keys);
        }
        notifyDataSetChanged();
    }

    /**
     * Taps are ignored while the results are in selection mode.
     */
    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public KeyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyHolder(inflater.inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(KeyHolder holder, int position) {
        holder.bind(keys.get(position));
    }

    class KeyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView keyText;
        private SearchKeyEntity key;

        KeyHolder(View view) {
            super(view);
            keyText = view.findViewById(R.id.tv_search_key);
            keyText.setMaxLines(1);
            keyText.setEllipsize(TextUtils.TruncateAt.END);
            view.setOnClickListener(this);
        }

        void bind(SearchKeyEntity key) {
            this.key = key;
            keyText.setText(key.getKey());
        }

        @Override
        public void onClick(View v) {
            if (!clickEnabled || key == null || listener == null) {
                return;
            }
            listener.onSearchKeySubmit(key);
            listener.saveSearchKey(key.getKey());
        }
    }
}
