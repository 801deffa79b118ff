/*
 * Holds a survey type record: its id, the default report name, its texts in one language and its
 * questions. Both info and questions may be null, and getShortName returns null instead of failing
 * when info is missing.
 */
package chain.modules.survey.core.domain;

import chain.base.core.data.ChainRecord;

import java.util.List;

/**
 * A kind of survey: its questions, texts in one language and default report.
 */
public class SurveyType extends ChainRecord {

	private Long typeId;
	/**
	 * Stored with the type; the test sets Survey, then changes it to Other through editType.
	 */
	private String defaultReport;
	private Info info;
	private List<Question> questions;

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public String getDefaultReport() {
		return defaultReport;
	}

	public void setDefaultReport(String defaultReport) {
		this.defaultReport = defaultReport;
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public String getShortName() {
		// Null-safe, unlike Survey's, because info here has no initial value.
		return info == null ? null : info.getShortName();
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
