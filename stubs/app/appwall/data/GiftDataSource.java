/* Stand-in for the app-wall SDK's entry store: it holds no entries. */
package app.appwall.data;

import com.prisario.appwall.GiftEntity;

import app.appwall.query.GiftRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored app-wall entries and the listeners told when one changes.
 */
public class GiftDataSource {

    public interface GiftChangeListener {
        void onGiftChanged(GiftEntity gift);
    }

    /**
     * Tells every registered listener about a changed entry.
     */
    public static class Notifier {
        private final List<GiftChangeListener> listeners = new ArrayList<>();

        public void addListener(GiftChangeListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(GiftChangeListener listener) {
            listeners.remove(listener);
        }

        public void onGiftChanged(GiftEntity gift) {
            for (GiftChangeListener listener : new ArrayList<>(listeners)) {
                listener.onGiftChanged(gift);
            }
        }
    }

    private final Notifier notifier = new Notifier();

    /**
     * The entry whose icon or APK has the request's url; null, as the store is empty.
     */
    public Object query(GiftRequest request) {
        return null;
    }

    public Notifier getNotifier() {
        return notifier;
    }
}
