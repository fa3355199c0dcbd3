/*
 * One field of a form definition, as the sysSelect traversal walks it.
 */
package ng.netapps.kycinsight.models

/**
 * A form field of a given [kind]; a [FieldKind.SYS_SELECT] field lists the provider options it
 * offers in [sysSelectOptions].
 */
data class WidgetField(
    val kind: FieldKind,
    val sysSelectOptions: List<SysSelectOption>? = null,
)
