/*
 * Exposes LED panel control to a web page as a Capacitor plugin, with calls that light the panel's
 * left and right sides in given or preset colors and a call that turns it off. Every call resolves
 * with an object holding a boolean result and a text message, even when something fails. On first
 * use, a root shell checks whether ZIGBEE_NAME exists and caches the outcome in _deviceType. If
 * the file exists, colors are sent as shell echo writes to that file; if not, they go through
 * jnielc calls.
 */
package com.landavo.plugins.ledpanel;

import android.util.Log;

import com.example.elcapi.jnielc;
import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;

@NativePlugin
public class Ledpanel extends Plugin {
    private static final String TAG = "Ledpanel";

    /**
     * NONE means no check has run yet, so checkDeviceType probes only while _deviceType is still
     * 0.
     */
    private static final int DEVICETYPE_NONE = 0;
    private static final int DEVICETYPE_JNIELC = 1;
    private static final int DEVICETYPE_ZIGBEE = 2;

    /**
     * checkDeviceType runs ls -l on this path to choose the backend, and every ZigBee-mode echo
     * command writes to it.
     */
    private static final String ZIGBEE_NAME = "./sys/devices/platform/led_con_h/zigbee_reset";

    /**
     * Brightness used (10) when the call has no brightness key; only the JNIELC path passes it on,
     * and the ZigBee path ignores it.
     */
    private static final int LED_BRIGHTNESS = 0x0A;

    /**
     * Left codes run from 0xB1 to 0xB7 and right codes from 0xA1 to 0xA7, with the same low digit
     * for the same color mix, so setLedOn maps each left/right pair to one ZigBee command.
     */
    private static final int LEFT_RED = 0xB1;
    private static final int LEFT_GREEN = 0xB2;
    private static final int LEFT_BLUE = 0xB3;
    private static final int LEFT_GREEN_BLUE = 0xB4;
    private static final int LEFT_RED_BLUE = 0xB5;
    private static final int LEFT_RED_GREEN = 0xB6;
    private static final int LEFT_ALL = 0xB7;

    private static final int RIGHT_RED = 0xA1;
    private static final int RIGHT_GREEN = 0xA2;
    private static final int RIGHT_BLUE = 0xA3;
    private static final int RIGHT_GREEN_BLUE = 0xA4;
    private static final int RIGHT_RED_BLUE = 0xA5;
    private static final int RIGHT_RED_GREEN = 0xA6;
    private static final int RIGHT_ALL = 0xA7;

    private static final String PARAM_BRIGHTNESS = "brightness";

    private static final String KEY_RESULT = "result";
    private static final String KEY_MESSAGE = "message";

    /**
     * Allowed codes for setLedOn: any other value, including the default 0, becomes 0, and that
     * side is then skipped.
     */
    private static final HashSet<Integer> LED_VALUES = new HashSet<>(
            Arrays.asList(
                    RIGHT_RED,
                    RIGHT_GREEN,
                    RIGHT_BLUE,
                    RIGHT_GREEN_BLUE,
                    RIGHT_RED_BLUE,
                    RIGHT_RED_GREEN,
                    RIGHT_ALL,
                    LEFT_RED,
                    LEFT_GREEN,
                    LEFT_BLUE,
                    LEFT_GREEN_BLUE,
                    LEFT_RED_BLUE,
                    LEFT_RED_GREEN,
                    LEFT_ALL));

    // Device Type , 0:none, 1:JNIELC 2:zigbee
    private int _deviceType = DEVICETYPE_NONE;

    /**
     * ledOn
     * 
     * @param call
     */
    @PluginMethod
    public void ledOn(PluginCall call) {
        // A missing color key gives 0, which means no color for that side; if both sides are 0 the
        // call sends nothing but still resolves with result true.
        int leftColorCode = call.getInt("leftColorCode", 0);
        int rightColorCode = call.getInt("rightColorCode", 0);
        int brightness = call.getInt(PARAM_BRIGHTNESS, LED_BRIGHTNESS);

        call.resolve(setLedOn(leftColorCode, rightColorCode, brightness));
    }

    /**
     * ledOnRed
     */
    @PluginMethod
    public void ledOnRed(PluginCall call) {

        // Each preset passes the same mix to both sides; in ZigBee mode only the left code is
        // used, because it is nonzero.
        call.resolve(setLedOn(LEFT_RED, RIGHT_RED, getBrightnessParam(call)));
    }

    /**
     * ledOnGreen
     */
    @PluginMethod
    public void ledOnGreen(PluginCall call) {

        call.resolve(setLedOn(LEFT_GREEN, RIGHT_GREEN, getBrightnessParam(call)));
    }

    /**
     * ledOnBlue
     */
    @PluginMethod
    public void ledOnBlue(PluginCall call) {
        call.resolve(setLedOn(LEFT_BLUE, RIGHT_BLUE, getBrightnessParam(call)));
    }

    /**
     * ledOnCyan
     */
    @PluginMethod
    public void ledOnCyan(PluginCall call) {

        call.resolve(setLedOn(LEFT_GREEN_BLUE, RIGHT_GREEN_BLUE, getBrightnessParam(call)));
    }

    /**
     * ledOnMagenta
     */
    @PluginMethod
    public void ledOnMagenta(PluginCall call) {
        call.resolve(setLedOn(LEFT_RED_BLUE, RIGHT_RED_BLUE, getBrightnessParam(call)));
    }

    /**
     * ledOnYellow
     */
    @PluginMethod
    public void ledOnYellow(PluginCall call) {
        call.resolve(setLedOn(LEFT_RED_GREEN, RIGHT_RED_GREEN, getBrightnessParam(call)));
    }

    /**
     * ledOnWhite
     */
    @PluginMethod
    public void ledOnWhite(PluginCall call) {

        call.resolve(setLedOn(LEFT_ALL, RIGHT_ALL, getBrightnessParam(call)));
    }

    /**
     * ledOff
     */
    @PluginMethod
    public void ledOff(PluginCall call) {
        // Reads no arguments from the call.
        call.resolve(setLedOff());
    }

    /**
     * get brightness param
     * 
     * @param call
     * @return int
     */
    private int getBrightnessParam(PluginCall call) {
        // Uses the same default as ledOn, so the presets and ledOn handle a missing brightness the
        // same way.
        return call.getInt(PARAM_BRIGHTNESS, LED_BRIGHTNESS);
    }

    /**
     * ZigBee call common
     * 
     * @param command
     * @return String
     */
    private String zigbeeCustomCommand(String command) {
        // Stays empty if su cannot start or any step throws, so callers see a failure as an empty
        // string.
        String excresult = "";
        Process process = null;
        try {
            Log.d("zigbee command", command);
            // Feeds the command to a root shell through stdin, and a multi-line command runs line
            // by line in order; writing exit and closing the stream lets the shell end so that
            // waitFor returns.
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            process.waitFor();

            // Only stdout is read, and each line is followed by a space, so output lines a and b
            // give "a b ".
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            String readedLine;
            while ((readedLine = in.readLine()) != null) {
                stringBuffer.append(readedLine + " ");
            }
            excresult = stringBuffer.toString();
            Log.d("zigbee result", excresult);

            in.close();
        } catch (Exception e) {
            // printStackTrace : 전송 과정에서 어떤 문제가 일어났는지 확인할 수 있는 방법
            e.printStackTrace();
        } finally {
            // Ends su if it still runs and closes its stdin, stdout and stderr, also after an
            // exception.
            if (process != null) {
                process.destroy();
            }
        }
        return excresult;
    }

    /**
     * _deviceType 값 체크 NONE 일 경우에는 값 세팅 NONE 아닐 경우는 이전 값 유지
     * 
     * @return int
     */
    private int checkDeviceType() {
        // NOTE: 초기 한번만 실행
        if (_deviceType == DEVICETYPE_NONE) {
            // check exist Zigbee
            String cmd_ls = "ls -l " + ZIGBEE_NAME;
            // ls writes its missing-file error to stderr, which is never read, so a missing file
            // or a failed su gives an empty string and selects JNIELC.
            String rslt = zigbeeCustomCommand(cmd_ls);
            boolean exist = rslt != null && rslt.length() != 0;
            // Once set, the type is never probed again for the life of this plugin instance.
            _deviceType = exist ? DEVICETYPE_ZIGBEE : DEVICETYPE_JNIELC;
        }
        return _deviceType;
    }

    private JSObject setLedOn(int leftColorCode, int rightColorCode, int brightness) {
        Log.i(TAG, "Android.setLedOn call");
        JSObject objRc = new JSObject();
        try {

            // Example: left 0xB1 and right 0x99 leave right at 0, and with the default brightness
            // the message reads "setLedOn. 1:177; 2:0; V:10".
            if (!LED_VALUES.contains(leftColorCode)) {
                leftColorCode = 0;
            }
            if (!LED_VALUES.contains(rightColorCode)) {
                rightColorCode = 0;
            }

            objRc.put(KEY_MESSAGE, "setLedOn. 1:" + String.valueOf(leftColorCode) + "; 2:"
                    + String.valueOf(rightColorCode) + "; V:" + String.valueOf(brightness));

            // Makes sure _deviceType is probed before the branch below reads it.
            checkDeviceType();
            // Zigbee Check
            if (_deviceType == DEVICETYPE_JNIELC) {
                if (leftColorCode != 0 || rightColorCode != 0) {
                    // Each update is wrapped in seekstart and seekstop, with one ledseek per
                    // nonzero side, left first.
                    jnielc.seekstart();
                    if (leftColorCode != 0) {
                        jnielc.ledseek(leftColorCode, brightness);
                    }
                    if (rightColorCode != 0) {
                        jnielc.ledseek(rightColorCode, brightness);
                    }
                    jnielc.seekstop();
                }
            } else if (_deviceType == DEVICETYPE_ZIGBEE) {
                String cmd = "";
                if (leftColorCode != 0 || rightColorCode != 0) {
                    // ZigBee mode shows only one color, and the left code wins when it is set, so
                    // left 0xB1 with right 0xA3 picks the red command and ignores blue.
                    int colorCode = (leftColorCode != 0) ? leftColorCode : rightColorCode;
                    if (colorCode != 0) {
                        switch (colorCode) {
                            case LEFT_RED:
                            case RIGHT_RED:
                                // Each command is two echo lines sent to ZIGBEE_NAME in order:
                                // 0x03 first, then a value that depends only on the color mix, not
                                // on the side or the brightness.
                                cmd = String.format("echo w 0x%02x > %s\necho w 0x%02x > %s", 0x03,
                                        ZIGBEE_NAME, 0x04, ZIGBEE_NAME);
                                break;
                            case LEFT_GREEN:
                            case RIGHT_GREEN:
                                cmd = String.format("echo w 0x%02x > %s\necho w 0x%02x > %s", 0x03,
                                        ZIGBEE_NAME, 0x05, ZIGBEE_NAME);
                                break;
                            case LEFT_BLUE:
                            case RIGHT_BLUE:
                                cmd = String.format("echo w 0x%02x > %s\necho w 0x%02x > %s", 0x03,
                                        ZIGBEE_NAME, 0x06, ZIGBEE_NAME);
                                break;
                            case LEFT_GREEN_BLUE:
                            case RIGHT_GREEN_BLUE:
                                cmd = String.format("echo w 0x%02x > %s\necho w 0x%02x > %s", 0x03,
                                        ZIGBEE_NAME, 0x15, ZIGBEE_NAME);
                                break;
                            case LEFT_RED_BLUE:
                            case RIGHT_RED_BLUE:
                                cmd = String.format("echo w 0x%02x > %s\necho w 0x%02x > %s", 0x03,
                                        ZIGBEE_NAME, 0x16, ZIGBEE_NAME);
                                break;
                            case LEFT_RED_GREEN:
                            case RIGHT_RED_GREEN:
                                cmd = String.format("echo w 0x%02x > %s\necho w 0x%02x > %s", 0x03,
                                        ZIGBEE_NAME, 0x14, ZIGBEE_NAME);
                                break;
                            case LEFT_ALL:
                            case RIGHT_ALL:
                                cmd = String.format("echo w 0x%02x > %s\necho w 0x%02x > %s", 0x03,
                                        ZIGBEE_NAME, 0x07, ZIGBEE_NAME);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // cmd is empty only when both sides are 0.
                if (cmd != null && cmd.length() != 0) {
                    zigbeeCustomCommand(cmd);
                }

            }
            // Set to true even when no hardware command was sent.
            objRc.put(KEY_RESULT, true);
        } catch (Exception ex) {
            // The exception text replaces the message built earlier.
            objRc.put(KEY_RESULT, false);
            objRc.put(KEY_MESSAGE, ex.getMessage());
        }
        return objRc;
    }

    private JSObject setLedOff() {
        Log.i(TAG, "Android.setLedOff call");

        JSObject objRc = new JSObject();
        try {
            checkDeviceType();
            // Zigbee Check

            if (_deviceType == DEVICETYPE_JNIELC) {
                // Uses the same start/stop bracket as setLedOn, with ledoff in place of ledseek.
                jnielc.seekstart();
                jnielc.ledoff();
                jnielc.seekstop();
            } else if (_deviceType == DEVICETYPE_ZIGBEE) {
                // A single echo of 0x02 to the same file, with no 0x03 line before it as setLedOn
                // sends.
                String cmd = String.format("echo w 0x%02x > %s", 0x02, ZIGBEE_NAME);
                zigbeeCustomCommand(cmd);
            }
            objRc.put(KEY_RESULT, true);
            objRc.put(KEY_MESSAGE, "setLedOff.");
        } catch (Exception ex) {
            objRc.put(KEY_RESULT, false);
            objRc.put(KEY_MESSAGE, ex.getMessage());
        }
        return objRc;
    }
}
