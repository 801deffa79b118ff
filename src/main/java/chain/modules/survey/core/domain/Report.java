/*
 * Bundles the data for rendering one survey: the survey, its type, the customer and language, plus
 * the output file name, report name and mime. As a JAXB root element bound by field, every field
 * goes into its XML, whether or not it has a getter. The test builds one from an unsaved survey
 * and a loaded type, then passes it to formatReport or to the reporter's writeReport.
 */
package chain.modules.survey.core.domain;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A survey with its type and customer, to be rendered by the named report in a mime.
 */
@XmlRootElement
public class Report implements Serializable {

	private Survey survey;
	private SurveyType surveyType;
	private Customer customer;
	private String languageCode;
	/**
	 * Base of a written file's name; the test expects writeReport to produce this name, a dash,
	 * more text and .txt.
	 */
	private String fileName;
	private String report;
	/**
	 * Output mime, such as application/pdf or text/plain; MimeUtils gives pdf, txt or csv for
	 * these and the subtype for others.
	 */
	private String mime;

	public Report() {
	}

	public Report(Survey survey, SurveyType surveyType) {
		this.survey = survey;
		this.surveyType = surveyType;
	}

	public Survey getSurvey() {
		return survey;
	}

	public void setSurvey(Survey survey) {
		this.survey = survey;
	}

	public SurveyType getSurveyType() {
		return surveyType;
	}

	public void setSurveyType(SurveyType surveyType) {
		this.surveyType = surveyType;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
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
}
