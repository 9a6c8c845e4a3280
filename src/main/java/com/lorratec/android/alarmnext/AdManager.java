package com.lorratec.android.alarmnext;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.vungle.ads.VunglePrivacySettings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows a banner only after two steps finish: Audience Network initialization, then a consent
 * check. A banner requested before the first step ends is parked and replayed from
 * onInitialized().
 */
public class AdManager implements AudienceNetworkAds.InitListener {

    private static final boolean DEBUG = false;
    private static final String DEVICE_HASH_ID = "D1269DC676520CA4D207A8AEFBA8E7A7";

    /**
     * Set by the first initializeMobileAdsSdk() call. Both the consent callback and the early
     * check in showGdprConsentRequestAndLoadAdBanner() may call it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private Activity mActivity;
    private Context mContext;
    private ConsentInformation consentInformation;
    private FrameLayout mAdContainer;
    private String mAdUnitId;
    private boolean mInitializeFinished = false;
    private boolean mLoadBannerSuspended = false;

    /**
     * Audience Network initialization starts before the fields are set. If the SDK is already
     * initialized, no callback follows, and mInitializeFinished is set here instead.
     */
    public AdManager(Activity activity, Context context) {
        initializeAudienceNetwork(activity);
        mActivity = activity;
        mContext = context;
    }

    /**
     * Only the latest container and unit id are kept. Calling this twice before initialization
     * ends loads one banner, into the second container.
     */
    public void loadAdBanner(FrameLayout adContainer, String adUnitId) {
        mAdContainer = adContainer;
        mAdUnitId = adUnitId;

        // Charge le banner de pub uniquement si l'initialisation du SDK Audience Network est terminée a la fin de la fonction onInitialized().
        if (mInitializeFinished) {
            showGdprConsentRequestAndLoadAdBanner();
        } else {
            mLoadBannerSuspended = true;
        }
    }

    private void showGdprConsentRequestAndLoadAdBanner() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        // Kept in a field because the consent callbacks read it after this method has returned.
        consentInformation = UserMessagingPlatform.getConsentInformation(mActivity);
        consentInformation.requestConsentInfoUpdate(
                mActivity,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            mActivity,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // A form error is only logged. canRequestAds() is still
                                    // checked, since consent from an earlier session may allow ads
                                    // anyway.
                                    Log.w("alarmnext", String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                                }

                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                formError -> Log.w("alarmnext", String.format("%s: %s", formError.getErrorCode(), formError.getMessage())));

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // Consent from an earlier session lets ads load without waiting for the update. The
            // atomic flag turns the later callback call into a no-op.
            initializeMobileAdsSdk();
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet makes the first caller win. The banner view is added to the container only
        // once.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Configure les paramètres de confidentialité de Vungle.
        initializeVungle();

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Create the ad view.
        AdView adView = new AdView(mContext);

        // Set the ad unit ID.
        adView.setAdUnitId(mAdUnitId);
        setAdListener(adView);

        // Add the view to the ad layout.
        mAdContainer.addView(adView);

        // Build the ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Set the ad size based on the screen resolution.
        adView.setAdSize(getAdSize());

        // Load and start the ad.
        try {
            // A failing load is only printed, so the spacer below is still sized.
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On adapte la hauteur de l'espace laissé à la hauteur de la publicité.
        final View adSpacer = mAdContainer.findViewById(R.id.ad_spacer);
        if (adSpacer != null) {
            // The ad height is in dp and is converted to pixels. For example, 50 dp at density
            // 2.75 gives 137 px, since the cast truncates 137.5.
            adSpacer.getLayoutParams().height = (int)(getAdSize().getHeight() * mContext.getResources().getDisplayMetrics().density);
            adSpacer.requestLayout();
        }
    }

    // Determine the size of the Google Mobile Ads Banner bases on the device width.
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The width is converted to dp for the adaptive size. For example, 1080 px at density 2.75
        // gives 392 dp, since the cast truncates 392.7.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    /**
     * Called before MobileAds.initialize(), so these flags are already set when Mobile Ads
     * initialization starts.
     */
    private void initializeVungle() {
        // Indique si l'application souhaite que Vungle honore les conditions GDPR.
        VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");
        VunglePrivacySettings.setCCPAStatus(true);
    }

    private void initializeAudienceNetwork(Context context) {
        if(!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(this)
                    .initialize();
        } else {
            // The SDK is already initialized and no onInitialized() call will come, so
            // loadAdBanner() can proceed at once.
            mInitializeFinished = true;
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
        Log.d("alarmnext", "Meta Audience Network status = " + initResult.getMessage());
        mInitializeFinished = true;

        // L'initialisation du SDK Audience Network est terminée, donc on charge la pub maintenant.
        if (mLoadBannerSuspended) {
            // Replays a request parked by loadAdBanner(). The flag is cleared afterwards so the
            // request runs once.
            showGdprConsentRequestAndLoadAdBanner();
            mLoadBannerSuspended = false;
        }
    }

    private void setAdListener(AdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("alarmnext", "************************* onAdLoaded() *************************");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d("alarmnext", "************************* onAdFailedToLoad() *************************");
            }

            @Override
            public void onAdOpened() {
                Log.d("alarmnext", "************************* onAdOpened() *************************");
            }

            @Override
            public void onAdClicked() {
                Log.d("alarmnext", "************************* onAdClicked() *************************");
            }

            @Override
            public void onAdClosed() {
                Log.d("alarmnext", "************************* onAdClosed() *************************");
            }
        });
    }
}
