/* Stand-in for the photo-editor module's tool-page adapter (editor-only helper). */
package yb;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import nd.ToolPanel;

/**
 * Shows one tool page per position.
 */
public class PanelPagerAdapter extends PagerAdapter {
    private final AppCompatActivity activity;
    private final List panels;

    public PanelPagerAdapter(AppCompatActivity activity, List panels) {
        this.activity = activity;
        this.panels = panels;
    }

    @Override
    public int getCount() {
        return panels.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = ((ToolPanel) panels.get(position)).getView();
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
