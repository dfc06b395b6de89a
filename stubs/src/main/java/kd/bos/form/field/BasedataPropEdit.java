/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.field;

/** A field that shows a property of a referenced record. */
public class BasedataPropEdit extends FieldEdit {
}
