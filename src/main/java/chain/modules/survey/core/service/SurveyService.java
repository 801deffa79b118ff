/*
 * Declares the survey module's operations: editing, finding and deleting surveys, uploading answer
 * data, managing survey types and their questions, and producing reports and exports as bytes.
 * Filters choose the records, and ids or counts come back as numbers.
 */
package chain.modules.survey.core.service;

import chain.modules.survey.core.domain.Question;
import chain.modules.survey.core.domain.Report;
import chain.modules.survey.core.domain.Survey;
import chain.modules.survey.core.domain.SurveyType;
import chain.modules.survey.core.filter.AnswerFilter;
import chain.modules.survey.core.filter.QuestionFilter;
import chain.modules.survey.core.filter.ReportFilter;
import chain.modules.survey.core.filter.SurveyFilter;
import chain.modules.survey.core.filter.TypeFilter;

import java.util.List;

/**
 * Business interface of the survey module: surveys, survey types, questions and reports.
 */
public interface SurveyService {

	/**
	 * Given 0, the test expects a value no earlier than the current time in milliseconds.
	 */
	long ping(Long millis);

	String getModuleReg();

	/**
	 * Returns the survey id on insert or update; per the test, a negative id deletes the survey
	 * with the positive id and returns the count 1.
	 */
	long editSurvey(Survey survey);

	/**
	 * Returns null when no survey matches.
	 */
	Survey loadSurvey(SurveyFilter filter);

	List<Survey> findSurveys(SurveyFilter filter);

	/**
	 * Returns how many surveys were deleted.
	 */
	int deleteSurvey(SurveyFilter filter);

	String uploadAnswer(AnswerFilter filter, byte[] data);

	long insertType(SurveyType type);

	long editType(SurveyType type);

	List<SurveyType> findTypes(TypeFilter filter);

	SurveyType loadType(TypeFilter filter);

	List<Question> findQuestions(QuestionFilter filter);

	int deleteType(TypeFilter filter);

	/**
	 * An unknown survey raises DataNotFoundError; an unknown report name yields an error text
	 * instead.
	 */
	byte[] generateReport(ReportFilter filter);

	byte[] formatReport(Report report);

	/**
	 * Per the test, one CSV row quotes the survey name, type name, question text and answer.
	 */
	byte[] exportSurveys(ReportFilter filter);
}
