/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.host;

/** Makes a plug-in from the class name that the metadata gives. */
public final class Plugins {
    private Plugins() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("plug-in " + className, e);
        }
    }
}
