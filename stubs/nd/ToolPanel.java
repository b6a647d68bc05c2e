/* Stand-in for the photo-editor module's sticker tool pages (editor-only helper). */
package nd;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.view.sticker.StickerView;

/**
 * One page of the sticker tool panel. The stand-in's pages are empty; a page may have a sub-panel
 * open, which {@link #dismiss()} closes.
 */
public abstract class ToolPanel {
    protected final AppCompatActivity activity;
    protected final StickerView stickerView;
    protected final boolean textMode;
    private final View view;
    private boolean subPanelShown;

    protected ToolPanel(AppCompatActivity activity, StickerView stickerView, boolean textMode) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.textMode = textMode;
        this.view = new FrameLayout(activity);
    }

    public View getView() {
        return view;
    }

    public boolean isSubPanelShown() {
        return subPanelShown;
    }

    protected void setSubPanelShown(boolean shown) {
        this.subPanelShown = shown;
    }

    public void dismiss() {
        subPanelShown = false;
    }
}
