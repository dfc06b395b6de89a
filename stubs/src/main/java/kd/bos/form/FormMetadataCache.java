/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Meta;

/** Form configurations from the metadata. */
public class FormMetadataCache {

    /** The list configuration of an entity that has metadata (its "f7ListFormId", else bos_listf7); null otherwise. */
    public static FormConfig getListFormConfig(String entity) {
        JSONObject meta = Meta.raw(entity);
        if (meta == null) {
            return null;
        }
        String f7 = meta.getString("f7ListFormId");
        return new FormConfig(f7 == null ? "bos_listf7" : f7);
    }
}
