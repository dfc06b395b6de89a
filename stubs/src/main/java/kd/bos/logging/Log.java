/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.logging;

/** A logger; the stand-in writes to stderr. */
public interface Log {
    void info(String message, Object... args);

    void error(String message, Throwable t);
}
