// Stand-in for the uni-app x runtime (io.dcloud.uts, its maker's, served by no registry): its console.
package io.dcloud.uts

object console {
	fun error(vararg args : Any?) : Unit {
		System.err.println(args.joinToString(" "));
	}
}
