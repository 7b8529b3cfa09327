/*
 * Posts a signup JSON body on a background thread and, on success, stores the session it returns.
 * doInBackground sends postData to the given URL and treats 200 or 201 as success. It then saves
 * the token and the email from user_profile into AppData and the shared UserProfile instance, and
 * returns true. Any other status or any exception returns false. onPostExecute hands that result
 * to the SignupInterface on the main thread, so the caller learns only success or failure.
 */
package dev.valnotra.ideal.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import dev.valnotra.ideal.interfaces.SignupInterface;
import dev.valnotra.ideal.models.UserProfile;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SignupTask extends AsyncTask<Object, Void, Boolean> {
    private Context ctx;
    private String URL, email, password;
    private SignupInterface signupInterface;
    /**
     * Serialized in full with toString as the request body; built by the caller.
     */
    private JSONObject postData;
    private static final String TAG = "LoginTask";

    public SignupTask(Context ctx, SignupInterface signupInterface, String URL, JSONObject postData) {
        this.ctx = ctx;
        this.signupInterface = signupInterface;
        this.password = password;
        this.email = email;
        this.URL = URL;
        this.postData = postData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object... mParam) {
        try {
            HttpURLConnection conn = null; // connection with the server
            URL url = new URL(URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // With doOutput set, opening the output stream gives the request a body. The exchange
            // completes when getResponseCode is called after the writer and stream are closed.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(postData.toString());
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();
            // 201 Created is accepted alongside 200.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                InputStream responseIS = conn.getInputStream();
                InputStreamReader responseISR = new InputStreamReader(responseIS);
                BufferedReader br = new BufferedReader(responseISR);
                String line = "";
                StringBuilder responseOutput = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    responseOutput.append(line);
                }
                JSONObject jLogin = new JSONObject(responseOutput.toString());
                // Saved before the profile is parsed, so if the user_profile part fails below, the
                // token stays stored while the task still returns false.
                AppData.setAppData(AppData.TOKEN, jLogin.getString(Names.PROFILE_TOKEN));
                // The user_profile field's text is parsed again as its own JSON object.
                JSONObject jUserProfile = new JSONObject(jLogin.getString("user_profile"));
                // Shared singleton, so other code reading it sees the new username and email.
                UserProfile profile = UserProfile.getInstance();
                profile.setUsername(jUserProfile.getString(Names.PROFILE_EMAIL).split("@")[0]);
                profile.setEmail(jUserProfile.getString(Names.PROFILE_EMAIL));
                AppData.setAppData(AppData.USERNAME, profile.getUsername());
                AppData.setAppData(AppData.EMAIL, profile.getEmail());
                conn.disconnect();
                return true;
            } else {
                // Any other status, such as 400: only the code is logged, and the method falls
                // through to return false.
                InputStream err = conn.getErrorStream();
                String errorString = "";
                for (int i = 0; i < err.available(); i++) {
                    errorString += (char) err.read();
                }
                Log.e(TAG, Integer.toString(responseCode));
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on the main thread after doInBackground; success is false on every failed path.
     */
    @Override
    protected void onPostExecute(final Boolean success) {
        signupInterface.onSignupTaskCompleted(success);
    }
}
