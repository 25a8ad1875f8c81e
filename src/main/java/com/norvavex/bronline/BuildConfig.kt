/*
 * Stands in for the BuildConfig that Android's Gradle build generates. FLAVOR is the build's
 * flavour, "site" or "store", taken from the system property bronline.flavor ("site" when unset).
 */
package com.norvavex.bronline

object BuildConfig {
    val FLAVOR: String get() = System.getProperty("bronline.flavor", "site")
}
