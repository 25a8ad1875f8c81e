/*
 * String helpers: the empty string, and numbers read from text that fall back to 0.
 */
package com.norvavex.bronline.game.core.extension

fun String.Companion.empty(): String = ""

fun String.toDoubleOrZero(): Double = toDoubleOrNull() ?: 0.0

fun String.toFloatOrZero(): Float = toFloatOrNull() ?: 0f
