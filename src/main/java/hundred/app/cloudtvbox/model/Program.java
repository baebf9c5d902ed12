/*
 * Holds one programme row (id, channel id, name, episode and start time), which
 * EpgDatabase.getPrograms fills in field by field.
 */
package hundred.app.cloudtvbox.model;

import java.util.Date;

public class Program {

	private int id;
	
	/**
	 * Null when the stored _TIME text failed to parse.
	 */
	private Date time;
	
	private String name;
	
	private String episode;

	private int channelId;
		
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

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;		
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}
	
}
