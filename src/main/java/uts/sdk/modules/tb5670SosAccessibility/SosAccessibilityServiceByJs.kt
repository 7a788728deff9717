/*
 * Subclasses the SOS service and exposes its event and trigger methods under ByJs names. Each
 * method only forwards its argument and return value to the inherited method of the same name.
 */
package uts.sdk.modules.tb5670SosAccessibility

import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent

/**
 * 把基类事件入口转成带 ByJs 后缀的公开转发方法。
 */
open class SosAccessibilityServiceByJs : SosAccessibilityService() {
	public open fun onAccessibilityEventByJs(event : AccessibilityEvent?) : Unit {
		this.onAccessibilityEvent(event);
	}

	public open fun onInterruptByJs() : Unit {
		this.onInterrupt();
	}

	public open fun onKeyEventByJs(event : KeyEvent?) : Boolean {
		return this.onKeyEvent(event);
	}

	public open fun triggerSosByJs() : Unit {
		this.triggerSos();
	}
}
