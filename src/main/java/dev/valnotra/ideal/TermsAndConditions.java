/*
 * Shows a terms screen that the user must accept before the activity finishes with RESULT_OK, and
 * lets them pick a country that is stored through AppData. onCreate saves the first code of
 * country_array_code when no country is stored yet, then selects the matching spinner row. It also
 * builds an acceptance sentence whose terms and privacy parts are clickable spans. Tapping either
 * span loads its URL into the WebView of one shared Dialog and shows it. Spinner labels
 * (country_array) and codes (country_array_code) are matched by position, so both arrays must keep
 * the same order and length.
 */
package dev.valnotra.ideal;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import dev.valnotra.ideal.utils.AppData;

import java.util.Arrays;

public class TermsAndConditions extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "TermsAndConditions";

    private WebView webView;
    private Dialog dialog;
    private TextView termsPrivacyView;
    private Spinner spinner;
    private String[] arrayCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        // Created once and reused by openPrivacy and openTerms; its layout must contain
        // terms_web_view.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_terms_and_conditions);

        // INTERNAL COUNTRY CODES
        arrayCountry = getResources().getStringArray(R.array.country_array_code);

        // AppData must be initialised before the getAppData and setAppData calls below.
        AppData.init(getApplicationContext());
        // Set default country
        if (AppData.getAppData("country") == null)
            AppData.setAppData("country", arrayCountry[0]);

        // GET UI ITEMS
        termsPrivacyView = findViewById(R.id.textView2);

        // Create country spinner
        spinner = findViewById(R.id.country_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( this,R.array.country_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Maps the stored code back to a label row by position, e.g. a stored code at index 2 of
        // the code array selects the third label.
        spinner.setSelection(Arrays.asList(arrayCountry).indexOf(AppData.getAppData("country")));
        spinner.setOnItemSelectedListener(this);

        // UNDERLINE LINKS PRIVACY AND TERMS
        final String privacy = this.getString(R.string.privacy_string);
        final String terms = this.getString(R.string.terms_string);
        // The format resource receives terms and privacy as arguments, so the spans below find
        // them by searching the formatted text.
        String string = getString(R.string.accept_terms_and_conditions, terms, privacy);
        SpannableStringBuilder str = new SpannableStringBuilder(string);

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openPrivacy();
            }
        };

        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openTerms();
            }
        };

        // Each span covers the first occurrence of its text, from its start index to start plus
        // length, e.g. start 20 and length 14 gives 20 to 34.
        str.setSpan(privacyClick, string.indexOf(privacy), string.indexOf(privacy)+privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(termsClick, string.indexOf(terms), string.indexOf(terms)+terms.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        termsPrivacyView.setText(str);
        // LinkMovementMethod is what passes taps on the ClickableSpans to their onClick; the
        // transparent highlight hides the tap highlight.
        termsPrivacyView.setMovementMethod(LinkMovementMethod.getInstance());
        termsPrivacyView.setHighlightColor(Color.TRANSPARENT);
        termsPrivacyView.setLinkTextColor(getResources().getColor(R.color.colorClickableText));
    }

    @Override
    public void onBackPressed() {
        //send the app to background (...so force to accept terms and conditions)
        moveTaskToBack(true);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the code array, relying on it having the same order as the label
        // array.
        String code = arrayCountry[i];
        Log.d(TAG, "onItemSelected: " + i + " " + code);
        AppData.setAppData("country", code);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * The activity finishes only when the checkbox is ticked; otherwise it stays open and shows a
     * toast.
     */
    public void next(View view) {
        Log.d(TAG, "next");
        CheckBox acceptBox = findViewById(R.id.checkBoxAccept);
        if (acceptBox.isChecked()) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            Toast.makeText(this.getBaseContext(),this.getString(R.string.toast_must_accept_terms),Toast.LENGTH_LONG).show();
        }
    }

    public void openPrivacy() {
        Log.d(TAG, "openWebView");
        // The WebView is looked up inside the dialog on each call; the two open methods differ
        // only in the URL resource they load.
        webView = dialog.findViewById(R.id.terms_web_view);
        webView.loadUrl(getResources().getString(R.string.privacy_url));
        dialog.show();
    }

    public void openTerms() {
        Log.d(TAG, "openWebView");
        webView = dialog.findViewById(R.id.terms_web_view);
        webView.loadUrl(getResources().getString(R.string.terms_url));
        dialog.show();
    }
}
