package dev.valnotra.ideal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallOpensTheTermsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.next(main) instanceof TermsAndConditions);
    }

    @Test
    public void storedTokenGoesStraightHome() {
        MainActivity main = Host.home("start@example.com");
        Host.await(() -> ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.eventTab)).getTabCount() > 3);
        assertEquals("Home", main.getTitle().toString());
    }
}
