package elsato.nl.deballen;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elsato.nl.deballen.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTwoTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("CIJFERSPEL", pager.getAdapter().getPageTitle(0));
        assertEquals("SYMBOOLSPEL", pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());
    }
}
