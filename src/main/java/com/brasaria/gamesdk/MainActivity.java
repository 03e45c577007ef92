/*
 * Hosts the Unity player and relays each lifecycle, activity-result, configuration, new-intent,
 * permission-result, key, touch, base-context and back-press callback to the matching static
 * method of Brasaria_GameEntry, logging every call under one tag. The class keeps no state of its
 * own; the activity instance is passed to the SDK on each call, so whatever the SDK keeps between
 * calls is held on its side.
 */
package com.brasaria.gamesdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayerActivity;

import brasaria.android.pay.Brasaria_GameEntry;
import brasaria.tools.android.logs.Logs;

/**
 * Every override calls super first, then logs, then forwards to Brasaria_GameEntry, so the SDK
 * always sees an event after the Unity activity has handled it.
 */
public class MainActivity extends UnityPlayerActivity {
    /**
     * Shared tag for every log line in this activity, so all forwarded callbacks can be filtered
     * together.
     */
    private static final String LogTag = "Brasaria_GameEntry";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Logs.i(LogTag, "Brasaria_GameEntryBrasaria_GameEntry onCreate  " );
		// Unlike the other callbacks, this entry point carries no Brasaria_ prefix; a rename on
		// the SDK side must be matched here.
		Brasaria_GameEntry.onCreate(this);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();

        Logs.i(LogTag, "onPause" );
		Brasaria_GameEntry.Brasaria_onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

        Logs.i(LogTag, "onRestart" );
		Brasaria_GameEntry.Brasaria_onRestart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        Logs.i(LogTag, "onResume" );
		Brasaria_GameEntry.Brasaria_onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

        Logs.i(LogTag, "onStart" );
		Brasaria_GameEntry.Brasaria_onStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

        Logs.i(LogTag, "onStop" );
		Brasaria_GameEntry.Brasaria_onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

        Logs.i(LogTag, "onDestroy" );
		// The SDK is told after super.onDestroy has already torn the Unity player down, so its
		// cleanup cannot rely on the player still being live.
		Brasaria_GameEntry.Brasaria_onDestroy(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        Logs.i(LogTag, "onActivityResult" );
		// Every request code reaches the SDK, including codes started by other components, so the
		// SDK has to ignore codes it does not own.
		Brasaria_GameEntry.Brasaria_onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        Logs.i(LogTag, "onConfigurationChanged" );
		Brasaria_GameEntry.Brasaria_onConfigurationChanged(this, newConfig);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

        Logs.i(LogTag, "onNewIntent" );
		Brasaria_GameEntry.Brasaria_onNewIntent(this, intent);
	}	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logs.i(LogTag, "onRequestPermissionsResult" );
		Brasaria_GameEntry.Brasaria_onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The boolean from super is discarded, so whether the key event counts as consumed is
		// decided only by the SDK's return value.
		super.dispatchKeyEvent(event);

        Logs.i(LogTag, "dispatchKeyEvent" );
		return Brasaria_GameEntry.Brasaria_dispatchKeyEvent(this, event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// As with keys, super's result is ignored and the SDK alone decides whether the touch was
		// handled.
		super.dispatchTouchEvent(ev);

        Logs.i(LogTag, "dispatchTouchEvent" );
		return Brasaria_GameEntry.Brasaria_dispatchTouchEvent(this, ev);	
	}
	
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);

        Logs.i(LogTag, "attachBaseContext" );
		// Forwarded after super so the activity's base context is already attached when the SDK
		// receives it.
		Brasaria_GameEntry.Brasaria_attchBassContext(this, newBase);
	}

	@Override
	public void onBackPressed() {
		// super may already have started finishing the activity by the time the SDK hears of the
		// back press.
		super.onBackPressed();

        Logs.i(LogTag, "onBackPressed" );
		Brasaria_GameEntry.Brasaria_onBackPressed(this);	
	}	
}
