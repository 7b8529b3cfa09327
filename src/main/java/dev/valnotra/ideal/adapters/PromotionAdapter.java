/*
 * Shows each promotion string as HTML inside a WebView row inflated from item_promotion, reusing
 * rows through a ViewHolder kept in the view tag. Every bind turns on JavaScript and automatic
 * window opening for the row's WebView and reloads its content, so a recycled row replaces what it
 * showed before.
 */
package dev.valnotra.ideal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import dev.valnotra.ideal.R;

import java.util.ArrayList;

public class PromotionAdapter extends ArrayAdapter<String> {
    private ArrayList<String> promotionList;
    private Context ctx;

    public PromotionAdapter(Context context, ArrayList<String> promotions) {
        super(context, 0, promotions);
        ctx = context;
        promotionList = promotions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PromotionAdapter.ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.item_promotion, null);
            viewHolder = new PromotionAdapter.ViewHolder();
            viewHolder.frame = convertView.findViewById(R.id.promotion_link);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (PromotionAdapter.ViewHolder) convertView.getTag();
        }

        String frameVideo = promotionList.get(position);
        // The settings are applied on every bind, not only at inflation, so a row behaves the same
        // whether it was just created or recycled.
        WebSettings webSettings = viewHolder.frame.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

        // The string itself is loaded as the HTML document of the WebView rather than fetched as
        // an address.
        viewHolder.frame.loadData(frameVideo, "text/html", null );
        return convertView;
    }

    static class ViewHolder {
        private WebView frame;

    }

}
