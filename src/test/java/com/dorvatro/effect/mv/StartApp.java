/*
 * Runs the app as a walkthrough rather than as a check. It starts the content server, lets the
 * splash screen hand over to home, and prints the home buttons. It then opens the create screen
 * and prints each category and item that the screen loads from the server that api.base.url names.
 */
package com.dorvatro.effect.mv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.dorvatro.effect.mv.constants.HomeActivity;
import com.dorvatro.effect.mv.constants.Main3Activity;
import com.dorvatro.effect.mv.constants.SplashActivity;

import app.data.ImageItem;
import app.video.effect.common.model.CategoryItem;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test run): the app from its launcher screen under
 * Robolectric, against the content stand-in, printing the screens it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the content server on the port taken from the api.base.url property, unless this
        // JVM already started it.
        TestSupport.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time covers the splash delay, so the next started intent is the
        // one for home.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Home is built from the intent that the splash screen started, so any extras it carries
        // arrive too.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        System.out.println("SplashActivity -> " + home.getClass().getSimpleName());
        for (int id : new int[]{R.id.btn_create, R.id.btn_album, R.id.btn_setting}) {
            System.out.println("  button: " + ((Button) home.findViewById(id)).getText());
        }

        home.findViewById(R.id.btn_create).performClick();
        // Clearing the static list first means the wait below only ends once this run's load has
        // filled it.
        Main3Activity.categoryList = null;
        Robolectric.buildActivity(Main3Activity.class, shadowOf(home).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> Main3Activity.categoryList != null);
        System.out.println("create -> Main3Activity, from " + System.getProperty("api.base.url"));
        for (CategoryItem category : Main3Activity.categoryList) {
            System.out.println("  category: " + category.title);
            for (ImageItem item : category.images) {
                System.out.println("    item: " + item.name + " (chroma " + item.label + ") " + item.url);
            }
        }
    }
}
