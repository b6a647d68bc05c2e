/*
 * Single-method callback that receives a GiftEntity through onGiftLoaded.
 */
package app.imageloader;

import com.prisario.appwall.GiftEntity;

public interface GiftListener {

    void onGiftLoaded(GiftEntity giftEntity);
}
