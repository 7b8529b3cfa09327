/*
 * Binds a list of prize strings to rows inflated from item_prize, showing the 1-based place beside
 * each prize. Rows are recycled through a ViewHolder stored in the view tag. The first three
 * places get their own colors, and the place number shrinks evenly further down the list.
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

import java.util.ArrayList;

public class PrizesAdapter extends ArrayAdapter<String> {
    private ArrayList<String> prizeList;
    private Context ctx;

    public PrizesAdapter(Context context, ArrayList<String> prizes) {
        super(context, 0, prizes);
        ctx = context;
        prizeList = prizes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A new row is inflated only when there is none to recycle; the holder saved in its tag
        // lets later reuse skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.item_prize, null);
            viewHolder = new ViewHolder();
            viewHolder.position = convertView.findViewById(R.id.position);
            viewHolder.prize = convertView.findViewById(R.id.prize);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.position.setText(Integer.toString(position+1));
        viewHolder.prize.setText(prizeList.get(position));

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
        viewHolder.position.setTextColor(color);

        // trovo la differenziale di rank/size,
        float sizeStep = 10.5f/prizeList.size();
        // The step spreads 10.5 points over the whole list, so the place number starts at 18 pt
        // and shrinks by one step per row; with 7 prizes the step is 1.5 and position 6 gets 18 -
        // 9 = 9 pt.
        viewHolder.position.setTextSize(TypedValue.COMPLEX_UNIT_PT, 18-(sizeStep*position));

        return convertView;
    }

    static class ViewHolder {
        private TextView position;
        private TextView prize;

    }

}
