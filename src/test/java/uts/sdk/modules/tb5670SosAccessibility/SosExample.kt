/*
 * Runs one session end to end. It checks the setting and opens settings when the service is off,
 * then writes the user's choice into the secure settings. Next it creates and binds the service
 * named in the manifest and feeds it a key-down event for each code in the keys property. It
 * prints each step's result and any notification posted, so the output shows whether the given key
 * codes raise the SOS.
 */
package uts.sdk.modules.tb5670SosAccessibility

import android.accessibilityservice.AccessibilityService
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Vibrator
import android.provider.Settings
import android.view.KeyEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start, not a test: plays the uni-app x page, the user and Android around the plug-in.
 * mvn -q test -Dtest=SosExample -Dkeys=24,24,25
 */
@RunWith(RobolectricTestRunner::class)
class SosExample {
	@Test
	fun run() {
		val app = RuntimeEnvironment.getApplication()
		// As the app's page.
		println("isSosAccessibilityEnabledByJs() = " + isSosAccessibilityEnabledByJs())
		if (!isSosAccessibilityEnabledByJs()) {
			openSosAccessibilitySettingsByJs()
			println("openSosAccessibilitySettingsByJs() started " + shadowOf(app).nextStartedActivity)
			// As the user, in the settings page.
			Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"com.mibevik.tb5670/uts.sdk.modules.tb5670SosAccessibility.SosAccessibilityService")
			println("isSosAccessibilityEnabledByJs() = " + isSosAccessibilityEnabledByJs())
		}
		// As Android: bind the service that the manifest declares and deliver each key press to it.
		val declared = app.packageManager.queryIntentServices(Intent(AccessibilityService.SERVICE_INTERFACE), 0).single()
		// Taking the class name from the manifest entry means the run exercises the service
		// Android would bind, not one chosen in code.
		val serviceClass = Class.forName(declared.serviceInfo.name).asSubclass(AccessibilityService::class.java)
		val service = Robolectric.buildService(serviceClass).create().bind().get()
		// onKeyEvent is protected in AccessibilityService, so it is reached by reflection; invoke
		// still dispatches to the service's override.
		val onKeyEvent = AccessibilityService::class.java.getDeclaredMethod("onKeyEvent", KeyEvent::class.java)
		onKeyEvent.isAccessible = true
		// Key codes 24 and 25 are KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN. Without -Dkeys, three
		// volume-up presses are sent, and an entry that is not an integer makes toInt throw.
		for (key in System.getProperty("keys", "24,24,24").split(",")) {
			val event = KeyEvent(KeyEvent.ACTION_DOWN, key.trim().toInt())
			println("key $key down: consumed = " + onKeyEvent.invoke(service, event))
		}
		// Read from the shadow manager, so it lists what was posted during this run.
		val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
		if (posted.isEmpty()) {
			println("no notification was posted")
		}
		for (n in posted) {
			println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT))
			println("  channel " + n.channelId + "; tap starts " + shadowOf(n.contentIntent).savedIntent.component
				+ " with tb5670_sos=" + shadowOf(n.contentIntent).savedIntent.getStringExtra("tb5670_sos"))
			println("  vibrated: " + shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
		}
	}
}
