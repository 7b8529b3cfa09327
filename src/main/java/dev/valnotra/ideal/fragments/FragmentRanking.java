package dev.valnotra.ideal.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.adapters.PrizesAdapter;
import dev.valnotra.ideal.adapters.RankingAdapter;
import dev.valnotra.ideal.models.UserProfile;
import dev.valnotra.ideal.network.RankingLoader;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;
import dev.valnotra.ideal.utils.ProgressDial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment containing the different rankings
 */
public class FragmentRanking extends Fragment
{
    /**
     * Loader ID is scoped to this fragment's LoaderManager, so requestRankings keeps reusing the
     * same loader instead of creating a new one.
     */
    private static final String TAG = "FragmentRanking";

    private static final int RANK_LOADER_ID = 1;

    private SwipeRefreshLayout swipeRefreshRank;
    private TextView weekly_score, countdown, position, prizetv;
    private ListView rankinglistView, prizeListView;
    private ArrayList prizelist;
    private Dialog prizesDialog;
    private CountDownTimer counter;

    /**
     * Inflate fragment
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return Inflated view
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.section_ranking_title));

        //prizes popup initialization
        prizesDialog = new Dialog(getContext());
        // The prize dialog and its layout are built once and reused, so each openPrizeList call
        // only swaps the list adapter.
        prizesDialog.setContentView(R.layout.popup_prizess);

        // The list starts empty, so if the first prize request returns a non-200 code or fails to
        // parse, the dialog still opens with no rows. Later failures show the last list that
        // parsed.
        prizelist = new ArrayList();
        swipeRefreshRank = getView().findViewById(R.id.swipe_refresh_rank);
        rankinglistView = getView().findViewById(R.id.rankinglist);
        weekly_score = getView().findViewById(R.id.weekly);
        position = getView().findViewById(R.id.position);
        countdown = getView().findViewById(R.id.countdown);
        prizetv = getView().findViewById(R.id.prize_tv);
        prizetv.setOnClickListener(v -> openPrizeList());

        requestRankings();

        //SwipeRefresh listener
        swipeRefreshRank.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRankings();
            }
        });

        //Ranking click event
        rankinglistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                showUserInfo((UserProfile) parent.getItemAtPosition(position));
            }
        });

        //start countdown weekly
        startCountdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        counter.cancel();
    }

    /**
     * Popup dialog user info
     * @param user UserProfile
     */
    private void showUserInfo (UserProfile user){
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle(user.getNickname());
        dialog.setContentView(R.layout.popup_user_info);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnimation;
        TextView nickname = dialog.findViewById(R.id.nickname);
        TextView weekly_score = dialog.findViewById(R.id.weekly_score);
        TextView best_bet_weekly = dialog.findViewById(R.id.best_week_bet);
        TextView bet_percent_weekly = dialog.findViewById(R.id.bet_percent_weekly);
        TextView best_bet_ever = dialog.findViewById(R.id.best_bet_ever);
        TextView bet_percent = dialog.findViewById(R.id.bet_percent);

        //Mask the e-mail of other users
        String nick = user.getNickname();
        if (nick.contains("@") && !nick.equals(AppData.getAppData("nickname")) && nick.length() > 2){
            String[] mail = user.getNickname().split("@");
            // Masked as in the ranking rows, so a one-character or empty part before "@" works too.
            String nick_mail = mail.length > 0 ? mail[0] : "";
            nick = nick_mail.substring(0, Math.min(2, nick_mail.length())) + "***"
                    + (nick_mail.isEmpty() ? "" : nick_mail.substring(nick_mail.length() - 1));
        }
        nickname.setText(nick);
        weekly_score.setText(user.getWeeklyscore());
        best_bet_weekly.setText(user.getBest_bet_weekly());
        best_bet_ever.setText(user.getBest_bet_ever());
        // The win rate is won / (won + lost) * 100 with one decimal. Locale.ENGLISH forces a '.'
        // separator, so 3 won and 1 lost gives "75.0". The zero check avoids showing NaN for a
        // user with no bets.
        Float bets_tot = Float.parseFloat(user.getBet_lost()) + Float.parseFloat(user.getBet_won());
        String percent;
        if (bets_tot == 0) percent = "0.0";
        else percent = String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(user.getBet_won()) / bets_tot * 100);
        bet_percent.setText(percent + "%");

        // This is the same calculation over weekly bets. Here the "%" is added inside each branch
        // instead of at setText, so both paths end in "%".
        Float bets_tot_week = Float.parseFloat(user.getBet_weekly_won()) + Float.parseFloat(user.getBet_weekly_lost());
        String percent_week;
        if (bets_tot_week == 0) percent_week = "0.0%";
        else percent_week = String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(user.getBet_weekly_won()) / bets_tot_week * 100) + "%";
        bet_percent_weekly.setText(percent_week);

        Button buttonOK = dialog.findViewById(R.id.button_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private LoaderManager.LoaderCallbacks<ArrayList<UserProfile>> rankingLoader = new LoaderManager.LoaderCallbacks<ArrayList<UserProfile>>() {
        @NonNull
        @Override
        public Loader<ArrayList<UserProfile>> onCreateLoader(int id, @Nullable Bundle args) {
            return new RankingLoader(getContext());
        }

        @Override
        public void onLoadFinished(@NonNull Loader<ArrayList<UserProfile>> loader, ArrayList<UserProfile> data) {
            // The loader appends the current user's own row last. It is read for the header and
            // then removed, so the list adapter only gets the ranking rows. On an empty result the
            // header and list keep their old values, and only the spinner stops. The row is
            // removed from a copy: the loader hands its own list back again on initLoader.
            if (!data.isEmpty()) {
                data = new ArrayList<>(data);

                //The last entry holds the current user's score and position
                weekly_score.setText(data.get(data.size()-1).getWeeklyscore());
                String ranking_pos = data.get(data.size()-1).getRank();
                // A rank of "-1" means the user has no position yet, and it is shown as "-".
                if (ranking_pos.equals("-1")) ranking_pos = "-";
                position.setText(ranking_pos);
                data.remove(data.size()-1);

                rankinglistView.setAdapter(new RankingAdapter(getContext(), data));
            }
            swipeRefreshRank.setRefreshing(false);
            // The flag is saved right after the first phase starts, so the tutorial runs at most
            // once even if the user leaves partway through.
            if (!AppData.getBoolean("tutorial_ranking_done")) {
                rankingTutorial(0);
                AppData.setBoolean("tutorial_ranking_done", true);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<ArrayList<UserProfile>> loader) {
        }
    };

    public void requestRankings(){
        //Init loader
        swipeRefreshRank.setRefreshing(true);
        // initLoader returns the existing loader after the first call and keeps the first
        // callbacks. forceLoad is what makes every refresh fetch again.
        LoaderManager.getInstance(this).initLoader(RANK_LOADER_ID, null, rankingLoader).forceLoad();
    }

    /**
     * Create and start counter to calculate the days, hours, minutes and seconds
     * until the end of the week
     */
    private void startCountdown() {
        // The week is taken as Monday to Sunday. The time is set to
        // 23:59:59.999 first, and moving to Monday then adding 6 days lands on that moment on
        // Sunday, in the device's time zone.
        Calendar calendar = Calendar.getInstance();
        final Date currentTime = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        // .setFirstDayOfWeek(Calendar.MONDAY) señala a Calendar que la primera semana es el lunes
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // .set(getFirstDayOfWeek()) selecciona el dia desde que comienza la semana
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        // Agregamos el numero de dias para obtener la fecha de fin exacta
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        Date endWeek = calendar.getTime();

        // se obtiene el tiempo en milisegundos
        long msecEndW = endWeek.getTime();
        long msecCurrent = currentTime.getTime();

        // se calcula la diferencia
        long msecAll = msecEndW - msecCurrent;

        // The timer ticks every second over the remaining milliseconds. It runs once per view
        // creation, stops with the view, and does not restart when the week ends.
        counter = new CountDownTimer(msecAll, 1000){

            public void onTick(long millisUntilFinished) {
                // Each field subtracts the whole amount already counted by the next larger unit.
                // For example, 200,000,000 ms shows "2d, 07:33:20".
                countdown.setText(String.format("%01dd, %02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toDays(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                ));
            }

            public void onFinish() {
                // The finished state drops the day part and shows only a zeroed clock.
                countdown.setText("00:00:00");
            }
        }.start();
    }

    public void openPrizeList() {
        // The progress dialog is dismissed on both paths, directly on failure and in the posted UI
        // runnable after any response.
        ProgressDial.getInstance(this.getContext()).show();
        prizeListView = prizesDialog.findViewById(R.id.prizelist);

        //Create request
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(Names.URL_PRIZES_API).header("Authorization", "Token " + AppData.getAppData("token")).build();
        Callback callback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                // A network failure only logs and hides the progress, and the prize dialog is not
                // opened.
                Log.e(TAG, e.getMessage());
                ProgressDial.getInstance(getContext()).dismiss();

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                try {
                    if (response.code() == 200) {

                        JSONArray prizesArray = new JSONArray(response.body().string());
                        // Only the first element of the response array is read.
                        JSONObject jsonObject = prizesArray.getJSONObject(0);

                        System.out.println(jsonObject.getString("n_prizes"));
                        System.out.println(jsonObject.getString("prizes"));
                        System.out.println(jsonObject.getString("montepremi"));

                        // The "prizes" value is taken as text, its brackets are stripped, and it
                        // is split on commas. "[100,50,20]" gives the entries "100", "50" and
                        // "20".
                        String prizesText = jsonObject.getString("prizes").replace("[", "").replace("]", "");
                        prizelist = new ArrayList(Arrays.asList(prizesText.split(",")));

                    } else if (response.code() == 401) {
                        Log.e(TAG, response.code() + " Unauthorized");
                        //Token expirado o no válido, Renovar el token o volver a logear
                        AppData.clearAppData();
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception");
                }

                //Enter UI thread to show the prizes
                // OkHttp runs this callback off the main thread, so adapters and dialogs are only
                // touched inside this posted runnable. The dialog opens on every response,
                // including error codes.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        ProgressDial.getInstance(getContext()).dismiss();
                        prizeListView.setAdapter(new PrizesAdapter(getContext(), prizelist));
                        prizesDialog.show();
                    }
                });
            }
        };
        client.newCall(request).enqueue(callback);
    }

    /**
     * Phase 0 is an untargeted intro. Hiding it chains to phase 1, which highlights the prize
     * text. blockAllTouches keeps the screen behind inert, and any other phase value shows
     * nothing.
     */
    private void rankingTutorial(int phase) {
        ShowcaseView.Builder showcase = new ShowcaseView.Builder(getActivity()).withNewStyleShowcase().setStyle(R.style.ShowcaseTheme).blockAllTouches();
        if (phase == 0) {
            showcase.setContentTitle(getResources().getString(R.string.tutorial_ranking_init_title))
                        .setContentText(getResources().getString(R.string.tutorial_ranking_init_text))
                        .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                                @Override
                                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                        rankingTutorial(1);
                                }
                            }).build();
        } else if (phase == 1) {
            showcase.setTarget(new ViewTarget(prizetv))
                        .setContentTitle(getResources().getString(R.string.tutorial_ranking_prize_title))
                        .setContentText(getResources().getString(R.string.tutorial_ranking_prize_text))
                    .build();
        }

    }

}// End FragmentRanking
