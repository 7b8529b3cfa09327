// Stand-in for GDPRDialog's GDPR: asks for ad consent in an AlertDialog and keeps the answer in
// SharedPreferences. Callbacks run on the main thread.
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.widget.TextView;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.Locale;

public final class GDPR {
    private static final GDPR INSTANCE = new GDPR();
    private static final String KEY = "consent";
    private static final String EEA = "AT BE BG CY CZ DE DK EE ES FI FR GB GR HR HU IE IS IT LI LT LU LV MT NL NO PL PT RO SE SI SK";
    private Context context;

    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);
    }

    private GDPR() {
    }

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        if (context == null) {
            throw new IllegalStateException("GDPR.init was not called");
        }
        return context.getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE);
    }

    public GDPRConsentState getConsentState() {
        return new GDPRConsentState(GDPRConsent.valueOf(prefs().getString(KEY, GDPRConsent.UNKNOWN.name())));
    }

    public void resetConsent() {
        prefs().edit().remove(KEY).commit();
    }

    /** Asks for consent while it is unknown, else reports the stored state as not new. */
    public <T extends Activity & IGDPRCallback> void checkIfNeedsToBeShown(T activity, GDPRSetup setup) {
        // This stub never reads setup and takes the location only from the default locale's
        // country code (IN_EAA_OR_UNKNOWN when that code is not two letters long or is in the list
        // above), unlike GDPRDialog, where the location checks chosen in the setup decide it.
        GDPRConsentState state = getConsentState();
        String country = Locale.getDefault().getCountry();
        GDPRLocation location = country.length() == 2 && !EEA.contains(country)
                ? GDPRLocation.NOT_IN_EAA : GDPRLocation.IN_EAA_OR_UNKNOWN;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state.getConsent() == GDPRConsent.UNKNOWN) {
                activity.onConsentNeedsToBeRequested(new GDPRPreperationData(location));
            } else {
                activity.onConsentInfoUpdate(state, false);
            }
        });
    }

    /** Offers personalised or non-personalised ads; stores the choice and reports it as new. */
    public <T extends Activity & IGDPRCallback> void showDialog(T activity, GDPRSetup setup, GDPRLocation location) {
        if (activity.isFinishing()) {
            return;
        }
        StringBuilder msg = new StringBuilder(location == GDPRLocation.NOT_IN_EAA ? "" : "Under the GDPR we need your consent. ")
                .append("We and our ad partners use your data to show you ads:");
        for (GDPRNetwork n : setup.networks) {
            msg.append("\n\u2022 ").append(n.name);
        }
        msg.append("\n\nYou can change your choice any time in your profile.");
        if (setup.policyLink != null) {
            msg.append("\n\nPrivacy policy: ").append(setup.policyLink);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, setup.theme)
                .setTitle("Your data, your choice")
                .setMessage(msg)
                .setCancelable(!setup.forceSelection)
                .setPositiveButton("Personalised ads", (d, w) -> choose(activity, GDPRConsent.PERSONAL_CONSENT))
                .setNegativeButton("Non-personalised ads", (d, w) -> choose(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY))
                .setOnCancelListener(d -> activity.onConsentInfoUpdate(getConsentState(), false))
                .show();
        TextView text = dialog.findViewById(android.R.id.message);
        if (text != null) {
            Linkify.addLinks(text, Linkify.WEB_URLS);
        }
    }

    private void choose(IGDPRCallback callback, GDPRConsent consent) {
        prefs().edit().putString(KEY, consent.name()).commit();
        callback.onConsentInfoUpdate(getConsentState(), true);
    }
}
