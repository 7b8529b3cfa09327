package dev.valnotra.ideal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class ConsentActivity extends AppCompatActivity implements GDPR.IGDPRCallback {

    private GDPRSetup mSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. charge GDPR class and give context
        GDPR.getInstance().init(this);
        // 2. create a setup object which defines which ad networks should be used and optionally some extra settings
        mSetup = new GDPRSetup(GDPRDefinitions.ADMOB, GDPRDefinitions.APPODEAL);
        mSetup.withPrivacyPolicy(getResources().getString(R.string.privacy_url))
                .withForceSelection(true)
                .withCustomDialogTheme(R.style.GDPRTheme);
        // 3. check and show GDPR dialog if necessary
        overrideGDPR();
    }

    // Helper methods

    private void overrideGDPR() {
        showGDPRIfNecessary();
    }

    private void showGDPRIfNecessary() {
        // 3. check and show GDPR dialog if necessary
        GDPR.getInstance().checkIfNeedsToBeShown(this, mSetup);
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData gdprPreperationData) {
        GDPR.getInstance().showDialog(this, mSetup, gdprPreperationData.getLocation());
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean wasForcedByUserClick) {
        finish();
    }
}
