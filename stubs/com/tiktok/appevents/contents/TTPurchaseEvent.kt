/*
 * Stand-in for the TikTok Business SDK's purchase event and its typed fields (see
 * TikTokBusinessSdk.kt).
 */
package com.tiktok.appevents.contents

import com.tiktok.appevents.base.TTBaseEvent
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builders gather a purchase and its line items, leaving unset strings null and numbers zero; each
 * built event is named Purchase with a fresh random UUID as its id, and toJson adds its fields to
 * the base event's JSON, omitting any null field's key.
 */
object TTContentsEventConstants {
    enum class Currency { RUB, USD, EUR, KZT, BYN, UAH }
}

class TTContentParams private constructor(
    private val contentId: String?,
    private val price: Float,
    private val quantity: Int,
    private val contentName: String?
) {
    internal fun toJson(): JSONObject = JSONObject()
        .put("content_id", contentId).put("price", price)
        .put("quantity", quantity).put("content_name", contentName)

    class Builder internal constructor() {
        private var contentId: String? = null
        private var price = 0f
        private var quantity = 0
        private var contentName: String? = null

        fun setContentId(contentId: String) = also { this.contentId = contentId }
        fun setPrice(price: Float) = also { this.price = price }
        fun setQuantity(quantity: Int) = also { this.quantity = quantity }
        fun setContentName(contentName: String) = also { this.contentName = contentName }
        fun build() = TTContentParams(contentId, price, quantity, contentName)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class TTPurchaseEvent private constructor(
    properties: JSONObject,
    private val description: String?,
    private val currency: TTContentsEventConstants.Currency?,
    private val value: Double,
    private val contents: Array<TTContentParams>,
    private val contentType: String?
) : TTBaseEvent("Purchase", properties, UUID.randomUUID().toString()) {

    override fun toJson(): JSONObject = super.toJson()
        .put("description", description).put("currency", currency?.name).put("value", value)
        .put("contents", JSONArray(contents.map { it.toJson() })).put("content_type", contentType)

    class Builder internal constructor() {
        var properties = JSONObject()
        private var description: String? = null
        private var currency: TTContentsEventConstants.Currency? = null
        private var value = 0.0
        private var contents = emptyArray<TTContentParams>()
        private var contentType: String? = null

        fun setDescription(description: String) = also { this.description = description }
        fun setCurrency(currency: TTContentsEventConstants.Currency) = also { this.currency = currency }
        fun setValue(value: Double) = also { this.value = value }
        fun setContents(contents: Array<TTContentParams>) = also { this.contents = contents }
        fun setContentType(contentType: String) = also { this.contentType = contentType }
        fun build() = TTPurchaseEvent(properties, description, currency, value, contents, contentType)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
