/*
 * Lists the user's rewards, each row showing supplier, value with currency, expiry, a badge image
 * and a code that a switch shows or masks. Rows are recycled through a ViewHolder. Every getView
 * call rebinds the data and installs a new switch listener bound to the current holder. The
 * switch's checked state and the code's masking are not set here, so a recycled row keeps whatever
 * state its views already had.
 */
package dev.valnotra.ideal.adapters;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.models.Reward;
import dev.valnotra.ideal.network.BitMapLoader;
import dev.valnotra.ideal.utils.Names;

import java.util.ArrayList;

public class MyRewardAdapter extends ArrayAdapter<Reward> {

    private Context ctx;
    private ArrayList<Reward> rewardList;

    public MyRewardAdapter(Context context, ArrayList<Reward> list) {
        // Resource 0 is passed because getView inflates item_myreward itself.
        super(context, 0, list);
        ctx = context;
        rewardList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(ctx);
            convertView = layoutInflater.inflate(R.layout.item_myreward, null);
            viewHolder = new ViewHolder();

            viewHolder.img_supplier = convertView.findViewById(R.id.img_supplier);
            viewHolder.supplier = convertView.findViewById(R.id.supplier);
            viewHolder.value = convertView.findViewById(R.id.value);
            viewHolder.expire = convertView.findViewById(R.id.expire);
            viewHolder.code = convertView.findViewById(R.id.code);

            viewHolder.switch_pwd = convertView.findViewById(R.id.switch_password);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Reward rw = rewardList.get(position);

        viewHolder.supplier.setText(rw.getSupplier());
        // The value is prefixed with the CURRENCY_MAP entry for the reward's country and a space.
        viewHolder.value.setText(Names.CURRENCY_MAP.get(rw.getCountry()) + " " + rw.getValue());
        viewHolder.code.setText(rw.getCode());
        viewHolder.expire.setText(rw.getExpire());

        try {
            // badge_placeholder is the fallback drawable passed to the loader.
            BitMapLoader.loadBitmap(rw.getBadge(), viewHolder.img_supplier, R.drawable.badge_placeholder);
        } catch (Exception e) {
            Log.e("EventAdapterLogos", " Exception");
        }

        // viewHolder is assigned in two branches and so is not effectively final; this final copy
        // lets the anonymous listener capture it.
        final ViewHolder holder = viewHolder;

        // Switch password/code change
        viewHolder.switch_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When checked, the code is shown as plain text; when unchecked, it is masked with
                // the password transformation.
                if (isChecked) holder.code.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else holder.code.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        return convertView;
    }

    static class ViewHolder {
        private ImageView img_supplier;
        private TextView supplier, value, code, expire;
        private Switch switch_pwd;
    }
}
