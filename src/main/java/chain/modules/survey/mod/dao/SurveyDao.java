/*
 * Persistence calls for surveys and their answers. Surveys support a filter-based find, a
 * single-result load, insert, update and delete. Answers support insert, update and filter-based
 * delete.
 */
package chain.modules.survey.mod.dao;

import chain.modules.survey.core.domain.Answer;
import chain.modules.survey.core.domain.Survey;
import chain.modules.survey.core.filter.AnswerFilter;
import chain.modules.survey.core.filter.SurveyFilter;

import java.util.List;

public interface SurveyDao  {

	List<Survey> findSurveys(SurveyFilter filter);

	Survey loadSurvey(SurveyFilter filter);

	long insertSurvey(Survey survey);

	int updateSurvey(Survey survey);

	int deleteSurveys(SurveyFilter filter);

	long insertAnswer(Answer answer);

	int updateAnswer(Answer answer);

	int deleteAnswers(AnswerFilter filter);

}
