package cn.selbelor.bhrw.dao.greendao;

/** 一条尚未送出的同步消息 */
public class DataCache {

	private Long id;
	private String value;

	public DataCache() {
	}

	public DataCache(Long id) {
		this.id = id;
	}

	public DataCache(Long id, String value) {
		this.id = id;
		this.value = value;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "DataCache [id=" + id + ", value=" + value + "]";
	}
}
