package dev.valnotra.ideal;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way its host does: creates MainActivity, then each screen it opens, and
 * prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        System.out.println("backend: " + Host.SERVER.baseUrl());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(Host.screen(Host.next(main)));
    }
}
