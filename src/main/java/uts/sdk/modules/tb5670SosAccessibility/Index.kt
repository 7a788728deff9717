/*
 * Checks whether the system's enabled accessibility services setting mentions the SOS service, and
 * opens the system accessibility settings so the user can turn it on. The two ByJs functions only
 * forward to these.
 */
package uts.sdk.modules.tb5670SosAccessibility

import android.content.Intent
import android.provider.Settings
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo
import io.dcloud.uts.indexOf

/*
 * 无障碍服务配置入口。
 *
 * 音量键无障碍检测只需要知道：
 * 1. 系统无障碍开关是否已经把本应用的服务打开；
 * 2. 用户点击提示按钮后，如何跳转到系统无障碍设置页。
 */

private const val CONST_SOS_SERVICE_SIMPLE_NAME = "SosAccessibilityService"; // 匹配配置字符串用的简短类名，实际写入系统设置的完整类名会被匹配。

/**
 * 读取系统无障碍开关。
 *
 * Settings.Secure.enabled_accessibility_services 存的是
 * packageName/ClassName 列表，多个服务用冒号分隔；此处只做存在性判断。
 *
 * @return true 表示本应用的无障碍服务已被系统启用，false 表示未启用。
 */
fun isSosAccessibilityEnabled() : Boolean {
	val context = UTSAndroid.getAppContext()!!;
	val enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
	if (enabled == null) {
		return false;
	}
	// This is a plain substring search over the whole colon-separated value. An unset setting
	// returns false, and any entry that contains the short name returns true.
	return enabled.indexOf(CONST_SOS_SERVICE_SIMPLE_NAME) >= 0;
}

/**
 * 打开系统无障碍设置页，由用户手动打开本服务的开关。
 */
fun openSosAccessibilitySettings() : Unit {
	val context = UTSAndroid.getAppContext()!!;
	val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
	// The activity is started from the application context rather than from an Activity, which is
	// why it needs a new task.
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	context.startActivity(intent);
}

// 供 JS 侧调用的 ByJs 转发入口。
fun isSosAccessibilityEnabledByJs() : Boolean {
	return isSosAccessibilityEnabled();
}

fun openSosAccessibilitySettingsByJs() : Unit {
	openSosAccessibilitySettings();
}
