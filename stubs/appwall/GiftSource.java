/* Stand-in for the app-wall SDK's entry list: it stays empty, since the wall's server is never contacted. */
package appwall;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The entries currently on the app wall (always none here).
 */
public class GiftSource {

    public interface Finder {
        GiftEntity find(List<GiftEntity> gifts);
    }

    private final List<GiftEntity> gifts = new ArrayList<>();

    public List<GiftEntity> getGifts() {
        return Collections.unmodifiableList(gifts);
    }

    /**
     * Hands the current entries to the finder and returns its choice.
     */
    public Object find(Finder finder) {
        return finder.find(getGifts());
    }
}
