/*
 * Holds a survey record: its type id, name, state, texts, the customer as raw JSON and its
 * answers, with owner and change stamps from ChainRecord. Its key pairs the fixed module code with
 * the survey id, so getChainKey follows whatever surveyId holds at each call.
 */
package chain.modules.survey.core.domain;

import chain.base.core.data.ChainKey;
import chain.base.core.data.ChainRecord;

import java.util.List;

/**
 * A survey taken of a survey type: its state, texts, customer JSON and answers.
 */
public class Survey extends ChainRecord {

	private Long surveyId;
	private Long typeId;
	private String name;
	private String state;
	/**
	 * Starts as an empty Info and has no setter, so getShortName needs no null check, unlike
	 * SurveyType's; the test expects the stored language to be the JVM default and the short name
	 * to be the owner's id.
	 */
	private Info info = new Info();
	/**
	 * Customer details as JSON text; the test shows formatReport reading the customer's name from
	 * it.
	 */
	private String customerJson;
	private List<Answer> answers;

	public Long getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(Long surveyId) {
		this.surveyId = surveyId;
	}

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Info getInfo() {
		return info;
	}

	public String getShortName() {
		return info.getShortName();
	}

	public String getCustomerJson() {
		return customerJson;
	}

	public void setCustomerJson(String customerJson) {
		this.customerJson = customerJson;
	}

	public List<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

	/**
	 * The code of a survey's key.
	 */
	public String getCode() {
		// The same code SurveyKey carries, available without a survey id.
		return SurveyKey.MODULE_REG;
	}

	public ChainKey getChainKey() {
		// A new key on each call; its id is null while the survey has none.
		return new SurveyKey(surveyId);
	}
}
