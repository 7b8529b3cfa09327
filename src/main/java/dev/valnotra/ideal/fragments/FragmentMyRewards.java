/*
 * Shows the signed-in user's rewards in a list that can be pulled to refresh. Each load, both at
 * view creation and on every pull, sends an authorized GET on a fresh OkHttp client and parses the
 * JSON array on the OkHttp callback thread into Reward objects. It then posts to the main thread
 * to fill the list and stop the refresh spinner. The view fields are set in onViewCreated before
 * the first request, so the callbacks can rely on them.
 */
package dev.valnotra.ideal.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.adapters.MyRewardAdapter;
import dev.valnotra.ideal.models.Reward;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMyRewards extends Fragment {

    /**
     * Log tag for request failures, parse errors and 401 responses.
     */
    private static String TAG = "FragmentMyRewards";

    private TextView noRewardsText;
    private SwipeRefreshLayout swipeRefreshReward;
    private ListView myRewardListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myreward, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(getString(R.string.section_myrewards_title));

        swipeRefreshReward = getView().findViewById(R.id.swipe_refresh_myreward);
        myRewardListView = getView().findViewById(R.id.myreward_listview);
        noRewardsText = getView().findViewById(R.id.no_reward);

        // The first load runs as soon as the views are bound, and the refresh listener below
        // reuses the same method.
        rewardsRequest();

        swipeRefreshReward.setOnRefreshListener(() -> rewardsRequest());
    }

    /**
     * Returns at once after enqueueing the call. Results arrive through the callback, which always
     * ends by posting work to the main looper, so views are touched only there.
     */
    public void rewardsRequest() {
        OkHttpClient client = new OkHttpClient();

        // The token comes from stored app data and is sent in the Authorization header as the word
        // Token, a space, then the token.
        Request request = new Request.Builder()
                .url(Names.URL_MY_REWARDS)
                .header("Authorization", "Token " + AppData.getAppData("token"))
                .build();

        Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage());
                // On a network failure the list is left as it was and only the spinner is stopped,
                // on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> swipeRefreshReward.setRefreshing(false));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final ArrayList<Reward> rewardList = new ArrayList<>();
                // Server dates are parsed with a fixed English locale, then shown as day, short
                // month name and year in the device locale.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

                int code = response.code();

                // Only a 200 response fills the list. A 401 or any other code falls through with
                // an empty list, so the empty-state text is shown.
                if (code == 200) {
                    try {
                        JSONArray jsonArray = new JSONArray(response.body().string());

                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Reward reward = new Reward();
                            reward.setValue(jsonObject.getString("valueReward"));
                            reward.setCountry(jsonObject.getString("country"));
                            reward.setPrice(jsonObject.getString("priceReward"));
                            reward.setSupplier(jsonObject.getString("supplier"));
                            // The badge field holds a path, which is appended to the base URL to
                            // make a full image address.
                            reward.setBadge(Names.URL_BASE_NOSLASH + jsonObject.getString("badge"));
                            reward.setCode(jsonObject.getString("codeReward"));
                            // An expireDate that does not match the input pattern throws
                            // ParseException here.
                            reward.setExpire(outputFormat.format(inputFormat.parse(jsonObject.getString("expireDate"))));
                            reward.setInfo(jsonObject.getString("info"));

                            rewardList.add(reward);
                        }
                    } catch (Exception e) {
                        // Any missing key or bad date stops the loop. Rewards parsed before it
                        // stay in the list and are still shown.
                        e.printStackTrace();
                        Log.e(TAG, "Exception");
                    }
                } else if (code == 401) {
                    Log.e(TAG, code + " Unauthorized");
                    // A rejected token wipes all stored app data.
                    AppData.clearAppData();
                }

                // Views may only be changed on the main thread, so the UI update is posted there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to update once the user has left the section.
                        if (!isAdded()) return;
                        if (rewardList.isEmpty()) {
                            noRewardsText.setVisibility(View.VISIBLE);
                        } else {
                            noRewardsText.setVisibility(View.GONE);
                        }
                        // Each load replaces the old adapter with a new one rather than updating
                        // it.
                        myRewardListView.setAdapter(new MyRewardAdapter(getContext(), rewardList));
                        swipeRefreshReward.setRefreshing(false);
                    }
                });
            }
        };

        client.newCall(request).enqueue(callback);
    }

}
