/*
 * Checks that the share, rate and e-mail items of both the main and the scorecard drawers send the
 * right intents. It also checks that a toast is shown when no installed app takes the store or
 * e-mail intent. Each item is chosen by calling the activity's navigation listener directly.
 */
package com.peltelin.scorekeeper.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.peltelin.scorekeeper.Games;
import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.Scorekeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerExtrasTest {
    private final Scorekeeper app = (Scorekeeper) RuntimeEnvironment.getApplication();

    /**
     * Hands the drawer's menu item to the activity's listener and returns the intent it started,
     * or null if none was started.
     */
    private static Intent choose(Activity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(drawer.getMenu().findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }

    private void shareRateAndMail(Activity activity) {
        Intent share = choose(activity, R.id.nav_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the start of the text is checked, since the share text is followed by more.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_app_text)));

        Intent store = choose(activity, R.id.nav_rate_and_review);
        assertEquals("market://details?id=com.peltelin.scorekeeper", store.getDataString());

        Intent mail = choose(activity, R.id.nav_email_developers);
        assertArrayEquals(new String[]{"dev@scorekeeper.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Scorekeeper"));

        // With no app installed to take them
        shadowOf(app).checkActivities(true);
        // With activity checking on, starting an intent that nothing resolves throws, so a toast
        // here shows the activity handled the failure.
        choose(activity, R.id.nav_rate_and_review);
        assertEquals("No store app is installed", ShadowToast.getTextOfLatestToast());
        choose(activity, R.id.nav_email_developers);
        assertEquals("No e-mail app is installed", ShadowToast.getTextOfLatestToast());
        // Turns checking back off so that later calls in the same application start intents
        // normally again.
        shadowOf(app).checkActivities(false);
    }

    @Test
    public void theMainDrawerSharesRatesAndMails() {
        shareRateAndMail(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void theScorecardDrawerSharesRatesAndMails() {
        // Opens a scorecard with starting score 0, no ending score and one player.
        shareRateAndMail(ScorecardActivityTest.open(0, null, Games.player("Ann")).get());
    }
}
