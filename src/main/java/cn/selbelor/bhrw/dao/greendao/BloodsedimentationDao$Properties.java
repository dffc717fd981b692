package cn.selbelor.bhrw.dao.greendao;

import a.a.a.n;

import java.util.Date;

/**
 * Properties of entity Bloodsedimentation.<br/>
 * Can be used for referencing column names.
*/
public class BloodsedimentationDao$Properties {
    /**
     * The first argument matches each column's position in createTable and its offset in
     * readEntity, from 0 to 5. Id alone is flagged true.
     */
    public final static n Id = new n(0, Long.class, "id", true, "_id");
    public final static n UserId = new n(1, String.class, "userId", false, "USER_ID");
    public final static n Value = new n(2, Float.class, "value", false, "VALUE");
    public final static n ExamDate = new n(3, Date.class, "examDate", false, "EXAM_DATE");
    public final static n CreateDate = new n(4, Date.class, "createDate", false, "CREATE_DATE");
    public final static n UpdateDate = new n(5, Date.class, "updateDate", false, "UPDATE_DATE");
}
