package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratebex.listen.model.StationListItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.Start;
import uk.co.freeradio.R;

/**
 * The screens within a few touches of the start, on a phone of 360 by 740 dp, reached by touch: no
 * shown control or text is 0 px, off the screen or out of a touch's reach. Pictures in target/walk/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyScreenNearTheStartIsUsableByTouch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Activity main = Start.open();
        Start.idle(20);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // the cast button's one-off hint lies over the screen until a tap
        ScreenCheck.tap(decor.getChildAt(decor.getChildCount() - 1));
        look(decor, "home");

        ScreenCheck.tap(main.findViewById(R.id.btnStations));
        look(decor, "stations");
        ScreenCheck.tap(station(decor, "fre1"));
        look(decor, "playing");
        ScreenCheck.tap(main.findViewById(R.id.btnShows));
        look(decor, "shows");
        ScreenCheck.tap(text(decor, "Stand-in Podcast"));
        look(decor, "show-page");

        ScreenCheck.tap(main.findViewById(R.id.menSearch));
        // the search field takes the whole toolbar (SearchFragment sets no width limit), the title yields
        look(decor, "search", main.findViewById(R.id.txtToolbar));
        // back to the tabs by the toolbar's up button
        for (int i = 0; i < 3 && !main.findViewById(R.id.navMenu).isShown(); i++) {
            ScreenCheck.tap(find(main.findViewById(R.id.tlbMain), v -> v instanceof ImageButton));
            Start.idle(10);
        }

        ScreenCheck.tap(main.findViewById(R.id.btnSettings));
        look(decor, "settings");

        ScreenCheck.tap(main.findViewById(R.id.btnLater));
        look(decor, "later");
        ScreenCheck.tap(text(decor, "Sign in"));
        Activity login = next(main, "LoginActivity");
        look(login.getWindow().getDecorView(), "login");
        ((EditText) login.findViewById(R.id.edtEmail)).setText("listener@radioapp.example");
        ScreenCheck.tap(login.findViewById(R.id.btnNext));
        look(next(login, "LoginPasswordActivity").getWindow().getDecorView(), "password");
        // last: Now playing's opening transition holds the main screen's layout until it returns
        ScreenCheck.tap(main.findViewById(R.id.btnNowPlaying));
        look(next(main, "NowPlayingActivity").getWindow().getDecorView(), "now-playing");

        assertEquals(Collections.emptyList(), faults);
    }

    /** Lets the screen load, draws it and notes the faults of its shown controls and texts, but those of the views given. */
    private void look(View window, String name, View... yielding) throws Exception {
        // the feeds and images load on their threads; frames are laid out as the clock moves
        for (int i = 0; i < 100 && (i < 20 || !ScreenCheck.problems(window).isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ScreenCheck.dump(window, name);
        for (String fault : ScreenCheck.problems(window)) {
            if (Arrays.stream(yielding).noneMatch(view -> fault.startsWith(ScreenCheck.name(view) + " "))) {
                faults.add(name + ": " + fault);
            }
        }
    }

    /** Opens the screen that the last one started, as Android does. */
    private static Activity next(Activity from, String screen) throws Exception {
        Start.idle(2);
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("." + screen)) {
                return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        throw new AssertionError(screen + " was not opened");
    }

    /** The shown text, as the list or page lays it out. */
    private static View text(View view, String text) {
        View found = find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertNotNull(text, found);
        return found;
    }

    /** The row (not the logo) of the station with that code in the stations list. */
    private static View station(View view, String code) {
        View found = find(view, v -> !(v instanceof ImageView) && v.getTag() instanceof StationListItem && code.equals(((StationListItem) v.getTag()).stationCode));
        assertNotNull(code, found);
        return found;
    }

    private static View find(View view, java.util.function.Predicate<View> wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
