package com.bratebex.listen;

import static com.bratebex.listen.controller.activity.ListeningJobsTest.await;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.shown;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppApi;
import standin.Start;

/**
 * Consent without the consent message (sourcepointEnabled off): the main screen's own banner asks. A class of its
 * own, as the consent manager keeps the first Application of its JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentBannerStartTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void withoutTheConsentMessageTheMainScreensBannerAsks() throws Exception {
        AppApi.change("config.xml", "sourcepointEnabled=\"true\"", "sourcepointEnabled=\"false\"");
        View root = Start.open().getWindow().getDecorView();
        assertTrue(String.valueOf(shown(root)), await(() -> shown(root).containsAll(List.of(
                "We use cookies and your data to run the app and show you relevant adverts.", "OK"))));
    }
}
