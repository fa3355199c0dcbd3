/*
 * Reads sysSelect composite values, which are maps holding a selectedType string and a values map
 * that may itself hold another such composite, and matches them to form option definitions.
 * findSysSelectOptionByType searches the option tree for a provider type. resolveLeaf follows the
 * first nested composite down to its innermost type and values. flattenSysSelect visits every
 * nested composite, gathering primitive entries and consent and KYC identifiers into a Flat
 * result. All three functions are stateless and recursive, sharing only MAX_DEPTH as their
 * recursion bound.
 */
package ng.netapps.kycinsight.engine

import androidx.compose.runtime.internal.StabilityInferred
import ng.netapps.kycinsight.models.AnyCodable
import ng.netapps.kycinsight.models.FieldKind
import ng.netapps.kycinsight.models.SysSelectOption
import ng.netapps.kycinsight.models.WidgetField

/**
 * Pure traversal helpers for sysSelect composite field values.
 *
 * The engine stores a sysSelect field's runtime value as:
 * ```
 * [
 *   "selectedType": AnyCodable(String),
 *   "values": AnyCodable(Map<String, AnyCodable>),
 * ]
 * ```
 *
 * `values` itself contains primitive entries like
 * `["nin": AnyCodable(String)]`. However, composites can
 * also nest *another* sysSelect value under `values` — for example:
 *
 * ```
 * [
 *   "selectedType": AnyCodable("express"),
 *   "values": AnyCodable([
 *     "customerDecision":   AnyCodable(String),
 *     "entityIdType":       AnyCodable(String),
 *     "entityIdValue":      AnyCodable(String),
 *     "consentAcceptanceId": AnyCodable(String),
 *     "consentReference":    AnyCodable(String),
 *     "business": AnyCodable([                       // ← nested sysSelect
 *        "selectedType": AnyCodable("cac"),
 *        "values": AnyCodable([
 *           "rcNumber": AnyCodable("..."),
 *           "consentAcceptanceId": AnyCodable("..."),
 *           "consentReference": AnyCodable("..."),
 *         ]),
 *       ]),
 *   ]),
 * ]
 * ```
 *
 * Centralising the traversal here gives a single place to handle
 * that shape. Pure functions over [AnyCodable], trivial to unit-test.
 */
@StabilityInferred(parameters = 1)
object SysSelectTraversal {

    /**
     * Each recursive call adds one to depth, and a call whose depth exceeds this returns an empty
     * result, so levels 0 through 6 are examined.
     */
    private const val MAX_DEPTH = 6 // guard against pathological inputs

    /**
     * Walks the forms definition tree to find a [SysSelectOption] whose
     * [providerType] matches [targetType]. Bounded depth.
     */
    fun findSysSelectOptionByType(
        options: List<SysSelectOption>?,
        targetType: String,
        depth: Int = 0,
    ): SysSelectOption? {
        // An empty targetType never matches, even against an option whose providerType is also
        // empty.
        if (options == null || depth > MAX_DEPTH || targetType.isEmpty()) return null
        for (opt in options) {
            // Every option at this level is checked before any nested fields, so a shallower match
            // wins over a deeper one under the same option.
            if (opt.providerType == targetType) return opt
            for (sub in opt.fields) {
                // Only SYS_SELECT sub-fields can carry nested options; other kinds are skipped
                // without recursing.
                if (sub.kind != FieldKind.SYS_SELECT) continue
                val nested = findSysSelectOptionByType(sub.sysSelectOptions, targetType, depth + 1)
                // The first hit in list order returns at once, so duplicate provider types resolve
                // to the earliest one found depth-first.
                if (nested != null) return nested
            }
        }
        return null
    }

    /**
     * Finds the **leaf** `(selectedType, values)` pair for a sysSelect
     * composite value, descending through any nested sysSelect under
     * `values`. The returned `values` map is the set of primitive
     * field values the active provider's form expects (rcNumber,
     * consentAcceptanceId, …). When no nested composite is detected,
     * returns the top-level pair as-is.
     */
    fun resolveLeaf(
        composite: Map<String, AnyCodable>?,
        depth: Int = 0,
    ): Pair<String?, Map<String, AnyCodable>?> {
        // Exceeding the depth yields a pair of nulls rather than the last good level.
        if (composite == null || depth > MAX_DEPTH) return null to null
        val thisType = composite["selectedType"]?.stringValue
        // A composite with a type but no values map still reports its type, paired with null
        // values.
        val thisValues = composite["values"]?.dictValue ?: return thisType to null

        // Look for nested composite at any value position.
        for ((_, value) in thisValues) {
            // Primitive entries such as strings have no dict form and are skipped.
            val nested = value.dictValue ?: continue
            // A map counts as a composite only when it has both keys; a map with just one of them
            // stays an ordinary entry.
            if (nested.containsKey("selectedType") && nested.containsKey("values")) {
                // Only the first nested composite in map order is followed, and its result
                // replaces this level entirely.
                return resolveLeaf(nested, depth + 1)
            }
        }
        return thisType to thisValues
    }

    /**
     * Flat result of [flattenSysSelect] — leaf provider type, the
     * collected entries, plus consent meta and any
     * `kycSubmissionId` from a verified inline-KYC panel (CAC).
     */
    @StabilityInferred(parameters = 0)
    data class Flat(
        val leafType: String?,
        val entries: List<Pair<String, AnyCodable>>,
        val consentAcceptanceId: String?,
        val consentReference: String?,
        val cacKycSubmissionId: String? = null,
    )

    /**
     * Returns a `Flat` view: the leaf `selectedType`'s entries with
     * any nested `business` / `values` composite collapsed away, plus
     * consent meta and a `kycSubmissionId` from a verified panel seen
     * at any depth.
     *
     * `entries` include sibling keys from every level of nesting
     * (e.g. nestedValues + parent non-`values` entries) so the user's
     * primary identifier (rcNumber, ninNumber, …) survives flattening.
     */
    fun flattenSysSelect(
        composite: Map<String, AnyCodable>?,
        depth: Int = 0,
    ): Flat {
        // Past the depth limit, nothing from that subtree is merged into the parent.
        if (composite == null || depth > MAX_DEPTH) {
            return Flat(null, emptyList(), null, null)
        }
        var leafType = composite["selectedType"]?.stringValue
        val entries = mutableListOf<Pair<String, AnyCodable>>()
        var cid: String? = null
        var cref: String? = null
        var cacId: String? = null

        // A missing values map gives an empty loop, so the result keeps only this level's type.
        val subValues = composite["values"]?.dictValue ?: emptyMap()
        for ((name, value) in subValues) {
            val dict = value.dictValue
            if (dict != null && dict.containsKey("selectedType") && dict.containsKey("values")) {
                val nested = flattenSysSelect(dict, depth + 1)
                // A deeper non-null type overrides the current one, and later nested siblings
                // override earlier ones.
                if (nested.leafType != null) leafType = nested.leafType
                entries.addAll(nested.entries)
                if (nested.consentAcceptanceId != null) cid = nested.consentAcceptanceId
                if (nested.consentReference != null) cref = nested.consentReference
                if (nested.cacKycSubmissionId != null) cacId = nested.cacKycSubmissionId
            } else {
                // Pick up inline consent keys at this level.
                val inlineCid = dict?.get("consentAcceptanceId")?.stringValue
                // A dict holding consentAcceptanceId is treated as consent metadata and kept out
                // of entries.
                if (inlineCid != null) {
                    cid = inlineCid
                    // The reference is taken from the same dict, so a missing one resets cref to
                    // null even if an earlier sibling had set it.
                    cref = dict?.get("consentReference")?.stringValue
                    continue
                }
                // Pick up verified inline-KYC panel's `kycSubmissionId`
                // (CAC). Don't include in entries.
                if (dict?.get("verified")?.boolValue == true) {
                    val kycSubmissionId = dict["kycSubmissionId"]?.stringValue
                    // A verified panel without a kycSubmissionId falls through and is kept as an
                    // ordinary entry.
                    if (kycSubmissionId != null) {
                        cacId = kycSubmissionId
                        continue
                    }
                }
                // Entries keep the map's iteration order, with nested entries placed where their
                // composite appeared.
                entries.add(name to value)
            }
        }
        return Flat(leafType, entries, cid, cref, cacId)
    }
}
