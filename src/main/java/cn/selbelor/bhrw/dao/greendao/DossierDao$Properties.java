package cn.selbelor.bhrw.dao.greendao;

import a.a.a.n;

import java.util.Date;

/**
 * Properties of entity Dossier.<br/>
 * Can be used for QueryBuilder and for referencing column names.
 */
public class DossierDao$Properties {
    public final static n Id = new n(0, Long.class, "id", true, "_id");
    public final static n UserId = new n(1, String.class, "userId", false, "USER_ID");
    public final static n Name = new n(2, String.class, "name", false, "NAME");
    /**
     * The two dates are declared as Date here but held as INTEGER epoch milliseconds in the table.
     */
    public final static n CreateDate = new n(3, Date.class, "createDate", false, "CREATE_DATE");
    public final static n UpdateDate = new n(4, Date.class, "updateDate", false, "UPDATE_DATE");
}
