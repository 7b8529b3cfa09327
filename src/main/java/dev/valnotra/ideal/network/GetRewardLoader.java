/*
 * Requests a reward from the server with OkHttp, passing value and supplier as query parameters
 * with the stored token, and handles the reply asynchronously on OkHttp's callback thread. On a
 * 200 reply it reads response_code from the first element of the JSON array and passes it to
 * getResponseCode; on 401 it clears stored app data. requestReward returns at once, before any
 * reply arrives.
 */
package dev.valnotra.ideal.network;

import android.util.Log;

import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRewardLoader implements AfterLoaded {

    private static final String TAG = "GetRewardLoader";

    /**
     * Set from the OkHttp callback thread; it starts at 0 and keeps its last value when a request
     * fails.
     */
    private int response_code;
    private String value;
    private String supplier;

    public GetRewardLoader(String value, String supplier) {
        this.value = value;
        this.supplier = supplier;
    }

    public void requestReward(){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(Names.URL_GETREWARDS + "?value=" + value + "&supplier=" + supplier)
                .header("Authorization", "Token " + AppData.getAppData("token"))
                .build();

        Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are only logged; getResponseCode is not called on this path.
                Log.e(TAG, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                int responseCode = response.code();
                // Statuses other than 200 and 401 are ignored apart from closing the response.
                if (responseCode == 200) { //HTTP_OK
                    try {
                        JSONArray jArray = new JSONArray(response.body().string());
                        // Only the first element is read. An empty array throws and
                        // response_code is set to 0.
                        JSONObject jObj = jArray.getJSONObject(0);
                        response_code = jObj.getInt("response_code");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Exception");
                        response_code = 0;
                    }
                    // Called even when parsing failed, with 0 then.
                    getResponseCode(response_code);
                } else if(responseCode == 401){ //401 Unauthorized
                    Log.e(TAG, Integer.toString(responseCode) + " Unauthorized");
                    AppData.clearAppData();
                }
                // Closing releases the connection for every status that reaches onResponse.
                response.close();
            }
        };
        client.newCall(request).enqueue(callback);
    }

    @Override
    public int getResponseCode(int response) {
        return response;
    }
}
