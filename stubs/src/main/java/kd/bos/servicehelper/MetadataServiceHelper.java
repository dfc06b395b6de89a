/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Meta;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entity) {
        return Meta.type(entity);
    }
}
