/*
 * Stand-in for the LED panel's vendor JNI driver, which cannot be had here: it drives no hardware and
 * only logs each call with its values under the tag "jnielc".
 */
package com.example.elcapi;

import android.util.Log;

public class jnielc {
    private static final String TAG = "jnielc";

    public static void seekstart() {
        Log.d(TAG, "seekstart()");
    }

    public static void ledseek(int code, int brightness) {
        Log.d(TAG, "ledseek(" + code + ", " + brightness + ")");
    }

    public static void seekstop() {
        Log.d(TAG, "seekstop()");
    }

    public static void ledoff() {
        Log.d(TAG, "ledoff()");
    }
}
