/*
 * Holds the id, name and type read from a channel's property JSON.
 */
package hundred.app.cloudtvbox.model;

public class ChannelProperty {

	private int id;
	
	private String name;
	
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Parses the stored type text on each call, so a null or non-numeric type throws
	 * NumberFormatException.
	 */
	public int getType() {
		return Integer.parseInt(type);
	}

	public void setType(String type) {
		this.type = type;
	}
}
