package chain.modules.survey.core.domain;

import chain.base.core.data.ChainChange;
import chain.base.core.data.ChainOwner;

import java.io.Serializable;
import java.util.List;

/**
 * A kind of survey: its questions, texts in one language and default report.
 */
public class SurveyType implements Serializable {

	private Long typeId;
	private String defaultReport;
	private Info info;
	private List<Question> questions;
	private ChainOwner owner;
	private ChainChange creation;
	private ChainChange change;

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
		return info == null ? null : info.getShortName();
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	public ChainOwner getOwner() {
		return owner;
	}

	public void setOwner(ChainOwner owner) {
		this.owner = owner;
	}

	public ChainChange getCreation() {
		return creation;
	}

	public void setCreation(ChainChange creation) {
		this.creation = creation;
	}

	public ChainChange getChange() {
		return change;
	}

	public void setChange(ChainChange change) {
		this.change = change;
	}
}
