/* Stand-in for the photo-editor module's sticker adjustment page (editor-only helper). */
package nd;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.view.sticker.StickerView;

/**
 * Tool page for adjusting a sticker (opacity, colour).
 */
public class AdjustToolPanel extends ToolPanel {

    public AdjustToolPanel(AppCompatActivity activity, StickerView stickerView, boolean textMode) {
        super(activity, stickerView, textMode);
    }
}
