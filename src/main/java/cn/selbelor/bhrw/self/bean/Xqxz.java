/*
 * Plain holder for an interest group's id, name, big and small logo and membership status, all
 * kept as strings with one getter and one setter per field.
 */
package cn.selbelor.bhrw.self.bean;

/**
 * 类名：Xqxz<br/>
 * 类描述：兴趣小组信息
 * */
public class Xqxz {
	private String group_id;
	private String group_logo_big;
	private String group_logo_small;
	private String group_name;
	/**
	 * Kept as a raw string; nothing here interprets its values.
	 */
	private String is_in_status;
	public String getGroup_id() {
		return group_id;
	}
	public String getGroup_logo_big() {
		return group_logo_big;
	}
	public String getGroup_logo_small() {
		return group_logo_small;
	}
	public String getGroup_name() {
		return group_name;
	}
	public String getIs_in_status() {
		return is_in_status;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public void setGroup_logo_big(String group_logo_big) {
		this.group_logo_big = group_logo_big;
	}
	public void setGroup_logo_small(String group_logo_small) {
		this.group_logo_small = group_logo_small;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public void setIs_in_status(String is_in_status) {
		this.is_in_status = is_in_status;
	}

}
