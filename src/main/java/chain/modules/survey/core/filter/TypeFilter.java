package chain.modules.survey.core.filter;

import java.io.Serializable;

/**
 * Selects survey types by id, read in a language.
 */
public class TypeFilter implements Serializable {

	private Long typeId;
	private String lang;

	public TypeFilter() {
	}

	public TypeFilter(Long typeId, String lang) {
		this.typeId = typeId;
		this.lang = lang;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
