/* Stand-in for the photo-editor module's basic sticker tools (size, rotation, flip) page (editor-only helper). */
package nd;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.view.sticker.StickerView;

import editor.panel.StickerToolPanel;

/**
 * Tool page for the basic sticker tools (size, rotation, flip).
 */
public class BasicToolPanel extends ToolPanel {
    protected final StickerToolPanel toolPanel;

    public BasicToolPanel(AppCompatActivity activity, StickerToolPanel toolPanel, StickerView stickerView, boolean textMode) {
        super(activity, stickerView, textMode);
        this.toolPanel = toolPanel;
    }
}
