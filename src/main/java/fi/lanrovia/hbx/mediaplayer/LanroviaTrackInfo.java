/*
 * Immutable record of one media track, holding its type, id and language, with a JSON form and a
 * debug text form.
 */
package fi.lanrovia.hbx.mediaplayer;

public class LanroviaTrackInfo {
	
	public final int type;
	public final int id;
	public final String language;

	public LanroviaTrackInfo(int type, int id, String language) {
		this.type = type;
		this.id = id;
		this.language = language;
	}
	
	public int getId() {
		return id;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public int getType() {
		return type;
	}

	public String toJSON() {
		// Fields are joined as is, with language placed between quotes; type 2, id 5 and language
		// en give {"type":2,"id":5,"language":"en"}.
		String typeJSON = new StringBuilder().append("\"type\":").append(type).append(",").toString();
		String idJSON = new StringBuilder().append("\"id\":").append(id).append(",").toString();
		String languageJSON = new StringBuilder().append("\"language\":\"").append(language).append("\"").toString();
		return new StringBuilder().append("{").append(typeJSON).append(idJSON).append(languageJSON).append("}").toString();
	}
	@Override
	public String toString() {
		return new StringBuilder().append("LanroviaTrackInfo( type=").append(type).append(", id=").append(id).append(",language=").append(language).toString();
	}
	/**
	 * Shared placeholder with id -1, used when no real track is known.
	 */
	public final static LanroviaTrackInfo UNKNOWN = new LanroviaTrackInfo(0,-1,"");
}
