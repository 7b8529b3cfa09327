/*
 * Started service that keeps one active device per account. onCreate reads this device's
 * ANDROID_ID and registers it on the server through changeDevId. It then starts a timer that
 * fetches the profile repeatedly. When the device_id in the fetched profile no longer matches, the
 * service removes the stored token, broadcasts a local close intent and stops itself; onDestroy
 * cancels the timer. The polling request is built once in onCreate and reused by every tick.
 */
package dev.valnotra.ideal.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class CheckDeviceService extends Service {

    /**
     * Static, so it is shared across instances; each onCreate replaces it, and onDestroy cancels
     * whichever was created last.
     */
    private static Timer timer;
    private OkHttpClient client;
    private Request request;
    private Context ctx;
    private String deviceId;
    private static final String TAG = "CheckDeviceService";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"onCreate");

        ctx = this;

        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        timer = new Timer();
        client = new OkHttpClient();
        // The token is read once here, so a token saved later is not sent until the service is
        // created again.
        request = new Request.Builder()
                .header("Authorization", "Token " + AppData.getAppData(AppData.TOKEN))
                .url(Names.URL_PROFILE)
                .build();

        // Enqueued asynchronously: nothing waits for its reply, and only the 11 s first delay in
        // startPolling separates it from the first comparison.
        changeDevId();

        startPolling();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"onStartCommand");
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        timer.cancel();
        super.onDestroy();
    }

    private void startPolling(){
        // First run after 11000 ms, then every 8000 ms at a fixed rate, giving ticks at 11 s, 19
        // s, 27 s and so on.
        timer.scheduleAtFixedRate(new MainTask(), 11000, 8000);
    }

    private class MainTask extends TimerTask {
        @Override
        public void run() {
            // enqueue returns at once and the reply arrives on OkHttp's threads, so a slow reply
            // does not delay the next tick, and replies may overlap.
            client.newCall(request).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override public void onResponse(Call call, Response response) throws IOException {
                    String jBody = "";
                    // A non-2xx reply closes the response and ends this callback with an
                    // exception, so no comparison happens.
                    if (response.isSuccessful() == false){response.close(); throw new IOException("Unexpected code " + response);}
                    Log.d(TAG,"onResponseSuccess");
                    try {
                        jBody = response.body().string();
                        JSONArray jsonArray = new JSONArray(jBody);
                        // Another device registered for this account: log out here
                        if (!jsonArray.getJSONObject(0).getString(Names.PROFILE_DEV_ID).equals(deviceId)){

                            AppData.clearField(AppData.TOKEN);
                            // Delivered only to receivers registered with LocalBroadcastManager in
                            // this process for this action.
                            LocalBroadcastManager.getInstance(CheckDeviceService.this).sendBroadcast(new Intent("dev.valnotra.ideal.close"));
                            // Leads to onDestroy, which cancels the timer so no further polls are
                            // scheduled.
                            stopSelf();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void changeDevId() {
        OkHttpClient devIdClient = new OkHttpClient();
        Request modifyReq = new Request.Builder()
                .header("Authorization", "Token " + AppData.getAppData(AppData.TOKEN))
                .url(Names.URL_PROFILE + Names.PROFILE_DEV_ID_REQUEST + deviceId)
                .build();
        devIdClient.newCall(modifyReq).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { e.printStackTrace(); }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing first still leaves the status code readable on the Response; only the
                // body is released.
                response.close();
                if (response.isSuccessful() == false){
                    Log.d("ChangeDevId", "OnResponseNotSuccess");
                    throw new IOException("Unexpected code " + response);
                }
                Log.d("ChangeDevId", "OnResponseSuccess");
            }
        });
    }
}
