/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public class AbstractBasePlugIn extends AbstractBillPlugIn {
}
