/*
 * Persistence calls for questions: a filter-based find and delete, an update returning an int, and
 * three insert variants each returning a long.
 */
package chain.modules.survey.mod.dao;

import chain.modules.survey.core.domain.Question;
import chain.modules.survey.core.filter.QuestionFilter;

import java.util.List;

public interface QuestionDao {

	List<Question> findQuestions(QuestionFilter filter);

	long insertQuestion(Question question);

	long insertQuestionWithKey(Question question);

	long insertQuestionInfo(Question info);

	int updateQuestion(Question question);

	int deleteQuestions(QuestionFilter filter);

}
