package com.obvonix.wowchat;

import android.app.Activity;

import com.obvonix.wowchat.assemble.controller.activity.GuidancePageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start in its host (README: mvn -B -q test -Dtest=ProgramStart): the replacement server comes up,
 * Robolectric builds ChatApplication from the manifest, the services start, and the launcher activity opens.
 * It prints the texts on the screen and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @BeforeClass
    public static void serve() throws Exception {
        AppHost.server();
    }

    @Test
    public void start() throws Exception {
        AppHost.startRequestedServices();
        Activity launcher = Robolectric.buildActivity(GuidancePageActivity.class).setup().get();
        AppHost.waitFor(() -> false, 1000);
        System.out.println("---- " + launcher.getClass().getSimpleName() + " ----");
        System.out.print(AppHost.screenTexts(launcher));
        AppHost.screenshot(launcher, "target/start.png");
        System.out.println("---- screenshot: target/start.png ----");
    }
}
