package cn.selbelor.bhrw.dao.greendao;

import a.a.a.n;

import java.util.Date;

/**
 * Properties of entity bodyFluid.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class BodyFluidDao$Properties {
    /**
     * Each ordinal must equal the column's position in createTable and in the readEntity offsets.
     * Only Id is flagged as the primary key, mapped to column "_id".
     */
    public final static n Id = new n(0, Long.class, "id", true, "_id");
    public final static n UserId = new n(1, String.class, "userId", false, "USER_ID");
    public final static n InValue = new n(2, Integer.class, "inValue", false, "IN_VALUE");
    public final static n InType = new n(3, String.class, "inType", false, "IN_TYPE");
    public final static n OutValue = new n(4, Integer.class, "outValue", false, "OUT_VALUE");
    public final static n OutType = new n(5, String.class, "outType", false, "OUT_TYPE");
    public final static n ExamDate = new n(6, Date.class, "examDate", false, "EXAM_DATE");
    public final static n CreateDate = new n(7, Date.class, "createDate", false, "CREATE_DATE");
    public final static n UpdateDate = new n(8, Date.class, "updateDate", false, "UPDATE_DATE");
}
