/*
 * Holds the criteria for choosing surveys: one id, a list of ids, a type id or an owner, plus a
 * language. surveyId is set only by the constructor, and owner has neither a setter nor a
 * constructor argument.
 */
package chain.modules.survey.core.filter;

import java.io.Serializable;
import java.util.List;

/**
 * Selects surveys by id, ids, type or owner; lang is the language asked for.
 */
public class SurveyFilter implements Serializable {

	private Long surveyId;
	/**
	 * The test deletes and exports through this list; in the export an id with no survey (99999)
	 * adds no rows and causes no failure.
	 */
	private List<Long> surveyIds;
	private Long typeId;
	private String owner;
	private String lang;

	public SurveyFilter() {
	}

	public SurveyFilter(Long surveyId) {
		this.surveyId = surveyId;
	}

	public Long getSurveyId() {
		return surveyId;
	}

	public List<Long> getSurveyIds() {
		return surveyIds;
	}

	public void setSurveyIds(List<Long> surveyIds) {
		this.surveyIds = surveyIds;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public String getOwner() {
		return owner;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
