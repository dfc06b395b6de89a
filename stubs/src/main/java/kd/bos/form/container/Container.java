/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.container;

import kd.bos.form.control.Control;

/** A container of controls (a panel, or a target of forms shown in a container). */
public class Container extends Control {
}
