/*
 * Binds UserProfile entries to leaderboard rows inflated from item_ranking, filling rank, nickname
 * and weekly score. Rows are recycled through a ViewHolder in the view tag. The top three
 * positions get their own color, applied to all three texts and their shadows, and the rank text
 * shrinks down the list. Nicknames that look like email addresses are masked unless they match the
 * nickname stored in AppData.
 */
package dev.valnotra.ideal.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.models.UserProfile;
import dev.valnotra.ideal.utils.AppData;

import java.util.ArrayList;

public class RankingAdapter extends ArrayAdapter<UserProfile> {
    private ArrayList<UserProfile> rankingList;
    private Context ctx;

    public RankingAdapter(Context context, ArrayList<UserProfile> rankings) {
        super(context, 0, rankings);
        ctx = context;
        rankingList = rankings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.item_ranking, null);
            viewHolder = new ViewHolder();
            viewHolder.position = convertView.findViewById(R.id.position);
            viewHolder.user = convertView.findViewById(R.id.user);
            viewHolder.score = convertView.findViewById(R.id.score);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UserProfile user = rankingList.get(position);
        String nickname = user.getNickname();

        // se è una email scrivo solo le prime 2 lettere. Se è nickname mostro sempre.
        if(nickname.contains("@") && !nickname.equals(AppData.getAppData("nickname")) && nickname.length()>2) {
            String parts[] = user.getNickname().split("@");
            String local = parts.length > 0 ? parts[0] : "";
            nickname = local.substring(0, Math.min(2, local.length())) + "***"
                    + (local.isEmpty() ? "" : local.substring(local.length() - 1));
        }
        viewHolder.user.setText(nickname);
        viewHolder.position.setText(user.getRank());
        viewHolder.score.setText(user.getWeeklyscore());

        int color;
        if(position==0) {
            color = getContext().getResources().getColor(R.color.fst_position);
        } else if(position==1) {
            color = getContext().getResources().getColor(R.color.snd_position);
        } else if(position==2) {
            color = getContext().getResources().getColor(R.color.thd_position);
        } else {
            color = getContext().getResources().getColor(R.color.jumbo);
        }

        // trovo la differenziale di rank/size,
        float sizeStep = 16.5f/rankingList.size();
        // 16.5 points are spread across the list so the rank text starts at 24 pt and shrinks by
        // one step per row; with 11 users the step is 1.5 and position 10 gets 24 - 15 = 9 pt.
        viewHolder.position.setTextSize(TypedValue.COMPLEX_UNIT_PT, 24-(sizeStep*position));
        viewHolder.position.setTextColor(color);
        viewHolder.user.setTextColor(color);
        viewHolder.score.setTextColor(color);

        // Each shadow takes the same color as its text, so the tint of the top three places
        // carries into the shadow as well.
        viewHolder.position.setShadowLayer(1, 1, 1, color);
        viewHolder.user.setShadowLayer(1, 1, 1, color);
        viewHolder.score.setShadowLayer(1, 1, 1, color);

        return convertView;
    }

    static class ViewHolder {
        private TextView position;
        private TextView user;
        private TextView score;

    }

}
