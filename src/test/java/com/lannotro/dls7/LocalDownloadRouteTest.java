package com.lannotro.dls7;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDownloadRouteTest {

    @Test
    public void gameApiGoesToTheSaveServerAndOtherUrlsStay() {
        assertEquals("http://127.0.0.1:1743/",
                LocalDownloadRoute.route("https://api.publisher.example/DLSFrontlineStage/lambdastart_8130"));
        String other = "https://api.publisher.example/DLSFrontlineStage/other";
        assertEquals(other, LocalDownloadRoute.route(other));
        assertEquals("not a url", LocalDownloadRoute.route("not a url"));
    }
}
