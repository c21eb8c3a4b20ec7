/*
 * The start command (see README), not a test: starts the app under Robolectric and sends Ledpanel the
 * calls in the system property "calls", entries "method {json options}" separated by ";", printing
 * each answer and the device side's log lines. Its name keeps it out of the test run.
 */
package com.brilavan.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Page page = new Page();
        for (String entry : System.getProperty("calls", "").split(";")) {
            String[] call = entry.trim().split("\\s+", 2);
            if (!call[0].isEmpty()) {
                System.out.println("> " + entry.trim());
                System.out.println(page.call(call[0], call.length > 1 ? call[1] : "{}"));
                page.deviceLog().forEach(System.out::println);
            }
        }
    }
}
