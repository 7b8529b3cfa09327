/*
 * Builds the home screen, with one pager page per group of events, a bottom sheet that previews
 * the current bet, and the dialogs for league choice, removing events and bet results. Two loaders
 * drive it. The event loader rebuilds the pages from the shared EventMap and then refreshes the
 * sheet. The blacklist loader fills EventsBlacklist with today's bet count and the event ids
 * already played. The bet itself lives in the BetCreator singleton, so every view here is redrawn
 * from it rather than holding its own copy. Placing a bet goes through MonetizationActivity, and
 * its result feeds the play counter that checkButtonState uses to gate the submit button.
 */
package dev.valnotra.ideal.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import androidx.viewpager.widget.ViewPager;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import dev.valnotra.ideal.BetCreator;
import dev.valnotra.ideal.R;
import dev.valnotra.ideal.adapters.EventAdapter;
import dev.valnotra.ideal.adapters.EventPagerAdapter;
import dev.valnotra.ideal.adapters.LeagueAdapter;
import dev.valnotra.ideal.advertising.MonetizationActivity;
import dev.valnotra.ideal.models.Bet;
import dev.valnotra.ideal.models.Event;
import dev.valnotra.ideal.models.EventMap;
import dev.valnotra.ideal.models.EventsBlacklist;
import dev.valnotra.ideal.models.League;
import dev.valnotra.ideal.network.BetLoader;
import dev.valnotra.ideal.network.EventLoader;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.BottomSheetListView;
import dev.valnotra.ideal.utils.Names;
import dev.valnotra.ideal.utils.ProgressDial;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FragmentEventContainer extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener
{
	private static final String TAG = "FragmentEventContainer";
	/**
	 * Loader ids must differ, so the event and blacklist loaders can exist side by side in the
	 * same LoaderManager.
	 */
	private static final int EVENT_LOADER_ID = 1;
	private static final int BLACKLIST_LOADER_ID = 13;

	private BottomSheetBehavior bottomSheetBehaviour;
	private View bottomSheet;
	private Dialog leagueDialog;
	private FloatingActionButton submitButton;

	private TextView gioca;
	private CountDownTimer playTimer;
	/**
	 * Pager index saved before the pages are rebuilt or a bet is submitted, so that addPages can
	 * return to the same page afterwards.
	 */
	private int holdposition;
	/**
	 * Rebuilt by addPages alongside the pager adapter; each League's hold position is the pager
	 * index of its page, which openLeagueList uses to jump there.
	 */
	ArrayList<League> leaguelist;
	private Dialog deleteItemDialog;
	/**
	 * Stops the tutorial from starting again when addPages runs on later reloads within the same
	 * fragment instance.
	 */
	private boolean tutorialStarted = false;

	private BottomSheetListView bSheetListView;
	private EventAdapter bSheetAdapter;
	private Button betClearButton;
	private TextView bSheetCounter;
	private TextView bSheetTotal;
	private ImageView bSheetArrow;

	private ListView leaguelistView;
	private ImageView searchLeague;
	private ViewPager vp;
	private EventPagerAdapter pagerAdapter;
	private TabLayout tabLayout;

	ArrayList<Event> events;
	/**
	 * Request code that ties onActivityResult back to the MonetizationActivity launched in
	 * requestBets.
	 */
	private int AD_VIDEO_REQUEST_CODE = 7;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_event_container, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		getActivity().setTitle(getString(R.string.main_home_title));
		// Starts the blacklist load first, so the daily bet counter and played event ids are
		// filled before the submit button state is checked.
		updateBlacklist();
		//Leagues popup
		leagueDialog = new Dialog(getContext());
		leagueDialog.setContentView(R.layout.popup_leagues);

		//Delete events dialog
		deleteItemDialog = new Dialog(getContext());
		deleteItemDialog.setContentView(R.layout.popup_delete_item);

		searchLeague = getView().findViewById(R.id.search_league);
		searchLeague.setOnClickListener(clicked -> openLeagueList());

		//Bottom Sheet
		bottomSheet = getView().findViewById(R.id.bottom_sheet);
		// Text line in the sheet that checkButtonState rewrites with the remaining bets, the
		// countdown or the limit message.
		gioca = bottomSheet.findViewById(R.id.gioca);
		bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet);
		bottomSheetBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
		{
			@Override
			public void onStateChanged(View bottomSheet, int newState)
			{
				if (newState == BottomSheetBehavior.STATE_EXPANDED)
				{
					// Re-checks the play window each time the sheet opens, so the button and
					// countdown reflect the current time rather than when the fragment was
					// created.
					checkButtonState();
				}
			}

			@Override
			public void onSlide(View bottomSheet, float slideOffset)
			{
				// The slide offset runs from 0 when collapsed to 1 when expanded, so the arrow
				// turns from 0 to 180 degrees and points down once the sheet is open.
				bSheetArrow.setRotation(slideOffset * 180);
			}
		});

		//Bet preview
		bSheetListView = bottomSheet.findViewById(R.id.bet_preview);
		bSheetListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Event item = (Event) bSheetListView.getItemAtPosition(position);
				deleteItemDialog(item);
			}
		});

		bSheetCounter = bottomSheet.findViewById(R.id.bet_match_counter);
		bSheetTotal = bottomSheet.findViewById(R.id.recap_score);
		bSheetArrow = bottomSheet.findViewById(R.id.bottom_sheet_arrow);

		bSheetArrow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the two resting states toggle; a tap while the sheet is dragging or
				// settling does nothing.
				if (bottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED)
				{
					bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
				else if (bottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED)
				{
					bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
			}
		});

		bSheetCounter.setText(BetCreator.getInstance().getBetCounter() + "/" + Integer.toString(Names.MAX_EVENTS_PER_BET));
		onEventModified(false);

		// The loader runs asynchronously, so the pages built by addPages just below may still use
		// older EventMap contents until onLoadFinished rebuilds them.
		requestEvents();

		betClearButton = bottomSheet.findViewById(R.id.bet_clear_button);
		betClearButton.setOnClickListener(clicked -> clearBet());

		vp = getView().findViewById(R.id.eventPager);

		try
		{
			addPages();
		}
		catch (Exception ex)
		{
		}

		tabLayout = getView().findViewById(R.id.eventTab);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setupWithViewPager(vp);
		tabLayout.setOnTabSelectedListener(this);

		submitButton = bottomSheet.findViewById(R.id.submit_bet);
		submitButton.setOnClickListener(clicked -> requestBets());
	}

	private void deleteItemDialog(Event item)
	{
		// The same dialog is reused for every item; the click listener is replaced on each call so
		// it removes the item just tapped and not an earlier one.
		Button deleteEventButton = deleteItemDialog.findViewById(R.id.btn_delete);
		TextView eventToDelete = deleteItemDialog.findViewById(R.id.dialog_events_to_remove);
		eventToDelete.setText(item.getHome_team() + " - " + item.getAway_team());

		deleteEventButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BetCreator.getInstance().removeBet(item.getId());
				// Reloading the events runs onLoadFinished, which resets the page lists and
				// redraws the sheet, so the removed event disappears from both.
				requestEvents();
				deleteItemDialog.dismiss();
			}
		});
		deleteItemDialog.show();
	}

	private void openLeagueList()
	{
		leagueDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromRight;
		leaguelistView = leagueDialog.findViewById(R.id.leaguelist);
		// Sorting uses League's own ordering, set by its comparator values in addPages; each item
		// keeps its hold position, so the sort does not break the jump to the page.
		Collections.sort(leaguelist);
		LeagueAdapter lAdapter = new LeagueAdapter(leagueDialog.getContext(), leaguelist);

		leaguelistView.setAdapter(lAdapter);
		leaguelistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Reads the pager index stored on the League rather than using the list position,
				// because the list has been sorted and no longer matches pager order.
				int holdPosition = leaguelist.get(position).getHold_position();
				vp.setCurrentItem(holdPosition);
				leagueDialog.dismiss();
			}
		});
		leagueDialog.show();
	}

	/**
	 * Pages are added in a fixed order: live, next, tomorrow and ended sections when their map key
	 * exists, then favourites in Names.EVENTS_FAV order, then every other key in the map's
	 * iteration order. Position is increased only when a page is added, so pager indices stay
	 * contiguous; with only "next" and one favourite present they get indices 0 and 1. Each page
	 * also gets a matching League entry for the league dialog.
	 */
	public void addPages()
	{
		//Save the currently selected page
		holdposition = vp.getCurrentItem();

		// A fresh adapter is built on every call, so pages from an earlier load are not carried
		// over.
		pagerAdapter = new EventPagerAdapter(getChildFragmentManager());
		Map<String, ArrayList<Event>> map = EventMap.getInstance().getEventMap();
		int position = 0;
		leaguelist = new ArrayList<League>();

		try
		{
			if (map.containsKey("1"))
			{
				pagerAdapter.addFragment(FragmentEvents.newInstance("1"), getString(R.string.section_home_playing_games), position);
				League league = new League();
				league.setStrLeague(getString(R.string.section_home_playing_games));
				league.setComparator("00");
				league.setHold_position(position);
				leaguelist.add(league);
				position++;
			}

			if (map.containsKey("next"))
			{
				pagerAdapter.addFragment(FragmentEvents.newInstance("next"), getString(R.string.section_home_next_games), position);
				League league = new League();
				league.setStrLeague(getString(R.string.section_home_next_games));
				league.setComparator("01");
				league.setHold_position(position);
				league.setLogoCountry("");
				leaguelist.add(league);
				position++;
			}

			if (map.containsKey("tomorrow"))
			{
				pagerAdapter.addFragment(FragmentEvents.newInstance("tomorrow"), getString(R.string.section_home_tomorrow_games), position);
				League league = new League();
				league.setStrLeague(getString(R.string.section_home_tomorrow_games));
				league.setComparator("02");
				league.setHold_position(position);
				league.setLogoCountry("");
				leaguelist.add(league);
				position++;
			}

			if (map.containsKey("-1"))
			{
				pagerAdapter.addFragment(FragmentEvents.newInstance("-1"), getString(R.string.section_home_ended_games), position);
				League league = new League();
				league.setStrLeague(getString(R.string.section_home_ended_games));
				league.setComparator("03");
				league.setHold_position(position);
				league.setLogoCountry("");
				leaguelist.add(league);
				position++;
			}

			for (int index = 0; index < Names.EVENTS_FAV.length; index++)
			{
				if (map.containsKey(Names.EVENTS_FAV[index]))
				{
					pagerAdapter.addFragment(FragmentEvents.newInstance(Names.EVENTS_FAV[index]), Names.EVENTS_FAV[index], position);
					League league = new League();
					league.setStrLeague(Names.EVENTS_FAV[index]);
					// Favourite comparators are the page index plus 10, e.g. a favourite at index
					// 4 gets "14", two digits like the fixed sections' "00" to "03".
					league.setComparator(Integer.toString(position + 10));
					league.setHold_position(position);
					// The logo comes from the first event of that group; the try block ends page
					// building at the first exception, but the pages already added are kept and
					// the adapter is still set below.
					league.setLogoCountry(map.get(Names.EVENTS_FAV[index]).get(0).getCountry_logo());
					leaguelist.add(league);
					position++;
				}
			}

			// The labelled continue skips keys already handled above: the four fixed sections and
			// any favourite.
			nextKey:
			for (String key : map.keySet())
			{
				if (!key.equals("1") && !key.equals("-1") && !key.equals("next") && !key.equals("tomorrow"))
				{
					for (int index = 0; index < Names.EVENTS_FAV.length; index++)
					{
						if (key.equals(Names.EVENTS_FAV[index]))
						{
							continue nextKey;
						}
					}

					pagerAdapter.addFragment(FragmentEvents.newInstance(key), key, position);
					League league = new League();
					league.setStrLeague(key);
					league.setComparator(key);
					league.setHold_position(position);
					league.setLogoCountry(map.get(key).get(0).getCountry_logo());
					leaguelist.add(league);
					position++;
				}
			}
		}
		catch (Exception ex)
		{
		}

		vp.setAdapter(pagerAdapter);
		// Index 0 is left as the adapter's default, so a saved first page needs no explicit move.
		if (holdposition != 0)
		{
			vp.setCurrentItem(holdposition);
		}

		//TUTORIAL SECTIONS
		vp.getChildAt(0);

		// The tutorial runs once, guarded by the stored flag and the in-memory flag; when it runs,
		// release notes are not shown in the same pass.
		if (!tutorialStarted && !AppData.getBoolean("tutorial_home_done"))
		{
			homeTutorial(0);
			AppData.setBoolean("tutorial_home_done", true);
			AppData.isNewRelease();
			tutorialStarted = true;
		}
		else if (AppData.isNewRelease())
		{
			showReleaseNotes();
		}
	}

	/**
	 * Assumes addPages has already set pagerAdapter; each page fragment drops its list so that it
	 * is rebuilt from the current data.
	 */
	public void resetLists()
	{
		for (int k = 0; k < pagerAdapter.getCount(); k++)
		{
			FragmentEvents fpe = (FragmentEvents) pagerAdapter.getItem(k);
			if (fpe != null)
			{
				fpe.resetEventList();
			}
		}
	}

	public void requestEvents()
	{
		// initLoader reuses an existing loader with this id without creating a new one, so
		// forceLoad is what makes every call fetch again.
		getLoaderManager().initLoader(EVENT_LOADER_ID, null, eventLoader).forceLoad();
	}

	private LoaderManager.LoaderCallbacks<ArrayList<Event>> eventLoader = new LoaderManager.LoaderCallbacks<ArrayList<Event>>()
	{
		@Override
		public Loader<ArrayList<Event>> onCreateLoader(int id, Bundle args)
		{
			return new EventLoader(getContext());
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<Event>> loader, ArrayList<Event> data)
		{
			// The loaded list is not read here; the pages are rebuilt from EventMap, then the page
			// lists and the sheet are refreshed and the blacklist is reloaded.
			addPages();
			resetLists();
			onEventModified(false);
			updateBlacklist();
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<Event>> loader)
		{
		}
	};

	public void requestBets()
	{
		// Saved so that the reload after the result dialog can return to the page the user was on.
		holdposition = vp.getCurrentItem();
		// At least two events are needed, so a counter of 1 or 0 shows the minimum selection
		// message instead.
		if (BetCreator.getInstance().getBetCounter() > 1)
		{
			//VIDEO_REQ
			Intent casinoLink = new Intent(this.getActivity(), MonetizationActivity.class);
			startActivityForResult(casinoLink, AD_VIDEO_REQUEST_CODE);
		}
		else
		{
			Snackbar.make(getView().findViewById(R.id.fragment_event_container), R.string.section_home_min_selection, Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		//FoundRequest for AdVideo
		if (requestCode == AD_VIDEO_REQUEST_CODE)
		{
			// Only a successful result counts towards the play counter that checkButtonState
			// compares with Names.BETS_PER_WAIT; either way the result dialog is shown.
			if (resultCode == Activity.RESULT_OK)
			{
				//Receive ok and increase playCounter
				AppData.setPlayCounter(AppData.getPlayCounter() + 1);
				showResponseDialog(true);
			}
			else
			{
				showResponseDialog(false);
			}
		}
	}

	/**
	 * Returns true only when a bet can be placed now, and updates the button, its tint and the
	 * info text as a side effect. Play is split into windows whose end time is stored in AppData:
	 * once that end has passed, the play counter resets to 0 and a new window of 780000 ms (13
	 * minutes) starts. While the counter is below Names.BETS_PER_WAIT the button is enabled;
	 * otherwise it is disabled and a countdown runs until the window ends. The daily limit check
	 * at the end overrides both cases.
	 */
	public boolean checkButtonState()
	{
		long currentTime = Calendar.getInstance().getTimeInMillis();
		long endTime = AppData.getTimerEnd();
		Long difTime = null;
		boolean ready = true;
		if (currentTime > endTime)
		{
			AppData.setPlayCounter(0);
			AppData.setTimerEnd(Calendar.getInstance().getTimeInMillis() + 780000L);
		}
		endTime = AppData.getTimerEnd();
		currentTime = Calendar.getInstance().getTimeInMillis();
		// Time left in the current window, which becomes the countdown length; just after a reset
		// it is about 780000 ms.
		difTime = endTime - currentTime;

		String difTimeMin = Long.toString((difTime / 1000) / 60 + 1);
		if (AppData.getPlayCounter() < Names.BETS_PER_WAIT)
		{
			// Shows the bets left today, e.g. a daily limit of 35 with 10 bets already played
			// shows 25.
			gioca.setText(getResources().getString(R.string.bottom_sheet_play_info, Integer.toString(Names.MAX_DAILY_BETS - EventsBlacklist.getInstance().getDailyBetCounter())));
			submitButton.setEnabled(true);
			submitButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorFloatingButton)));
		}
		else
		{
			submitButton.setEnabled(false);
			ready = false;
			submitButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.iron)));

			// The countdown runs for the rest of the window and ticks every second. It shows
			// minutes with whole hours removed, plus seconds, e.g. 3725000 ms gives 62 - 60 = 02
			// minutes and 3725 - 3720 = 05 seconds, shown as "02:05". A countdown already running is
			// replaced.
			if (playTimer != null) playTimer.cancel();
			playTimer = new CountDownTimer(difTime, 1000)
			{

				public void onTick(long millisUntilFinished)
				{
					String time = String.format("%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
							TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

					// The timer can outlive the fragment, and getResources throws once the
					// fragment is detached, so every view update is guarded. Once the daily
					// limit is reached its text and the disabled button stay.
					if (isAdded() && EventsBlacklist.getInstance().getDailyBetCounter() < Names.MAX_DAILY_BETS)
					{
						gioca.setText(getResources().getString(R.string.bottom_sheet_wait, time));
					}
				}

				public void onFinish()
				{
					if (isAdded() && EventsBlacklist.getInstance().getDailyBetCounter() < Names.MAX_DAILY_BETS)
					{
						gioca.setText(getResources().getString(R.string.bottom_sheet_play));
						submitButton.setEnabled(true);
						submitButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorFloatingButton)));
					}
				}
			}.start();
		}

		//Se oggi sono già state giocate 35 o più schedine l'utente non può più giocare
		if (EventsBlacklist.getInstance().getDailyBetCounter() >= Names.MAX_DAILY_BETS)
		{
			// Applied after the window logic, so a reached daily limit wins even when the window
			// would allow play; the countdown callbacks check the same limit and leave this state
			// in place.
			ready = false;
			submitButton.setEnabled(false);
			submitButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.iron)));
			gioca.setText(getResources().getString(R.string.bottom_sheet_limit_reached));
		}

		return ready;
	}

	/**
	 * Redraws the sheet from BetCreator's bet map, building a new adapter each time. The total is
	 * the product of the event scores, e.g. scores 1.5, 2.0 and 3.0 give 9.00, and an empty bet
	 * leaves "0.00". When the product exceeds Names.MAX_POINTS_PER_BET the total is capped and a
	 * dialog is shown, but only if isLimitReached is true; the calls in this file all pass false.
	 */
	public void onEventModified(Boolean isLimitReached)
	{
		bSheetCounter.setText(Integer.toString(BetCreator.getInstance().getBetCounter()) + "/" + Integer.toString(Names.MAX_EVENTS_PER_BET));
		events = new ArrayList<Event>(BetCreator.getInstance().getBetMap().values());

		bSheetAdapter = new EventAdapter(getContext(), events, "item_event_mini");
		bSheetTotal.setText("0.00");

		if (bSheetAdapter != null && bSheetListView != null && events != null)
		{
			bSheetListView.setAdapter(bSheetAdapter);

			if (events.size() > 0)
			{
				float score = 1;
				for (int k = 0; k < events.size(); k++)
				{
					score *= events.get(k).getScore();
				}

				if (score > Names.MAX_POINTS_PER_BET && isLimitReached)
				{
					showScoreLimitExcedeedDialog(getResources().getString(R.string.section_home_max_points, Float.toString(Names.MAX_POINTS_PER_BET)));
					score = Names.MAX_POINTS_PER_BET;
				}
				// Locale.ENGLISH keeps a decimal point in the total whatever the device locale.
				bSheetTotal.setText(String.format(Locale.ENGLISH, "%.2f", score));
			}
		}
	}

	public void clearBet()
	{
		// newBet empties the BetCreator bet, and the page lists and the sheet are then redrawn
		// from that empty state.
		BetCreator.getInstance().newBet();
		resetLists();
		onEventModified(false);
	}

	//Dialog di esito della giocata
	public void showResponseDialog(Boolean isSuccessful)
	{
		Dialog dialog = new Dialog(getContext());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_message);

		FloatingActionButton button_repeat = dialog.findViewById(R.id.button_repeat);
		FloatingActionButton button_dismiss = dialog.findViewById(R.id.button_dismiss);

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		TextView textContent = dialog.findViewById(R.id.text_dialog);
		ImageView betSymbol = dialog.findViewById(R.id.dialog_symbol);
		betSymbol.setImageResource(R.drawable.bet_fail);
		button_dismiss.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing the dialog starts a new bet, reloads the events and collapses the sheet;
				// the counter set here without its maximum is rewritten in full by onEventModified
				// on the next line.
				BetCreator.getInstance().newBet();
				resetLists();
				requestEvents();
				TextView bsheetCounter = getView().findViewById(R.id.bet_match_counter);
				bsheetCounter.setText(Integer.toString(BetCreator.getInstance().getBetCounter()));
				onEventModified(false);
				bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
				dialog.dismiss();
			}
		});
		button_repeat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Submits the same bet again; requestBets still requires at least two events.
				requestBets();
				dialog.dismiss();
			}
		});

		// checkButtonState runs in any case and refreshes the bottom sheet, but repeating is
		// offered only after success and while the play window and daily limit allow it.
		if (checkButtonState() && isSuccessful)
		{
			button_repeat.setEnabled(true);
			button_repeat.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorFloatingButton)));
		}
		else
		{
			button_repeat.setEnabled(false);
			button_repeat.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.iron)));
		}

		if (!isSuccessful)
		{
			textContent.setText(getString(R.string.toast_on_bet_submitted_failed));
		}
		else
		{
			textContent.setText(getString(R.string.toast_on_bet_submitted));
			betSymbol.setImageResource(R.drawable.bet_success);
		}

		dialog.show();
	}

	public void showScoreLimitExcedeedDialog(String textMessage)
	{
		// A new dialog is built on every call, using the same layout as the result dialog but with
		// its OK button.
		Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_message);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		TextView textContent = dialog.findViewById(R.id.text_dialog);
		ImageView betSymbol = dialog.findViewById(R.id.dialog_symbol);
		betSymbol.setImageResource(R.drawable.bet_fail_classic);
		textContent.setText(textMessage);
		Button button_ok = dialog.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void updateBlacklist()
	{
		// The progress dialog stays up until the blacklist load finishes, and it is dismissed
		// whether or not data arrived.
		ProgressDial.getInstance(getActivity()).show();
		getLoaderManager().initLoader(BLACKLIST_LOADER_ID, null,
				new LoaderManager.LoaderCallbacks<ArrayList<Bet>>()
				{
					@Override
					public Loader<ArrayList<Bet>> onCreateLoader(int id, Bundle args)
					{
						return new BetLoader(getContext(), "?day=0");
					}

					@Override
					public void onLoadFinished(Loader<ArrayList<Bet>> loader, ArrayList<Bet> data)
					{
						EventsBlacklist eventsBlacklist = EventsBlacklist.getInstance();
						// A null or empty result leaves the daily counter and the blacklist as
						// they were; otherwise the counter becomes the number of bets returned and
						// every event id in those bets is added to the blacklist.
						if (data != null && !data.isEmpty())
						{
							eventsBlacklist.setDailyBetCounter(data.size());
							for (Bet bet : data)
							{
								for (Event event : bet.getEventList())
								{
									eventsBlacklist.add(event.getId());
								}
							}
						}
						ProgressDial.getInstance(getActivity()).dismiss();
					}

					@Override
					public void onLoaderReset(Loader<ArrayList<Bet>> loader)
					{

					}
				}).forceLoad();
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab)
	{
		// Keeps the pager on the tab that was picked; this fragment is registered as the tab
		// layout's listener after setupWithViewPager.
		vp.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab)
	{
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * Each step builds one showcase, and hiding it starts the next step, so steps 0 to 5 run in
	 * order and the last one stops the chain. blockAllTouches keeps the user from using the screen
	 * until each step is dismissed.
	 */
	private void homeTutorial(int step)
	{
		ShowcaseView.Builder sc = new ShowcaseView.Builder(getActivity())
				.withNewStyleShowcase()
				.setStyle(R.style.ShowcaseTheme)
				.blockAllTouches();

		if (step == 0)
		{
			sc.setContentTitle(getResources().getString(R.string.tutorial_home_init_title))
					.setContentText(getResources().getString(R.string.tutorial_home_init_text))
					.setShowcaseEventListener(new SimpleShowcaseEventListener()
					{
						@Override
						public void onShowcaseViewDidHide(ShowcaseView showcaseView)
						{
							homeTutorial(1);
						}
					})
					.build();
		}

		else if (step == 1)
		{
			sc.setTarget(new ViewTarget(searchLeague))
					.setContentTitle(getResources().getString(R.string.tutorial_home_league_title))
					.setContentText(getResources().getString(R.string.tutorial_home_league_text))
					.setShowcaseEventListener(new SimpleShowcaseEventListener()
					{
						@Override
						public void onShowcaseViewDidHide(ShowcaseView showcaseView)
						{
							homeTutorial(2);
						}
					})
					.build();
		}

		else if (step == 2)
		{
			// Moves to the second page so there is a page of events to point at; with fewer than
			// two pages the pager stays where it is.
			vp.setCurrentItem(1);
			sc.setTarget(new ViewTarget(vp))
					.setContentTitle(getResources().getString(R.string.tutorial_home_event_title))
					.setContentText(getResources().getString(R.string.tutorial_home_event_text))
					.setShowcaseEventListener(new SimpleShowcaseEventListener()
					{
						@Override
						public void onShowcaseViewDidHide(ShowcaseView showcaseView)
						{
							homeTutorial(3);
						}
					})
					.build();
		}

		else if (step == 3)
		{
			sc.setTarget(new ViewTarget(bSheetArrow))
					.setContentTitle(getResources().getString(R.string.tutorial_home_bsheet_title))
					.setContentText(getResources().getString(R.string.tutorial_home_bsheet_text))
					.setShowcaseEventListener(new SimpleShowcaseEventListener()
					{
						@Override
						public void onShowcaseViewDidHide(ShowcaseView showcaseView)
						{
							homeTutorial(4);
						}
					})
					.build();
		}

		else if (step == 4)
		{
			// The sheet is opened so the recap shown in this step and the submit button targeted
			// in step 5 are visible; it is collapsed again when step 5 is hidden.
			bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
			sc.setContentTitle(getResources().getString(R.string.tutorial_home_recap_title))
					.setContentText(getResources().getString(R.string.tutorial_home_recap_text))
					.setShowcaseEventListener(new SimpleShowcaseEventListener()
					{
						@Override
						public void onShowcaseViewDidHide(ShowcaseView showcaseView)
						{
							homeTutorial(5);
						}
					})
					.build();
		}

		else if (step == 5)
		{
			sc.setTarget(new ViewTarget(submitButton))
					.setContentTitle(getResources().getString(R.string.tutorial_home_play_title))
					.setContentText(getResources().getString(R.string.tutorial_home_play_text))
					.setShowcaseEventListener(new SimpleShowcaseEventListener()
					{
						@Override
						public void onShowcaseViewDidHide(ShowcaseView showcaseView)
						{
							bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
						}
					})
					.build();
		}
	}

	private void showReleaseNotes()
	{
		// Shown as a single showcase with no target and no follow-up step.
		ShowcaseView.Builder sc = new ShowcaseView.Builder(getActivity())
				.withNewStyleShowcase()
				.setStyle(R.style.ShowcaseTheme)
				.blockAllTouches();
		sc.setContentTitle(getResources().getString(R.string.release_title, "4.1"))
				.setContentText(getResources().getString(R.string.release_text))
				.build();
	}
}
