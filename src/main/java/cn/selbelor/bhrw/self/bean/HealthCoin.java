/*
 * Holds one level and points record as strings, filled by JsonParser from the grow object and read
 * by the level screen. The screen reads now_level, next_level, now_needpoint, next_needpoint and
 * point, parsing the last three with Integer.valueOf.
 */
package cn.selbelor.bhrw.self.bean;

/**
 * 类名：HealthCoin<br/>
 * 类描述：获取健康币
 * */
public class HealthCoin {

	private String allcount;
	private String caozuo;
	private String count;
	private String date;
	private String next_level;
	/**
	 * Point threshold of the next level; together with now_needpoint it bounds the band drawn by
	 * the progress bar.
	 */
	private String next_needpoint;
	private String now_level;
	private String now_needpoint;
	/**
	 * The user's current points, expected to lie between now_needpoint and next_needpoint for the
	 * bar and marker to fall inside the band.
	 */
	private String point;
	private String total;
	public String getAllcount() {
		return allcount;
	}
	public String getCaozuo() {
		return caozuo;
	}
	public String getCount() {
		return count;
	}
	public String getDate() {
		return date;
	}
	public String getNext_level() {
		return next_level;
	}
	public String getNext_needpoint() {
		return next_needpoint;
	}
	public String getNow_level() {
		return now_level;
	}
	public String getNow_needpoint() {
		return now_needpoint;
	}
	public String getPoint() {
		return point;
	}
	public String getTotal() {
		return total;
	}
	public void setAllcount(String allcount) {
		this.allcount = allcount;
	}
	public void setCaozuo(String caozuo) {
		this.caozuo = caozuo;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setNext_level(String next_level) {
		this.next_level = next_level;
	}
	public void setNext_needpoint(String next_needpoint) {
		this.next_needpoint = next_needpoint;
	}
	public void setNow_level(String now_level) {
		this.now_level = now_level;
	}
	public void setNow_needpoint(String now_needpoint) {
		this.now_needpoint = now_needpoint;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
}
