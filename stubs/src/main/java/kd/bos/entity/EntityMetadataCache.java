/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity;

import kd.bos.host.Meta;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entity) {
        return Meta.type(entity);
    }
}
