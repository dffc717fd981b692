package cn.selbelor.bhrw.self.bean;

/**
 * One province or city of the server's lists (keys id, name).
 */
public class City {
	private String id;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
