/* Stand-in for the photo-editor module's font choice page (editor-only helper). */
package nd;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.view.sticker.StickerView;

import editor.panel.StickerToolPanel;

/**
 * Tool page for the font choice.
 */
public class FontToolPanel extends ToolPanel {
    protected final StickerToolPanel toolPanel;

    public FontToolPanel(AppCompatActivity activity, StickerToolPanel toolPanel, StickerView stickerView, boolean textMode) {
        super(activity, stickerView, textMode);
        this.toolPanel = toolPanel;
    }

    private FontEntity font;

    public void setFont(FontEntity font) {
        this.font = font;
    }

    public FontEntity getFont() {
        return font;
    }
}
