package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrolio.freeradio.Application;
import com.cyrolio.freeradio.BauerIntroActivity;
import com.cyrolio.freeradio.BauerOnDemandService;
import com.cyrolio.freeradio.BauerStreamingService;
import com.renvolia.framework.chromecast.AimChromecastService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * The host that starts the program as a user would (README: "Start"): Android's part only. It
 * starts the stand-in server, makes the app's player services bindable, opens the launcher
 * (BauerIntroActivity) in the real Application, follows the splash to the screen it routes to,
 * prints the texts that screen shows and writes a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** This device's id (Settings.Secure.ANDROID_ID), as every device has one: 64 bits in hex. */
    public static final String ANDROID_ID = "5f3a9c1b7d4e6a28";

    /**
     * Before the Application starts, so that its HTTP clients trust the stand-in's certificate and it
     * reads the device's id: every server that the app and its SDKs reach, and the device's settings.
     */
    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void server() throws Exception {
        AppApi.install();
        FrameworkApi.install();
        WelredorApi.install();
        NorrilorApi.install();
        AdServerApi.install();
        AdAnalyticsApi.install();
        PinpointApi.install();
        DataCollectorApi.install();
        FirebaseApi.install();
        AlexaApi.install();
        StandInServer.start();
        // Robolectric's settings start without the id and are reset after each test: the id is
        // also made one of their defaults, so that every Application of this JVM reads it.
        java.lang.reflect.Field defaults = ShadowSettings.ShadowSecure.class.getDeclaredField("SECURE_DEFAULTS");
        defaults.setAccessible(true);
        ((Map<String, Optional<String>>) defaults.get(null)).put(Settings.Secure.ANDROID_ID, Optional.of(ANDROID_ID));
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    @Test
    public void start() throws Exception {
        Activity screen = open();
        View root = screen.getWindow().getDecorView().getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + screen.getClass().getName() + " drawn to " + png.getAbsolutePath());
    }

    /**
     * Opens the launcher in the real Application, as Android does, and follows each screen it opens
     * until one opens no other: the screen the start lands on. Job tests start the app through it.
     */
    public static Activity open() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // the manifest's content providers (Firebase's init provider), which Android creates as the app starts
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // As on Android, unbinding a service does not call the connection's onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        for (Class<? extends Service> service : Arrays.asList(BauerStreamingService.class, BauerOnDemandService.class, AimChromecastService.class)) {
            Intent intent = new Intent(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.setupService(service).onBind(intent));
        }
        Activity screen = Robolectric.buildActivity(BauerIntroActivity.class).setup().get();
        for (Intent next = waitForNext(screen); next != null; next = waitForNext(screen)) {
            System.out.println("start: " + next.getComponent().getClassName());
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        return screen;
    }

    /** Lets the app's threads and the main looper run, 50 ms a turn. */
    public static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper (the feeds answer there) until the screen opens another, or 10 s pass. */
    private static Intent waitForNext(Activity screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
