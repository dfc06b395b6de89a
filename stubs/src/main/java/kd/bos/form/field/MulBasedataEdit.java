/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.field;

/** A multi-select basedata field. */
public class MulBasedataEdit extends BasedataEdit {
}
