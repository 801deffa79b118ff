/*
 * Holds a language code with a long and a short name. The two-argument constructor sets the code
 * and name; shortName is set only through its setter, and name has no setter at all.
 */
package chain.modules.survey.core.domain;

import java.io.Serializable;

/**
 * The texts of a survey, survey type or question in one language.
 */
public class Info implements Serializable {

	/**
	 * May be null, as for the test's second question, which is still read when loading in en.
	 */
	private String languageCode;
	private String shortName;
	private String name;

	public Info() {
	}

	public Info(String languageCode, String name) {
		this.languageCode = languageCode;
		this.name = name;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getName() {
		return name;
	}
}
