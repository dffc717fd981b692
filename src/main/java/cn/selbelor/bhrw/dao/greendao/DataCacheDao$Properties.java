package cn.selbelor.bhrw.dao.greendao;

import a.a.a.n;

/**
 * Properties of entity DataCache.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class DataCacheDao$Properties {
    /**
     * Indexes 0 and 1 must match the column order in createTable and the readEntity offsets.
     */
    public final static n Id = new n(0, Long.class, "id", true, "_id");
    public final static n Value = new n(1, String.class, "value", false, "VALUE");
}
