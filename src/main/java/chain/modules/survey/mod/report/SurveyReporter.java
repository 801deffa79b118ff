package chain.modules.survey.mod.report;

import chain.modules.survey.core.domain.Report;
import chain.modules.survey.core.domain.SurveysExport;

import java.io.File;

/**
 * The SurveyReporter produces various Reports (single Survey, Surveys as CSV)
 */
public interface SurveyReporter {

	/**
	 * Produces a report and writes it to a file
	 */
	File writeReport(Report report);

	/**
	 * Produces a report and returns it as byte-array
	 */
	byte[] formatReport(Report report);

	/**
	 * Produces a report and returns it as byte-array
	 */
	byte[] exportSurveys(SurveysExport export);
}
