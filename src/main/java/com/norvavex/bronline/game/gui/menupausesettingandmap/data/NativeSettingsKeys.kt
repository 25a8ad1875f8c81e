/*
 * Holds the game's native settings as read from or written to JSON through Gson, where each
 * property is bound to its JSON key by its SerializedName annotation rather than by its Kotlin
 * name. The values are plain numbers: integer levels, toggles and versions, plus Float values for
 * the sensitivities.
 */
package com.norvavex.bronline.game.gui.menupausesettingandmap.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a JSON key that is absent leaves its
 * property null, and an instance made with no arguments has no settings at all. Being a data
 * class, it supports copy with a single changed value and compares instances by all thirty
 * properties.
 */
data class NativeSettingsKeys(
    @SerializedName("res")
    val resolution: Int? = null,
    @SerializedName("effect")
    val effectQuality: Int? = null,
    @SerializedName("water")
    val waterQuality: Int? = null,
    @SerializedName("shad")
    val shadowQuality: Int? = null,
    @SerializedName("refl")
    val reflectionOnCar: Int? = null,
    @SerializedName("dd")
    val drawDistance: Int? = null,
    @SerializedName("vegetation")
    val vegetation: Int? = null,
    @SerializedName("ssaa")
    val ssaa: Int? = null,
    @SerializedName("fps")
    val fps: Int? = null,
    @SerializedName("hardwareMaxFps")
    val hardwareMaxFps: Int? = null,
    @SerializedName("carcontrols")
    val carControls: Int? = null,
    @SerializedName("joysens")
    val joySens: Float? = null,
    @SerializedName("camSensX")
    val camSensX: Float? = null,
    @SerializedName("camSensY")
    val camSensY: Float? = null,
    @SerializedName("aimCamSensX")
    val aimCamSensX: Float? = null,
    @SerializedName("aimCamSensY")
    val aimCamSensY: Float? = null,
    @SerializedName("lookbehind")
    val lookBehind: Int? = null,
    @SerializedName("effvolume")
    val effVolume: Int? = null,
    @SerializedName("speakervol")
    val speakerVol: Int? = null,
    @SerializedName("mutemicro")
    val muteMicro: Int? = null,
    @SerializedName("showspeakers")
    val showSpeakers: Int? = null,
    @SerializedName("showvoicechat")
    val showVoiceChat: Int? = null,
    @SerializedName("notOffMicro")
    val notOffMicro: Int? = null,
    @SerializedName("censoredRadio")
    val censoredRadio: Int? = null,
    @SerializedName("enableAudioThread")
    val blockAudioThread: Int? = null,
    @SerializedName("hudVersion")
    val hudVersion: Int? = null,
    @SerializedName("chatVersion")
    val chatVersion: Int? = null,
    @SerializedName("keyboardVersion")
    val keyboardVersion: Int? = null,
    @SerializedName("snowIntensity")
    val snowIntensity: Int? = null,
    @SerializedName("winterSlip")
    val winterSlip: Int? = null
)
