package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bratebex.listen.controller.activity.BrowserActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.MigrationPromoActivity;
import com.renvolia.framework.controller.MainApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.MigrationPromoFragment;
import app.ui.WebPageFragment;
import standin.AppApi;
import standin.Start;
import uk.co.freeradio.R;

/** The init feed's promo of the new app, every 5th start: a drawer on the main screen, or a screen of its own. */
@RunWith(RobolectricTestRunner.class)
public class MigrationPromoJobTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @After
    public void serverDataBack() {
        AppApi.reset();
    }

    /** The 5th start: four starts came before it. */
    private static Activity fifthStart() throws Exception {
        MainApplication.instance.settings.putInt(4, "appStarts");
        MainApplication.instance.settings.commit();
        return Start.open();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theFifthStartShowsThePromoDrawerWhoseButtonOpensTheNewAppsPage() throws Exception {
        MainActivity main = (MainActivity) fifthStart();
        MigrationPromoFragment drawer = (MigrationPromoFragment) main.getSupportFragmentManager().findFragmentByTag("MigrationPromoDialog");
        View sheet = drawer.rootView;
        assertEquals("Try the new Stand-in Radio app", text(sheet, R.id.txtTitle));
        assertEquals("Everything you listen to, in the new app.", text(sheet, R.id.txtDescription));
        assertEquals("Get it now", text(sheet, R.id.txtButtonTitle));
        assertEquals("Not now", text(sheet, R.id.btnCancel));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.lytIconBackground).getVisibility());
        sheet.findViewById(R.id.lytButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MigrationPromoDialog"));
        WebPageFragment page = (WebPageFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WebPageFragment).findFirst().get();
        assertEquals("https://api.radioapp.example/pages/new-app", page.url);
    }

    @Test
    public void aFullScreenPromoOpensItsScreenWhoseButtonOpensThePageAndTheNextStartHasNoPromo() throws Exception {
        AppApi.change("init.xml", "<status>drawer</status>", "<status>fullscreen</status>");
        Activity promo = fifthStart();
        assertTrue(promo instanceof MigrationPromoActivity);
        assertEquals("Try the new Stand-in Radio app", text(promo.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("Everything you listen to, in the new app.", text(promo.getWindow().getDecorView(), R.id.txtDescription));
        assertEquals("Get it now", text(promo.getWindow().getDecorView(), R.id.txtButtonTitle));
        assertEquals(View.VISIBLE, promo.findViewById(R.id.lytHeroBackground).getVisibility());
        promo.findViewById(R.id.lytButton).performClick();
        Intent browser = shadowOf(promo).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://api.radioapp.example/pages/new-app", browser.getStringExtra("url"));
        assertTrue(promo.isFinishing());
        Activity again = Start.open();
        assertTrue(again instanceof MainActivity);
    }
}
