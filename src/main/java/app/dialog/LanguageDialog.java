/*
 * Lets the user pick a set of languages from two lists that share one mutable selection list. The
 * horizontal top list shows the chosen languages, each with a remove button. The vertical bottom
 * list shows every language with a check mark that toggles its membership. Each change edits
 * selectedLanguages in place and refreshes both adapters, so the check marks and the top list stay
 * in step. OK saves the selection through LanguageRepository and hands it to the listener; cancel
 * only closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import base.BaseDialog;

import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.country.Language;
import com.lb.library.CollectionUtils;
import com.lb.library.ContextHolder;

import java.util.List;

import language.LanguageRepository;

import util.DensityUtil;
import util.ScreenUtils;

public class LanguageDialog extends BaseDialog implements OnClickListener {
    /**
     * Kept so that a newly added language can be scrolled into view in the top list.
     */
    private LinearLayoutManager layoutManager;

    public interface LanguageListener {
        void onConfirmed(List languageList);
    }

    /**
     * Shared by both adapters and both holder types; it is filled in createContentView, so nothing
     * may read it before the content view exists.
     */
    private List selectedLanguages;

    private List allLanguages;
    private final LanguageListener listener;

    private LanguageAdapter selectedAdapter;

    private LanguageAdapter allAdapter;

    protected LanguageDialog(Context context, LanguageListener languageListener) {
        super(context);
        listener = languageListener;
    }

    @Override
    protected int getDialogWidth() {
        // Uses 80% of the application context's screen width; for example, a 1080 px screen gives
        // (int)(1080 * 0.8) = 864 px.
        return (int) (ScreenUtils.getScreenWidth(ContextHolder.getInstance().getContext().getApplicationContext()) * 0.8F);
    }

    @Override
    protected View createContentView() {
        // Both lists are loaded each time the content view is built, so the dialog starts from the
        // saved selection.
        selectedLanguages = LanguageRepository.getSelectedLanguages();
        allLanguages = LanguageRepository.getAllLanguages();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View inflate = layoutInflater.inflate(LayoutIds.dialog_language, null);
        RecyclerView selected = (RecyclerView)inflate.findViewById(ResourceIds.language_selected_list);
        // Spacing between the horizontal items is given in dp and converted to pixels for this
        // screen.
        selected.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dp2px(context, 6.0F)));
        selected.setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The type number chooses both the data source and the holder class: 0 means the selected
        // list, 1 means the full list.
        selected.setAdapter(selectedAdapter = new LanguageAdapter(layoutInflater, 0));
        RecyclerView all = (RecyclerView)inflate.findViewById(ResourceIds.language_all_list);
        all.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        all.setAdapter(allAdapter = new LanguageAdapter(layoutInflater, 1));
        inflate.findViewById(ResourceIds.language_cancel).setOnClickListener(this);
        inflate.findViewById(ResourceIds.language_ok).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceIds.language_ok) {
            // The dialog closes before the check, so an empty selection closes it without saving
            // and without calling the listener.
            dismiss();
            if (selectedLanguages == null || selectedLanguages.isEmpty()) {
                return;
            }
            LanguageRepository.saveSelectedLanguages(selectedLanguages);
            if (listener != null) {
                listener.onConfirmed(selectedLanguages);
            }
        } else if (viewId == ResourceIds.language_cancel) {
            dismiss();
        }

    }

    private class LanguageAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private final int viewType;

        public LanguageAdapter(LayoutInflater layoutInflater, int type) {
            inflater = layoutInflater;

            viewType = type;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public int getItemCount() {
            // Counts the list that this adapter's type points at.
            return CollectionUtils.size(viewType == 0 ? selectedLanguages : allLanguages);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Type 0 gets the layout with a remove button and a LanguageViewHolder; any other type
            // gets the checkable row and a SelectedViewHolder.
            if (viewType == 0) {
                return new LanguageViewHolder(inflater.inflate(LayoutIds.item_language_selected, viewGroup, false));
            }
            return new SelectedViewHolder(inflater.inflate(LayoutIds.item_language, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast must match the holder class that onCreateViewHolder chose for the same
            // type.
            if (viewHolder.getItemViewType() == 1) {
                ((SelectedViewHolder) viewHolder).bind((Language) allLanguages.get(position));
            } else {
                ((LanguageViewHolder) viewHolder).bind((Language) selectedLanguages.get(position));
            }
        }
    }

    /**
     * Row of the top list; its remove button takes the language out of the shared selection.
     */
    private class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Language language;
        private final TextView title;

        public LanguageViewHolder(View view) {
            super(view);
            title = view.findViewById(ResourceIds.language_name);
            view.findViewById(ResourceIds.language_remove).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // List.remove matches by equals and drops the first match. Both adapters refresh so
            // the bottom list's check mark clears as well.
            selectedLanguages.remove(language);
            selectedAdapter.notifyDataSetChanged();
            allAdapter.notifyDataSetChanged();
        }

        public void bind(Language language) {
            this.language = language;
            title.setText(language.getDisplayName());
        }
    }

    /**
     * Row of the full list; tapping anywhere on the row adds or removes its language.
     */
    private class SelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Language language;
        private final TextView title;
        private final ImageView check;

        public SelectedViewHolder(View view) {
            super(view);
            title = view.findViewById(ResourceIds.language_name);
            check = view.findViewById(ResourceIds.language_check);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The check mark's selected state, set in bind from contains, decides whether the tap
            // adds or removes, so a language already chosen is not added twice.
            if (!check.isSelected()) {
                selectedLanguages.add(language);
                selectedAdapter.notifyDataSetChanged();
                allAdapter.notifyDataSetChanged();
                // Scrolls the horizontal list to the new last item; with three languages chosen it
                // goes to position 2.
                layoutManager.scrollToPosition(selectedAdapter.getItemCount() - 1);
            } else {
                selectedLanguages.remove(language);
                selectedAdapter.notifyDataSetChanged();
                allAdapter.notifyDataSetChanged();
            }
        }

        public void bind(Language language) {
            this.language = language;
            title.setText(language.getDisplayName());
            // Recomputed on each bind, which is why each change calls notifyDataSetChanged on this
            // adapter too.
            check.setSelected(selectedLanguages.contains(language));
        }
    }
}
