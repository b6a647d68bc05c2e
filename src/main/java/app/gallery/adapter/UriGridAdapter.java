/*
 * Shows a grid of image URIs and, while fewer than five are present, a trailing pick tile. setUris
 * rebuilds the list and appends the Uri.EMPTY marker when there is room. onBindViewHolder goes
 * through bindItem to UriViewHolder.bind, which switches between showing the image with its add
 * view and showing only the pick view. Clicks on either the add or the pick view report the bound
 * URI, the clicked view and the position to the listener set through setOnUriClickListener.
 */
package app.gallery.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.base.BaseActivity;

import util.DensityUtil;
import util.DrawableUtils;

import resources.R;

import java.util.ArrayList;
import java.util.List;

import ui.theme.Theme;
import ui.theme.ThemeManager;

public class UriGridAdapter extends RecyclerView.Adapter<UriGridAdapter.UriViewHolder> {

    // Placeholder entry that shows the pick tile instead of an image
    public static final Uri EMPTY_URI = Uri.EMPTY;
    private final List<Uri> uris = new ArrayList<>();
    public BaseActivity activity;
    protected OnUriClickListener listener;
    public UriGridAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    public void bindItem(UriViewHolder holder, int position) {
        holder.bind(uris.get(position));
    }

    @Override
    public UriViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UriViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_uri_grid, parent, false));
    }

    public void setUris(List<Uri> uris) {
        this.uris.clear();
        // A null argument leaves the list empty, so only the pick tile is shown.
        if (uris != null) {
            this.uris.addAll(uris);
        }
        // Append the pick tile while fewer than five entries are present
        if (this.uris.size() < 5) {
            // Examples: three URIs give four entries; four give five; five or more get no tile, so
            // the grid never grows past five entries through this tile.
            this.uris.add(EMPTY_URI);
        }
        notifyDataSetChanged();
    }
    public class UriViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final View addView;
        private final View pickView;
        private Uri uri;

        public UriViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.uri_image);
            addView = itemView.findViewById(R.id.uri_add);
            pickView = itemView.findViewById(R.id.uri_pick);
            // The row itself does not take clicks; only the add and pick views report them.
            itemView.setOnClickListener(null);
            addView.setOnClickListener(this);
            pickView.setOnClickListener(this);

            // The pick tile's gradient uses 6 dp corners and chooses its colours from the theme
            // once, when the holder is created.
            int radius = DensityUtil.dp(itemView.getContext(), 6.0F);
            Theme theme = ThemeManager.getInstance().getTheme();
            pickView.setBackground(DrawableUtils.createGradient(
                    theme.isLightMode() ? 0x0D000000 : 0x0DFFFFFF,
                    theme.isLightMode() ? 0x26000000 : 0x33FFFFFF,
                    radius));
        }

        public void bind(Uri uri) {
            this.uri = uri;
            // Identity comparison works because setUris appends this exact Uri.EMPTY instance.
            if (uri == EMPTY_URI) {
                imageView.setVisibility(View.GONE);
                addView.setVisibility(View.GONE);
                pickView.setVisibility(View.VISIBLE);
            } else {
                Context context = imageView.getContext();
                try {
                    // A failed load is swallowed, and the image and add views are still made
                    // visible below.
                    Glide.with(context).load(uri).into(imageView);
                } catch (Exception ignored) {
                }
                imageView.setVisibility(View.VISIBLE);
                addView.setVisibility(View.VISIBLE);
                pickView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the holder is no
                // longer bound to a position.
                listener.onItemClick(uri, v, getAdapterPosition());
            }
        }
    }

    /**
     * Passing null stops click reporting, since onClick checks for a listener first.
     */
    public void setOnUriClickListener(OnUriClickListener listener) {
        this.listener = listener;
    }


    public interface OnUriClickListener {
        void onItemClick(Uri uri, View view, int position);
    }


    @Override
    public void onBindViewHolder(UriViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
