package com.pellanor.bootstraprussiangrammar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host: it starts the server stand-in, launches the app as
 * Android would and saves the first screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        appserver.AppServer.start();
        MainFrameActivity frame = AppDriver.launch();
        System.out.println("Screen saved: " + AppDriver.screenshot(frame, "start"));
    }
}
