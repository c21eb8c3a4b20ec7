/*
 * Drives the Ledpanel plugin through Page as a web page would, and checks each answer's message
 * against what reached the device: jnielc calls in the log, or the zigbee_reset file's contents.
 * Whether that file exists decides which path a plugin takes. Each Page builds its own activity
 * and therefore its own plugin.
 */
package com.landavo.plugins.ledpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilavan.app.Page;
import com.getcapacitor.JSObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LedpanelTest {
    /**
     * The path is relative, so the file is created under the test run's working directory.
     */
    private static final String ZIGBEE_NAME = "./sys/devices/platform/led_con_h/zigbee_reset";
    private static final Path ZIGBEE_FILE = Paths.get(ZIGBEE_NAME);

    private final Page page = new Page();

    /**
     * This runs before and after each test, so a file left behind by one test cannot put another
     * test on the zigbee path.
     */
    @Before
    @After
    public void removeZigbeeFile() throws Exception {
        Files.deleteIfExists(ZIGBEE_FILE);
    }

    private static void addZigbeeFile() throws Exception {
        Files.createDirectories(ZIGBEE_FILE.getParent());
        Files.createFile(ZIGBEE_FILE);
    }

    private static String zigbeeFile() throws Exception {
        return new String(Files.readAllBytes(ZIGBEE_FILE));
    }

    private static void assertAnswer(String message, JSObject answer) throws Exception {
        JSObject data = answer.getJSObject("data");
        assertTrue(data.getBoolean("result"));
        assertEquals(message, data.getString("message"));
    }

    @Test
    public void ledOnSendsBothSidesToJnielc() throws Exception {
        JSObject answer = page.call("ledOn", "{\"leftColorCode\":177,\"rightColorCode\":163,\"brightness\":5}");

        assertAnswer("setLedOn. 1:177; 2:163; V:5", answer);
        // The first two device lines of this first call are skipped, and only the four jnielc
        // lines after them are compared.
        assertEquals(Arrays.asList("jnielc: seekstart()", "jnielc: ledseek(177, 5)", "jnielc: ledseek(163, 5)",
                "jnielc: seekstop()"), page.deviceLog().subList(2, 6));
    }

    @Test
    public void presetWritesItsColorToTheZigbeeFile() throws Exception {
        addZigbeeFile();

        assertAnswer("setLedOn. 1:180; 2:164; V:10", page.call("ledOnCyan", "{}"));
        // Both writes go out as a single command, but the file keeps only the last one because the
        // shell redirect truncates it.
        assertTrue(page.deviceLog().contains("zigbee command: echo w 0x03 > " + ZIGBEE_NAME + "\necho w 0x15 > "
                + ZIGBEE_NAME));
        assertEquals("w 0x15\n", zigbeeFile());
    }

    @Test
    public void ledOffOnBothPaths() throws Exception {
        assertAnswer("setLedOff.", page.call("ledOff", "{}"));
        assertEquals(Arrays.asList("jnielc: seekstart()", "jnielc: ledoff()", "jnielc: seekstop()"),
                page.deviceLog().subList(2, 5));

        addZigbeeFile();
        // A new Page means a new plugin, which sees the file created just above.
        assertAnswer("setLedOff.", new Page().call("ledOff", "{}"));
        assertEquals("w 0x02\n", zigbeeFile());
    }

    @Test
    public void codesOutsideTheRangesAreZeroAndSkipped() throws Exception {
        // This earlier call lets the following logs be compared whole, without skipping lines.
        page.call("ledOff", "{}");

        // Code 153 falls outside the accepted codes, so it is reported as 0 and gets no ledseek,
        // while 162 passes through.
        assertAnswer("setLedOn. 1:0; 2:162; V:3",
                page.call("ledOn", "{\"leftColorCode\":153,\"rightColorCode\":162,\"brightness\":3}"));
        assertEquals(Arrays.asList("jnielc: seekstart()", "jnielc: ledseek(162, 3)", "jnielc: seekstop()"),
                page.deviceLog());

        // With no options, both codes are 0 and brightness falls back to 10, so nothing reaches
        // the device, not even seekstart.
        assertAnswer("setLedOn. 1:0; 2:0; V:10", page.call("ledOn", "{}"));
        assertEquals(Collections.emptyList(), page.deviceLog());
    }

    @Test
    public void presetWithoutBrightnessUsesTen() throws Exception {
        page.call("ledOff", "{}");

        assertAnswer("setLedOn. 1:177; 2:161; V:10", page.call("ledOnRed", "{}"));
        assertEquals(Arrays.asList("jnielc: seekstart()", "jnielc: ledseek(177, 10)", "jnielc: ledseek(161, 10)",
                "jnielc: seekstop()"), page.deviceLog());
    }

    @Test
    public void deviceTypeIsProbedOncePerPlugin() throws Exception {
        // The file is absent during this first call, so this plugin stays on jnielc after the file
        // appears, and the file stays empty.
        page.call("ledOff", "{}");
        addZigbeeFile();

        page.call("ledOnBlue", "{}");
        assertEquals(Arrays.asList("jnielc: seekstart()", "jnielc: ledseek(179, 10)", "jnielc: ledseek(163, 10)",
                "jnielc: seekstop()"), page.deviceLog());
        assertEquals("", zigbeeFile());
    }

    @Test
    public void zigbeeLeftCodeWinsOverRight() throws Exception {
        addZigbeeFile();

        // With both codes set, the file ends up holding 0x04, the value this test ties to the left
        // code 177.
        page.call("ledOn", "{\"leftColorCode\":177,\"rightColorCode\":163}");
        assertEquals("w 0x04\n", zigbeeFile());
    }
}
