/*
 * Key names shared by the TikTok payloads and the AppMetrica profile attributes. JvmName fixes the
 * Java facade class name.
 */
@file:JvmName("AnalyticEngineYandexAppMetricaKt")

package com.norvavex.bronline.common

const val PLAYER_ID_SERVER_ID_KEY = "player_id_server_id"

const val UA_KEY = "ua"

const val UA_PROPERTY_KEY = "http.agent"

const val INAPP_KEY = "inapp"

const val EXTERNAL_ID_KEY = "external_id"

const val GAID_KEY = "gaid"

const val VALUE_KEY = "value"

const val NICK_SERVER_CUSTOM_KEY = "nick_server"
