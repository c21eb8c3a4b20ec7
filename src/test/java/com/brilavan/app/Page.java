/*
 * Plays a Capacitor web page's part against the app that Robolectric starts: posts plugin calls to the
 * bridge's androidBridge interface as a page does, and reads back the answer that the bridge evaluates
 * in the WebView, together with the device side's log lines.
 */
package com.brilavan.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class Page {
    private static final List<String> DEVICE_TAGS = Arrays.asList("jnielc", "zigbee command", "zigbee result");
    private static final String ANSWER = "window.Capacitor.fromNative(";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private int callbackId;

    public JSObject call(String methodName, String options) throws Exception {
        ShadowLog.clear();
        String id = String.valueOf(++callbackId);
        WebView webView = activity.getBridge().getWebView();
        MessageHandler handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        handler.postMessage(String.format(
                "{\"type\":\"message\",\"callbackId\":\"%s\",\"pluginId\":\"Ledpanel\",\"methodName\":\"%s\",\"options\":%s}",
                id, methodName, options));
        for (int tries = 0; tries < 1000; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(ANSWER)) {
                JSObject answer = new JSObject(js.substring(ANSWER.length(), js.length() - 1));
                if (id.equals(answer.getString("callbackId"))) {
                    return answer;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to " + methodName);
    }

    public List<String> deviceLog() {
        return ShadowLog.getLogs().stream().filter(log -> DEVICE_TAGS.contains(log.tag))
                .map(log -> log.tag + ": " + log.msg).collect(Collectors.toList());
    }
}
