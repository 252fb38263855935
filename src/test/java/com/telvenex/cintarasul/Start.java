/*
 * Finds the app's launcher activities through the package manager and starts each one matching the
 * -Dactivity name, or all of them when no name is given, through PlayerHost with an empty list.
 * For each started activity it prints the activity's title and the track titles it shows, then
 * tears it down. Bundled tracks are registered first. The final assertion fails when no activity
 * matched.
 */
package com.telvenex.cintarasul;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * The start command: starts the launcher activity named by -Dactivity (each of them without a
 * name) under Robolectric and prints what its screen shows. Run it with
 * {@code mvn -B -q test -Dtest=Start -Dactivity=AudioPlayer}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        PlayerHost.registerBundledTracks();
        Context context = RuntimeEnvironment.getApplication();
        // An empty default matches every launcher activity.
        String name = System.getProperty("activity", "");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        int started = 0;
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            String activityName = info.activityInfo.name;
            // A name matches only a class directly in the app's package, since it is compared
            // against the package name plus "." plus the name.
            if (name.isEmpty() || activityName.equals(context.getPackageName() + "." + name)) {
                ActivityController<? extends Activity> activity = PlayerHost.start(
                        Class.forName(activityName).asSubclass(Activity.class), new ArrayList<>());
                System.out.println(activityName + ": " + activity.get().getTitle());
                for (String title : PlayerHost.shownTracks(activity.get())) {
                    System.out.println("    " + title);
                }
                // Pausing, stopping and destroying in that order ends each activity before the
                // next one starts.
                activity.pause().stop().destroy();
                started++;
            }
        }
        assertTrue("no launcher activity named " + name, started > 0);
    }
}
