/*
 * Drives GalriRixImpl's touch-to-share switch on a Robolectric activity and checks the result
 * through log output. TouchTouchShareOn takes a JSON object with content, title, description and
 * roleName, and Share.tap() returns whether a registered listener handled the tap. The ShareAgent
 * log should show two app links, the content URL first, and a card built from the JSON, with
 * roleName stored under account_name. Turning sharing off twice should log a removal and then a
 * not-found message, and a later tap should return false.
 */
package com.galririx.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oplus.interconnect.share.sdk.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GalriRixImplTest {

    private static List<String> logs(String tag) {
        // Keeps only the message text for the tag, in the order it was logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void aTapSharesBothAppLinksUntilTheListenerIsRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GalriRixImpl.TouchTouchShareOn(activity,
                "{\"content\":\"https://game.example/i\",\"title\":\"T\",\"description\":\"D\",\"roleName\":\"Hero\"}");
        assertTrue(Share.tap());
        assertEquals("share [APP_LINK https://game.example/i, APP_LINK oaps://mk/dt?id=30976093], "
                + "card DEFAULT title:T, description:D, meta:{account_name=Hero}", logs("ShareAgent").get(0));
        assertTrue(logs("GalriRixImpl").contains("share result ShareResult{success=true, 2 records sent}"));

        GalriRixImpl.TouchTouchShareOff(activity);
        GalriRixImpl.TouchTouchShareOff(activity);
        // The first Off call removes the listener; the second finds none and logs that instead of
        // failing.
        assertTrue(logs("GalriRixImpl").contains(" ,Listener removed successfully"));
        assertTrue(logs("GalriRixImpl").contains(" ,Listener not found."));
        assertEquals(false, Share.tap());
    }
}
