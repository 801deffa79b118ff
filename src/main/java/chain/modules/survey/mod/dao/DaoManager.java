/*
 * Holds the survey, type and question DAOs in one object that is passed around as a single
 * dependency. It has plain getters and setters and no checks.
 */
package chain.modules.survey.mod.dao;

public class DaoManager {

	private SurveyDao surveyDao;
	private TypeDao typeDao;
	private QuestionDao questionDao;

	/**
	 * Appends no fields, so toString yields just DaoManager{}. Subclasses may override it to add
	 * content between the braces.
	 */
	protected StringBuilder toStringFields(StringBuilder buffer) {
		return buffer;
	}

	public DaoManager() {
		super();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(getClass().getSimpleName()).append('{');
		return toStringFields(buffer).append('}').toString();
	}

	public SurveyDao getSurveyDao() {
		return surveyDao;
	}

	public void setSurveyDao(SurveyDao surveyDao) {
		this.surveyDao = surveyDao;
	}

	public TypeDao getTypeDao() {
		return typeDao;
	}

	public void setTypeDao(TypeDao typeDao) {
		this.typeDao = typeDao;
	}

	public QuestionDao getQuestionDao() {
		return questionDao;
	}

	public void setQuestionDao(QuestionDao questionDao) {
		this.questionDao = questionDao;
	}
}
