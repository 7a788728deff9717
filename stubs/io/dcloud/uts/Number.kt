// Stand-in for the uni-app x runtime (io.dcloud.uts, its maker's, served by no registry): UTS numbers are
// kotlin.Number; whole numbers stay whole, any other takes Double arithmetic.
package io.dcloud.uts

private fun Number.isWhole() : Boolean = this is Long || this is Int || this is Short || this is Byte

operator fun Number.plus(other : Number) : Number =
	if (isWhole() && other.isWhole()) toLong() + other.toLong() else toDouble() + other.toDouble();

operator fun Number.minus(other : Number) : Number =
	if (isWhole() && other.isWhole()) toLong() - other.toLong() else toDouble() - other.toDouble();

operator fun Number.compareTo(other : Number) : Int =
	if (isWhole() && other.isWhole()) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble());

// UTS's String.indexOf gives a number: -1 when absent.
fun String.indexOf(searchString : String) : Number = this.indexOf(searchString, 0);
