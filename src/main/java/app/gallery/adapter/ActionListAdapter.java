/*
 * Renders a list of media items as cards, each with a selectable area, two choice buttons and an
 * action label that appears only for some items. The adapter keeps its own copy of the items, and
 * bindData hands each one to an ActionViewHolder. The holder's bind sets the title, size, subtitle
 * and theme, then calls refresh, which redraws the selection state, background, tint and label
 * from the item's current fields. Clicks change the bound item and call refresh on the same
 * holder. The action label instead forwards to the ActionListener, choosing the callback from the
 * item's type.
 */
package app.gallery.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.prisario.gallery.base.BaseActivity;

import entity.MediaItem;
import entity.MediaItemFormatter;
import util.DensityUtil;
import util.LayoutUtil;
import util.ToastUtils;

import resources.R;

import java.util.ArrayList;
import java.util.List;

import app.gallery.AppConfig;

import ui.theme.Theme;
import ui.theme.ThemeCallback;
import ui.theme.ThemeManager;

public class ActionListAdapter extends MediaAdapterBase {
    /**
     * Positions passed to bindData index straight into this list, so it must match the count that
     * getDataCount last reported.
     */
    private final List<MediaItem> items = new ArrayList<>();
    private final BaseActivity activity;
    private final ThemeCallback themeProvider;
    /**
     * May be null; onClick checks it before forwarding label clicks.
     */
    private final ActionListener listener;

    public ActionListAdapter(BaseActivity activity, ThemeCallback themeProvider, ActionListener listener) {
        this.activity = activity;
        this.themeProvider = themeProvider;
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    @Override
    public MediaAdapterBase.BaseHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ActionViewHolder(activity.getLayoutInflater().inflate(R.layout.item_action_list, parent, false));
    }

    @Override
    public void bindData(MediaAdapterBase.BaseHolder holder, int position, List<Object> payloads) {
        ActionViewHolder actionHolder = (ActionViewHolder) holder;
        // The cast holds because createItemViewHolder only ever returns ActionViewHolder.
        actionHolder.bind(items.get(position));
    }

    public void setItems(List<MediaItem> media) {
        // The list is cleared first so entries from an earlier call don't remain ahead of the new
        // ones.
        this.items.clear();
        this.items.addAll(media);
    }

    public class ActionViewHolder extends MediaAdapterBase.BaseHolder implements View.OnClickListener {
        private final View selectView;
        private final View moreView;
        private final TextView titleText;
        private final ImageView checkIcon;
        private final View selectedOverlay;
        private final TextView sizeText;
        private final TextView subtitleText;
        private final TextView actionText;
        private final View shareButton;
        private final View setOrderButton;
        private final ImageView leftIcon;
        private final TextView leftLabel;
        private final ImageView rightIcon;
        private final TextView rightLabel;
        private MediaItem item;

        public ActionViewHolder(View itemView) {
            super(itemView);
            // Removes any click listener on the whole row so that only the four child views
            // registered below respond.
            this.itemView.setOnClickListener(null);
            selectView = this.itemView.findViewById(R.id.item_select_area);
            moreView = this.itemView.findViewById(R.id.image_more);
            titleText = this.itemView.findViewById(R.id.image_name);
            checkIcon = this.itemView.findViewById(R.id.image_check);
            selectedOverlay = this.itemView.findViewById(R.id.image_selected_view);
            sizeText = this.itemView.findViewById(R.id.image_size);
            subtitleText = this.itemView.findViewById(R.id.image_subtitle);
            actionText = this.itemView.findViewById(R.id.image_share);
            shareButton = this.itemView.findViewById(R.id.link_image_icon);
            setOrderButton = this.itemView.findViewById(R.id.set_image_icon);
            leftIcon = this.itemView.findViewById(R.id.item_select_icon);
            leftLabel = this.itemView.findViewById(R.id.item_select_text);
            rightIcon = this.itemView.findViewById(R.id.item_more_icon);
            rightLabel = this.itemView.findViewById(R.id.item_more_text);

            selectView.setOnClickListener(this);
            actionText.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            setOrderButton.setOnClickListener(this);
        }

        /**
         * Label visibility depends on the item's type, not its action. Type 1 shows the first
         * label. Type 2 shows the second label, or its alternate when AppConfig.useAlternateLabels
         * is set. Any other type, such as 0 or 3, hides the view.
         */
        private void updateActionLabel(MediaItem item) {
            int action = item.getType();
            if (action == 1) {
                actionText.setText(activity.getText(R.string.first_action_label));
                LayoutUtil.setGone(actionText, false);
            } else if (action == 2) {
                int label = AppConfig.useAlternateLabels
                        ? R.string.second_action_label_alt
                        : R.string.second_action_label;
                actionText.setText(activity.getText(label));
                LayoutUtil.setGone(actionText, false);
            } else {
                LayoutUtil.setGone(actionText, true);
            }
        }

        private void tintViews(ImageView icon, TextView text, int color) {
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
            text.setTextColor(color);
        }

        private void updateBackground() {
            Theme theme = ThemeManager.getInstance().getTheme();
            // Converts 10 dp to pixels for the current screen density.
            int radius = DensityUtil.dp(itemView.getContext(), 10.0F);
            // ARGB literals: a faint translucent black on light themes and a slightly stronger
            // translucent white on dark ones.
            int color = theme.isLightMode() ? 0x08000000 : 0x1AFFFFFF;
            // A new drawable is built on each refresh, so rows never share one background
            // instance.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(radius);
            drawable.setColor(color);
            selectView.setBackground(drawable);
        }

        /**
         * Tint follows the chosen action, not the type. Action 1 gives the left pair the accent
         * colour and the right pair the dimmed colour. Action 2 does the reverse. Any other value
         * dims both pairs.
         */
        private void updateTint(int action) {
            Theme theme = ThemeManager.getInstance().getTheme();
            // An alpha of 128 out of 255 draws the secondary tint at about half opacity.
            int inactive = ColorUtils.setAlphaComponent(theme.getSecondaryTint(), 128);
            int active = theme.getAccentColor();
            boolean isLeftActive = action == 1;
            boolean isRightActive = action == 2;
            tintViews(leftIcon, leftLabel, isLeftActive ? active : inactive);
            tintViews(rightIcon, rightLabel, isRightActive ? active : inactive);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Clicks that arrive before the first bind have no item to act on and are ignored.
            if (item == null) {
                return;
            }

            if (id == R.id.item_select_area) {
                // Toggles the flag on the shared item itself, then redraws only this row.
                item.setSelected(!item.isSelected());
                refresh();
            } else if (id == R.id.image_share) {
                if (listener != null) {
                    // Uses the same type rule as updateActionLabel, so the label only forwards a
                    // click when it is visible, for type 1 or 2.
                    if (item.getType() == 1) {
                        listener.onFirstAction();
                    } else if (item.getType() == 2) {
                        listener.onSecondAction();
                    }
                }
            } else if (id == R.id.link_image_icon) {
                // The choice is stored on the item, so it survives recycling and rebinding.
                // refresh then moves the accent tint to the left pair.
                item.setAction(1);
                refresh();
                ToastUtils.show(v.getContext(), R.string.first_action_toast);
            } else if (id == R.id.set_image_icon) {
                item.setAction(2);
                refresh();
                ToastUtils.show(v.getContext(), R.string.second_action_toast);
            }
        }

        public void bind(MediaItem item) {
            this.item = item;
            // getTitleRes must return a valid string resource id, or getString throws.
            titleText.setText(itemView.getResources().getString(this.item.getTitleRes()));
            sizeText.setText(MediaItemFormatter.formatSize(itemView.getContext(), this.item));
            CharSequence subtitle = MediaItemFormatter.formatSubtitle(itemView.getContext(), this.item);
            // A null subtitle hides the view entirely so that it leaves no empty gap.
            if (subtitle != null) {
                subtitleText.setText(subtitle);
                LayoutUtil.setGone(subtitleText, false);
            } else {
                LayoutUtil.setGone(subtitleText, true);
            }
            // Holders are recycled across items, so the theme is reapplied on every bind before
            // refresh reads the theme colours.
            ThemeManager.getInstance().applyTheme(itemView, themeProvider);
            refresh();
        }

        /**
         * Public so that callers who change the item elsewhere can redraw this row without a full
         * rebind.
         */
        public void refresh() {
            if (item == null) {
                return;
            }
            boolean selected = item.isSelected();
            selectedOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
            checkIcon.setSelected(selected);
            updateBackground();
            updateTint(item.getAction());
            updateActionLabel(item);
        }
    }

    /**
     * Called only from the action label, and only for item types 1 and 2.
     */
    public interface ActionListener {
        void onFirstAction();

        void onSecondAction();
    }

}
