package chain.modules.survey.core.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Surveys to export, each as a report, with their survey types.
 */
@XmlRootElement
public class SurveysExport implements Serializable {

	private List<Report> reports = new ArrayList<>();
	private List<SurveyType> surveyTypes = new ArrayList<>();

	public List<Report> getReports() {
		return reports;
	}

	public List<SurveyType> getSurveyTypes() {
		return surveyTypes;
	}
}
