/*
 * Stand-in for AppMetrica's user profile (see AppMetrica.kt): a profile is the attributes set on
 * its builder, by name.
 */
package io.appmetrica.analytics.profile

object Attribute {
    fun name() = StringAttribute("name")

    fun customString(key: String) = StringAttribute(key)
}

class StringAttribute internal constructor(private val key: String) {
    fun withValue(value: String) = UserProfileUpdate(key, value)
}

class UserProfileUpdate internal constructor(val key: String, val value: String)

class UserProfile private constructor(val attributes: Map<String, String>) {
    class Builder internal constructor() {
        private val attributes = LinkedHashMap<String, String>()

        fun apply(update: UserProfileUpdate) = also { attributes[update.key] = update.value }

        fun build() = UserProfile(attributes.toMap())
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
