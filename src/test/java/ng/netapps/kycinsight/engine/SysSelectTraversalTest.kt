/*
 * Tests of SysSelectTraversal's three jobs, then of the rules their comments state: the depth
 * bound, the empty target, skipped field kinds, what counts as a composite, consent and verified
 * panel handling, and which nested value wins.
 */
package ng.netapps.kycinsight.engine

import ng.netapps.kycinsight.engine.SysSelectTraversal.Flat
import ng.netapps.kycinsight.models.AnyCodable
import ng.netapps.kycinsight.models.FieldKind
import ng.netapps.kycinsight.models.SysSelectOption
import ng.netapps.kycinsight.models.WidgetField
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame

/**
 * Checks SysSelectTraversal through small fixtures built by the helpers below: composite maps,
 * option trees, and chains nested to a chosen depth. The first three tests run each public call on
 * a realistic tree. The rest pin the edge rules: levels 0 through 6 are examined and deeper ones
 * ignored; an empty target finds nothing; options under non-sysSelect fields are skipped; a map
 * counts as a composite only with both keys; consent and verified panel maps are pulled out of the
 * entries; and later nested values replace earlier ones.
 */
class SysSelectTraversalTest {

    /**
     * Always writes `selectedType`, even wrapping a null type, but omits `values` when null, so
     * tests can build maps that have only one of the two keys.
     */
    private fun composite(type: String?, values: Map<String, AnyCodable>?) = buildMap {
        put("selectedType", AnyCodable(type))
        if (values != null) put("values", AnyCodable(values))
    }

    /**
     * Puts all nested options under a single SYS_SELECT field, the kind the search descends into.
     */
    private fun option(type: String, vararg nested: SysSelectOption) =
        SysSelectOption(type, listOf(WidgetField(FieldKind.SYS_SELECT, nested.toList())))

    /** Composites nested [levels] deep below level 0, each with one entry `k<level>`. */
    private fun nest(levels: Int, level: Int = 0): Map<String, AnyCodable> {
        val values = mutableMapOf("k$level" to AnyCodable("v$level"))
        // Each level below `levels` adds an `inner` composite, so `nest(6)` holds seven
        // composites, `t0` through `t6`.
        if (level < levels) values["inner"] = AnyCodable(nest(levels, level + 1))
        return composite("t$level", values)
    }

    /** Options nested [levels] deep below level 0, named `l<level>`. */
    private fun chain(levels: Int, level: Int = 0): SysSelectOption =
        if (level == levels) SysSelectOption("l$level") else option("l$level", chain(levels, level + 1))

    @Test
    fun findsOptionNestedInForm() {
        val cac = SysSelectOption("cac")
        val options = listOf(option("nin"), option("express", option("individual"), cac))
        // assertSame checks that the option object from the tree is returned, not a copy.
        assertSame(cac, SysSelectTraversal.findSysSelectOptionByType(options, "cac"))
        assertNull(SysSelectTraversal.findSysSelectOptionByType(options, "bvn"))
    }

    @Test
    fun resolvesLeafOfNestedComposite() {
        val leafValues = mapOf("rcNumber" to AnyCodable("RC1"))
        val value = composite("express", mapOf("customerDecision" to AnyCodable("accept"), "business" to AnyCodable(composite("cac", leafValues))))
        assertEquals("cac" to leafValues, SysSelectTraversal.resolveLeaf(value))
    }

    @Test
    fun flattensEveryLevelWithConsentAndVerifiedPanel() {
        val business = composite(
            "cac",
            mapOf(
                "rcNumber" to AnyCodable("RC1"),
                "panel" to AnyCodable(mapOf("verified" to AnyCodable(true), "kycSubmissionId" to AnyCodable("kyc-9"))),
            ),
        )
        val value = composite(
            "express",
            mapOf(
                "entityIdType" to AnyCodable("RC"),
                "consent" to AnyCodable(mapOf("consentAcceptanceId" to AnyCodable("ca-1"), "consentReference" to AnyCodable("ref-1"))),
                "business" to AnyCodable(business),
            ),
        )
        // Consent and panel maps are absent from the entries, and the parent's entry comes before
        // the nested one.
        assertEquals(
            Flat("cac", listOf("entityIdType" to AnyCodable("RC"), "rcNumber" to AnyCodable("RC1")), "ca-1", "ref-1", "kyc-9"),
            SysSelectTraversal.flattenSysSelect(value),
        )
    }

    @Test
    fun depthBoundExaminesLevelsZeroThroughSix() {
        assertEquals("l6", SysSelectTraversal.findSysSelectOptionByType(listOf(chain(6)), "l6")?.providerType)
        // `chain(7)` puts `l7` at depth 7, one level past the bound, so it is not found.
        assertNull(SysSelectTraversal.findSysSelectOptionByType(listOf(chain(7)), "l7"))

        assertEquals("t6" to mapOf("k6" to AnyCodable("v6")), SysSelectTraversal.resolveLeaf(nest(6)))
        // A leaf past the bound yields a pair of nulls.
        assertEquals(null to null, SysSelectTraversal.resolveLeaf(nest(7)))

        // Flattening does not fail past the bound; it stops at level 6, keeping `t6` and the
        // entries `k0` to `k6`.
        val flat = SysSelectTraversal.flattenSysSelect(nest(7))
        assertEquals("t6", flat.leafType)
        assertEquals((0..6).map { "k$it" }, flat.entries.map { it.first })
    }

    @Test
    fun findSkipsEmptyTargetAndOtherKindsAndPrefersShallowAndEarlierMatches() {
        // Even an option whose type is also empty is not matched.
        assertNull(SysSelectTraversal.findSysSelectOptionByType(listOf(SysSelectOption("")), ""))

        val hidden = SysSelectOption("x", listOf(WidgetField(FieldKind.TEXT, listOf(SysSelectOption("cac")))))
        // The `cac` option sits under a TEXT field, so the search never reaches it.
        assertNull(SysSelectTraversal.findSysSelectOptionByType(listOf(hidden), "cac"))

        val first = SysSelectOption("cac")
        val second = SysSelectOption("cac")
        val shallow = option("cac", SysSelectOption("cac"))
        // `first` is two levels deep in the first list item, yet it beats the top-level `second`,
        // so the search follows list order depth-first.
        assertSame(first, SysSelectTraversal.findSysSelectOptionByType(listOf(option("a", option("b", first)), second), "cac"))
        // The outer option matches before its same-named child.
        assertSame(shallow, SysSelectTraversal.findSysSelectOptionByType(listOf(shallow), "cac"))
    }

    @Test
    fun resolveLeafNeedsBothKeysAndFollowsFirstNestedComposite() {
        assertEquals("cac" to null, SysSelectTraversal.resolveLeaf(composite("cac", null)))

        // It has no `values` key, so it is kept as a plain value rather than followed.
        val partial = mapOf("selectedType" to AnyCodable("nin"), "n" to AnyCodable(1))
        val plain = mapOf("a" to AnyCodable("1"), "partial" to AnyCodable(partial))
        assertEquals("x" to plain, SysSelectTraversal.resolveLeaf(composite("x", plain)))

        val first = mapOf("f" to AnyCodable("1"))
        // mapOf keeps insertion order, so `one` is the first nested composite and `two` is never
        // visited.
        val value = composite("x", mapOf("one" to AnyCodable(composite("a", first)), "two" to AnyCodable(composite("b", mapOf()))))
        assertEquals("a" to first, SysSelectTraversal.resolveLeaf(value))
    }

    @Test
    fun flattenConsentAndPanelRules() {
        val consentOnly = AnyCodable(mapOf("consentAcceptanceId" to AnyCodable("ca-2")))
        val unverified = AnyCodable(mapOf("verified" to AnyCodable(false), "kycSubmissionId" to AnyCodable("k1")))
        val verifiedNoId = AnyCodable(mapOf("verified" to AnyCodable(true)))
        val value = composite(
            "x",
            mapOf(
                "c1" to AnyCodable(mapOf("consentAcceptanceId" to AnyCodable("ca-1"), "consentReference" to AnyCodable("ref-1"))),
                "c2" to consentOnly,
                "p1" to unverified,
                "p2" to verifiedNoId,
            ),
        )
        // `c2` comes after `c1` and replaces both consent fields, leaving the reference null.
        // Unverified panels and panels without an id stay as plain entries.
        assertEquals(
            Flat("x", listOf("p1" to unverified, "p2" to verifiedNoId), "ca-2", null, null),
            SysSelectTraversal.flattenSysSelect(value),
        )
    }

    @Test
    fun flattenNestedValuesOverrideInOrder() {
        // It has `values` but no `selectedType`, so it counts as a plain entry.
        val partial = AnyCodable(mapOf("values" to AnyCodable(mapOf<String, AnyCodable>())))
        val untyped = composite(null, mapOf("u" to AnyCodable("1")))
        val value = composite(
            "x",
            mapOf(
                "a" to AnyCodable(composite("first", mapOf("c" to AnyCodable(mapOf("consentAcceptanceId" to AnyCodable("ca-a")))))),
                "b" to AnyCodable(composite("second", mapOf("c" to AnyCodable(mapOf("consentAcceptanceId" to AnyCodable("ca-b")))))),
                "partial" to partial,
                "none" to AnyCodable(untyped),
            ),
        )
        // The `none` composite has a null type: its entries are flattened, but the leaf type stays
        // `second`.
        assertEquals(
            Flat("second", listOf("partial" to partial, "u" to AnyCodable("1")), "ca-b", null),
            SysSelectTraversal.flattenSysSelect(value),
        )
    }
}
