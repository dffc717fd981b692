package cn.selbelor.bhrw.DoctorPlate;

/** A topic of the question filter: its name and its id ("" for all, "0" for the others). */
public class TopicItem {
	private final String name;
	private final String id;

	public TopicItem(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
