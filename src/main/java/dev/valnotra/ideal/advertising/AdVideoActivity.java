/*
 * Plays a video advertisement before a bet is placed, then reports the outcome to the calling
 * activity. onCreate shows a loading animation and asks the server for an ad. When the reply
 * arrives, the main thread sets the video path, reveals the player and starts a 100 ms poll. The
 * poll drives the progress bar and shows the close button after the ad's minimum duration;
 * playback reaching its end does the same. Once hasCompleted is set, closing or going back posts
 * the bet from BetCreator and finishes with RESULT_OK on 200 or 201, otherwise RESULT_CANCELED;
 * before that, closing cancels without posting.
 */
package dev.valnotra.ideal.advertising;

import static java.net.HttpURLConnection.HTTP_CREATED;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdVideoActivity extends AppCompatActivity {
    private ImageView ideal_animation_view;
    ProgressBar mProgressBar;
    private VideoView videoView;
    private FrameLayout videoContainer;
    private ImageView close_button;
    private String TAG = "AdVideoActivity";
    /**
     * Playback offset in milliseconds, saved by onPause and restored by onResume.
     */
    private int stopPosition;
    /**
     * Total length in milliseconds, set once the player is prepared; until then it stays 0.
     */
    private int duration = 0;

    /**
     * True once the minimum watch time has played or playback ended; it decides whether close and
     * back post the bet or only cancel.
     */
    private boolean hasCompleted;
    /**
     * Minimum watch time in seconds, replaced by the server's minDuration; the poll multiplies it
     * by 1000 before comparing it with the position, so 15 means 15000 ms.
     */
    private int minDuration = 100;
    /** Runs the progress poll on the main thread; onDestroy removes it. */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    /** Set by the first betPost, so that a later close or back does not post the bet again. */
    private boolean betSent;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admob);

        hasCompleted = false;

        ideal_animation_view = findViewById(R.id.ideal_animation_view);
        // The loading animation is the view's background, which must be an AnimationDrawable for
        // this cast; it stays visible until the ad is ready.
        AnimationDrawable animation = (AnimationDrawable) ideal_animation_view.getBackground();
        animation.start();

        close_button = findViewById(R.id.closeAd);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setProgress(0); // Main Progress
        mProgressBar.setMax(100); // Maximum Progress
        videoView = findViewById(R.id.videoView);
        videoContainer = findViewById(R.id.videoContainer);

        // Reaching the end of the video also counts as watched, which covers ads shorter than
        // their minimum duration.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hasCompleted = true;
                close_button.setVisibility(View.VISIBLE);
            }
        });

        // ottengo il video da mostrare
        requestVideoAds();

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the ad watched, the activity stays open until betPost's response sets the
                // result and finishes it.
                if(hasCompleted) {
                    betPost();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Same rule as the close button: back only cancels while the ad is unwatched.
        if(hasCompleted) {
            betPost();
        } else {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every queued callback stops the 100 ms poll, which otherwise reposts itself
        // without end.
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause called");
        super.onPause();
        // prendo la posizione corrente
        stopPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called");
        // e lo piazzo li
        videoView.seekTo(stopPosition);
        videoView.start();
    }

    public void requestVideoAds() {
        // The same client is used again by the touch handler below to report ad clicks.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(Names.URL_PRIVATE_ADVIDEO)
                .header("Authorization", "Token " + AppData.getAppData("token"))
                .build();
        final okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                final AdVideo advideo = new AdVideo();

                final int statusCode = response.code();

                // Only a 200 reply fills advideo. A 401 clears the stored app data, and any other
                // status leaves advideo unfilled; the UI step below runs in every case.
                switch (statusCode) {
                    case HTTP_OK:
                        // HTTP CODE 200
                        try {
                            JSONObject object;
                            // The body is a JSON array and only its first object is read; a parse
                            // error or an empty array is printed and leaves the remaining fields
                            // unset.
                            JSONArray jsonArray = new JSONArray(response.body().string());
                            object = jsonArray.getJSONObject(0);

                            advideo.setId(object.getString("id"));
                            advideo.setCompany(object.getString("strCompany"));
                            advideo.setLink(object.getString("strLink"));
                            advideo.setMinDuration(object.getInt("minDuration"));

                            String videoUrl = object.getString("videoAds");
                            // When videoAds holds a path, it is made absolute by prefixing
                            // URL_BASE_NOSLASH; when it holds the text "null", the address in
                            // videoUrl is used as given.
                            if(!videoUrl.equals("null")) {
                                videoUrl = Names.URL_BASE_NOSLASH + videoUrl;
                                advideo.setVideoAds(videoUrl);
                            } else {
                                advideo.setVideoAds(object.getString("videoUrl"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case HTTP_UNAUTHORIZED:
                        AppData.clearAppData();
                        break;
                }
                response.close();

                // OkHttp calls onResponse off the main thread, so all view changes are posted to
                // the main looper.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            minDuration = advideo.getMinDuration();
                            videoView.setVideoPath(advideo.getVideoAds());
                            // nascondo la pallina
                            ideal_animation_view.setVisibility(View.GONE);
                            videoContainer.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.VISIBLE);

                            videoView.setClickable(true);

                            videoView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {
                                    // Only the press starts the action, so one tap opens the ad
                                    // link once rather than again on release.
                                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                                        System.out.println("HOCLICCATO");

                                        try {
                                            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(advideo.getLink()));
                                            startActivity(browser);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        try {

                                            // After opening the link, the same endpoint is called
                                            // with the ad id as a query parameter; the reply body
                                            // is ignored and closed.
                                            Request request = new Request.Builder()
                                                    .url(Names.URL_PRIVATE_ADVIDEO + "?id=" + advideo.getId())
                                                    .header("Authorization", "Token " + AppData.getAppData("token"))
                                                    .build();

                                            client.newCall(request).enqueue(new Callback() {
                                                @Override
                                                public void onFailure(okhttp3.Call call, IOException e) {
                                                    e.printStackTrace();
                                                }

                                                @Override
                                                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                                                    response.close();
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Returning false leaves the event unconsumed, so the
                                    // VideoView keeps its own touch handling.
                                    return false;
                                }
                            });

                            mProgressBar.setProgress(0); // Main Progress
                            // The poll starts right after the path is set, before preparation
                            // finishes, so its first passes may still see duration as 0.
                            runThread();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A network failure while fetching the ad ends the activity with RESULT_CANCELED,
                // so no bet is posted.
                setResult(RESULT_CANCELED);
                finish();
            }
        };

        client.newCall(request).enqueue(callback);
    }

    private void runThread() {
        // Playback starts only once the player is prepared, which is also when the total duration
        // becomes known.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // durata totale
                duration = videoView.getDuration();
                videoView.start();
            }
        });

        // pollHandler runs the polling runnable on the main thread until onDestroy removes it.
        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // durata corrente
                int currentPosition = videoView.getCurrentPosition();

                try {
                    // se < di 100 aggiorno
                    if (mProgressBar.getProgress() <= 100){
                        // At 7500 ms of a 30000 ms video the bar shows 7500*100/30000 = 25. While
                        // duration is still 0, the division throws and the empty catch skips that
                        // update.
                        mProgressBar.setProgress((currentPosition*100)/duration);
                    } else{
                        mProgressBar.setProgress(100);
                    }
                } catch (Exception e) {
                }

                // The threshold is in milliseconds: with minDuration 15 the close button appears
                // once the position reaches 15000, and the hasCompleted check keeps this from
                // firing again.
                if(currentPosition>=(minDuration*1000) && !hasCompleted) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasCompleted = true;
                            close_button.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // Reposting itself makes the runnable repeat every 100 ms for the life of the
                // activity.
                pollHandler.postDelayed(this, 100);
            }
        }, 100);
    }

    public void betPost() {
        if (betSent) {
            return;
        }
        betSent = true;
        // preparo il json con la bet e lo mando al server
        JSONObject json = new JSONObject();

        // The body has the form {"bet": ...} holding BetCreator's current bet; if putting it
        // fails, the error is logged and an empty object is sent.
        try {
            json.put("bet", BetCreator.getInstance().getJsonBet());
        } catch (JSONException e) {
            Log.e(TAG,e.getMessage());
        }

        RequestBody body = RequestBody.create(Names.MEDIA_TYPE_JSON, json.toString());
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(Names.URL_BETS)
                .header("Authorization", "Token "+ AppData.getAppData("token"))
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();


        final okhttp3.Callback callback = new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Both callbacks run on an OkHttp thread and end the activity; a network failure
                // reports RESULT_CANCELED.
                Log.e(TAG,e.getMessage());
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final int statusCode = response.code();
                response.close();
                // Only 200 and 201 count as success; any other status, such as 400 or 401,
                // finishes with RESULT_CANCELED.
                switch (statusCode) {
                    case HTTP_OK:
                    case HTTP_CREATED:
                        setResult(RESULT_OK);
                        break;
                    default:
                        setResult(RESULT_CANCELED);
                }
                finish();
            }
        };
        client.newCall(request).enqueue(callback);

    }


}
