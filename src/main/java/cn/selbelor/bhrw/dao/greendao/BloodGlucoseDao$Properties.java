package cn.selbelor.bhrw.dao.greendao;

import a.a.a.n;

import java.util.Date;

/**
 * Properties of entity BloodGlucose.<br/>
 * Can be used for referencing column names.
*/
public class BloodGlucoseDao$Properties {
    /**
     * The first argument matches each column's position in createTable and its cursor offset in
     * readEntity. Id is the only entry flagged true, and it maps to _id.
     */
    public final static n Id = new n(0, Long.class, "id", true, "_id");
    public final static n UserId = new n(1, String.class, "userId", false, "USER_ID");
    public final static n Limosis = new n(2, Boolean.class, "limosis", false, "LIMOSIS");
    public final static n Value = new n(3, Float.class, "value", false, "VALUE");
    public final static n ExamDate = new n(4, Date.class, "examDate", false, "EXAM_DATE");
    public final static n CreateDate = new n(5, Date.class, "createDate", false, "CREATE_DATE");
    public final static n UpdateDate = new n(6, Date.class, "updateDate", false, "UPDATE_DATE");
}
