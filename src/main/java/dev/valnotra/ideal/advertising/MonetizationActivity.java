/*
 * Gates a bet submission behind a reward: it first offers a Pollfish survey and, when none is
 * available, plays a video ad fetched from the server. onResume initializes Pollfish with this
 * activity as the listener. A received survey is shown on top, while a missing one leads to
 * requestVideoAds, which loads the first video the server returns and starts the progress poll in
 * playVideoThread. The hasCompleted flag is set by survey completion, the end of the video or the
 * poll crossing minDuration, and it decides whether close and back post the bet or cancel. betPost
 * sends the bet once and finishes with the server's outcome.
 */
package dev.valnotra.ideal.advertising;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.main.PollFish;

import dev.valnotra.ideal.BetCreator;
import dev.valnotra.ideal.R;
import dev.valnotra.ideal.models.AdVideo;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonetizationActivity extends AppCompatActivity implements PollfishCompletedSurveyListener, PollfishReceivedSurveyListener, PollfishOpenedListener, PollfishClosedListener, PollfishSurveyNotAvailableListener, PollfishUserNotEligibleListener, PollfishUserRejectedSurveyListener {

    private String TAG = "MonetizationActivity";
    private ImageView close_button;
    private FrameLayout videoContainer;
    private VideoView videoView;
    /**
     * True once the reward is earned; close and back read it to choose between posting the bet and
     * cancelling.
     */
    private boolean hasCompleted;
    /**
     * Set by onUserRejectedSurvey; onResume checks it so a resume after a rejection ends with
     * RESULT_CANCELED.
     */
    private boolean surveyRejected;
    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume.
     */
    private int stopPosition;
    /**
     * Video length in milliseconds, set in onPrepared. The poll divides by it, so while it is
     * still 0 the division throws and the empty catch skips that progress update.
     */
    private int duration = 0;
    /**
     * Seconds of playback needed before the reward, later replaced by the server's minDuration; at
     * 100 the poll waits for a position of 100000 ms.
     */
    private int minDuration = 100;
    ProgressBar mProgressBar;

    private ImageView ideal_animation_view;
    /** Runs the progress poll on the main thread; onDestroy removes it. */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    /** Set by the first betPost, so that a later close, back or survey does not post the bet again. */
    private boolean betSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monetization);

        hasCompleted = false;
        surveyRejected = false;

        ideal_animation_view = findViewById(R.id.ideal_animation_view);
        // The view's background must be an AnimationDrawable or this cast throws; it shows a
        // loading animation until a video replaces it.
        AnimationDrawable animationBackground = (AnimationDrawable) ideal_animation_view.getBackground();
        animationBackground.start();

        close_button = findViewById(R.id.closeAd);

        mProgressBar=findViewById(R.id.progressBar);
        mProgressBar.setProgress(0);
        // A max of 100 makes progress a percentage, matching the pos * 100 / duration value the
        // poll sets.
        mProgressBar.setMax(100);

        videoView = findViewById(R.id.videoView);

        videoContainer = findViewById(R.id.videoContainer);

        // Reaching the end of the video earns the reward even if the poll has not yet crossed
        // minDuration.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                hasCompleted = true;
                close_button.setVisibility(View.VISIBLE);
            }
        });

        // Close posts the bet only after the reward; before it, the activity ends with
        // RESULT_CANCELED.
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasCompleted)
                    betPost();
                else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back mirrors the close button: after the reward it posts the bet instead of leaving.
        if (hasCompleted)
            betPost();
        else
        {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every queued message stops the 100 ms progress poll, which otherwise keeps
        // rescheduling itself after the activity is gone.
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause(){

        Log.d(TAG,"onPause called");
        super.onPause();

        // Saved before pausing so onResume can seekTo the same millisecond.
        stopPosition = videoView.getCurrentPosition(); //stopPosition is an int
        videoView.pause();
    }

    @Override
    public void onResume()
    {

        super.onResume();
        Log.d(TAG, "onResume called");
        // Resumes from the saved position, which is 0 on the first resume.
        videoView.seekTo(stopPosition);
        videoView.start();

        PollFish.ParamsBuilder paramsBuilder = new PollFish.ParamsBuilder("YOUR_POLLFISH_API_KEY")
                .pollfishUserRejectedSurveyListener(this)
                .pollfishCompletedSurveyListener(this)
                .pollfishUserNotEligibleListener(this)
                .pollfishSurveyNotAvailableListener(this)
                .pollfishReceivedSurveyListener(this)
                .rewardMode(true)
                .releaseMode(true); // false for enabling the Test Mode

        // Runs on every resume, so coming back from the survey or from a link opened by the ad
        // initializes Pollfish again.
        PollFish.initWith(this, paramsBuilder.build());

        // Covers a resume that follows a rejected survey, ending the activity without a reward.
        if(surveyRejected)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPollfishClosed() {
        Log.d(TAG, "onPollfishClosed");
    }

    @Override
    public void onPollfishOpened() {
        Log.d(TAG, "onPollfishOpened");
    }

    @Override
    public void onPollfishSurveyNotAvailable() {
        Log.d(TAG, "onPollfishSurveyNotAvailable");
       // With no survey available, the reward comes from a video ad instead.
       requestVideoAds();
    }

    @Override
    public void onUserNotEligible() {
        Log.d(TAG, "onUserNotEligible");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onUserRejectedSurvey() {
        Log.d(TAG, "onUserRejectedSurvey");
        surveyRejected = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPollfishSurveyCompleted(SurveyInfo surveyInfo) {
        Log.d(TAG, "Pollfish Completed:: CPA: " + surveyInfo.getSurveyCPA() + " SurveyClass: " + surveyInfo.getSurveyClass() + " LOI: " + surveyInfo.getSurveyLOI() + " IR: " + surveyInfo.getSurveyIR() + " Reward Name: " + surveyInfo.getRewardName() + " Reward Value: " + surveyInfo.getRewardValue());
        // Setting the flag first means a later close or back waits for this post instead of
        // cancelling.
        hasCompleted = true;
        betPost();
    }

    @Override
    public void onPollfishSurveyReceived(SurveyInfo surveyInfo) {
        // A null survey is handled like an unavailable one and falls back to the video ad.
        if(surveyInfo!=null) {
            Log.d(TAG, "Pollfish Received:: CPA: " + surveyInfo.getSurveyCPA() + " SurveyClass: " + surveyInfo.getSurveyClass() + " LOI: " + surveyInfo.getSurveyLOI() + " IR: " + surveyInfo.getSurveyIR() + " Reward Name: " + surveyInfo.getRewardName() + " Reward Value: " + surveyInfo.getRewardValue());
            PollFish.showOnTopOfActivity(this);
        }
        else
            requestVideoAds();
    }

    public void requestVideoAds()
    {
        // The same client is reused for the click report sent from the touch listener.
        final OkHttpClient client = new OkHttpClient();

        // The server answers with a JSON array of ad videos, authorized by the stored token.
        Request request = new Request.Builder().url(Names.URL_PRIVATE_ADVIDEO).header("Authorization", "Token " + AppData.getAppData("token")).build();

        final Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A request made again on resume after the video was watched leaves the close
                // button up to post the bet.
                if (!hasCompleted) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                final AdVideo advideo = new AdVideo();
                int rCode = response.code();

                // Only a 200 fills advideo. A 401 clears the stored app data, and for any other
                // code advideo keeps its defaults while the main-thread block below still runs
                // with them.
                if (rCode == 200) {
                    try {
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        // Only the first element is used; an empty array throws here, and the
                        // catch below leaves advideo unfilled.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        advideo.setId(jsonObject.getString("id"));
                        advideo.setCompany(jsonObject.getString("strCompany"));
                        advideo.setLink(jsonObject.getString("strLink"));
                        advideo.setMinDuration(jsonObject.getInt("minDuration"));

                        // org.json returns the text "null" for a JSON null, so this separates an
                        // uploaded file path, which gets the base URL in front of it, from an
                        // external videoUrl that is used as is.
                        if(!jsonObject.getString("videoAds").equals("null"))
                            advideo.setVideoAds(Names.URL_BASE_NOSLASH + jsonObject.getString("videoAds"));
                        else
                            advideo.setVideoAds( jsonObject.getString("videoUrl"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (rCode == 401) {
                    AppData.clearAppData();
                }
                // Closes the response even when its body was not read, as on a 401.
                response.close();

                // OkHttp runs this callback on a worker thread, so the view updates are posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            // Replaces the default 100 seconds that the poll compares against.
                            minDuration=advideo.getMinDuration();
                            videoView.setVideoPath(advideo.getVideoAds());
                            ideal_animation_view.setVisibility(View.GONE);
                            videoContainer.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.VISIBLE);

                            videoView.setClickable(true);

                            // Touching the video opens the ad link and reports the click to the
                            // server.
                            videoView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        System.out.println("HOCLICCATO");

                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advideo.getLink()));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            // Click report: the ad id goes in the query string of
                                            // the ad endpoint, and the response is closed without
                                            // being read.
                                            Request request = new Request.Builder().url(Names.URL_PRIVATE_ADVIDEO + "?id=" + advideo.getId()).header("Authorization", "Token " + AppData.getAppData("token")).build();

                                            final Callback callback = new Callback() {

                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    e.printStackTrace();
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) {
                                                    response.close();
                                                }
                                            };

                                            client.newCall(request).enqueue(callback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Returning false leaves the touch unconsumed, so the video
                                    // view still handles it.
                                    return false;
                                }
                            });

                            mProgressBar.setProgress(0);
                            // Playback does not start here but in onPrepared, which
                            // playVideoThread registers.
                            playVideoThread();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        client.newCall(request).enqueue(callback);
    }

    private void playVideoThread(){
        // Records the length the poll divides by, then starts playback once the media is ready.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                duration=videoView.getDuration();
                videoView.start();
            }
        });
        // pollHandler runs the polling runnable on the main thread until onDestroy removes it.
        pollHandler.postDelayed(new Runnable(){
            public void run(){
                // Example: at 4500 ms into a 30000 ms video the bar is set to 4500 * 100 / 30000 =
                // 15.
                int pos = videoView.getCurrentPosition();
                try {
                    if(mProgressBar.getProgress()<=100)
                        mProgressBar.setProgress(pos * 100 / duration);
                    else
                        mProgressBar.setProgress(100);
                } catch (Exception ex) {}
                // With minDuration 5 the reward unlocks once pos reaches 5000 ms; the
                // !hasCompleted check limits the UI change to the first crossing.
                if (pos>=(minDuration*1000)) {
                    if(!hasCompleted)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hasCompleted = true;
                                close_button.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                // Reschedules itself every 100 ms for as long as the handler keeps its messages.
                pollHandler.postDelayed(this, 100);
            }
        }, 100);
    }

    /**
     * Posts the current bet wrapped as {"bet": ...}, on the first call only, and finishes. A 200
     * or 201 gives RESULT_OK.
     * Any other code or a network failure gives RESULT_CANCELED.
     */
    public void  betPost(){
        if (betSent)
            return;
        betSent = true;

        JSONObject mainJSON = new JSONObject();

        try {
            // A JSONException is only logged, so the request still goes out, with an empty object
            // as the body.
            mainJSON.put("bet", BetCreator.getInstance().getJsonBet());
        } catch (JSONException e) {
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
                // Only the status code is used, so the response is closed before it is checked.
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
