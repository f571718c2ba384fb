/*
 * Runs the ad consent flow for one activity. requestConsentInfoUpdate refreshes the consent state.
 * Only when a form is available does loadForm load it, and it shows the form only while the status
 * is REQUIRED. Errors from either step are ignored, so the app simply goes on without a form.
 */
package com.valrelin.anniversaryvideomaker;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks the ad consent SDK whether consent is needed and shows its form when it is required.
 */
public class Gdrp {
    private final Activity activity;
    private ConsentInformation consentInformation;

    public Gdrp(Activity activity) {
        this.activity = activity;
    }

    public void setGdrp() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            if (consentInformation.isConsentFormAvailable()) {
                loadForm();
            }
        }, formError -> {
        });
    }

    private void loadForm() {
        UserMessagingPlatform.loadConsentForm(activity, consentForm -> {
            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                // The dismiss callback loads the form again; the loop ends once the status is no
                // longer REQUIRED, so the form keeps coming back until the user answers.
                consentForm.show(activity, formError -> loadForm());
            }
        }, formError -> {
        });
    }
}
