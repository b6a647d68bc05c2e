/*
 * A full-screen dialog fragment that lists subtitle search results, lets the user mark one and, on
 * confirm, starts its download. newInstance stores the request, the result list and the listener
 * in a SubtitleViewModel held in the activity's ViewModelStore, and returns an empty fragment.
 * onCreateView reads them back from the same store, so newInstance must run on the hosting
 * activity before the view is created. The adapter and view holders read the fragment's subtitles
 * and selected fields, and a row click updates selected and rebinds all rows.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.library.ActivityTracker;
import com.lb.library.CollectionUtils;

import subtitle.SubtitleListener;
import app.gallery.StoragePaths;
import skin.ThemeColors;
import player.PlayerController;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;
import subtitle.SubtitleDownloader;
import ui.theme.Theme;
import ui.theme.ThemeManager;
import util.ColorUtil;
import app.util.StringUtils;
import util.ToastUtils;
import util.WindowUtils;
import web.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

public class SubtitleDialog<T extends BActivity> extends BaseDialogFragment<T> implements View.OnClickListener {
    /**
     * Copied from the view model in onCreateView, and the adapter's item count and rows read this
     * list.
     */
    private List subtitles;
    private SubtitleRequest request;
    /**
     * The row the user marked, null until a row is clicked, and confirm does nothing but show a
     * toast while it is null.
     */
    private SubtitleInfo selected;
    private SubtitleListener callback;
    private SubtitleListAdapter adapter;

    public static class SubtitleViewModel extends ViewModel {

        private SubtitleRequest request;
        private List subtitles;
        private SubtitleListener callback;

        public void setCallback(SubtitleListener callback) {
            this.callback = callback;
        }

        public void setSubtitles(List subtitles) {
            this.subtitles = subtitles;
        }

        public void setRequest(SubtitleRequest request) {
            this.request = request;
        }

        public SubtitleListener getCallback() {
            return callback;
        }

        public List getSubtitles() {
            return subtitles;
        }

        public SubtitleRequest getRequest() {
            return request;
        }
    }

    /**
     * The data goes into a view model in the activity's store instead of the fragment's arguments.
     * ViewModelProvider.get returns the same instance for the same store and class, so
     * onCreateView reads these values as long as it runs under the same activity. A later call
     * replaces them.
     */
    public static SubtitleDialog newInstance(BActivity baseActivity, SubtitleRequest request, ArrayList data, SubtitleListener callback) {
        ViewModelProvider viewModelProvider =
                new ViewModelProvider(baseActivity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(baseActivity.getApplication()));

        final SubtitleViewModel subtitleViewModel = viewModelProvider.get(SubtitleViewModel.class);
        subtitleViewModel.setRequest(request);
        subtitleViewModel.setSubtitles(data);
        subtitleViewModel.setCallback(callback);
        return new SubtitleDialog<>();
    }

    @Override
    public void refreshWindow() {
        super.refreshWindow();
    }

    @Override
    public boolean isLightNavigation() {
        return true;
    }

    @Override
    protected boolean isCustomWindowStyle() {
        return true;
    }

    @Override
    protected void applyWindowParams(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // lets the window extend into the display cutout
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.applyWindowParams(params);
    }

    @Override
    protected void configureWindow(Dialog dialog, Window window) {
        // isCustomWindowStyle always returns true in this class, so the system bar colors and
        // light flags are always applied.
        if (isCustomWindowStyle()) {
            WindowUtils.setupSystemBars(window, getStatusBarColor(), getNavigationBarColor(), isLightStatusBar(), isLightNavigation(), getBackgroundColor());
        }
        if (isImmersive()) {
            // hide the navigation bar in immersive mode and keep the window unfocusable
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private class SubtitleListAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        public SubtitleListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(subtitles);
        }

        public void bindItem(SubtitleViewHolder holder, int position) {
            holder.bind((SubtitleInfo) subtitles.get(position));
        }

        @Override
        public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubtitleViewHolder(inflater.inflate(ResourceIdsGroupA.n1, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only this two-argument bind is overridden, so the "updateState" payload sent by row
            // clicks still causes a full rebind through bindItem.
            bindItem((SubtitleViewHolder) holder, position);
        }
    }

    private class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title;
        private final ImageView icon;
        private SubtitleInfo subtitle;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ResourceIds.th);
            icon = itemView.findViewById(ResourceIds.uh);
            itemView.setOnClickListener(this);

            final Theme theme = ThemeManager.getInstance().getTheme();
            title.setTextColor(theme.getPressedColor());
            ImageViewCompat.setImageTintList(this.icon, ColorUtil.createSelectorColors(theme.getPressedColor(), theme.getAccentColor()));
        }

        /**
         * Builds the name followed by a space, the language, a comma and the size formatted by
         * Formatter.formatFileSize, and colors only the part after the name. For example, a
         * five-character name gets the span from index 5 to the end of the text.
         */
        private CharSequence buildSubtitle(SubtitleInfo info) {
            String name = info.getName();
            String detail = " " + info.getLanguage() + "," + Formatter.formatFileSize(itemView.getContext(), info.getSize());
            SpannableStringBuilder builder = new SpannableStringBuilder(name + detail);
            builder.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getTheme().getPressedColor()), name.length(), name.length() + detail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        /**
         * The icon's selected state shows whether this row is the fragment's current choice, as
         * compared by StringUtils.isEqual.
         */
        private void updateState() {
            this.icon.setSelected(StringUtils.isEqual(selected, subtitle));
        }

        public void bind(SubtitleInfo subtitle) {
            this.subtitle = subtitle;
            this.title.setText(buildSubtitle(subtitle));
            updateState();
        }

        @Override
        public void onClick(View view) {
            // A click on the row already chosen changes nothing. Otherwise every row is refreshed,
            // so the old choice loses its mark and the new one gains it.
            if (!StringUtils.isEqual(SubtitleDialog.this.selected, subtitle)) {
                SubtitleDialog.this.selected = subtitle;
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
            }
        }
    }

    @Override
    protected Drawable getWindowBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    /**
     * Width and height are both fixed to the full parent, and the final modifier keeps subclasses
     * from changing them.
     */
    @Override
    protected final int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getDialogWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(ResourceIdsGroupA.m1, null);
        ViewModelProvider viewModelProvider =
                new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));

        final SubtitleViewModel subtitleViewModel = viewModelProvider.get(SubtitleViewModel.class);

        request = subtitleViewModel.getRequest();
        subtitles = subtitleViewModel.getSubtitles();
        callback = subtitleViewModel.getCallback();

        // The content container's background comes from the current theme, which must be a
        // ThemeColors for this cast.
        View contentView = rootView.findViewById(ResourceIds.V2);
        contentView.setBackground(((ThemeColors) ThemeManager.getInstance().getTheme()).getDialogBackground());
        RecyclerView recyclerView = rootView.findViewById(ResourceIds.Nk);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new SubtitleListAdapter(layoutInflater));
        // More than five results cap the container at DialogHelper's maximum list height. Five or
        // fewer keep the height the layout gives it.
        if (CollectionUtils.size(subtitles) > 5) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height = DialogHelper.getMaxListHeight();
            contentView.setLayoutParams(layoutParams);
        }

        rootView.findViewById(ResourceIds.wk).setOnClickListener(this);
        rootView.findViewById(ResourceIds.yk).setOnClickListener(this);
        // If the host is the video player and it was paused for this dialog, closing the dialog
        // resumes playback.
        setDismissListener(dialogInterface -> {
            if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isPausedByDialog()) {
                PlayerController.getInstance().resume();
            }
        });
        return rootView;
    }

    /**
     * Shows the given text on the given activity through BrowserUtils, and onClick passes the top
     * activity that ActivityTracker reports.
     */
    public void showMessage(Activity activity, String name) {
        BrowserUtils.show(activity, name);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == ResourceIds.yk) {
            // With a selection, confirm closes this dialog and shows a SubtitleDownloadDialog for
            // the same request and subtitle. It then starts the download into the subtitle
            // directory with the caller's listener and shows a message on the current top
            // activity.
            if (selected != null) {
                dismiss();
                new SubtitleDownloadDialog(activity, request, selected).show();
                SubtitleDownloader.download(activity, request, selected, StoragePaths.getSubtitleDir(), callback);
                showMessage(ActivityTracker.getInstance().getTopActivity(), activity.getString(StringIds.ef));
            } else {
                ToastUtils.show(activity, StringIds.Bf);
            }
        } else if (id == ResourceIds.wk) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // DialogFragment.getDialog can return null, and a dialog may have no window, so both are
        // checked before the window is changed.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Makes the window fill the screen and lets content draw behind the system bars, since
            // the decor no longer fits system windows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
    }
}
