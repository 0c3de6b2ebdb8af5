package app.ads;

import android.content.Context;

import com.zenralix.ads.lib.model.PsSeverProducer;

/**
 * An in-house ad item. It has the shape of a PS offer and opens the store the same way; only its
 * ad source differs.
 */
public final class AdItemNativeAd extends OfferNativeAd {

    public AdItemNativeAd(PsSeverProducer.Offer offer, Context context, int pageId) {
        super(offer, context, pageId);
    }

    @Override
    public int getAdSource() {
        // 2 is the in-house source id, the key AdLoadRequest.callbacks uses for it.
        return 2;
    }
}
