/*
 * Full-screen dialog fragment that collects a subtitle name and language list for one media entity
 * and then starts a subtitle download. newInstance stores the ImageEntity in an activity-scoped
 * ViewModel and returns a dialog with no arguments, and onCreateView reads the entity back from
 * that same store. onCreateView fills the name field from the file name and the language line from
 * LanguageRepository. onClick handles confirm, cancel, the language link (which opens a chooser
 * and redraws through showLanguages) and the site link. A dismiss listener resumes playback unless
 * confirm has started a download.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.country.Language;

import app.resources.ColorIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import skin.ThemeColors;

import player.PlayerController;

import util.Logger;
import utils.TextInputUtils;
import util.ToastUtils;
import util.WindowUtils;

import span.LinkSpan;

import language.LanguageRepository;
import subtitle.SubtitleDownloader;

import ui.theme.ThemeManager;

import web.BrowserUtils;

import java.io.File;
import java.util.List;

public class SubtitleSearchDialog<T extends BActivity> extends BaseDialogFragment<T> implements View.OnClickListener {

    private TextView languageView;
    private EditText nameInput;
    private TextView siteLinkView;
    private ImageEntity imageEntity;
    /**
     * Last language list shown; it is passed as is to SubtitleRequest on confirm, and stays null
     * until showLanguages first runs in onCreateView.
     */
    private List languages;
    /**
     * Cleared only by a confirm that starts a download, so the dismiss listener then skips
     * resuming playback.
     */
    private boolean refreshOnDismiss = true;

    /**
     * Builds "label: name1,name2" and makes only the names clickable, sending clicks to onClick.
     * Example: label "Language" with English and French gives "Language: English,French" with the
     * span from 10 to 24. An empty list leaves only the label and a zero-length span. Each element
     * must be a Language, or the cast throws.
     */
    private void showLanguages(List languageList) {
        StringBuilder language = new StringBuilder(
                activity.getResources().getString(StringIds.subtitle_language_label) + ": ");
        int start = language.length();
        languages = languageList;
        for (int i = 0; i < languages.size(); i++) {
            language.append(((Language) languages.get(i)).getName());
            if (i != languages.size() - 1) {
                language.append(",");
            }
        }
        SpannableStringBuilder stringBuilder =
                new SpannableStringBuilder(language.toString());
        LinkSpan clickPaySpan = new LinkSpan(ThemeManager.getInstance().getTheme().getAccentColor());
        clickPaySpan.setOnClickListener(this);
        stringBuilder.setSpan(clickPaySpan, start,
                language.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        languageView.setText(stringBuilder);
    }

    /**
     * Only the activity's ViewModelStore carries the entity, and a later call on the same activity
     * replaces it. The caller still has to show the returned dialog.
     */
    public static SubtitleSearchDialog newInstance(BActivity appCompatActivity,
            ImageEntity imageEntity) {
        ViewModelProvider.AndroidViewModelFactory factory =
                ViewModelProvider.AndroidViewModelFactory.getInstance(appCompatActivity.getApplication());
        ImageEntityViewModel imageEntityViewModel = new ViewModelProvider(appCompatActivity.getViewModelStore(),
                factory).get(ImageEntityViewModel.class);
        imageEntityViewModel.setEntity(imageEntity);
        return new SubtitleSearchDialog();
    }

    @Override
    protected final int getDialogWidth(Configuration configuration) {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getDialogHeight(Configuration configuration) {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean isBackgroundDimmed() {
        return true;
    }

    @Override
    protected boolean isCustomWindowStyle() {
        return true;
    }

    @Override
    public void onDialogShow() {
        super.onDialogShow();
    }

    /**
     * On Android P and later, lets the window extend into a display cutout on the short edges; the
     * base class then applies the remaining params.
     */
    @Override
    protected void applyWindowParams(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.applyWindowParams(params);
    }

    /**
     * isCustomWindowStyle always returns true here, so the WindowUtils style is always applied. In
     * immersive mode the navigation bar is hidden with sticky immersion and the window is made not
     * focusable.
     */
    @Override
    protected void configureWindow(Dialog dialog, Window window) {
        if (isCustomWindowStyle()) {
            WindowUtils.applyWindowStyle(window, getStatusBarColor(), getNavigationBarColor(),
                    isLightNavigation(), isBackgroundDimmed(),
                    getBackgroundColor());
        }
        if (isImmersive()) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void openUrl(Activity activity, String url) {
        BrowserUtils.open(activity, url);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.subtitle_search_confirm) {
            // An empty name shows a toast and keeps the dialog open. Otherwise a request is built
            // from the entity, current languages and name, a progress dialog is shown and handed
            // to SubtitleDownloader, and the subtitle_download_message string is opened through
            // openUrl.
            String downloadName = TextInputUtils.getText(nameInput, true);

            if (!TextUtils.isEmpty(downloadName)) {
                SubtitleRequest subtitleRequest =
                        new SubtitleRequest().setMedia(
                                imageEntity)
                                .setLanguages(languages)
                                .setName(downloadName)
                                .setUserAgent("YOUR_SUBTITLE_USER_AGENT");
                SubtitleDownloadDialog progressDialog =
                        new SubtitleDownloadDialog(activity,
                                subtitleRequest, null);
                progressDialog.show();
                SubtitleDownloader.download(activity, subtitleRequest,
                        progressDialog);
                openUrl(activity, activity.getString(StringIds.subtitle_download_message));
                // Set before dismiss so the dismiss listener sees it and does not resume playback.
                refreshOnDismiss = false;
                dismiss();
            } else {
                ToastUtils.show(activity, StringIds.subtitle_name_empty);
            }
            return;

        }
        if (id == ResourceIds.subtitle_search_cancel) {
            dismiss();
            return;
        }
        // Reached through the LinkSpan on the language line; the chooser's result replaces both
        // the shown and the stored language list.
        if (id == ResourceIds.subtitle_language) {
            DialogHelper.showSortDialog(activity,
                    (language -> showLanguages(language)));
            return;
        }
        // Opens the subtitle site with a view Intent tagged with this app's package as the
        // application id. Any launch failure, such as no app to handle it, is only logged, and
        // only when Logger.debug is on.
        if (id == ResourceIds.subtitle_site_link) {
            siteLinkView.setText(siteLinkView.getText());
            Uri uri = Uri.parse("https://www.opensubtitles.org");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                if (Logger.debug) {
                    Logger.log("Exception", e.toString());
                }
            }
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory =
                ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        // Reads the entity stored by newInstance; without it the dialog closes.
        ImageEntityViewModel imageEntityViewModel =
                new ViewModelProvider(activity.getViewModelStore(), factory).get(ImageEntityViewModel.class);
        imageEntity = imageEntityViewModel.getEntity();
        View contentView =
                LayoutInflater.from(activity).inflate(LayoutIds.dialog_subtitle_search, null);
        // Without an entity the dialog dismisses but still returns the inflated view, with none of
        // its fields set up.
        if (imageEntity == null) {
            dismiss();
            return contentView;
        }

        siteLinkView = contentView.findViewById(ResourceIds.subtitle_site_link);
        siteLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        siteLinkView.setText(buildSiteLinkText());
        contentView.findViewById(ResourceIds.subtitle_panel).setBackground(((ThemeColors) ThemeManager.getInstance().getTheme()).getPanelBackground());

        languageView = contentView.findViewById(ResourceIds.subtitle_language);
        languageView.setMovementMethod(LinkMovementMethod.getInstance());

        nameInput = contentView.findViewById(ResourceIds.subtitle_name_input);
        // The name field is capped at 80 characters and prefilled with the last segment of the
        // entity's path, extension included.
        TextInputUtils.setMaxLength(nameInput, 80);
        nameInput.setText(new File(imageEntity.getPath()).getName());


        // The selection highlight color follows the theme's dark flag.
        if(ThemeManager.getInstance().getTheme().isDark()) {
            nameInput.setHighlightColor(
                    nameInput.getResources().getColor(ColorIds.text_highlight_dark));
        }else {
            nameInput.setHighlightColor(
                    nameInput.getResources().getColor(ColorIds.text_highlight_light));
        }

        contentView.findViewById(ResourceIds.subtitle_search_cancel).setOnClickListener(this);
        contentView.findViewById(ResourceIds.subtitle_search_confirm).setOnClickListener(this);
        showLanguages(LanguageRepository.getSelectedLanguages());
        // The listener captures this dialog so that it reads the activity at dismiss time.
        // Playback resumes only if refreshOnDismiss is still true, the host is a
        // VideoPlayActivity, and that activity reports that playback should resume.
        SubtitleSearchDialog dialog = this;
        setDismissListener((dialogInterface) -> {
            if (refreshOnDismiss) {
                if (dialog.activity instanceof VideoPlayActivity && ((VideoPlayActivity) dialog.activity).shouldResumePlayback())
                    PlayerController.getInstance().resume();
            }
        });
        return contentView;
    }

    /**
     * The dialog window exists after super.onStart; it is then stretched to full size, centered,
     * and drawn edge to edge by not fitting system windows.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window win = dialog.getWindow();
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            win.setGravity(Gravity.CENTER);
            WindowCompat.setDecorFitsSystemWindows(win, false);
        }
    }

    @Override
    protected Drawable getWindowBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    /**
     * Formats the site notice with the host name and turns the host text into a link. 21 is the
     * length of the searched host string; if that string is not found, the span starts at 0.
     */
    private CharSequence buildSiteLinkText() {
        String text = activity.getResources().getString(StringIds.subtitle_site_notice,
                "www.opensubtitles.org");

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        LinkSpan linkSpan =
                new LinkSpan(ThemeManager.getInstance().getTheme().getAccentColor());
        linkSpan.setOnClickListener(this);
        int index = text.indexOf("www.opensubtitles.org");
        if (index < 0) {
            index = 0;
        }
        builder.setSpan(linkSpan, index,
                index + 21,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Holds the entity between newInstance and onCreateView. It lives in the activity's
     * ViewModelStore, so it survives the fragment being re-created on rotation as long as that
     * store is kept.
     */
    public static class ImageEntityViewModel extends ViewModel {
        private ImageEntity entity;

        public ImageEntity getEntity() {
            return entity;
        }

        public void setEntity(ImageEntity entity) {
            this.entity = entity;
        }
    }


}
