/*
 * Checks the two plug-in functions the page calls, under Robolectric: whether the accessibility
 * setting lists the SOS service, and opening the system accessibility settings.
 */
package uts.sdk.modules.tb5670SosAccessibility

import android.content.Intent
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexTest {
	private val app = RuntimeEnvironment.getApplication()

	/**
	 * Writes the colon-separated list of enabled services into the secure settings, as the user
	 * does by switching a service on.
	 */
	private fun enable(services : String) {
		Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services)
	}

	@Test
	fun enabledOnlyWhenAnEntryNamesTheService() {
		assertFalse(isSosAccessibilityEnabledByJs())
		// An entry for another service alone must not count as enabled.
		enable("com.other/com.other.Reader")
		assertFalse(isSosAccessibilityEnabledByJs())
		// The SOS service is the second entry, so the check has to look past the first one.
		enable("com.other/com.other.Reader:com.mibevik.tb5670/uts.sdk.modules.tb5670SosAccessibility.SosAccessibilityService")
		assertTrue(isSosAccessibilityEnabledByJs())
	}

	@Test
	fun openSettingsStartsAccessibilitySettingsInANewTask() {
		openSosAccessibilitySettingsByJs()
		val intent = shadowOf(app).nextStartedActivity
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, intent.action)
		// Android requires NEW_TASK when an activity is started from a context that is not an
		// activity.
		assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
	}
}
