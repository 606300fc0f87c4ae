package uk.co.freeradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates with the app's theme, with the ids its screens look up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLayoutsTest {

    @Test
    public void everyAppLayoutInflatesAndKeepsTheIdsItsCodeFinds() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        File[] files = new File("src/main/res/layout").listFiles();
        assertNotNull(files);
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(inflater.getContext()), false);
            } catch (Exception | Error e) {
                failed.add(name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);

        View noInternet = inflater.inflate(R.layout.activity_no_internet, null);
        assertNotNull(noInternet.findViewById(R.id.txtNoInternet));
        assertNotNull(noInternet.findViewById(R.id.btnExit));
        View main = inflater.inflate(R.layout.activity_main, null);
        assertNotNull(main.findViewById(R.id.lytContentFrame));
        assertNotNull(main.findViewById(R.id.lytControls));
    }
}
