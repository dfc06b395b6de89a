/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** The import's log: each row's messages, and which rows failed. */
public class ImportLogger {
    private final Map<Integer, List<String>> messages = new TreeMap<>();
    private final TreeSet<Integer> failed = new TreeSet<>();
    private int last;

    /** Logs a message for the row; fail() then marks that row failed. */
    public ImportLogger log(int index, String text) {
        last = index;
        messages.computeIfAbsent(index, k -> new ArrayList<>()).add(text);
        return this;
    }

    public ImportLogger fail() {
        failed.add(last);
        return this;
    }

    /** The messages logged for a row (empty when none). */
    public List<String> getMessages(int index) {
        return messages.getOrDefault(index, List.of());
    }

    public boolean isFailed(int index) {
        return failed.contains(index);
    }

    public TreeSet<Integer> getFailed() {
        return failed;
    }
}
