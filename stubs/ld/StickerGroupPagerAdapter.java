/* Stand-in for the photo-editor module's sticker-group pages (editor-only helper). */
package ld;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.ResourceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per sticker group. The stand-in has no sticker art, so a page shows its group's name.
 */
public class StickerGroupPagerAdapter extends RecyclerView.Adapter<StickerGroupPagerAdapter.PageHolder> {
    private final AppCompatActivity activity;
    private final List<ResourceBean.GroupBean> groups = new ArrayList<>();

    public StickerGroupPagerAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setGroups(List groups) {
        this.groups.clear();
        if (groups != null) {
            for (Object group : groups) {
                this.groups.add((ResourceBean.GroupBean) group);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        ((TextView) holder.itemView).setText(groups.get(position).getGroup_name());
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(TextView itemView) {
            super(itemView);
        }
    }
}
