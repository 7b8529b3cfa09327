/*
 * Shows the user's profile and lets them change their nickname, email and push settings and
 * personal-data consent, invite friends, or log out. Every server call goes through the one
 * profileLoader callback object. A caller sets addRequest to a query string and then starts a
 * loader by id, and onCreateLoader hands that string to ProfileLoader, so addRequest must be set
 * before each init or restart. Every finished load, whatever the change, refreshes the whole
 * screen from the returned UserProfile. The first finished load also starts a two-step tutorial,
 * which runs only once as tracked by a stored flag.
 */
package dev.valnotra.ideal.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.michaelflisar.gdprdialog.GDPR;

import dev.valnotra.ideal.ConsentActivity;
import dev.valnotra.ideal.MainActivity;
import dev.valnotra.ideal.R;
import dev.valnotra.ideal.models.UserProfile;
import dev.valnotra.ideal.network.ProfileLoader;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.ProgressDial;

import java.util.Locale;

public class FragmentProfile extends Fragment {

    /**
     * The query is passed to ProfileLoader only when a loader is first created for an id.
     * initLoader hands back the existing loader for a reused id, so each id stands for one fixed
     * query; the nickname loader is restarted for each new name.
     */
    private static final int EMAIL_ENABLE_LOADER_ID = 3;
    private static final int EMAIL_DISABLE_LOADER_ID = 4;
    private static final int PUSH_ENABLE_LOADER_ID = 5;
    private static final int PUSH_DISABLE_LOADER_ID = 6;
    private static final int CHANGE_NICKNAME = 7;
    private static final int PROFILE_LOADER_ID = 2;
    /**
     * Request code for the consent screen, matched in onActivityResult.
     */
    private static final int CONSENT_ACTIVITY_CODE = 8;

    private ImageView editNickname;
    private TextView usernameTV;
    private TextView inviteFriends;
    private TextView logoutTV;
    private TextView invitationCounter;
    private Dialog changeNickDialog;
    private Switch emailSwitch;
    private Switch pushSwitch;
    private Switch consentSwitch;

    /**
     * Query string for the next loader created. An empty value means a plain profile fetch with no
     * change.
     */
    private String addRequest;
    private Uri mInvitationUrl;

    /**
     * Kept across view recreation, so a rebuilt view shows the last balance and score before the
     * reload finishes. Both are null before the first load.
     */
    String userBalance;
    String weeklyScore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getString(R.string.section_profile_title));

        logoutTV = getView().findViewById(R.id.logout_txt);
        usernameTV = getView().findViewById(R.id.username);
        inviteFriends = getView().findViewById(R.id.invite_friend);
        invitationCounter = getView().findViewById(R.id.invitation_counter);
        editNickname = getView().findViewById(R.id.ico_edit);
        emailSwitch = getView().findViewById(R.id.switch_email);
        pushSwitch = getView().findViewById(R.id.switch_push);
        consentSwitch = getView().findViewById(R.id.switch_consent);
        // The switch reflects the consent library's current personal-consent state, and it is read
        // again after the consent screen returns.
        consentSwitch.setChecked(GDPR.getInstance().getConsentState().getConsent().isPersonalConsent());

        // One dialog is built per view and reused each time the nickname editor opens.
        changeNickDialog = new Dialog(getContext());
        changeNickDialog.setContentView(R.layout.popup_change_nickname);

        ((TextView) getView().findViewById(R.id.balance)).setText(userBalance);
        ((TextView) getView().findViewById(R.id.weekly_score)).setText(weeklyScore);

        // Cleared first so the profile loader fetches without sending any change.
        addRequest = "";
        // forceLoad makes a reused loader fetch again instead of keeping its earlier result.
        getLoaderManager().initLoader(PROFILE_LOADER_ID, null, profileLoader).forceLoad();

        inviteFriends.setOnClickListener(v -> shareLink());

        logoutTV.setOnClickListener(v -> {
            // Logout clears stored app data and the consent choice, then hands control to the
            // host. The host must be a MainActivity, or the cast fails.
            AppData.clearAppData();
            GDPR.getInstance().resetConsent();
            ((MainActivity) getActivity()).launchTermsAndConditionsIntent();
        });

        editNickname.setOnClickListener(v -> changeNickname());

        // The switch's new checked state picks both the query and the loader id. The server's
        // reply then resets both switches in onLoadFinished.
        pushSwitch.setOnClickListener(v -> {
            if (pushSwitch.isChecked()) {
                addRequest = "?enable_push=enabled";
                getLoaderManager().initLoader(PUSH_ENABLE_LOADER_ID, null, profileLoader).forceLoad();
            } else {
                addRequest = "?enable_push=disabled";
                getLoaderManager().initLoader(PUSH_DISABLE_LOADER_ID, null, profileLoader).forceLoad();
            }
        });

        emailSwitch.setOnClickListener(v -> {
            if (emailSwitch.isChecked()) {
                addRequest = "?enable_email=enabled";
                getLoaderManager().initLoader(EMAIL_ENABLE_LOADER_ID, null, profileLoader).forceLoad();
            } else {
                addRequest = "?enable_email=disabled";
                getLoaderManager().initLoader(EMAIL_DISABLE_LOADER_ID, null, profileLoader).forceLoad();
            }
        });

        // Consent is reset before the consent screen opens, so that screen asks afresh.
        consentSwitch.setOnClickListener(v -> {
            GDPR.getInstance().resetConsent();
            startActivityForResult(new Intent(getActivity(), ConsentActivity.class), CONSENT_ACTIVITY_CODE);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored: whatever the screen did, the switch is reread from the
        // stored consent state.
        if(requestCode == CONSENT_ACTIVITY_CODE) {
            consentSwitch.setChecked(GDPR.getInstance().getConsentState().getConsent().isPersonalConsent());
        }
    }

    private LoaderManager.LoaderCallbacks<UserProfile> profileLoader = new LoaderManager.LoaderCallbacks<UserProfile>() {
        @Override
        public Loader<UserProfile> onCreateLoader(int id, Bundle args) {
            // addRequest is read only when a loader is created, so later changes affect only
            // loaders created or restarted afterwards.
            return new ProfileLoader(getContext(), addRequest, getView());
        }

        @Override
        public void onLoadFinished(Loader<UserProfile> loader, UserProfile data) {

            try {
                // Any exception in this block, such as a null profile or a number that fails to
                // parse, is caught and ends the update quietly. The views not yet set keep their
                // old values.
                String nickname = data.getNickname();
                String invCounter = data.getInvitation_counter();
                String betTot = data.getBet_tot();
                String betLost = data.getBet_lost();
                String betWon = data.getBet_won();
                String email = AppData.getAppData("email");
                String nation = data.getCountry();

                userBalance = data.getBalance();

                // The flags arrive as strings, and only the exact text true checks a switch.
                if (data.getEmail_enabled().equals("true")) {
                    emailSwitch.setChecked(true);
                } else {
                    emailSwitch.setChecked(false);
                }

                if (data.getPush_enabled().equals("true")) {
                    pushSwitch.setChecked(true);
                } else {
                    pushSwitch.setChecked(false);
                }

                weeklyScore = data.getWeeklyscore();

                // The total counts only won and lost bets. Example: betWon 3 and betLost 1 give a
                // total of 4, and 3 / 4 * 100 formats as 75.0%.
                float totalBet = Float.parseFloat(betWon) + Float.parseFloat(betLost);
                // When both counts are zero the division is 0 / 0 and gives NaN, but the check
                // below keeps it off screen.
                String betPercent = String.format(Locale.ENGLISH,"%.1f", Float.parseFloat(betWon) / totalBet * 100.0F) + "%";

                // Win percentage is only shown once at least one bet is settled
                if (totalBet > 0.0F) {
                    ((TextView) getView().findViewById(R.id.bet_percent)).setText(betPercent);
                }

                ((TextView) getView().findViewById(R.id.username)).setText(nickname);
                ((TextView) getView().findViewById(R.id.email)).setText(email);
                ((TextView) getView().findViewById(R.id.country)).setText(nation);
                ((TextView) getView().findViewById(R.id.balance)).setText(userBalance);
                ((TextView) getView().findViewById(R.id.weekly_score)).setText(weeklyScore);
                ((TextView) getView().findViewById(R.id.best_week_bet)).setText(data.getBest_bet_weekly());
                ((TextView) getView().findViewById(R.id.best_bet_ever)).setText(data.getBest_bet_ever());
                ((TextView) getView().findViewById(R.id.bet_tot)).setText(betTot);
                ((TextView) getView().findViewById(R.id.bet_won)).setText(betWon);
                ((TextView) getView().findViewById(R.id.invitation_counter)).setText(invCounter + "/10");

                // The flag is set right after the tutorial starts, so it runs on the first
                // successful load only, even if the user leaves partway through.
                if(!(AppData.getBoolean("tutorial_profile_done"))) {
                    profileTutorial(0);
                    AppData.setBoolean("tutorial_profile_done", true);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onLoaderReset(Loader<UserProfile> loader) {

        }
    };

    /**
     * Builds a short dynamic link whose target carries the user's stored email as the invitedby
     * parameter. The progress dialog is dismissed in the success and the failure listener.
     */
    private void shareLink() {
        ProgressDial.getInstance(getContext()).show();
        String email = AppData.getAppData("email");
        String inviteLink = "https://play.google.com/store/apps/details?id=dev.valnotra.ideal&invitedby=" + email;

        // The short link is built asynchronously, so both listeners run later, after shareLink has
        // returned.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(inviteLink))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                        .build())
                .buildShortDynamicLink()
                .addOnSuccessListener(shortDynamicLink -> {
                    ProgressDial.getInstance(getContext()).dismiss();
                    // On success, the short link's text goes to the system share sheet.
                    openShareWindow(shortDynamicLink.getShortLink().toString());
                })
                .addOnFailureListener(e -> ProgressDial.getInstance(getContext()).dismiss());
    }

    private void openShareWindow(String url) {
        // Any failure to build or launch the chooser is swallowed, and the share then does
        // nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, "\n" + "Let me recommend you this application" + "\n\n" + url);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.section_profile_share_title)));
        } catch (Exception e) {
        }
    }

    private void changeNickname() {
        final EditText edtNick = changeNickDialog.findViewById(R.id.edt_nickname);
        final TextView helpText = changeNickDialog.findViewById(R.id.help_text);
        final Button btnApply = changeNickDialog.findViewById(R.id.btn_apply);

        // The current nickname is shown as a hint, not as text, so pressing Apply with an empty
        // field sends an empty nickname.
        edtNick.setHint(usernameTV.getText());

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = edtNick.getText().toString();

                // Names containing @ are rejected. The dialog stays open and shows an error note
                // in the fail colour.
                if (!nickname.contains("@")) {
                    // Uri.encode escapes spaces and reserved characters so the name fits in the
                    // query string.
                    addRequest = "?nickname=" + Uri.encode(nickname);
                    // Unlike initLoader above, restartLoader builds a new ProfileLoader each time,
                    // so every apply sends the name just typed.
                    getLoaderManager().restartLoader(CHANGE_NICKNAME, null, profileLoader).forceLoad();
                    changeNickDialog.dismiss();
                } else {
                    helpText.setText("Invalid character: @");
                    helpText.setTextColor(getResources().getColor(R.color.colorFail));
                }
            }
        });

        changeNickDialog.show();
    }

    /**
     * Step 0 highlights the nickname edit icon. When that overlay is hidden, it calls itself with
     * step 1 to highlight the invite link, and any other step shows nothing. Touches outside the
     * highlight are blocked while each overlay is shown.
     */
    private void profileTutorial(int step) {
        ShowcaseView.Builder builder = new ShowcaseView.Builder(getActivity())
                .withNewStyleShowcase()
                .setStyle(R.style.ShowcaseTheme)
                .blockAllTouches();

        if(step == 0) {
            builder.setTarget(new ViewTarget(editNickname))
                    .setContentTitle(getResources().getString(R.string.tutorial_profile_nickname_title))
                    .setContentText(getResources().getString(R.string.tutorial_profile_nickname_text))
                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                            profileTutorial(1);
                        }
                    }).build();
        }
        else if(step == 1) {
            builder.setTarget(new ViewTarget(inviteFriends))
                    .setContentTitle(getResources().getString(R.string.tutorial_profile_share_title))
                    .setContentText(getResources().getString(R.string.tutorial_profile_share_text))
                    .build();
        }
    }
}
