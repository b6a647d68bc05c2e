/* Stand-in for the photo-editor module's text options (colour, shadow, spacing) page (editor-only helper). */
package nd;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.view.sticker.StickerView;

import editor.panel.StickerToolPanel;

/**
 * Tool page for the text options (colour, shadow, spacing).
 */
public class OptionToolPanel extends ToolPanel {
    protected final StickerToolPanel toolPanel;

    public OptionToolPanel(AppCompatActivity activity, StickerToolPanel toolPanel, StickerView stickerView, boolean textMode) {
        super(activity, stickerView, textMode);
        this.toolPanel = toolPanel;
    }

    private int subPanelIndex = -1;

    /** Opens the sub-panel with this index. */
    public void setSubPanelIndex(int index) {
        this.subPanelIndex = index;
        setSubPanelShown(index >= 0);
    }

    public int getSubPanelIndex() {
        return subPanelIndex;
    }

    public void closeSubPanel() {
        subPanelIndex = -1;
        setSubPanelShown(false);
    }
}
