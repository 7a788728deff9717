/*
 * Counts volume-up and volume-down presses and, on the third press within a 2-second window,
 * vibrates the device and posts a high-priority alarm notification that opens the app. onKeyEvent
 * keeps pressCount and firstPressTime between calls. triggerSos keeps lastSosTime, so a second
 * trigger within 10 seconds does nothing. Every key event is passed on unconsumed.
 */
package uts.sdk.modules.tb5670SosAccessibility

import android.accessibilityservice.AccessibilityService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus
import io.dcloud.uts.plus
import io.dcloud.uts.console

/*
 * 音量键连按检测无障碍服务。
 *
 * onKeyEvent 接收物理按键。检测到 2 秒内音量 ↑ 或 ↓ 按下 3 次，
 * 触发紧急呼救通知并振动，点击通知拉起 App；10 秒内不重复触发。
 * 仅在系统无障碍设置中打开本服务时生效。
 */
open class SosAccessibilityService : AccessibilityService() {

	open var pressCount : Number = 0; // 当前连按计数
	open var firstPressTime : Number = 0; // 计数窗口首次按下时间戳
	open var lastSosTime : Number = 0; // 上一次触发呼救时间，用于节流防止连续误触

	open override fun onAccessibilityEvent(event : AccessibilityEvent?) : Unit {
		// 无障碍事件本身不需要处理，仅用 onKeyEvent 拿物理按键即可。此处不实现，保持空事件接收模式。
	}

	open override fun onInterrupt() : Unit {
		// 系统中断服务时无需清理：本服务无后台任务。
	}

	override fun onKeyEvent(event : KeyEvent?) : Boolean {
		if (event == null) {
			return false;
		}
		// Key-up events and auto-repeats from a held key are skipped, so one long press adds at
		// most one to the count.
		if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
			return false;
		}
		val keyCode = event.getKeyCode();
		if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}
		val now = System.currentTimeMillis();
		// The window is measured from its first press. For presses at 0, 1500 and 2100 ms, the
		// third press is more than 2000 ms from the start, so the count resets and that press
		// becomes count 1. Because firstPressTime starts at 0, the first press always opens a new
		// window.
		if (now - firstPressTime > 2000) {
			pressCount = 0;
			firstPressTime = now;
		}
		pressCount += 1;
		if (pressCount >= 3) {
			// The count is reset but the window is kept, so a fourth press inside the same window
			// counts as 1 and does not trigger again at once.
			pressCount = 0;
			this.triggerSos();
		}
		// Returning false leaves the key to the system, so the volume still changes.
		return false;
	}

	// 发出全屏呼救通知，点按后拉起 App，同时振动提示用户已触发。
	open fun triggerSos() : Unit {
		val now = System.currentTimeMillis();
		if (now - lastSosTime < 10000) {
			return;
		}
		// The throttle time is recorded before the launch intent check, so even a trigger that
		// posts nothing blocks the next 10 seconds.
		lastSosTime = now;
		val context = this.getApplicationContext();
		val launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null) {
			return;
		}
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchIntent.putExtra("tb5670_sos", "1");

		// The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
		// its extras on each trigger.
		val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE;
		val pendingIntent = PendingIntent.getActivity(context, 1001, launchIntent, flags);

		val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
		val channelId = "tb5670_sos";
		val builder : Notification.Builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val channel = NotificationChannel(channelId, "紧急呼救", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("音量键连按触发紧急呼救");
			channel.enableVibration(true);
			channel.setBypassDnd(true);
			notificationManager.createNotificationChannel(channel);
			builder = Notification.Builder(context, channelId);
		} else {
			builder = Notification.Builder(context);
		}
		builder.setContentTitle("5670 紧急呼救");
		builder.setContentText("检测到音量键连按，点按此处立即向家人发送呼救");
		builder.setSmallIcon(context.getApplicationInfo().icon);
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setCategory(Notification.CATEGORY_ALARM);
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);
		builder.setFullScreenIntent(pendingIntent, true);

		// The values alternate between wait and vibrate times in ms: start at once, then three 800
		// ms pulses separated by 400 ms gaps. An index of -1 means the pattern does not repeat.
		val pattern = longArrayOf(0L, 800L, 400L, 800L, 400L, 800L);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager;
			val vibrator = vibratorManager.getDefaultVibrator();
			vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator;
			vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
		} else {
			val legacyVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator;
			legacyVibrator.vibrate(pattern, -1);
		}

		try {
			// The vibration has already started by this point, so a failed post is only logged.
			notificationManager.notify(2001, builder.build());
		} catch (notifyError : Throwable) {
			console.error("SosAccessibilityService notify error", notifyError);
		}
	}
}
