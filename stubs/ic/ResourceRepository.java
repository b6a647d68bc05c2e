/* Stand-in for the photo-editor module's resource catalogue (editor-only helper): the catalogue is never fetched. */
package ic;

import com.prisario.photoeditor.entity.ResourceBean;

/**
 * The catalogue of downloadable stickers. It comes from the resource server, which is never
 * contacted, so there is none.
 */
public class ResourceRepository {

    private ResourceRepository() {
    }

    /** Asks for a fresh catalogue; nothing is fetched. */
    public static void requestUpdate() {
    }

    /** The catalogue, or null when there is none (always, here). */
    public static ResourceBean getResourceBean() {
        return null;
    }
}
