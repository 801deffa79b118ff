/*
 * Holds a question of a survey type: its id, the type, an optional parent question id and its
 * texts. The public constructor takes only the texts; ids come through setters.
 */
package chain.modules.survey.core.domain;

import java.io.Serializable;

/**
 * A question of a survey type, with its texts in one language.
 */
public class Question implements Serializable {

	private Long questionId;
	private Long typeId;
	private Long parentId;
	/**
	 * Set only by a constructor; the test expects null here for a question loaded in a language it
	 * has no text for.
	 */
	private Info info;

	Question() {
	}

	public Question(Info info) {
		this.info = info;
	}

	public Long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(Long questionId) {
		this.questionId = questionId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Info getInfo() {
		return info;
	}
}
