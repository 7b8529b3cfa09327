/*
 * Routes the app's start and navigation. onCreate sets up AppData and GDPR and registers the
 * connectivity and close receivers. On a fresh start it either shows the home section when a token
 * is stored, or starts the chain of terms, consent and login. onActivityResult moves that chain on
 * one screen per result. onLoggedIn ends the chain by showing the home section and starting
 * CheckDeviceService, which both launch methods stop again. The options menu builds one item per
 * section, and the item id picks the fragment class from SECTIONS.
 */
package dev.valnotra.ideal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.michaelflisar.gdprdialog.GDPR;

import dev.valnotra.ideal.fragments.FragmentEventContainer;
import dev.valnotra.ideal.fragments.FragmentFAQ;
import dev.valnotra.ideal.fragments.FragmentLastBets;
import dev.valnotra.ideal.fragments.FragmentMyRewards;
import dev.valnotra.ideal.fragments.FragmentProfile;
import dev.valnotra.ideal.fragments.FragmentPromotions;
import dev.valnotra.ideal.fragments.FragmentRanking;
import dev.valnotra.ideal.fragments.FragmentReward;
import dev.valnotra.ideal.network.CheckConnectivity;
import dev.valnotra.ideal.services.CheckDeviceService;
import dev.valnotra.ideal.utils.AppData;

/**
 * The start: terms, consent and login while no token is stored, then the home section. The menu
 * reaches the eight sections.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request codes that let onActivityResult tell which screen of the terms, consent and login
     * chain has returned.
     */
    private static final int TERMS_REQUEST = 1;
    private static final int CONSENT_REQUEST = 2;
    private static final int LOGIN_REQUEST = 3;
    /**
     * Indexed by menu item id. There are eight classes against seven titles, so index 7
     * (FragmentPromotions) is reached by the literal PROMOTIONS item that is added after the
     * titled ones.
     */
    private static final Class<?>[] SECTIONS = {FragmentEventContainer.class, FragmentLastBets.class,
            FragmentRanking.class, FragmentReward.class, FragmentMyRewards.class, FragmentProfile.class,
            FragmentFAQ.class, FragmentPromotions.class};
    private static final int[] SECTION_TITLES = {R.string.main_home_title, R.string.section_last_bets_title,
            R.string.section_ranking_title, R.string.section_reward_title, R.string.section_myrewards_title,
            R.string.section_profile_title, R.string.section_faq_title};

    /**
     * Registered in onCreate for the platform connectivity broadcast and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    private final BroadcastReceiver connectivity = new CheckConnectivity();
    /**
     * Registered on the LocalBroadcastManager, so it hears the close action only when it is sent
     * inside this app's process.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Another device took the account: CheckDeviceService removed the token
            launchLoginIntent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppData.init(getApplicationContext());
        GDPR.getInstance().init(this);
        // Both receivers are registered before the early return below, so onDestroy can unregister
        // them on every path.
        registerReceiver(connectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("dev.valnotra.ideal.close"));
        // On recreation the fragment manager restores the section that was shown, so the start
        // flow is not run a second time.
        if (savedInstanceState != null) return;
        if (AppData.getAppData(AppData.TOKEN) == null) launchTermsAndConditionsIntent();
        else onLoggedIn();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * Falls back to a new, unattached View when nothing has focus, so there is still a view to
     * take the window token from.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Stops the device check before leaving the logged-in state; onLoggedIn starts it again after
     * a successful login.
     */
    public void launchTermsAndConditionsIntent() {
        stopService(new Intent(this, CheckDeviceService.class));
        startActivityForResult(new Intent(this, TermsAndConditions.class), TERMS_REQUEST);
    }

    private void launchLoginIntent() {
        stopService(new Intent(this, CheckDeviceService.class));
        startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST);
    }

    private void onLoggedIn() {
        showSection(new FragmentEventContainer());
        startService(new Intent(this, CheckDeviceService.class));
    }

    /**
     * Replaces whatever fills the content view and adds no back-stack entry, so Back does not
     * return to the previous section.
     */
    private void showSection(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from terms moves on to consent. Consent leads to login whatever its
        // result, and only RESULT_OK from login shows home. Any other result starts nothing.
        if (requestCode == TERMS_REQUEST && resultCode == RESULT_OK)
            startActivityForResult(new Intent(this, ConsentActivity.class), CONSENT_REQUEST);
        else if (requestCode == CONSENT_REQUEST) launchLoginIntent();
        else if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) onLoggedIn();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids and orders are the loop index 0 to 6, then 7 for PROMOTIONS, matching the
        // SECTIONS positions; for example, id 5 opens FragmentProfile.
        for (int i = 0; i < SECTION_TITLES.length; i++) menu.add(Menu.NONE, i, i, SECTION_TITLES[i]);
        menu.add(Menu.NONE, SECTION_TITLES.length, SECTION_TITLES.length, "PROMOTIONS");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds a fresh fragment from its class name through the fragment factory, which needs
        // the class to have a no-argument constructor. Every item is handled, so the method
        // returns true.
        showSection(getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), SECTIONS[item.getItemId()].getName()));
        return true;
    }
}
