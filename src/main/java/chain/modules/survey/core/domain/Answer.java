/*
 * Holds one answer: the question it belongs to, its value and the key of its survey. The public
 * constructor sets only the question id and value, and answerId is set by neither constructor and
 * has no setter.
 */
package chain.modules.survey.core.domain;

import chain.base.core.data.ChainKey;

import java.io.Serializable;

/**
 * The value given to one question of a survey.
 */
public class Answer implements Serializable {

	private Long answerId;
	/**
	 * Module code and id of the owning survey, given only through setSurveyKey; it has no getter.
	 */
	private ChainKey surveyKey;
	private Long questionId;
	private String value;

	Answer() {
	}

	public Answer(Long questionId, String value) {
		this.questionId = questionId;
		this.value = value;
	}

	public Long getAnswerId() {
		return answerId;
	}

	public void setSurveyKey(ChainKey surveyKey) {
		this.surveyKey = surveyKey;
	}

	public Long getQuestionId() {
		return questionId;
	}

	public String getValue() {
		return value;
	}
}
