// Stand-in for the uni-app x runtime (io.dcloud.uts, its maker's, served by no registry): the app context.
package io.dcloud.uts

import android.app.ActivityThread
import android.content.Context

object UTSAndroid {
	fun getAppContext() : Context? {
		return ActivityThread.currentApplication();
	}
}
