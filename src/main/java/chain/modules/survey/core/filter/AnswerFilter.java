package chain.modules.survey.core.filter;

import java.io.Serializable;

/**
 * Selects answers by id, or by the key (code and id) of their survey.
 */
public class AnswerFilter implements Serializable {

	private Long answerId;
	private String code;
	private Long surveyId;

	public AnswerFilter() {
	}

	public AnswerFilter(String code, Long surveyId) {
		this.code = code;
		this.surveyId = surveyId;
	}

	public void setAnswerId(Long answerId) {
		this.answerId = answerId;
	}
}
