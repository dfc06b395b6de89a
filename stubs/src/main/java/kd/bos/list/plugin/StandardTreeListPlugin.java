/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.list.plugin;

/** The plain tree list plug-in that a tree list's own plug-ins build on. */
public class StandardTreeListPlugin extends AbstractTreeListPlugin {
}
