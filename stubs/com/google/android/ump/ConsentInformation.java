// Stand-in for the User Messaging Platform consent SDK, which cannot be had here.
package com.google.android.ump;

import android.app.Activity;

/** No consent form is required here, so ads may be requested once the update has completed. */
public class ConsentInformation {
    private boolean mUpdated;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        mUpdated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return mUpdated;
    }
}
