/*
 * Lists one league's matches and opens WheelActivity on a tapped match so the user can pick a bet
 * option. The list comes from the shared EventMap, keyed by the league argument. Pull-to-refresh
 * runs an EventLoader, and when it finishes, addPages is called on the parent
 * FragmentEventContainer. A tap opens the picker only for events with status "0" and while
 * BetCreator's counter is below Names.MAX_EVENTS_PER_BET. The result comes back through
 * onActivityResult under request code 111, and onResume redraws the rows and asks the parent to
 * refresh the bet counter.
 */
package dev.valnotra.ideal.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.valnotra.ideal.BetCreator;
import dev.valnotra.ideal.R;
import dev.valnotra.ideal.adapters.EventAdapter;
import dev.valnotra.ideal.advertising.WheelActivity;
import dev.valnotra.ideal.models.Event;
import dev.valnotra.ideal.models.EventMap;
import dev.valnotra.ideal.network.EventLoader;
import dev.valnotra.ideal.utils.Names;

import java.util.ArrayList;

public class FragmentEvents extends Fragment {



    private String league;


    private static FragmentEvents instance;

    private static final String TAG = "FragmentEvents";

    private static final int EVENT_LOADER_ID = 1;

    private EventAdapter eventAdapter;

    private ViewGroup viewGroup;

    private SwipeRefreshLayout swipeRefreshList;

    private Event event;

    private ListView eventListView;

    private Dialog myDialog;

    private View childView;

    /**
     * The loaded list is not used here. The fragment only calls addPages on the parent and stops
     * the refresh spinner, so the parent must be a FragmentEventContainer or the cast throws.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<Event>> eventLoader =
            new LoaderManager.LoaderCallbacks<ArrayList<Event>>() {


                @Override
                public Loader<ArrayList<Event>> onCreateLoader(int id, Bundle args) {

                    return new EventLoader(getContext());
                }

                @Override
                public void onLoadFinished(Loader<ArrayList<Event>> loader, ArrayList<Event> data) {

                    ((FragmentEventContainer) getParentFragment()).addPages();
                    swipeRefreshList.setRefreshing(false);
                 }


                @Override
                public void onLoaderReset(Loader<ArrayList<Event>> loader) {

                }
            };

    /**
     * The league goes into the arguments Bundle so it survives fragment recreation. readBundle
     * picks it up in onCreateView, before setEventList needs it.
     */
    public static FragmentEvents newInstance(String league) {

        Bundle args = new Bundle();

        args.putString("league", league);


        FragmentEvents fragment = new FragmentEvents();
        fragment.setArguments(args);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            league = bundle.getString("league");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        instance = this;
        readBundle(getArguments());
        viewGroup = container;

        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        eventListView = getView().findViewById(R.id.gameslist);

        swipeRefreshList = getView().findViewById(R.id.swipe_refresh_games);

        swipeRefreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGames();
            }
        });

        myDialog = new Dialog(getContext(), R.style.PopupDialogTheme);

        myDialog.setContentView(R.layout.popup_wheel);
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Converts the adapter position into an index among the on-screen children. For
                // example, first visible position 5 and tapped position 7 give child 2.
                childView = eventListView.getChildAt(position - eventListView.getFirstVisiblePosition());

                // Taps on events whose status is not "0" do nothing.
                if (((Event) eventListView.getItemAtPosition(position)).getStatus().equals("0")) {
                    // The check is "at least". With a limit of 10, a tenth selection is still
                    // allowed from a counter of 9, and an eleventh is refused.
                    if (BetCreator.getInstance().getBetCounter() >= Names.MAX_EVENTS_PER_BET) {

                        showEventLimitExcedeedDialog(getResources().getString(R.string.section_home_max_selection));

                    } else {

                        launchWheelActivity(position);

                    }

                }

            }
        });

        setEventList();
    }


    public void launchWheelActivity(int position) {

        Intent intent = new Intent(getActivity(), WheelActivity.class);

        intent.putExtra("event", (Event) eventListView.getItemAtPosition(position));

        // onActivityResult checks request code 111 to recognise the picker's reply.
        startActivityForResult(intent, 111);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111) {

            if (resultCode == Activity.RESULT_OK) {

                String returnString = data.getStringExtra("childViewText");

                // A null result means no recognised option, so the label is left unchanged. An
                // empty string from the close button clears it. The rows are redrawn from
                // BetCreator, as the row tapped may be recycled or, after a recreation, gone.
                if (returnString != null) {
                    eventAdapter.notifyDataSetChanged();
                }
            }

        }
    }


    @Override
    public void onResume() {

        super.onResume();

        // onResume runs after onViewCreated, so setEventList has already set eventAdapter.
        // Redrawing picks up bets changed while WheelActivity was in front.
        eventAdapter.notifyDataSetChanged();
        updateBetCounter();
    }

    public void showEventLimitExcedeedDialog(String textMessage) {

        final Dialog dialog = new Dialog(getContext());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_message);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        TextView message = dialog.findViewById(R.id.text_dialog);
        ImageView image = dialog.findViewById(R.id.dialog_symbol);

        image.setImageResource(R.drawable.bet_fail_classic);

        message.setText(textMessage);

        Button CloseButton = dialog.findViewById(R.id.button_ok);

        CloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * This needs the same parent type as onLoadFinished, and every call here passes true.
     */
    public void updateBetCounter() {

        ((FragmentEventContainer) getParentFragment()).onEventModified(true);

    }


    public void requestGames() {

        if (swipeRefreshList != null) {
            swipeRefreshList.setRefreshing(true);
        }

        // initLoader reuses the loader for EVENT_LOADER_ID if one exists, and forceLoad makes it
        // fetch again instead of returning its cached result.
        getLoaderManager().initLoader(EVENT_LOADER_ID, null, eventLoader).forceLoad();
    }


    public void setEventList() {

        // This league may have no list in EventMap. The adapter is then built but not attached,
        // and the list view stays empty.
        ArrayList<Event> events = EventMap.getInstance().getEventMap().get(league);

        eventAdapter = new EventAdapter(getContext(), events, "item_event");


        eventListView = getView().findViewById(R.id.gameslist);

        if (eventAdapter != null && eventListView != null && events != null) {
            eventListView.setAdapter(eventAdapter);
        }
    }

    /**
     * Clears the bet label only on rows currently laid out, because getChildCount counts on-screen
     * children, not all events.
     */
    public void resetEventList() {

        if (eventListView != null) {

            for (int n = 0; n < eventListView.getChildCount(); n++) {

                View child = eventListView.getChildAt(n);

                ((TextView) child.findViewById(R.id.this_bet)).setText("");

            }
        }
    }



}
