/*
 * The library's short example: builds a small form option tree and the nested express → business
 * (cac) composite value that SysSelectTraversal's KDoc shows, then runs each of its three calls
 * once and prints what comes back. Run it with: mvn -q test-compile exec:java
 */
package ng.netapps.kycinsight.example

import ng.netapps.kycinsight.engine.SysSelectTraversal
import ng.netapps.kycinsight.models.AnyCodable
import ng.netapps.kycinsight.models.FieldKind
import ng.netapps.kycinsight.models.SysSelectOption
import ng.netapps.kycinsight.models.WidgetField

/** Prints the option found for `cac`, the composite's leaf, and its flat view. */
fun main() {
    val options = listOf(
        SysSelectOption(
            "express",
            listOf(
                WidgetField(FieldKind.TEXT),
                WidgetField(FieldKind.SYS_SELECT, listOf(SysSelectOption("cac", listOf(WidgetField(FieldKind.TEXT))))),
            ),
        ),
    )
    val composite = mapOf(
        "selectedType" to AnyCodable("express"),
        "values" to AnyCodable(
            mapOf(
                "customerDecision" to AnyCodable("accept"),
                "entityIdType" to AnyCodable("RC"),
                "entityIdValue" to AnyCodable("RC123456"),
                "consentAcceptanceId" to AnyCodable("ca-1"),
                "consentReference" to AnyCodable("ref-1"),
                "business" to AnyCodable(
                    mapOf(
                        "selectedType" to AnyCodable("cac"),
                        "values" to AnyCodable(
                            mapOf(
                                "rcNumber" to AnyCodable("RC123456"),
                                "consentAcceptanceId" to AnyCodable("ca-2"),
                                "consentReference" to AnyCodable("ref-2"),
                            ),
                        ),
                    ),
                ),
            ),
        ),
    )
    println("option for cac: " + SysSelectTraversal.findSysSelectOptionByType(options, "cac"))
    println("leaf: " + SysSelectTraversal.resolveLeaf(composite))
    println("flat: " + SysSelectTraversal.flattenSysSelect(composite))
}
