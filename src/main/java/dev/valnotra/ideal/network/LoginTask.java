/*
 * Logs the user in by POSTing a JSON body to the given URL on a background thread, and reports the
 * result through LoginInterface on the UI thread. On a 200 or 201 reply it stores the returned
 * "key" as the token, fills the UserProfile singleton with the email and a username taken from the
 * text before '@', and saves both to AppData. Any other status, or any exception, yields false.
 */
package dev.valnotra.ideal.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import dev.valnotra.ideal.interfaces.LoginInterface;
import dev.valnotra.ideal.models.UserProfile;
import dev.valnotra.ideal.utils.AppData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoginTask extends AsyncTask<Object, Void, Boolean> {

    private static final String TAG = "LoginTask";

    private LoginInterface loginInterface;
    private JSONObject postData;
    private String URL, password, email;
    private Context ctx;

    public LoginTask(Context ctx, LoginInterface loginInterface, String URL, JSONObject postData) {
        this.ctx = ctx;
        this.loginInterface = loginInterface;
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
    protected Boolean doInBackground(Object... objects) {
        try {
            URL url = new URL(URL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Twenty seconds each for connect and read, double the loaders' ten.
            conn.setReadTimeout(20000 /* milliseconds */);
            conn.setConnectTimeout(20000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type","application/json");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The body is written and the streams closed before getResponseCode, which completes
            // the request and waits for the status.
            writer.write(postData.toString());

            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();

            // 201 is accepted as well as 200, so either status takes the success path.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {

                InputStream in = conn.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(isw);
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                JSONObject jsonObj = new JSONObject(stringBuilder.toString());

                //Save token
                AppData.setAppData("token", jsonObj.getString("key"));

                //Parse user information
                JSONObject user_profile = new JSONObject(jsonObj.getString("user_profile"));
                UserProfile userProfile = UserProfile.getInstance();
                // split("@")[0] keeps the text before the first '@'; an email without '@' is used
                // whole.
                userProfile.setUsername(user_profile.getString("email").split("@")[0]);
                userProfile.setEmail(user_profile.getString("email"));

                //Save user information
                AppData.setAppData("username", userProfile.getUsername());
                AppData.setAppData("email", userProfile.getEmail());

                conn.disconnect();
                return true;
            } else {
                InputStream err = conn.getErrorStream();
                int i;
                String errorString = "";
                // Reads only as many bytes as the error stream reports available at each check;
                // only the status code is logged.
                for (i = 0; i < err.available(); i++) {
                    errorString = errorString + ((char) err.read());
                }
                Log.e(TAG, Integer.toString(responseCode));
                conn.disconnect();
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        loginInterface.onLoginTaskCompleted(success);

    }
}
