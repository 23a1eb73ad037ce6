package fi.lanrovia.hbx.mediaplayer;

import java.util.Locale;

public class LocalizedAsset {
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_METADATA = 3;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_VIDEO = 0;
	public final String languageCode;
	public final Locale locale;
	public final String name;
	public final int id;
	public final int type;

	public LocalizedAsset(int aType, String name, String lang, int id) {
		languageCode = lang;
		// A null lang throws here, so every asset needs a language code.
		locale = new Locale(lang);
		this.name = name;
		this.id = id;
		this.type = aType;
	}

	public int getId() {
		return id;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * Shows the locale's language name with the first letter in upper case; an empty display name
	 * falls back to the name.
	 */
	public String getTitle() {
		if (locale != null && locale.getDisplayLanguage() != null && !locale.getDisplayLanguage().isEmpty()) {
			String str = locale.getDisplayLanguage();
			return Character.toUpperCase(str.charAt(0)) + str.substring(1);
		}
		return name;
	}

	public int getType() {
		return type;
	}
}
