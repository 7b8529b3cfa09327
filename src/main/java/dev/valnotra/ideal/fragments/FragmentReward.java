package dev.valnotra.ideal.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.adapters.RewardAdapter;
import dev.valnotra.ideal.models.Reward;
import dev.valnotra.ideal.models.UserProfile;
import dev.valnotra.ideal.network.BitMapLoader;
import dev.valnotra.ideal.network.ProfileLoader;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;
import dev.valnotra.ideal.utils.ResourceMapper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment containing the reward section
 */
public class FragmentReward extends Fragment
{
    private String TAG = "FragmentReward";
    private SwipeRefreshLayout swipeRefreshReward;
    private GridView gridReward;
    private Dialog confirmDialog;
    /**
     * initLoader returns the existing loader for this ID on later calls. forceLoad reloads it each
     * time.
     */
    private static final int PROFILE_LOADER_ID = 3;
    //Flag for review the App
    private boolean canReview = false;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.section_reward_title));

        gridReward = getView().findViewById(R.id.grid_reward);
        swipeRefreshReward = getView().findViewById(R.id.swipe_refresh_reward);
        // This is replaced by a fresh Dialog on each reward request, because requestWindowFeature
        // must be called before setContentView and cannot be called again on a dialog that already
        // has content.
        confirmDialog = new Dialog(getContext());

        //Init loading values
        rewardsRequest();
        // The balance is loaded only when the view is created. A swipe refresh reloads only the
        // reward grid.
        requestBalance();

        //SwipeRefresh listener
        swipeRefreshReward.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                rewardsRequest();
            }

        });
        //Reward click listener
        gridReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Get the reward by "tap"
                showDialog((Reward) gridReward.getItemAtPosition(position));
            }
        });
    }

    /**
     * Popup dialog to confirm the reward
     * @param reward Reward
     */
    public void showDialog(final Reward reward){
        //A dialog to ask for confirmation to get the reward
        final Dialog rewardDialog = new Dialog(getContext());
        rewardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rewardDialog.setContentView(R.layout.popup_reward);

        ImageView imageView = rewardDialog.findViewById(R.id.dialog_symbol);
        // The supplier icon is set first, then the badge loader is given the same view and
        // badge_placeholder.
        imageView.setImageResource(ResourceMapper.getImgSupplier(getContext(), reward.getSupplier()));
        //Default badge
        int defaultImage = R.drawable.badge_placeholder;
        BitMapLoader.loadBitmap(reward.getBadge(), imageView, defaultImage);

        //Texts
        TextView textReward = rewardDialog.findViewById(R.id.text_reward_popup);
        TextView textNotes = rewardDialog.findViewById(R.id.text_notes);
        // The generic text is always set first. Amazon rewards overwrite it with their own text,
        // and country notes exist only for IT and ES. A country missing from CURRENCY_MAP yields null,
        // which concatenates as "null ".
        textReward.setText(getString(R.string.reward_confirmation, Names.CURRENCY_MAP.get(reward.getCountry()) + " " + reward.getValue(), reward.getSupplier()));
        if (reward.getSupplier().equals("Amazon")) {
            textReward.setText(getString(R.string.amazon_confirmation, Names.CURRENCY_MAP.get(reward.getCountry()) + " " + reward.getValue()));
            if (reward.getCountry().equals("IT"))     textNotes.setText(getString(R.string.amazon_notes_it));
            else if (reward.getCountry().equals("ES")) textNotes.setText(getString(R.string.amazon_notes_es));
            // For Amazon rewards outside IT and ES, the notes view is shown with whatever text the
            // layout already holds.
            textNotes.setVisibility(View.VISIBLE);
        }

        //OK button
        Button buttonOK = rewardDialog.findViewById(R.id.button_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Go get the reward, make rewardRequest
                swipeRefreshReward.setRefreshing(true);
                getRewardRequest(reward.getValue(), reward.getSupplier());
                //Dismiss dialog
                rewardDialog.dismiss();
            }
        });
        //Show the dialog
        rewardDialog.show();
    }

    public void requestBalance() {
        //Fill the data asynchronously
        LoaderManager.getInstance(this).initLoader(PROFILE_LOADER_ID, null, new LoaderManager.LoaderCallbacks<UserProfile>() {
            @Override
            public Loader<UserProfile> onCreateLoader(int id, final Bundle args) {
                return new ProfileLoader(getContext(), "", getView());
            }

            @Override
            public void onLoadFinished(Loader<UserProfile> loader, UserProfile data) {
                //Set the balance onto the balance textView
                String balance = data.getBalance();
                TextView balanceTV = getView().findViewById(R.id.balance);
                balanceTV.setText(balance);
            }

            @Override
            public void onLoaderReset(Loader<UserProfile> loader) {

            }
        }).forceLoad();
    }

    public void rewardsRequest(){
        //Create HTTP OkHttpClient
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(Names.URL_REWARDS)
                .header("Authorization", "Token " + AppData.getAppData("token"))
                .build();
        Callback callback = new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> swipeRefreshReward.setRefreshing(false));
                Log.e(TAG, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                // The list starts empty, so a non-200 response or a parse error replaces the grid
                // with an empty adapter instead of keeping the old rewards.
                final ArrayList<Reward> rewardList = new ArrayList<>();
                JSONArray rewardsArray;

                try {
                    if(response.code() == 200){
                        rewardsArray = new JSONArray(response.body().string());
                        for(int i = 0; i < rewardsArray.length(); i++) {
                            JSONObject jsonObject = rewardsArray.getJSONObject(i);
                            Reward reward = new Reward();
                            reward.setValue(jsonObject.getString("valueReward"));
                            reward.setPrice(jsonObject.getString("priceReward"));
                            reward.setSupplier(jsonObject.getString("supplier"));
                            reward.setCountry(jsonObject.getString("country"));
                            // The badge field is joined to URL_BASE_NOSLASH to form the image URL.
                            reward.setBadge(Names.URL_BASE_NOSLASH + jsonObject.getString("badge"));
                            rewardList.add(reward);
                        }
                    }
                    else if(response.code() == 401){
                        Log.e(TAG, response.code() + " Unauthorized");
                        //Token expirado o no válido, Renovar el token o volver a logear
                        AppData.clearAppData();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception");
                }
                //Enter UI thread to update the views
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        //Update data from server (rewards)
                        gridReward.setAdapter(new RewardAdapter(getContext(), rewardList));
                        //Update swipeRefresh status
                        swipeRefreshReward.setRefreshing(false);
                    }
                });
            }
        };
        //Execute the client (the callback is in another thread)
        client.newCall(request).enqueue(callback);
    }

    public void getRewardRequest(String rewardValue, String supplier){
        confirmDialog = new Dialog(getContext());
        //Create OkHttpClient
        OkHttpClient client = new OkHttpClient();
        // Value and supplier are appended to the query string as given, for example
        // "?value=10&supplier=Amazon".
        Request request = new Request.Builder()
                .url(Names.URL_GETREWARDS + "?value=" + rewardValue + "&supplier=" + supplier)
                .header("Authorization", "Token " + AppData.getAppData("token"))
                .build();
        Callback callback = new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e)
            {
                getRewardResponseDialog(0);
                Log.e(TAG, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response)
            {
                // The code stays 0 for 401, other HTTP errors and parse errors, so all of those
                // show the reward_code_0 text, as a network failure (onFailure) does.
                int responsecode = 0;
                try {
                    if(response.code() == 200){
                        JSONArray responseArray = new JSONArray(response.body().string());
                        JSONObject jsonObject = responseArray.getJSONObject(0);
                        responsecode = jsonObject.getInt("response_code");
                    }
                    else if(response.code() == 401){
                        Log.e(TAG, response.code() + " Unauthorized");
                        //Token expirado o no válido, Renovar el token o volver a logear
                        AppData.clearAppData();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception");
                }

                getRewardResponseDialog(responsecode);

            }
        };
        client.newCall(request).enqueue(callback);
    }

    public void getRewardResponseDialog(final Integer response_code){
        //Enter UI thread to show the response dialog
        // The dialog must be built on the main thread because this method is called from the
        // OkHttp callback thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {

                // Nothing is shown once the user has left the section.
                if (!isAdded()) return;
                swipeRefreshReward.setRefreshing(false);
                //Show response dialog
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(R.layout.popup_reward);
                confirmDialog.show();
                //Show response text
                TextView textReward = confirmDialog.findViewById(R.id.text_reward_popup);
                //Show response image
                ImageView imageView = confirmDialog.findViewById(R.id.dialog_symbol);
                // The failure look is the default. Only code 3 switches to the success colour and
                // icon and enables the review prompt. Codes outside 0–3 keep the layout's default
                // text.
                imageView.setBackgroundColor(getResources().getColor(R.color.colorFail));
                imageView.setImageResource(R.drawable.bet_fail_classic);
                canReview = false;

                //Set the corresponding text and icon for the different possible responses
                if(response_code == 0){
                    textReward.setText(getString(R.string.reward_code_0));
                }else if(response_code == 1){
                    textReward.setText(getString(R.string.reward_code_1));
                }else if(response_code == 2){
                    textReward.setText(getString(R.string.reward_code_2));
                }else if(response_code == 3){
                    textReward.setText(getString(R.string.reward_code_3));
                    imageView.setBackgroundColor(getResources().getColor(R.color.colorSuccess));
                    imageView.setImageResource(R.drawable.bet_success_classic);
                    //If everything is successfull, rate the app.
                    canReview = true;
                }

                Button button = confirmDialog.findViewById(R.id.button_ok);
                //Buttons click listener
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Dismiss dialog
                        confirmDialog.dismiss();
                        if(canReview) rateUsPopup();
                    }
                });

            }
        });
    }

    //Ask the user to rate the app
    private void rateUsPopup() {

        // The review flow is launched only if requestReviewFlow succeeds. A failed request
        // silently skips the prompt.
        ReviewManager manager = ReviewManagerFactory.create(getContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished; no matter the result, we continue our app flow.
                });
            }
        });


    }

}
