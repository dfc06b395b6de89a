package kd.bamp.bastax.common.util;

import kd.bos.db.DB;

/**
 * 数据库工具类
 */
public class DBUtils {

    /**
     * A new id for a record of the entity, taken before the record is saved.
     */
    public static long getLongId(String entity) {
        return DB.genLongId(entity);
    }
}
