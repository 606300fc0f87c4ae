package com.obleno.obfuscated.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.ad.core.AdSDK;
import com.obleno.interactivead.detection.shake.ShakeDetectorSettings;
import com.obleno.interactivead.internal.model.MethodTypeData;
import com.obleno.interactivead.internal.model.SpeechParams;
import com.obleno.obfuscated.shake.ShakeDetector;
import com.obleno.obfuscated.speech.SpeechDetector;
import com.obleno.obfuscated.status.EventType;
import com.obleno.obfuscated.taptap.TapTapDetector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The shake, tap-tap and speech detectors recognise their gesture from sensor or recogniser input. */
@RunWith(RobolectricTestRunner.class)
public class DetectorsTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        AdSDK.INSTANCE.setApplicationContext(RuntimeEnvironment.getApplication());
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    // Detectors hold their listener weakly: the test keeps it.
    private final AbstractDetector.Listener listener = (AbstractDetector.Listener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AbstractDetector.Listener.class}, (proxy, method, args) -> {
        calls.add(method.getName());
        if (method.getName().equals("onEvent")) {
            events.add(args[1]);
            events.add(args[2]);
        }
        return null;
    });

    private void accelerate(float x, long millis) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, 0f, SensorManager.GRAVITY_EARTH}).setTimestamp(millis * 1_000_000L).build());
    }

    @Test
    public void shakeIsDetectedFromHardReadingsWithinItsWindowOnly() {
        ShakeDetector detector = new ShakeDetector(new MethodTypeData(null), new ShakeDetectorSettings(12f, 3, 1000L));
        detector.setListenerRef(new WeakReference<>(listener));
        detector.start();
        accelerate(20f, 0);
        accelerate(20f, 1500);
        accelerate(5f, 1600);
        accelerate(20f, 1700);
        assertFalse(calls.contains("onDetectionCounted"));
        accelerate(20f, 1800);
        assertTrue(calls.contains("onDetectionCounted"));
        assertEquals(EventType.DETECTED, events.get(0));
        assertTrue(((java.util.Map<?, ?>) events.get(1)).containsKey("shakeTimeOffset"));
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void tapTapIsTwoSeparateJoltsCloseTogether() {
        TapTapDetector detector = new TapTapDetector(new MethodTypeData(null));
        detector.setListenerRef(new WeakReference<>(listener));
        detector.start();
        accelerate(10f, 0);
        accelerate(11f, 10);
        accelerate(0f, 50);
        accelerate(10f, 1000);
        accelerate(0f, 1050);
        assertFalse(calls.contains("onDetected"));
        accelerate(10f, 1300);
        assertTrue(calls.contains("onDetected"));
        assertTrue(((java.util.Map<?, ?>) events.get(1)).containsKey("tapTapTimeOffset"));
    }

    @Test
    public void speechDetectsItsKeywordAndReportsSilenceAsNoSpeech() {
        SpeechParams params = new SpeechParams("en_GB", List.of("yes"), null, 5000L, null, 0L, false, false, 0L);
        SpeechDetector detector = new SpeechDetector(new MethodTypeData(params));
        detector.setListenerRef(new WeakReference<>(listener));
        detector.start();
        ShadowLooper.idleMainLooper();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("en-GB", recognizer.getLastRecognizerIntent().getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("oh Yes please")));
        recognizer.triggerOnResults(results);
        ShadowLooper.idleMainLooper();
        assertTrue(calls.contains("onDetected"));
        assertEquals("yes", ((java.util.Map<?, ?>) events.get(1)).get("aw_0_awz.triggerKeyword"));

        calls.clear();
        events.clear();
        SpeechDetector silent = new SpeechDetector(new MethodTypeData(params));
        silent.setListenerRef(new WeakReference<>(listener));
        silent.start();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        ShadowLooper.idleMainLooper();
        assertFalse(calls.contains("onDetected"));
        assertEquals(EventType.NO_SPEECH, events.get(0));
    }
}
