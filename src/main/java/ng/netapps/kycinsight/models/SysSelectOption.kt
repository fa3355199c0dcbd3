/*
 * One provider option of a sysSelect field in a form definition.
 */
package ng.netapps.kycinsight.models

/**
 * A provider option, named by its [providerType] (such as `express` or `cac`), with the
 * [fields] its form asks for; these may hold further sysSelect fields.
 */
data class SysSelectOption(
    val providerType: String,
    val fields: List<WidgetField> = emptyList(),
)
