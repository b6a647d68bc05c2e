/*
 * Shows the screen for removing ads, offering a monthly subscription and a lifetime purchase as
 * two selectable tabs. A single billing listener handles product results, both the cached queries
 * made in initViews and later BillingManager updates. It records ownership, switches to the
 * purchased panel once either product is owned, and fills in prices as they arrive. Each price
 * flipper starts on its second child and moves to the first once a non-empty price is known. The
 * listener is registered in initViews and removed in onDestroy.
 */
package com.prisario.gallery.activity;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.gallery.AppConfig;
import app.resources.DrawableIds;
import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;

import display.ImmersiveUtil;

import util.StatusBarUtil;
import util.WindowUtils;

import policy.PolicyConfig;

import billing.BillingListener;
import billing.BillingManager;

public class RemoveAdsActivity extends BaseActivity implements View.OnClickListener {

    private View subsTab;
    private View lifetimeTab;

    private TextView subsNote;
    private TextView lifetimeNote;

    private TextView subsMonthPrice;

    private TextView lifetimePrice;
    private TextView lifetimeOriginalPrice;
    private TextView gradientText;
    private ViewFlipper subsFlipper;
    private ViewFlipper lifetimeFlipper;
    private ImageView adsIcon;
    /**
     * Ownership of the monthly product; each result for that product overwrites it.
     */
    private boolean subsMonth;
    /**
     * Ownership of the lifetime product; once true, later results for it cannot reset it.
     */
    private boolean lifetimeVip;
    /**
     * True until the first non-empty lifetime price selects the lifetime tab; after that the
     * user's tab choice is left alone.
     */
    private boolean defaultTabPending = true;

    /**
     * Posted to the view so it runs after layout, when getWidth returns the measured width, and
     * the gradient spans the text from left to right. CLAMP holds the end colours beyond the
     * edges. A zero width, as before layout, would collapse the gradient to a single point.
     */
    private void applyGradientText(TextView textView) {
        textView.post(() -> {
            Paint paint = textView.getPaint();
            float[] fArr = {0, 1};
            int[] iArr = {-13924353, -10855181};
            paint.setShader(new LinearGradient(0.0f, 0.0f, textView.getWidth(), 0.0f, iArr, fArr, Shader.TileMode.CLAMP));
            textView.invalidate();
        });
    }

    /**
     * True swaps the icon and replaces the purchase panel with the purchased panel. False only
     * sets the inactive icon and leaves both panels as they are.
     */
    private void updateAdsState(boolean hideAds) {
        if (hideAds) {
            adsIcon.setImageResource(DrawableIds.vipActive);
            findViewById(ResourceIds.purchasePanel).setVisibility(View.GONE);
            findViewById(ResourceIds.purchasedPanel).setVisibility(View.VISIBLE);
            applyGradientText((TextView) findViewById(ResourceIds.purchasedTitle));
            return;
        }
        adsIcon.setImageResource(DrawableIds.vipInactive);
    }

    /**
     * Ignores the event value and acts on the product id. Ownership is updated first so the panel
     * reflects this result, then that product's price views are filled.
     */
    private final BillingListener billingListener = (event, product) -> {
        if ("gallerystory_subs_month".equals(product.getProductId())) {
            subsMonth = product.isPurchased();
        } else if ("gallerystory_lifetime_vip".equals(product.getProductId())) {
            if (!lifetimeVip) {
                lifetimeVip = product.isPurchased();
            }
        }
        // Owning either product is enough to hide ads.
        updateAdsState(subsMonth || lifetimeVip);
        if ("gallerystory_subs_month".equals(product.getProductId())) {
            // An empty price leaves the placeholder child showing, though the empty text is still
            // set.
            if (!TextUtils.isEmpty(product.getPrice())) {
                subsFlipper.setDisplayedChild(0);
            }
            subsMonthPrice.setText(product.getPrice());
        } else if ("gallerystory_lifetime_vip".equals(product.getProductId())) {
            if (!TextUtils.isEmpty(product.getPrice())) {
                lifetimeFlipper.setDisplayedChild(0);
                // The first time a lifetime price arrives, the lifetime tab is selected and the
                // subscription note hidden. With the lifetime note shown just below, this ends in
                // the same state as tapping the lifetime tab.
                if (this.defaultTabPending) {
                    this.defaultTabPending = false;
                    this.lifetimeTab.setSelected(true);
                    this.subsTab.setSelected(false);
                    this.lifetimeNote.setVisibility(View.GONE);
                    this.subsNote.setVisibility(View.INVISIBLE);
                }
                lifetimeNote.setVisibility(View.VISIBLE);
            }
            lifetimePrice.setText(product.getPrice());
            // The struck-through original price is twice the real price, worked out from micros:
            // 4,990,000 micros gives 4.99 and is shown as 9.98.
            float originalPrice = (product.getPriceMicros() / 1000f / 1000) * 2;
            try {
                lifetimeOriginalPrice.setVisibility(View.VISIBLE);
                String currency = product.getCurrencyCode();
                // A null currency code becomes an empty prefix. If formatting throws, the original
                // price is hidden instead; the format uses the default locale, so the decimal
                // separator may be a comma.
                if (currency == null) {
                    currency = "";
                }
                lifetimeOriginalPrice.setText(currency + String.format("%.2f", originalPrice));
            } catch (Exception e) {
                lifetimeOriginalPrice.setVisibility(View.GONE);
            }
        }
    };

    public static void startRemoveAds(BaseActivity activity) {
        AndroidUtil.start(activity, RemoveAdsActivity.class);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Resets the state flags, since this screen may be set up again without a new instance.
        this.defaultTabPending = true;
        this.subsMonth = false;
        this.lifetimeVip = false;
        adsIcon = view.findViewById(ResourceIds.vipIcon);
        subsNote = view.findViewById(ResourceIds.subsNote);
        lifetimeNote = view.findViewById(ResourceIds.lifetimeNote);
        subsNote.setVisibility(View.INVISIBLE);
        lifetimeNote.setVisibility(View.GONE);
        subsMonthPrice = view.findViewById(ResourceIds.subsPrice);
        lifetimePrice = view.findViewById(ResourceIds.lifetimePrice);
        lifetimeOriginalPrice = view.findViewById(ResourceIds.lifetimeOriginalPrice);
        // The original price is drawn struck through.
        lifetimeOriginalPrice.setPaintFlags(lifetimeOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        gradientText = view.findViewById(ResourceIds.gradientTitle);
        subsTab = findViewById(ResourceIds.subsTab);
        subsTab.setOnClickListener(this);
        lifetimeTab = findViewById(ResourceIds.lifetimeTab);
        lifetimeTab.setOnClickListener(this);
        findViewById(ResourceIds.backButton).setOnClickListener(this);
        findViewById(ResourceIds.restoreButton).setOnClickListener(this);
        findViewById(ResourceIds.purchaseButton).setOnClickListener(this);

        TextView termsText = view.findViewById(ResourceIds.termsLink);
        termsText.getPaint().setFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsText.setOnClickListener(this);
        TextView privacyText = view.findViewById(ResourceIds.privacyLink);
        privacyText.getPaint().setFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyText.setOnClickListener(this);
        subsFlipper = view.findViewById(ResourceIds.subsPriceFlipper);
        lifetimeFlipper = view.findViewById(ResourceIds.lifetimePriceFlipper);
        // Child 1 stays showing until a non-empty price for that product reaches the listener.
        subsFlipper.setDisplayedChild(1);
        lifetimeFlipper.setDisplayedChild(1);
        // Cached results for both products are applied first, then refresh asks BillingManager for
        // updates, which reach the listener once it is registered. The value passed as event is
        // never read by the listener.
        billingListener.onProductResult(3, BillingManager.getInstance().queryProduct("gallerystory_lifetime_vip"));
        billingListener.onProductResult(3, BillingManager.getInstance().queryProduct("gallerystory_subs_month"));
        BillingManager.getInstance().refresh();
        BillingManager.getInstance().getListenerRegistry().addListener(billingListener);
        // Ads already disabled in AppConfig count as purchased for the panel state.
        updateAdsState(subsMonth || lifetimeVip || !AppConfig.adEnabled);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityRemoveAds;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        // Window flags, immersive mode and the translucent status bar are applied before the base
        // intent parsing.
        WindowUtils.applyWindowFlags(this, true, 0, true, true, 0);
        ImmersiveUtil.setImmersive(this, true);
        StatusBarUtil.applyTranslucentStatusBar(this);
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    /**
     * Tab taps move the selection and swap the notes. The purchase button buys whichever tab is
     * selected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.subsTab) {
            this.subsTab.setSelected(true);
            this.lifetimeTab.setSelected(false);
            lifetimeNote.setVisibility(View.GONE);
            subsNote.setVisibility(View.VISIBLE);
        } else if (v.getId() == ResourceIds.lifetimeTab) {
            this.lifetimeTab.setSelected(true);
            this.subsTab.setSelected(false);
            lifetimeNote.setVisibility(View.VISIBLE);
            subsNote.setVisibility(View.INVISIBLE);
        } else if (v.getId() == ResourceIds.backButton) {
            onBackPressed();
        } else if (v.getId() == ResourceIds.restoreButton) {
            BillingManager.getInstance().restore();
        } else if (v.getId() == ResourceIds.privacyLink) {
            PrivacyPolicyActivity.open(this, new PolicyConfig().setTitle(getString(StringIds.privacyPolicy)).setChineseUrl("https://privacy.example/gallery/AppPrivacy_cn.html").setUrl("https://privacy.example/gallery/AppPrivacy.html").setBackground(new ColorDrawable(Color.WHITE)).setTextColor(Color.BLACK).setBarColor(Color.WHITE).setNightMode(false));
        } else if (v.getId() == ResourceIds.termsLink) {
            PrivacyPolicyActivity.open(this, new PolicyConfig().setAssetName("Terms.html").setChineseAssetName("Terms_cn.html").setUrl("https://privacy.example/gallery/Terms.html").setChineseUrl("https://privacy.example/gallery/Terms_cn.html").setTitle(getString(StringIds.termsOfService)).setBackground(new ColorDrawable(Color.WHITE)).setTextColor(Color.BLACK).setBarColor(Color.WHITE).setNightMode(false));
        } else if (v.getId() == ResourceIds.purchaseButton) {
            // If neither tab is selected, nothing is bought.
            if (this.subsTab.isSelected()) {
                // no monthly subscription once the lifetime version is owned
                if (!this.lifetimeVip) {
                    BillingManager.getInstance().purchase(this, "gallerystory_subs_month");
                }
            } else if (this.lifetimeTab.isSelected()) {
                BillingManager.getInstance().purchase(this, "gallerystory_lifetime_vip");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so BillingManager stops calling into this destroyed screen.
        BillingManager.getInstance().getListenerRegistry().removeListener(billingListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gradient is applied again on each resume.
        applyGradientText(gradientText);
    }
}
