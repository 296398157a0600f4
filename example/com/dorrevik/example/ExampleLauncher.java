package com.dorrevik.example;

import com.dorrevik.Dorrevik;
import com.dorrevik.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the stand-in server, runs the example game under Robolectric as a player would, and prints what came
 * back from the SDK. Run it with: mvn -B -q test -Dtest=ExampleLauncher -DredirectOutput=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server at " + TestSupport.server().address());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity activity = game.get();
        TestSupport.waitFor(() -> activity.results.contains("init: complete"));
        activity.press("User info");
        activity.press("Report role");
        TestSupport.waitFor(() -> activity.results.size() >= 3);
        for (String result : activity.results) {
            System.out.println(result);
        }
        System.out.println("analytics: " + Dorrevik.getInstance().getAnaltics());
        game.pause().stop().destroy();
    }
}
