/*
 * Renders Event rows in either the item_event or the item_event_mini layout, recycling rows
 * through a ViewHolder. For each row it colours the two scores by comparing them as integers, and
 * picks a status icon and a status text from getStatus and getStatusShort. It also starts logo
 * loads through BitMapLoader and shows the bet held by the BetCreator singleton for the event id.
 * Only the mini layout also shows the event's score. Score colouring, icon and logo steps swallow
 * their exceptions, so a bad value there skips that step and the row is still returned.
 */
package dev.valnotra.ideal.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.valnotra.ideal.BetCreator;
import dev.valnotra.ideal.R;
import dev.valnotra.ideal.models.Event;
import dev.valnotra.ideal.network.BitMapLoader;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends ArrayAdapter<Event> {
    private List<Event> eventList;
    private Context ctx;
    /**
     * Fixed per adapter, so every recycled row was inflated from the same layout that the checks
     * below assume.
     */
    private String layout;

    /**
     * Only layoutName equal to "item_event_mini" selects the mini layout, and any other value uses
     * item_event. A null layoutName throws in getView.
     */
    public EventAdapter(Context context, ArrayList<Event> list, String layoutName){
        // Resource 0 is passed because getView inflates its own layouts rather than using
        // ArrayAdapter's.
        super(context, 0, list);
        ctx = context;
        eventList = list;
        layout = layoutName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflation and the view lookups happen once per new row; recycled rows take the holder
        // back from the tag.
        if (convertView == null) {
            if (layout.equals("item_event_mini")) {
                LayoutInflater layoutInflater = LayoutInflater.from(ctx);
                convertView = layoutInflater.inflate(R.layout.item_event_mini, null);
            } else {
                LayoutInflater layoutInflater = LayoutInflater.from(ctx);
                convertView = layoutInflater.inflate(R.layout.item_event, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.ico_status = convertView.findViewById(R.id.ico_status);
            viewHolder.start_date = convertView.findViewById(R.id.start_date);
            viewHolder.elapsed_time = convertView.findViewById(R.id.elapsed_time);
            viewHolder.home_team = convertView.findViewById(R.id.home_team);
            viewHolder.home_team_score = convertView.findViewById(R.id.home_team_score);
            viewHolder.home_team_logo = convertView.findViewById(R.id.home_team_logo);
            viewHolder.away_team = convertView.findViewById(R.id.away_team);
            viewHolder.away_team_score = convertView.findViewById(R.id.away_team_score);
            viewHolder.away_team_logo = convertView.findViewById(R.id.away_team_logo);
            viewHolder.this_bet = convertView.findViewById(R.id.this_bet);
            viewHolder.this_bet_score = convertView.findViewById(R.id.this_bet_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Event event = eventList.get(position);

        //colorear score
        try {
            // The higher score gets the win colour and the other the lose colour, e.g. "2" vs "1"
            // marks home as winner; a draw colours both as lose. Non-numeric or null scores throw,
            // which the catch swallows, leaving the colours unchanged.
            if (Integer.parseInt(event.getHome_team_score()) > Integer.parseInt(event.getAway_team_score())) {
                viewHolder.home_team_score.setTextColor(ctx.getResources().getColor(R.color.colorWinTeam));
                viewHolder.away_team_score.setTextColor(ctx.getResources().getColor(R.color.colorLoseTeam));
            } else if (Integer.parseInt(event.getHome_team_score()) < Integer.parseInt(event.getAway_team_score())) {
                viewHolder.home_team_score.setTextColor(ctx.getResources().getColor(R.color.colorLoseTeam));
                viewHolder.away_team_score.setTextColor(ctx.getResources().getColor(R.color.colorWinTeam));
            } else {
                viewHolder.home_team_score.setTextColor(ctx.getResources().getColor(R.color.colorLoseTeam));
                viewHolder.away_team_score.setTextColor(ctx.getResources().getColor(R.color.colorLoseTeam));
            }
        } catch (Exception e) {
        }
        //icon status
        try {
            // The icon is cleared first so a recycled row does not keep the previous event's icon
            // when no case matches.
            viewHolder.ico_status.setImageDrawable(null);
            // Status "2" sets the overtime icon, but the chain below still runs, so a PST, CANC or
            // TBD short status replaces it.
            if (event.getStatus().equals("2")) viewHolder.ico_status.setImageDrawable(ctx.getDrawable(R.drawable.ico_overtime));
            if (event.getStatus().equals("1")) {
                viewHolder.ico_status.setImageDrawable(ctx.getDrawable(R.drawable.ico_ball));
            } else if (event.getStatus().equals("-1")) {
                viewHolder.ico_status.setImageDrawable(ctx.getDrawable(R.drawable.ico_finished));
            } else if (event.getStatusShort().equals("PST")) {
                viewHolder.ico_status.setImageDrawable(ctx.getDrawable(R.drawable.ico_postponed_b));
            } else if (event.getStatusShort().equals("CANC")) {
                viewHolder.ico_status.setImageDrawable(ctx.getDrawable(R.drawable.ico_canceled));
            } else if (event.getStatusShort().equals("TBD")) {
                viewHolder.ico_status.setImageDrawable(ctx.getDrawable(R.drawable.ico_tbd));
            }
        } catch (Exception e) {
        }

        viewHolder.home_team.setText(event.getHome_team());
        viewHolder.away_team.setText(event.getAway_team());
        viewHolder.home_team_score.setText(event.getHome_team_score());
        viewHolder.away_team_score.setText(event.getAway_team_score());

        //elapsed time
        if (event.getStatus().equals("1")) {
            // Elapsed minutes get a trailing apostrophe, e.g. 67 shows as "67'".
            viewHolder.elapsed_time.setText(event.getElapsedTime() + "'");
        } else if (event.getStatus().equals("-1")) {
            viewHolder.elapsed_time.setText(ctx.getResources().getString(R.string.event_finished));
        } else if (event.getStatusShort().equals("PST")) {
            viewHolder.elapsed_time.setText(ctx.getResources().getString(R.string.event_PST));
        } else if (event.getStatusShort().equals("CANC")) {
            viewHolder.elapsed_time.setText(ctx.getResources().getString(R.string.event_CANC));
        } else if (event.getStatusShort().equals("TBD")) {
            viewHolder.elapsed_time.setText(ctx.getResources().getString(R.string.event_TBD));
        } else {
            viewHolder.elapsed_time.setText("");
        }

        //logos
        try {
            // unknown_team is the fallback drawable passed to the loader for each logo.
            BitMapLoader.loadBitmap(event.getHome_team_logo(), viewHolder.home_team_logo, R.drawable.unknown_team);
            BitMapLoader.loadBitmap(event.getAway_team_logo(), viewHolder.away_team_logo, R.drawable.unknown_team);
        } catch (Exception e) {
            Log.e("EventAdapterLogos", " Exception");
        }

        viewHolder.start_date.setText(event.getDate());
        // The bet text comes from the BetCreator singleton, keyed by the event id.
        viewHolder.this_bet.setText(BetCreator.getInstance().getBet(event.getId()));

        // Only the mini layout fills this_bet_score; Float.toString shows e.g. 1.5f as "1.5".
        if (layout.equals("item_event_mini"))
            viewHolder.this_bet_score.setText(Float.toString(event.getScore()));

        return convertView;
    }

    /**
     * Caches the row's views; this_bet_score is written only when the mini layout is in use.
     */
    static class ViewHolder {
        private ImageView ico_status;
        private TextView start_date, elapsed_time, home_team, away_team, home_team_score, away_team_score, this_bet, this_bet_score;
        private ImageView home_team_logo, away_team_logo;
    }
}
