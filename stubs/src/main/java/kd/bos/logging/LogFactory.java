/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.logging;

/** Loggers that write to stderr, with "{}" replaced by the arguments in turn. */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                String s = message;
                for (Object a : args) {
                    s = s.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(a)));
                }
                System.err.println("INFO " + type.getSimpleName() + ": " + s);
            }

            @Override
            public void error(String message, Throwable t) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message);
            }
        };
    }
}
