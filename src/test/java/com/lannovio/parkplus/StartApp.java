/*
 * Starts the app from its launcher against a stub backend and pay server, then follows the
 * launcher to the next screen it opens. It alternates a 100 ms looper idle with a 100 ms sleep 30
 * times, about 3 s of wall time and 3 s of looper time, so background answers can arrive. It then
 * prints the screen's class and texts, saves a drawing to target/start/home.png and stops both
 * servers. It makes no assertions.
 */
package com.lannovio.parkplus;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.ParkBackend;
import stubs.pay.PayServer;

/** The start: the app from its launcher on the Robolectric host, as the README's start command runs it. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ParkBackend backend = Host.backend();
        PayServer pay = Host.payServer(backend);
        Activity launcher = Host.launch();
        Host.idle(1000);
        Activity screen = Host.next(launcher);
        for (int i = 0; i < 30; i++) {
            Host.idle(100);
            Thread.sleep(100);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Host.texts(screen)) System.out.println("  " + text);
        System.out.println("Picture: " + Host.draw(screen, new File("target/start/home.png")).getAbsolutePath());
        pay.stop();
        backend.stop();
    }
}
