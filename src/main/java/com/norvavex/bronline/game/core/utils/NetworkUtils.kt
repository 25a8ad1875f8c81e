/*
 * This device's address as the analytics payloads send it.
 */
package com.norvavex.bronline.game.core.utils

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The first IPv4 address of the device's network interfaces that is not a loopback one, or an
 * empty string when there is none.
 */
fun getIPAddress(): String =
    NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
        ?.hostAddress ?: ""
