/*
 * Checks that an activity brought up through create, start and resume already has the Ledpanel
 * plugin registered in its Capacitor bridge.
 */
package com.brilavan.app;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRegistersLedpanelInTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        assertNotNull(activity.getBridge().getPlugin("Ledpanel"));
    }
}
