/*
 * Starts the Capacitor bridge activity and registers Ledpanel so the web layer can call its
 * methods.
 */
package com.brilavan.app;

import android.os.Bundle;

import com.landavo.plugins.ledpanel.Ledpanel;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
	//Ledpanel 플러그인 등록
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerPlugin(Ledpanel.class);
	}
}
