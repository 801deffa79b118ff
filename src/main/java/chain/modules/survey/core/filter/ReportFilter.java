/*
 * Describes a report or export: which surveys to use through a nested SurveyFilter, the report
 * name, mime, language, type id and file name. getSurveyId reads through the nested filter and
 * gives null when none is set.
 */
package chain.modules.survey.core.filter;

import java.io.Serializable;

/**
 * Asks for a report of the surveys that the survey filter selects, by report name and mime.
 */
public class ReportFilter implements Serializable {

	private SurveyFilter survey;
	private Long typeId;
	private String fileName;
	private String report;
	private String mime;
	/**
	 * The CSV export test sets en here and expects the question texts in English.
	 */
	private String lang;

	public SurveyFilter getSurvey() {
		return survey;
	}

	public void setSurvey(SurveyFilter survey) {
		this.survey = survey;
	}

	/**
	 * With setSurvey(new SurveyFilter(5L)) this returns 5; with no nested filter, null.
	 */
	public Long getSurveyId() {
		return survey == null ? null : survey.getSurveyId();
	}

	public Long getTypeId() {
		return typeId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
