/*
 * Loads the signed-in user's profile in a background loader, fills the shared UserProfile
 * singleton from the first element of the returned JSON array, and saves identity fields to
 * AppData. getResponse sends an authorized GET to the profile URL plus the addRequest suffix; a
 * 406 reply shows a snackbar saying the nickname is taken, and a 401 clears stored app data. The
 * singleton is returned whether or not parsing succeeded, so on failure it keeps the values it
 * held before.
 */
package dev.valnotra.ideal.network;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.loader.content.AsyncTaskLoader;

import com.google.android.material.snackbar.Snackbar;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.models.UserProfile;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileLoader extends AsyncTaskLoader<UserProfile> {

    private static final String TAG = "ProfileLoader";

    private UserProfile userProfile;
    private String addRequest;
    /**
     * Used only to anchor the snackbar shown on a 406 reply.
     */
    private View view;

    public ProfileLoader(Context context, String addRequest, View view){
        super(context);
        this.view = view;
        this.addRequest = addRequest;
    }

    @Override
    public UserProfile loadInBackground() {
        userProfile = UserProfile.getInstance();
        try {
            // On any status but 200 the builder is empty, the JSONArray constructor throws, and
            // the profile is left unchanged.
            String jsonResponse = getResponse(Names.URL_PROFILE).toString();
            JSONArray jArray = new JSONArray(jsonResponse);
            // Only the first element is read; an empty array throws here.
            JSONObject jObj = jArray.getJSONObject(0);

            // getString throws on a missing key, so fields set before it keep new values and later
            // ones keep old ones.
            userProfile.setBalance(jObj.getString("balance"));
            userProfile.setUsername(jObj.getString("username"));
            userProfile.setNickname(jObj.getString("nickname"));
            userProfile.setDevice_id(jObj.getString("device_id"));
            userProfile.setEmail(jObj.getString("email"));
            userProfile.setCountry(jObj.getString("country"));
            userProfile.setEmail_enabled(jObj.getString("email_enabled"));
            userProfile.setInvited_by(jObj.getString("invited_by"));
            userProfile.setInvitation_counter(jObj.getString("invitation_counter"));
            userProfile.setPush_enabled(jObj.getString("push_enabled"));
            userProfile.setWeeklyscore(jObj.getString("weekly_score"));
            userProfile.setBet_tot(jObj.getString("bet_tot"));
            userProfile.setBet_won(jObj.getString("bet_won"));
            userProfile.setBet_lost(jObj.getString("bet_lost"));
            userProfile.setBet_weekly_tot(jObj.getString("bet_weekly_tot"));
            userProfile.setBet_weekly_won(jObj.getString("bet_weekly_won"));
            userProfile.setBet_weekly_lost(jObj.getString("bet_weekly_lost"));
            userProfile.setBest_bet_ever(jObj.getString("best_bet_ever"));
            userProfile.setBest_bet_weekly(jObj.getString("best_bet_weekly"));

            //Save user information
            AppData.setAppData("username", userProfile.getEmail().split("@")[0]);
            AppData.setAppData("nickname", userProfile.getNickname());
            AppData.setAppData("email", userProfile.getEmail());
            AppData.setAppData("invitation_counter", userProfile.getInvitation_counter());
            AppData.setAppData("invited_by", userProfile.getInvited_by());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception");
        }
        return userProfile;
    }

    private StringBuilder getResponse(String baseUrl) throws Exception {
        StringBuilder response = new StringBuilder();
        // addRequest is appended verbatim, so it has to carry its own query separators.
        URL url = new URL(baseUrl + addRequest);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setReadTimeout(10000);
        con.setConnectTimeout(10000);
        con.setRequestProperty("Authorization", "Token " + AppData.getAppData("token"));
        con.setRequestMethod("GET");

        try {
            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) { //success

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } else if (responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) { //HTTP_NOT_ACCEPTABLE = 406; Nickname già in uso
                Log.e(TAG, Integer.toString(responseCode) + " Not acceptable");
                // findViewById searches the given view and its children for fragment_profile as
                // the snackbar anchor.
                Snackbar.make(view.findViewById(R.id.fragment_profile), "Nickname gia in uso", Snackbar.LENGTH_SHORT).show();
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) { //401 Unauthorized
                Log.e(TAG, Integer.toString(responseCode) + " Unauthorized");
                // On 401 the body is skipped and stored app data is cleared; the empty builder is
                // returned.
                AppData.clearAppData();
            }
            con.disconnect();
        }catch (Exception e){
            e.printStackTrace();
            con.disconnect();
        }

        return response;
    }
}
