/*
 * Shows a full-screen picker for one match's bet option and sends the choice back to the caller as
 * an activity result. onCreate reads the Event from the intent. ShowWheel then fills in the team
 * names and logos, puts ten option/odds pairs on a WheelView, and wires up the close button and
 * the wheel taps. Both of those paths update the shared BetCreator, put a "childViewText" extra
 * into the result and finish. Meanwhile requestPrivateAds fetches one banner on an OkHttp thread
 * and passes it to the main thread, which loads the image and makes a tap open the banner link.
 */
package dev.valnotra.ideal.advertising;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lukedeighton.wheelview.WheelView;

import dev.valnotra.ideal.BetCreator;
import dev.valnotra.ideal.R;
import dev.valnotra.ideal.adapters.OddSelectorAdapter;
import dev.valnotra.ideal.models.AdImage;
import dev.valnotra.ideal.models.Event;
import dev.valnotra.ideal.network.BitMapLoader;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelActivity extends AppCompatActivity {

    private String TAG = "WheelActivity";

    /**
     * The banner view is made visible before the request starts. It is filled in later, on the
     * main thread, once the banner response has been handled.
     */
    private ImageView pvtAdView;

    Event event;

    @Override
    protected void onCreate(Bundle args) {

        super.onCreate(args);

        setContentView(R.layout.popup_wheel);
        pvtAdView = findViewById(R.id.ad_image);

        event = (Event) this.getIntent().getSerializableExtra("event");

        // Without an Event nothing is filled in or wired up, and no banner is requested.
        if (event != null) {
            ShowWheel();
        }


    }


    public void ShowWheel() {

        Random rand = new Random();
        int n = rand.nextInt(4);

        this.requestPrivateAds();

        WheelView wv = findViewById(R.id.wheelview);

        TextView home_team_tv = findViewById(R.id.home_team);
        TextView away_team_tv = findViewById(R.id.away_team);

        home_team_tv.setText(event.getHome_team());
        away_team_tv.setText(event.getAway_team());

        ImageView home_team_logo_iv = findViewById(R.id.home_logo);
        ImageView away_team_logo_iv = findViewById(R.id.away_logo);

        // A logo that fails to load is only logged, so the rest of the setup still runs;
        // unknown_team is passed as the fallback image.
        try {

            BitMapLoader.loadBitmap(event.getHome_team_logo(), home_team_logo_iv, R.drawable.unknown_team);
            BitMapLoader.loadBitmap(event.getAway_team_logo(), away_team_logo_iv, R.drawable.unknown_team);

        } catch (Exception e) {
            Log.e(TAG ,e.getMessage());
        }

        Button CloseButton = findViewById(R.id.clearButton);


        CloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                BetCreator.getInstance().removeBet(event.getId());

                // The Event's bet is set to whatever BetCreator returns for this id after the
                // removal.
                event.setBet(BetCreator.getInstance().getBet(event.getId()));

                Intent intent = new Intent();
                // An empty string tells FragmentEvents to clear the row label. A wheel tap that
                // matches no option sends null instead.
                intent.putExtra("childViewText", "");
                setResult(RESULT_OK, intent);

                finish();
            }
        });


        // Each entry pairs the label shown on the wheel with the odds string from the Event. The
        // list order is the wheel's position order, which the click handler relies on through
        // entries.get(position).
        List<Map.Entry<String, String>> entries = new ArrayList<>(5);

        entries.add(new AbstractMap.SimpleEntry<>("1", event.getHw_score()));
        entries.add(new AbstractMap.SimpleEntry<>("X", event.getDw_score()));
        entries.add(new AbstractMap.SimpleEntry<>("2", event.getAw_score()));

        entries.add(new AbstractMap.SimpleEntry<>("1X", event.getHd_score()));
        entries.add(new AbstractMap.SimpleEntry<>("X2", event.getAd_score()));

        entries.add(new AbstractMap.SimpleEntry<>("12", event.getHa_score()));

        entries.add(new AbstractMap.SimpleEntry<>("Goal", event.getGl_score()));
        entries.add(new AbstractMap.SimpleEntry<>("NoGoal", event.getNg_score()));

        entries.add(new AbstractMap.SimpleEntry<>("Under2.5", event.getU25_score()));
        entries.add(new AbstractMap.SimpleEntry<>("Over2.5", event.getO25_score()));

        wv.setAdapter(new OddSelectorAdapter(entries, this));

        wv.setOnWheelAngleChangeListener(new WheelView.OnWheelAngleChangeListener() {
            @Override
            public void onWheelAngleChange(float angle) {

            }
        });

        // Any tap confirms at once, whether or not the slice was the selected one, because
        // isSelected is not read. The label is mapped to a bet code, the Event is stored in
        // BetCreator and the code is returned.
        wv.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
            @Override
            public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {

                String selectedEntry = null;
                BetCreator betCreator = BetCreator.getInstance();

                // Six labels are used as bet codes unchanged, and the four goal and over/under
                // labels are shortened. For example, tapping "Under2.5" stores and returns "U25".
                switch (entries.get(position).getKey()) {
                    case "1":
                        selectedEntry = "1";
                        event.setBet("1");
                        break;
                    case "X":
                        selectedEntry = "X";
                        event.setBet("X");
                        break;
                    case "2":
                        selectedEntry = "2";
                        event.setBet("2");
                        break;
                    case "1X":
                        selectedEntry = "1X";
                        event.setBet("1X");
                        break;
                    case "X2":
                        selectedEntry = "X2";
                        event.setBet("X2");
                        break;
                    case "12":
                        selectedEntry = "12";
                        event.setBet("12");
                        break;
                    case "Goal":
                        selectedEntry = "GL";
                        event.setBet("GL");
                        break;
                    case "NoGoal":
                        selectedEntry = "NG";
                        event.setBet("NG");
                        break;
                    case "Under2.5":
                        selectedEntry = "U25";
                        event.setBet("U25");
                        break;
                    case "Over2.5":
                        selectedEntry = "O25";
                        event.setBet("O25");
                        break;
                    // This is reached only for a label in entries that has no case here. The Event
                    // then gets an empty bet and the caller receives null.
                    default:
                        selectedEntry = null;
                        event.setBet("");
                        break;
                }

                // addBet runs after every branch, the default one included, so any tap leaves an
                // entry for this event id in BetCreator.
                betCreator.addBet(event.getId(), event);
                Intent intent = new Intent();
                intent.putExtra("childViewText", selectedEntry);
                setResult(RESULT_OK, intent);

                finish();
            }
        });


    }


    /**
     * The call is asynchronous and returns at once. onFailure does nothing, so after a network
     * error the view stays visible as the layout defines it, with no click handler. Requests send
     * the stored token as "Token <value>" in the Authorization header.
     */
    public void requestPrivateAds() {

        pvtAdView.setVisibility(View.VISIBLE);
        final OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(Names.URL_PRIVATE_BANNER)
                .header("Authorization", "Token " + AppData.getAppData("token"))
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


            }

            // This runs on an OkHttp worker thread, so it only parses the response and posts the
            // view work to the main looper. If the status is not 200 or parsing throws, the
            // AdImage keeps whatever values it starts with.
            @Override
            public void onResponse(Call call, Response response) {

                final AdImage ads = new AdImage();

                int responseCode = response.code();

                if (responseCode == 200) {
                    try {

                        // Only the first element of the JSON array is used. An empty array or a
                        // missing key throws and is printed, and the fields set before that point
                        // are kept.
                        JSONObject ad = new JSONArray(response.body().string()).getJSONObject(0);

                        ads.setIdAds(ad.getString("idAds"));
                        ads.setCompany(ad.getString("strCompany"));
                        ads.setLink(ad.getString("strLink"));
                        ads.setImgAds(Names.URL_BASE_NOSLASH + ad.getString("imgAds"));

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } else if (responseCode == 401) {

                    // A 401 calls AppData.clearAppData, and the image step below still runs with
                    // the unfilled AdImage.
                    AppData.clearAppData();
                }
                // The response is closed on every status, after the body has been read for a 200.
                response.close();

                // Views may only be touched on the main thread, so the image load and click wiring
                // are posted to it. This happens for every status, and ideal00 is the fallback
                // image.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            BitMapLoader.loadBitmap(ads.getImgAds(), pvtAdView, R.drawable.ideal00);
                            pvtAdView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // Reports the click by requesting the banner URL with the
                                        // ad id as a query parameter, on the same client. The
                                        // reply is closed without being read.
                                        Request request = new Request.Builder()
                                                .url(Names.URL_PRIVATE_BANNER + "?id=" + ads.getIdAds())
                                                .header("Authorization", "Token " + AppData.getAppData("token"))
                                                .build();

                                        client.newCall(request).enqueue(new Callback() {

                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                e.printStackTrace();
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                response.close();
                                            }
                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // This is a separate try, so a failed click report does not
                                    // stop the link from opening. A link that cannot be opened is
                                    // only printed.
                                    try {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getLink()));
                                        startActivity(browserIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        };


        client.newCall(request).enqueue(callback);
    }

}
