/*
 * Shows a Pollfish survey over a loading animation and, once the survey is completed, posts the
 * current bet and finishes with the server's outcome. onCreate starts the animation. onResume
 * builds the Pollfish parameters with inline listeners and initializes the SDK, and the completion
 * listener calls betPost. Back cancels with RESULT_CANCELED.
 */
package dev.valnotra.ideal.advertising;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.main.PollFish;

import dev.valnotra.ideal.BetCreator;
import dev.valnotra.ideal.R;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PollfishActivity extends AppCompatActivity {

    private String TAG = "PollfishActivity";
    /**
     * Kept so the anonymous listener can pass the activity to showOnTopOfActivity, since inside
     * the listener this refers to the listener.
     */
    private Activity thisActivity;

    private ImageView ideal_animation_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admob);

        thisActivity = this;

        ideal_animation_view = findViewById(R.id.ideal_animation_view);
        // The background must be an AnimationDrawable or this cast throws; it animates while the
        // survey loads.
        AnimationDrawable animationBackground = (AnimationDrawable)ideal_animation_view.getBackground();
        animationBackground.start();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause(){

        Log.d(TAG,"onPause called");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume called");

        // Rebuilt on every resume, so coming back from the survey initializes Pollfish again.
        PollFish.ParamsBuilder paramsBuilder = new PollFish.ParamsBuilder("YOUR_POLLFISH_API_KEY")
                .pollfishReceivedSurveyListener(new PollfishReceivedSurveyListener() {
                    @Override
                    public void onPollfishSurveyReceived(SurveyInfo surveyInfo) {

                        // A null survey is ignored, leaving the animation on screen until the user
                        // goes back.
                        if(surveyInfo!=null) {
                            Log.d(TAG, "Pollfish :: CPA: " + surveyInfo.getSurveyCPA() + " SurveyClass: " + surveyInfo.getSurveyClass() + " LOI: " + surveyInfo.getSurveyLOI() + " IR: " + surveyInfo.getSurveyIR() + " Reward Name: " + surveyInfo.getRewardName() + " Reward Value: " + surveyInfo.getRewardValue());
                            PollFish.showOnTopOfActivity(thisActivity);
                        }
                    }
                })
                .pollfishCompletedSurveyListener(new PollfishCompletedSurveyListener() {
                    @Override
                    public void onPollfishSurveyCompleted(SurveyInfo surveyInfo) {
                        Log.d(TAG, "Pollfish :: CPA: " + surveyInfo.getSurveyCPA() + " SurveyClass: " + surveyInfo.getSurveyClass() + " LOI: " + surveyInfo.getSurveyLOI() + " IR: " + surveyInfo.getSurveyIR() + " Reward Name: " + surveyInfo.getRewardName() + " Reward Value: " + surveyInfo.getRewardValue());
                        // Completing the survey is the only path that posts the bet here.
                        betPost();
                    }
                })
                .rewardMode(true)
                .releaseMode(false); // false for enabling the Test Mode

        PollFish.initWith(this, paramsBuilder.build());

    }

    /**
     * Wraps the current bet as {"bet": ...} and posts it with the stored token; each call enqueues
     * a new request. A 200 or 201 gives RESULT_OK, and any other code or a network failure gives
     * RESULT_CANCELED, both followed by finish.
     */
    public void  betPost(){

        JSONObject mainJSON = new JSONObject();

        try {
            mainJSON.put("bet", BetCreator.getInstance().getJsonBet());
        } catch (JSONException e) {
            // Only logged, so the request is still sent, with an empty object as the body.
            Log.e(TAG, e.getMessage());
        }

        RequestBody body = RequestBody.create(Names.MEDIA_TYPE_JSON, mainJSON.toString());

        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(Names.URL_BETS)
                .header("Authorization", "Token " + AppData.getAppData("token"))
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();

        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage() );
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int rCode = response.code();
                // Only the status code is needed, so the response is closed right away.
                response.close();

                if (rCode == 200 || rCode == 201) {
                    setResult(RESULT_OK);
                }
                else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        };

        client.newCall(request).enqueue(callback);
    }
}
