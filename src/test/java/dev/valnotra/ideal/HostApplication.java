package dev.valnotra.ideal;

import android.app.Application;
import android.provider.Settings;

import com.squareup.picasso.PicassoProvider;

import dev.valnotra.ideal.models.EventMap;
import dev.valnotra.ideal.models.EventsBlacklist;
import dev.valnotra.ideal.utils.ProgressDial;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that a phone does and Robolectric does not: it creates the manifest's content
 * provider (Picasso's), gives the device an id, and starts the app's singletons empty, as a new
 * process would.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, "dev.valnotra.ideal.com.squareup.picasso");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        BetCreator.getInstance().newBet();
        EventMap.getInstance().clearEventMap();
        EventsBlacklist.getInstance().clear();
        ReflectionHelpers.setStaticField(ProgressDial.class, "me", null);
    }
}
