package cn.selbelor.bhrw.dao.greendao;

import a.a.a.n;

import java.util.Date;

/**
 * Properties of entity BloodPressure.<br/>
 * Can be used for referencing column names.
*/
public class BloodPressureDao$Properties {
    /**
     * The first argument matches each column's position in createTable and its cursor offset in
     * readEntity. Id alone is flagged true and maps to _id.
     */
    public final static n Id = new n(0, Long.class, "id", true, "_id");
    public final static n UserId = new n(1, String.class, "userId", false, "USER_ID");
    public final static n Sbp = new n(2, Integer.class, "sbp", false, "SBP");
    public final static n Dbp = new n(3, Integer.class, "dbp", false, "DBP");
    public final static n ExamDate = new n(4, Date.class, "examDate", false, "EXAM_DATE");
    public final static n CreateDate = new n(5, Date.class, "createDate", false, "CREATE_DATE");
    public final static n UpdateDate = new n(6, Date.class, "updateDate", false, "UPDATE_DATE");
}
