/*
 * Checks that a listener registered through GameActivityEventListenerHelper before
 * MobaGameUnityActivity is created receives every lifecycle callback and each activity result, in
 * order. A dynamic proxy implements the listener interface and records each method name, so no
 * listener class has to be written.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobaGameUnityActivityTest {

    @Test
    public void registeredListenerGetsTheActivityEvents() {
        final List<String> events = new ArrayList<>();
        GameActivityEventListenerInterface listener = (GameActivityEventListenerInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GameActivityEventListenerInterface.class},
                (proxy, method, args) -> {
                    // Only onActivityResult records arguments. The expected
                    // "onActivityResult10103/-1" shows that args[1] holds the request code and
                    // args[2] the result code.
                    events.add(method.getName() + (method.getName().equals("onActivityResult") ? args[1] + "/" + args[2] : ""));
                    return null;
                });
        ActivityController<MobaGameUnityActivity> controller = Robolectric.buildActivity(MobaGameUnityActivity.class);
        // get() returns the instance before onCreate has run, so registering here still catches
        // onCreate.
        Activity activity = controller.get();
        GameActivityEventListenerHelper.RegistListener(activity, listener,
                GameActivityEventListenerHelper.CreateTargetListener(activity));
        controller.create(new Bundle()).start().resume();
        // RESULT_OK is -1, which gives "10103/-1" in the expected list.
        shadowOf(activity).callOnActivityResult(10103, Activity.RESULT_OK, new Intent());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onActivityResult10103/-1",
                "onPause", "onStop", "onDestroy"), events);
    }
}
