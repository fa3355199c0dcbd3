/*
 * A form field's runtime value of any kind: a string, a boolean, or a map of further values, as
 * the sysSelect traversal reads it. Each typed view is null when the value is of another kind.
 */
package ng.netapps.kycinsight.models

/**
 * Wraps one form value, such as `AnyCodable("express")`, `AnyCodable(true)` or
 * `AnyCodable(mapOf("rcNumber" to AnyCodable("RC123")))`. Two wrappers of equal values are equal.
 */
data class AnyCodable(val value: Any?) {

    /** The value when it is a string, else null. */
    val stringValue: String? get() = value as? String

    /** The value when it is a boolean, else null. */
    val boolValue: Boolean? get() = value as? Boolean

    /** The value when it is a map of further [AnyCodable] values keyed by string, else null. */
    @Suppress("UNCHECKED_CAST")
    val dictValue: Map<String, AnyCodable>?
        get() = value as? Map<String, AnyCodable>
}
