/*
 * The kinds of field a form definition holds. Only sysSelect fields carry nested provider options.
 */
package ng.netapps.kycinsight.models

/** What a [WidgetField] is: a sysSelect choice of provider options, or a text input. */
enum class FieldKind {
    /** A choice among [SysSelectOption]s, each with fields of its own. */
    SYS_SELECT,

    /** A plain text input, such as an RC number; it holds no nested options. */
    TEXT,
}
