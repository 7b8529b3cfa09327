/*
 * Loads an image URL into an ImageView with Picasso, trying only Picasso's cache first
 * (NetworkPolicy.OFFLINE); if that fails, it loads again from the network with the given drawable
 * shown as placeholder while loading and on error.
 */
package dev.valnotra.ideal.network;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class BitMapLoader {
    public static void loadBitmap(final String url, final ImageView target, final int placeholder){
        Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE).into(target, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(url).placeholder(placeholder).error(placeholder).into(target);
            }
        });
    }
}
