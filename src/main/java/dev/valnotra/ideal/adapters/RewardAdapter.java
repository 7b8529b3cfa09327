/*
 * Lists Reward items in rows inflated from item_reward, showing price, a currency-prefixed value,
 * supplier name and a supplier badge image. As a BaseAdapter it answers count, item and id
 * directly from the list it was given. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package dev.valnotra.ideal.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.models.Reward;
import dev.valnotra.ideal.network.BitMapLoader;
import dev.valnotra.ideal.utils.Names;

import java.util.ArrayList;

public class RewardAdapter extends BaseAdapter {
    private ArrayList<Reward> rewardList;
    private Context ctx;

    public RewardAdapter(Context context, ArrayList<Reward> rewards) {
        ctx = context;
        rewardList = rewards;
    }
    @Override
    public int getCount(){
        return rewardList.size();
    }

    @Override
    public Object getItem(int position){
        return rewardList.get(position);
    }

    @Override
    public long getItemId(int position){
        // The id is just the position, so it follows the row's place in the list rather than the
        // reward itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RewardAdapter.ViewHolder viewHolder;

        // Views are looked up once at inflation and kept in the holder; a recycled row must carry
        // this adapter's holder in its tag for the cast in the else branch.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.item_reward, null);
            viewHolder = new RewardAdapter.ViewHolder();

            viewHolder.img_supplier = convertView.findViewById(R.id.img_supplier);
            viewHolder.text_price = convertView.findViewById(R.id.text_price);
            viewHolder.text_value = convertView.findViewById(R.id.text_value);
            viewHolder.text_supplier = convertView.findViewById(R.id.text_supplier);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (RewardAdapter.ViewHolder) convertView.getTag();
        }
        Reward reward = rewardList.get(position);

        viewHolder.text_price.setText(reward.getPrice());
        // The currency prefix is looked up by country. A country missing from CURRENCY_MAP gives
        // "null " before the value through string concatenation.
        String value = Names.CURRENCY_MAP.get(reward.getCountry())+" "+reward.getValue();
        // The currency-prefixed value is inserted into the reward_value format string before being
        // shown.
        viewHolder.text_value.setText(ctx.getString(R.string.reward_value, value));
        viewHolder.text_supplier.setText(reward.getSupplier());

        // BitMapLoader fills the row's image from the badge, with badge_placeholder as the
        // fallback drawable; any exception it throws is only logged, so the row is still returned
        // with its text set.
        try {
            BitMapLoader.loadBitmap(reward.getBadge(), viewHolder.img_supplier, R.drawable.badge_placeholder);
        } catch (Exception e) {
            Log.e("EventAdapterLogos", " Exception");
        }


        return convertView;
    }


    static class ViewHolder {
        private TextView text_price;
        private TextView text_value;
        private TextView text_supplier;
        private ImageView img_supplier;

    }
}
