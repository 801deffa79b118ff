package chain.modules.survey.core.filter;

import java.io.Serializable;

/**
 * Selects questions by id or survey type, read in a language.
 */
public class QuestionFilter implements Serializable {

	private Long questionId;
	private Long typeId;
	private String lang;

	public void setQuestionId(Long questionId) {
		this.questionId = questionId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
