/*
 * Fetches the weekly ranking over HTTP in the background and turns it into UserProfile objects.
 * loadInBackground calls getResponse with the ranking URL and the stored auth token. It parses the
 * reply as a JSON array and copies twelve string fields from each element into a new UserProfile.
 * getResponse returns whatever text it read: empty on any non-200 status, and on a 401 it also
 * wipes all stored app data. Every failure is caught and logged, so the loader returns a list that
 * may be empty or partial.
 */
package dev.valnotra.ideal.network;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import dev.valnotra.ideal.models.UserProfile;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingLoader extends AsyncTaskLoader<ArrayList<UserProfile>> {

    /**
     * Rebuilt at the start of every loadInBackground call and returned directly, so a later load
     * replaces the list rather than extending it.
     */
    private ArrayList<UserProfile> userList;
    private String[] userInfo;
    private static final String TAG = "RankingLoader";

    public RankingLoader(Context ctx) {
        super(ctx);
    }

    /*This runs on a worker thread and does the actual data fetching.*/
    @Override
    public ArrayList<UserProfile> loadInBackground() {
        userList = new ArrayList<>();
        try {
            // A non-200 reply leaves the builder empty, and new JSONArray("") throws, so the catch
            // below returns an empty list. A 401 therefore also ends here with an empty list,
            // after the app data has been cleared.
            JSONArray jArray = new JSONArray(getResponse(Names.URL_RANKNING).toString());
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jUser = jArray.getJSONObject(i);
                UserProfile user = new UserProfile();
                // getString throws when a key is missing, which ends the loop: profiles parsed
                // before the bad element stay in the returned list, e.g. a failure at index 3
                // returns elements 0 to 2.
                user.setBalance(jUser.getString(Names.PROFILE_BALANCE));
                user.setNickname(jUser.getString(Names.PROFILE_NICKNAME));
                user.setWeeklyscore(jUser.getString(Names.PROFILE_WEEKLY_SCORE));
                user.setBet_tot(jUser.getString(Names.PROFILE_BET_TOT));
                user.setBet_won(jUser.getString(Names.PROFILE_BET_WON));
                user.setBet_lost(jUser.getString(Names.PROFILE_BET_LOST));
                user.setBet_weekly_tot(jUser.getString(Names.PROFILE_WEEKLY_BET_TOT));
                user.setBet_weekly_won(jUser.getString(Names.PROFILE_WEEKLY_BET_WON));
                user.setBet_weekly_lost(jUser.getString(Names.PROFILE_WEEKLY_BET_LOST));
                user.setBest_bet_ever(jUser.getString(Names.PROFILE_BEST_BET_EVER));
                user.setBest_bet_weekly(jUser.getString(Names.PROFILE_BEST_BET_WEEKLY));
                user.setRank(jUser.getString(Names.PROFILE_RANK));
                userList.add(user);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "Exception");
        }
        return userList;
    }

    private StringBuilder getResponse(String url) throws Exception {
        StringBuilder response = new StringBuilder();
        HttpURLConnection conn;
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        String authToken = AppData.getAppData(AppData.TOKEN);
        // The header takes the form "Token <value>", and the token is read on each call, so one
        // saved by signup is picked up on the next load.
        conn.setRequestProperty("Authorization", "Token "+ authToken);
        conn.setRequestMethod("GET");
        // Stays -1 only if getResponseCode throws, in which case the catch returns the empty
        // builder.
        int responseCode = -1;
        try{
            responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream responseIS = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(responseIS));
                String line;
                // readLine drops line terminators, so multi-line JSON is joined into one line;
                // JSON parsing does not need them.
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
            }
            else if(responseCode == 401){
                Log.e(TAG, Integer.toString(responseCode)+ " Unauthorized");
                // Removes every stored preference, not only the token, so username, email and
                // tutorial flags are reset too.
                AppData.clearAppData();
            }
            conn.disconnect();
        }catch (Exception e){e.printStackTrace(); conn.disconnect();}
        return response;
    }
}
