/*
 * Shows leagues in a list, marking special rows by their comparator code and loading a country SVG
 * for all others. Comparators "00" to "03" each set a fixed icon, bold text and a colour; any
 * other value uses normal text and starts an asynchronous fetchSvg. fetchSvg shares one lazily
 * built OkHttpClient that has a disk cache in the app cache directory. The Sharp library then
 * parses the SVG response into the target ImageView.
 */
package dev.valnotra.ideal.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pixplicity.sharp.Sharp;

import dev.valnotra.ideal.R;
import dev.valnotra.ideal.models.League;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LeagueAdapter extends ArrayAdapter<League> {

    private ArrayList<League> leagueList;
    private Context ctx;
    /**
     * Static, so it is shared by all instances; it is built on the first fetchSvg call.
     */
    private static OkHttpClient httpClient;

    public LeagueAdapter(Context context, ArrayList<League> list){
        super(context, 0, list);
        ctx = context;
        leagueList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // ImageView and a late SVG result from an earlier fetch never lands on a newer row.
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        convertView = layoutInflater.inflate(R.layout.item_league, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.text_league = convertView.findViewById(R.id.text_league);
        viewHolder.logo_country = convertView.findViewById(R.id.img_country);

        viewHolder.text_league.setText(leagueList.get(position).getStrLeague());

        if(leagueList.get(position).getComparator().equals("00")) {
            viewHolder.logo_country.setImageResource(R.drawable.ico_started);
            viewHolder.text_league.setTypeface(null, Typeface.BOLD);
            viewHolder.text_league.setTextColor(ctx.getResources().getColor(R.color.colorSuccess));
        } else if (leagueList.get(position).getComparator().equals("01")) {
            viewHolder.logo_country.setImageResource(R.drawable.ico_today);
            viewHolder.text_league.setTypeface(null, Typeface.BOLD);
            viewHolder.text_league.setTextColor(ctx.getResources().getColor(R.color.colorTextOnBackground));
        } else if (leagueList.get(position).getComparator().equals("02")) {
            viewHolder.logo_country.setImageResource(R.drawable.ico_tomorrow);
            viewHolder.text_league.setTypeface(null, Typeface.BOLD);
            viewHolder.text_league.setTextColor(ctx.getResources().getColor(R.color.colorTextOnBackground));
        } else if (leagueList.get(position).getComparator().equals("03")) {
            viewHolder.logo_country.setImageResource(R.drawable.ico_finished);
            viewHolder.text_league.setTypeface(null, Typeface.BOLD);
            viewHolder.text_league.setTextColor(ctx.getResources().getColor(R.color.colorFail));
        } else {
            viewHolder.text_league.setTypeface(null, Typeface.NORMAL);
            viewHolder.text_league.setTextColor(ctx.getResources().getColor(R.color.colorTextOnBackground));
            // The image is cleared so the row stays blank until the SVG arrives.
            viewHolder.logo_country.setImageDrawable(null);
            try {
                fetchSvg(ctx, leagueList.get(position).getLogoCountry(), viewHolder.logo_country);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    public static void fetchSvg(Context context, String url, final ImageView target) {
        // A null or empty URL makes no request, leaving the image cleared.
        if (url == null || url.isEmpty()) return;
        if (httpClient == null)
            httpClient = new OkHttpClient.Builder()
                    .cache(new Cache(context.getCacheDir(), 5191680L))
                    .build();
        Request request = new Request.Builder().url(url).build();

        // Fetch the SVG from the network
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                target.setImageDrawable(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The stream is closed after Sharp's attempt; a parse error is printed and leaves
                // the image as it was.
                InputStream inputStream = response.body().byteStream();
                try {
                    Sharp.loadInputStream(inputStream).into(target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                inputStream.close();
            }
        });
    }

    static class ViewHolder {
        private TextView text_league;
        private ImageView logo_country;
    }
}
