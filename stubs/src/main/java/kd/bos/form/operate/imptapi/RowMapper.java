/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.operate.imptapi;

import java.util.Map;

/** One import row as the import read it. */
public class RowMapper {
    private final Map<String, Object> sourceObj;

    public RowMapper(Map<String, Object> sourceObj) {
        this.sourceObj = sourceObj;
    }

    public Map<String, Object> getSourceObj() {
        return sourceObj;
    }
}
