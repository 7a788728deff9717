/*
 * Drives the SOS accessibility service directly under Robolectric. It covers the manifest
 * declaration, the volume-key presses that raise the SOS, the window that resets the count, and
 * the notification with vibration that the SOS posts. Posted notifications are read through the
 * shadow NotificationManager under id 2001. Tests set pressCount, firstPressTime and lastSosTime
 * directly to place the service at a chosen point of its count.
 */
package uts.sdk.modules.tb5670SosAccessibility

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Vibrator
import android.view.KeyEvent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SosAccessibilityServiceTest {
	private val app = RuntimeEnvironment.getApplication()
	private val manager = app.getSystemService(NotificationManager::class.java)!!
	private val notifications = shadowOf(manager)
	/**
	 * JUnit makes a new instance for each test, so every test starts from a freshly created
	 * service with its counts at zero.
	 */
	private val service = Robolectric.buildService(SosAccessibilityServiceByJs::class.java).create().get()

	/**
	 * Builds an ACTION_DOWN event with repeat count 0 and returns whether the service consumed the
	 * key.
	 */
	private fun down(keyCode : Int) = service.onKeyEventByJs(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

	@Test
	fun androidFindsTheServiceAndItsKeyFilteringConfig() {
		// The manifest must declare exactly one service for the accessibility interface, or
		// single() throws.
		val found = app.packageManager.queryIntentServices(
			Intent(AccessibilityService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).single()
		assertEquals(SosAccessibilityService::class.java.name, found.serviceInfo.name)
		assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, found.serviceInfo.permission)
		val info = AccessibilityServiceInfo(found, app)
		// Android delivers key events to onKeyEvent only when the config sets this flag and the
		// service also has the capability.
		assertTrue(info.flags and AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS != 0)
		assertTrue(info.capabilities and AccessibilityServiceInfo.CAPABILITY_CAN_REQUEST_FILTER_KEY_EVENTS != 0)
		assertEquals(app.getString(R.string.tb5670_sos_desc), info.loadDescription(app.packageManager))
		assertEquals(app.getString(R.string.tb5670_sos_summary), info.loadSummary(app.packageManager))
	}

	@Test
	fun threeVolumePressesRaiseTheSosAndOtherEventsCountForNothing() {
		// Null, key-up, a non-volume key and a held-key repeat (the last argument, 1, is the
		// repeat count) are all ignored, so the count stays at 0.
		assertFalse(service.onKeyEventByJs(null))
		assertFalse(service.onKeyEventByJs(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)))
		assertFalse(down(KeyEvent.KEYCODE_A))
		assertFalse(service.onKeyEventByJs(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 1)))
		assertEquals(0, service.pressCount.toInt())
		// Up and down both count, so up, down, up make three presses. The press is not consumed,
		// so the volume still changes.
		assertFalse(down(KeyEvent.KEYCODE_VOLUME_UP))
		down(KeyEvent.KEYCODE_VOLUME_DOWN)
		assertNull(notifications.getNotification(2001))
		assertFalse(down(KeyEvent.KEYCODE_VOLUME_UP))
		// Raising the SOS resets the count to 0.
		assertEquals(0, service.pressCount.toInt())
		assertEquals("tb5670_sos", notifications.getNotification(2001).channelId)
		val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
		assertTrue(vibrator.isVibrating)
		// The pattern starts at once and vibrates three times for 800 ms with 400 ms pauses; a
		// repeat of -1 plays it only once.
		assertArrayEquals(longArrayOf(0, 800, 400, 800, 400, 800), vibrator.pattern)
		assertEquals(-1, vibrator.repeat)
	}

	@Test
	fun aWindowOlderThanTwoSecondsStartsAgainAtOne() {
		service.pressCount = 2
		// The first press was 2100 ms ago, past the 2-second window, so this press starts a new
		// count of 1 instead of being the third.
		service.firstPressTime = System.currentTimeMillis() - 2100
		down(KeyEvent.KEYCODE_VOLUME_UP)
		assertEquals(1, service.pressCount.toInt())
		assertNull(notifications.getNotification(2001))
	}

	@Test
	fun theSosLaunchesTheAppOnTapAndWaitsTenSecondsBeforeTheNext() {
		service.triggerSosByJs()
		val notification = notifications.getNotification(2001)
		assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("tb5670_sos").importance)
		assertEquals(com.mibevik.tb5670.R.drawable.icon, notification.smallIcon.resId)
		val tap = shadowOf(notification.contentIntent).savedIntent
		assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, tap.component)
		assertEquals("1", tap.getStringExtra("tb5670_sos"))
		// The tap and the full-screen intent are the same PendingIntent.
		assertEquals(notification.contentIntent, notification.fullScreenIntent)
		manager.cancelAll()
		// cancelAll clears the first SOS so the null check sees only the second. A trigger 9000 ms
		// after the last one falls inside the 10-second wait, so it posts nothing.
		service.lastSosTime = System.currentTimeMillis() - 9000
		service.triggerSosByJs()
		assertNull(notifications.getNotification(2001))
	}
}
