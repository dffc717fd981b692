/*
 * Plain data holder with three String fields, wpost, wreply and wfavorite, each behind a getter
 * and setter with no conversion.
 */
package cn.selbelor.bhrw.self.bean;

public class Talkcount {
	private String wpost;
	private String wreply;
	private String wfavorite;
	public String getWfavorite() {
		return wfavorite;
	}
	public String getWpost() {
		return wpost;
	}
	public String getWreply() {
		return wreply;
	}
	public void setWfavorite(String wfavorite) {
		this.wfavorite = wfavorite;
	}
	public void setWpost(String wpost) {
		this.wpost = wpost;
	}
	public void setWreply(String wreply) {
		this.wreply = wreply;
	}	
}
