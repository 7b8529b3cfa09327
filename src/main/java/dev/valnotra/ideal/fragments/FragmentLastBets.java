/*
 * Shows the user's past bets in an expandable list, filtered by a day spinner. Each spinner
 * position starts a BetLoader with its own day query, and every load result replaces the list's
 * adapter. A null or empty result shows the "no bet" text. Pull-to-refresh reloads the loader of
 * the last selected position.
 */
package dev.valnotra.ideal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.adapters.BetAdapter;
import dev.valnotra.ideal.models.Bet;
import dev.valnotra.ideal.network.BetLoader;

import java.util.ArrayList;

public class FragmentLastBets extends Fragment {

    private static final int BET_LOADER_ID = 1;

    private ExpandableListView eListView;

    BetAdapter betAdapter;


    private SwipeRefreshLayout swipeRefreshList;

    private Spinner betSpinner;

    private TextView no_bet_tv;


    /**
     * The last position chosen in the spinner, reused as the loader id on refresh.
     */
    private int spinnerHoldPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_last_bets, container, false);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


        getActivity().setTitle(getString(R.string.section_last_bets_title));

        eListView = getView().findViewById(R.id.betlist);
        swipeRefreshList = getView().findViewById(R.id.swipe_refresh_profile);

        no_bet_tv = getView().findViewById(R.id.no_bet_found);

        betSpinner = getView().findViewById(R.id.bet_spinner);


        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(getContext(), R.array.section_last_bet_spinner, android.R.layout.simple_spinner_item);


        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        betSpinner.setAdapter(adapter);
        betSpinner.setSelection(0);

        betSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Positions 0, 1 and 2 send their own index as the day value, and any later
                // position sends -1.
                if (position == 0) {
                    requestBets(position,"?day=0");
                }
                else if(position == 1){
                    requestBets(position,"?day=1");
                }else if(position == 2){
                    requestBets(position,"?day=2");
                }else{
                    requestBets(position,"?day=-1");
                }

                spinnerHoldPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loads position 0 right away, without waiting for the spinner's first selection callback.
        requestBets(0,"?day=0");

        // initLoader returns the existing loader for this id without calling onCreateLoader again.
        // The "?day=0" here only applies when no loader exists yet for that position; otherwise
        // the loader keeps the day filter it was created with.
        swipeRefreshList.setOnRefreshListener(() -> requestBets(spinnerHoldPosition,"?day=0"));

    }

    private void requestBets(int position, String dayRequest) {

        no_bet_tv.setVisibility(View.GONE);
        swipeRefreshList.setRefreshing(true);

        // The spinner position doubles as the loader id
        getLoaderManager().initLoader(position, null, new LoaderManager.LoaderCallbacks<ArrayList<Bet>>() {

            @Override
            public Loader<ArrayList<Bet>> onCreateLoader(int id, Bundle args) {

                // dayRequest is captured when this loader is created, and later calls with the
                // same id reuse this loader's query.
                return new BetLoader(getContext(), dayRequest);
            }

            @Override
            public void onLoadFinished(Loader<ArrayList<Bet>> loader, ArrayList<Bet> data) {


                // A new adapter is set even for null or empty data, so the previous bets
                // disappear. The empty case then shows the message that requestBets hid at the
                // start.
                betAdapter = new BetAdapter(getContext(), data);
                eListView.setAdapter(betAdapter);

                if (data == null || data.isEmpty()) {
                    no_bet_tv.setVisibility(View.VISIBLE);

                }
                swipeRefreshList.setRefreshing(false);

            }

            @Override
            public void onLoaderReset(Loader<ArrayList<Bet>> loader) {

                // On reset the list gets an empty adapter, so it stops showing the old result.
                betAdapter = new BetAdapter(getContext(), new ArrayList<Bet>());
                eListView.setAdapter(betAdapter);
            }
        }).forceLoad();
    }


}
