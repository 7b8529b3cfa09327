/*
 * Feeds an expandable list with bets as groups and each bet's events as children. The constructor
 * indexes bets by id: listGroup keeps the ids in list order, and listChild maps each id to that
 * bet's event list, so child lookups go from position to id to events. Group rows read the bet
 * from betList by position and show its date, amount and outcome image. Child rows reuse a
 * ChildViewHolder and colour the bet text by event outcome. If two bets share an id, both groups
 * show the events of the later bet, because the map keeps the last put.
 */
package dev.valnotra.ideal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.models.Bet;
import dev.valnotra.ideal.models.Event;
import dev.valnotra.ideal.utils.ResourceMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BetAdapter extends BaseExpandableListAdapter {
    /**
     * Group position to bet id, in the same order as the list given to the constructor.
     */
    private List<String> listGroup;
    private Map<String, ArrayList<Event>> listChild; // key: bet id, value: list of events
    private List<Bet> betList = new ArrayList<>();
    private Context ctx;

    public BetAdapter(Context context, ArrayList<Bet> list){
        ctx = context;
        // Holds the list passed in; getGroupView reads bets from it by position, so it must stay
        // aligned with listGroup.
        betList = list;
        listGroup = new ArrayList<>();
        listChild = new HashMap<>();

        for (Bet bet : list) {
            listGroup.add(bet.getId());
            listChild.put(bet.getId(), bet.getEventList());
        }
    }


    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // number of events of the bet at groupPosition
        return listChild.get(listGroup.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group's bet id, then indexes that bet's event list by childPosition.
        return listChild.get(listGroup.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Bet b = betList.get(groupPosition);
        String title = b.getDate();
        // Double.toString formats whole amounts with a decimal, e.g. 5 shows as "5.0".
        String amount = Double.toString(b.getAmount());
        View v = convertView;

        if (v == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(ctx);
            v = layoutInflater.inflate(R.layout.item_bet_group, null);
        }

        ImageView groupOutcome = v.findViewById(R.id.group_outcome);
        TextView groupTitle = v.findViewById(R.id.group_title);
        TextView groupAmount = v.findViewById(R.id.group_amount);
        groupTitle.setText(title);
        groupAmount.setText(amount);
        // ResourceMapper turns the bet outcome into a drawable resource id.
        groupOutcome.setImageResource(ResourceMapper.getOutcome(b.getOutcome()));
        return v;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;

        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // reuse the holder.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(ctx);
            convertView = layoutInflater.inflate(R.layout.item_bet, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.start_date = convertView.findViewById(R.id.start_date);
            childViewHolder.status_short = convertView.findViewById(R.id.status_short);
            childViewHolder.home_team = convertView.findViewById(R.id.home_team);
            childViewHolder.home_team_score = convertView.findViewById(R.id.home_team_score);
            childViewHolder.home_team_logo = convertView.findViewById(R.id.home_team_logo);
            childViewHolder.away_team = convertView.findViewById(R.id.away_team);
            childViewHolder.away_team_score = convertView.findViewById(R.id.away_team_score);
            childViewHolder.away_team_logo = convertView.findViewById(R.id.away_team_logo);
            childViewHolder.this_bet = convertView.findViewById(R.id.this_bet);
            childViewHolder.this_odd = convertView.findViewById(R.id.this_odd);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        final Event e = (Event) getChild(groupPosition, childPosition);

        // The colour is reset first because a recycled row may still carry the success or fail
        // colour of its previous event.
        childViewHolder.this_bet.setTextColor(convertView.getContext().getResources().getColor(R.color.colorTextOnBackground));
        // Outcome "1" colours success and "0" colours fail; any other value keeps the default
        // colour, and a null outcome throws.
        if (e.getEvent_outcome().equals("1")) childViewHolder.this_bet.setTextColor(convertView.getContext().getResources().getColor(R.color.colorSuccess));
        else if (e.getEvent_outcome().equals("0")) childViewHolder.this_bet.setTextColor(convertView.getContext().getResources().getColor(R.color.colorFail));

        childViewHolder.start_date.setText(e.getDate());
        childViewHolder.home_team.setText(e.getHome_team());
        childViewHolder.away_team.setText(e.getAway_team());
        childViewHolder.home_team_score.setText(e.getHome_team_score());
        childViewHolder.away_team_score.setText(e.getAway_team_score());
        childViewHolder.this_bet.setText(e.getBet());
        childViewHolder.this_odd.setText(e.getBet_odd());

        // Only PST, CANC and TBD get a status label; any other value sets an empty string, which
        // also clears text left on a recycled row.
        if (e.getStatusShort().equals("PST")) {
            childViewHolder.status_short.setText(ctx.getResources().getString(R.string.event_PST));
        } else if (e.getStatusShort().equals("CANC")) {
            childViewHolder.status_short.setText(ctx.getResources().getString(R.string.event_CANC));
        } else if (e.getStatusShort().equals("TBD")) {
            childViewHolder.status_short.setText(ctx.getResources().getString(R.string.event_TBD));
        } else {
            childViewHolder.status_short.setText("");
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's views so getChildView avoids repeated findViewById calls.
     */
    static class ChildViewHolder {
        private TextView start_date, status_short, home_team, home_team_score, away_team, away_team_score, this_bet, this_odd;
        private ImageView home_team_logo, away_team_logo;
    }
}
