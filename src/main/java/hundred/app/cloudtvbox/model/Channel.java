/*
 * Holds one channel row: its id, name, icon URL and the ChannelProperty parsed from its _PROPERTY
 * JSON, which stays null when that JSON doesn't parse.
 */
package hundred.app.cloudtvbox.model;

public class Channel {

	private int id;
	
	private String name;
	
	private ChannelProperty property;
	
	private String iconUrl;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ChannelProperty getProperty() {
		return property;
	}

	public void setProperty(ChannelProperty property) {
		this.property = property;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
