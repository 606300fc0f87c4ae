package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Start;
import uk.co.freeradio.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void walk() throws Exception {
        Activity main = Start.open();
        Start.idle(20);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        ScreenCheck.tap(decor.getChildAt(decor.getChildCount() - 1));
        Start.idle(20);
        ScreenCheck.dump(decor, "main");
        int[] tabs = {R.id.btnStations, R.id.btnShows, R.id.btnLater, R.id.btnSettings};
        for (int tab : tabs) {
            ScreenCheck.tap(main.findViewById(tab));
            Start.idle(40);
            ScreenCheck.dump(decor, main.getResources().getResourceEntryName(tab));
        }
    }
}
