package dev.valnotra.ideal;

import android.app.Application;
import android.provider.Settings;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The host's part that a phone does and Robolectric does not: it creates the manifest's content
 * provider (Picasso's) and gives the device an id.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, "dev.valnotra.ideal.com.squareup.picasso");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
    }
}
