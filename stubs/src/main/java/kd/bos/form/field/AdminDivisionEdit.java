/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.field;

/** An admin division field (the division's id kept as text). */
public class AdminDivisionEdit extends FieldEdit {
}
