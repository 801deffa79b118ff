/*
 * Implements the survey service on DAOs taken from an injected DaoManager: surveys with their
 * answers, survey types with their questions, and reports, which are rendered by an injected
 * SurveyReporter. Edits are stamped through getChange and getOwner, which rethrow the base class's
 * checked throwables as runtime exceptions. Language codes left null fall back to the current
 * principal's language. In an edited survey, answer or question, a negative id deletes the record
 * with the absolute id. The DaoManager and reporter must be set before the data and report methods
 * are called, because those methods read them without a null check.
 */
package chain.modules.survey.mod.service;

import chain.base.core.data.ChainChange;
import chain.base.core.data.ChainKey;
import chain.base.core.data.ChainOwner;
import chain.base.mod.service.ChainServiceBase;
import chain.error.ChainRuntimeWrapper;
import chain.error.DataNotFoundError;
import chain.modules.main.service.MainService;
import chain.modules.survey.core.domain.Answer;
import chain.modules.survey.core.domain.Question;
import chain.modules.survey.core.domain.Report;
import chain.modules.survey.core.domain.Survey;
import chain.modules.survey.core.domain.SurveyKey;
import chain.modules.survey.core.domain.SurveyType;
import chain.modules.survey.core.filter.AnswerFilter;
import chain.modules.survey.core.filter.QuestionFilter;
import chain.modules.survey.core.filter.ReportFilter;
import chain.modules.survey.core.filter.SurveyFilter;
import chain.modules.survey.core.filter.TypeFilter;
import chain.modules.survey.core.service.SurveyService;
import chain.modules.survey.mod.dao.DaoManager;
import chain.modules.survey.mod.dao.QuestionDao;
import chain.modules.survey.mod.dao.SurveyDao;
import chain.modules.survey.mod.dao.TypeDao;
import chain.modules.survey.mod.report.SurveyReporter;
import chain.security.atomic.ChainSecurity;

import inc.chaos.res.MsgProvider;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract only for getMainService, which a subclass supplies.
 */
public abstract class SurveyServiceBase extends ChainServiceBase implements
		SurveyService {
	private static final Logger log = LoggerFactory
			.getLogger(SurveyServiceBase.class);

	private ChainSecurity chainSecurity;
	private MsgProvider msgProvider;

	private DaoManager myDaoManager;
	private SurveyReporter myReporter;

	/**
	 * Root under which the subclass looks for the per-survey "survey-<id>" directories that it
	 * removes on delete.
	 */
	private File myUploadDir;

	public void startService() {
		log.debug("Staring {}", toString());
	}

	protected abstract MainService getMainService();

	@Override
	public byte[] generateReport(ReportFilter filter) {
		Report report = new Report();

		// The survey is loaded with the filter's embedded survey filter, but the id from
		// filter.getSurveyId() is the one logged and reported when nothing is found.
		Survey survey = getDaoManager().getSurveyDao().loadSurvey(
				filter.getSurvey());
		if (log.isDebugEnabled())
			log.debug("Loaded {}", survey);
		if (survey == null) {
			if (log.isWarnEnabled())
				log.warn("Report generation failed. Survey({}) not found",
						filter.getSurveyId());
			throw new DataNotFoundError("survey", "generateReport", "survey",
					filter.getSurveyId());
		}
		report.setSurvey(survey);

		// The type is looked up in the survey's own stored language, so a report always uses the
		// language the survey was saved in.
		SurveyType type = getDaoManager().getTypeDao().loadType(
				new TypeFilter(survey.getTypeId(), survey.getInfo()
						.getLanguageCode()));
		if (log.isDebugEnabled())
			log.debug("Loaded {}", type);
		if (type == null) {
			if (log.isWarnEnabled())
				log.warn(
						"Report generation failed. SurveyType({}) of Survey({}) not found",
						survey.getTypeId(), survey.getSurveyId());
			throw new DataNotFoundError("survey", "generateReport", "type",
					survey.getTypeId());
		}
		report.setSurveyType(type);
		report.setFileName(filter.getFileName());
		report.setReport(filter.getReport());
		// The mime is copied only when the filter gives one, so the Report keeps its own value
		// otherwise.
		if (filter.getMime() != null) {
			report.setMime(filter.getMime());
		}
		// Dispatched virtually, so a subclass override of formatReport runs here as well.
		return formatReport(report);
	}

	@Override
	public byte[] formatReport(Report report) {
		return getReporter().formatReport(report);
	}

	public byte[] exportSurveys(ReportFilter filter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long editSurvey(Survey survey) {
		SurveyDao dao = getDaoManager().getSurveyDao();
		// An id of 0 counts as "new": it is cleared to null so the insert branch is taken.
		if (survey.getSurveyId() != null && survey.getSurveyId() == 0) {
			survey.setSurveyId(null);
		}
		// Keeps the incoming change date but replaces its user with the current one; see
		// getChange(ChainChange).
		survey.setChange(getChange(survey.getChange()));
		if (survey.getInfo().getLanguageCode() == null) {
			survey.getInfo().setLanguageCode(getDefaultLang());
		}
		long result;
		// The checks run after the id and language are normalised but before any DAO write, so a
		// blank state or name changes nothing in storage.
		checkNotBlank("editSurvey", survey.getState(), "state");
		checkNotBlank("editSurvey", survey.getName(), "name");
		if (survey.getSurveyId() == null) {
			survey.setCreation(getChange(survey.getCreation()));
			survey.setOwner(getOwner());
			// insertSurvey is expected to write the generated id back into the survey, because the
			// id is read from it straight afterwards.
			dao.insertSurvey(survey);
			result = survey.getSurveyId();
		} else if (survey.getSurveyId() < 0) {
			// a negative id marks the survey for deletion
			long delId = survey.getSurveyId() * -1;
			if (log.isDebugEnabled())
				log.debug("Deleting Survey({})", delId);
			return dao.deleteSurveys(new SurveyFilter(delId));
		} else {
			dao.updateSurvey(survey);
			result = survey.getSurveyId();
		}
		// A non-null answer list replaces every stored answer: all answers of the survey are
		// deleted, then each one is inserted with forceInsert, so negative answer ids are not
		// treated as deletions on this path.
		if (survey.getAnswers() != null) {
			dao.deleteAnswers(new AnswerFilter(survey.getCode(), survey
					.getSurveyId()));
			editAnswers(dao, survey.getAnswers(), survey.getChainKey(), true);
		}
		return result;
	}

	/**
	 * Every answer is bound to the given survey key. With forceInsert false, the id picks the
	 * action: null inserts, -3 deletes answer 3, and a positive id updates.
	 */
	protected void editAnswers(SurveyDao dao, List<Answer> answers,
			ChainKey surveyKey, boolean forceInsert) {
		for (Answer answer : answers) {
			answer.setSurveyKey(surveyKey);
			if (answer.getAnswerId() == null || forceInsert) {
				dao.insertAnswer(answer);
			} else if (answer.getAnswerId() < 0) {
				AnswerFilter delFilter = new AnswerFilter();
				delFilter.setAnswerId(answer.getAnswerId() * -1);
				dao.deleteAnswers(delFilter);
			} else {
				dao.updateAnswer(answer);
			}
		}
	}

	@Override
	public Survey loadSurvey(SurveyFilter filter) {
		return getDaoManager().getSurveyDao().loadSurvey(filter);
	}

	@Override
	public List<Survey> findSurveys(SurveyFilter filter) {
		return getDaoManager().getSurveyDao().findSurveys(filter);
	}

	@Override
	public int deleteSurvey(SurveyFilter filter) {
		return getDaoManager().getSurveyDao().deleteSurveys(filter);
	}

	@Override
	public String uploadAnswer(AnswerFilter filter, byte[] data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<SurveyType> findTypes(TypeFilter filter) {
		// A null filter becomes an empty one, and a missing lang defaults to the principal's
		// language; loadType and findQuestions do the same.
		if (filter == null)
			filter = new TypeFilter();
		if (filter.getLang() == null) {
			filter.setLang(getDefaultLang());
		}
		return getDaoManager().getTypeDao().findTypes(filter);
	}

	@Override
	public SurveyType loadType(TypeFilter filter) {
		if (filter == null)
			filter = new TypeFilter();
		if (filter.getLang() == null) {
			filter.setLang(getDefaultLang());
		}
		if (log.isInfoEnabled())
			log.info("Loading type using {}", filter);
		return getDaoManager().getTypeDao().loadType(filter);
	}

	@Override
	public List<Question> findQuestions(QuestionFilter filter) {
		if (filter == null)
			filter = new QuestionFilter();
		if (filter.getLang() == null) {
			filter.setLang(getDefaultLang());
		}
		return getDaoManager().getQuestionDao().findQuestions(filter);
	}

	@Override
	public long editType(SurveyType type) {
		// When an id is given, an update is tried first. If zero rows change, the type is treated
		// as absent and insertType stores it under that same id.
		type.setChange(getChange());
		TypeDao dao = getDaoManager().getTypeDao();
		if (type.getTypeId() != null) {
			long count = dao.updateType(type);
			if (log.isDebugEnabled())
				log.debug("Updated {} row(s) for typeId {}", count,
						type.getTypeId());
			if (count == 0) {
				return insertType(type);
			} else {
				// Questions are edited only on the update path; insertType inserts its questions
				// itself.
				editQuestions(getDaoManager().getQuestionDao(),
						type.getQuestions(), type.getTypeId());
				return type.getTypeId();
			}
		} else {
			// These creation and owner values are set again by insertType, which stamps a new
			// change.
			type.setCreation(type.getChange());
			if (type.getOwner() == null) {
				type.setOwner(new ChainOwner(type.getCreation().getUserId()));
			}
			if (log.isDebugEnabled())
				log.debug("Inserting d {}", type);
			return insertType(type);
		}

	}

	/**
	 * A parent id of 0 means no parent and is stored as null. A negative id deletes the question
	 * with the absolute id; otherwise an update is tried, and a null id or zero updated rows leads
	 * to an insert.
	 */
	protected void editQuestions(QuestionDao dao, List<Question> questions,
			long typeId) {
		if (questions == null || questions.isEmpty())
			return;
		for (Question question : questions) {
			question.setTypeId(typeId);
			if (question.getParentId() != null
					&& question.getParentId().longValue() == 0) {
				question.setParentId(null);
			}
			if (question.getQuestionId() != null && question.getQuestionId() < 0) {
				QuestionFilter delFilter = new QuestionFilter();
				delFilter.setQuestionId(question.getQuestionId() * -1);
				dao.deleteQuestions(delFilter);
			} else if (question.getQuestionId() == null || dao.updateQuestion(question) == 0) {
				dao.insertQuestion(question);
			}
		}
	}

	@Override
	public long insertType(SurveyType type) {
		// Change and creation are stamped afresh here, so values set by editType are overwritten.
		type.setChange(getChange());
		DaoManager manager = getDaoManager();
		TypeDao typeDao = manager.getTypeDao();
		QuestionDao questDao = manager.getQuestionDao();

		type.setCreation(type.getChange());
		if (type.getOwner() == null) {
			type.setOwner(new ChainOwner(type.getCreation().getUserId()));
		}
		long result;
		if (log.isDebugEnabled())
			log.debug("InsertType type.getTypeId() = {}", type.getTypeId());
		// A given id is kept by insertTypeWithKey. Otherwise insertType is expected to assign the
		// id on the type, which is then read back.
		if (type.getTypeId() != null) {
			result = type.getTypeId();
			typeDao.insertTypeWithKey(type);
		} else {
			typeDao.insertType(type);
			result = type.getTypeId();
		}
		// The info row is written only when info is present, and its language defaults to the
		// principal's.
		if (type.getInfo() != null) {
			if (type.getInfo().getLanguageCode() == null) {
				type.getInfo().setLanguageCode(getDefaultLang());
			}
			typeDao.insertTypeInfo(type);
		}
		if (type.getQuestions() != null) {
			for (Question question : type.getQuestions()) {
				// By now the type id is set in both branches above.
				question.setTypeId(type.getTypeId());
				if (question.getParentId() != null
						&& question.getParentId().longValue() == 0) {
					question.setParentId(null);
				}
				if (question.getQuestionId() != null) {
					questDao.insertQuestionWithKey(question);
				} else {
					questDao.insertQuestion(question);
				}
				// A question without a language takes the type info's language, which requires the
				// type to carry info. This is filled in after the question row is inserted but
				// before its info row is.
				if (question.getInfo().getLanguageCode() == null) {
					question.getInfo().setLanguageCode(
							type.getInfo().getLanguageCode());
				}
				questDao.insertQuestionInfo(question);
			}
		}
		return result;
	}

	@Override
	public int deleteType(TypeFilter filter) {
		return getDaoManager().getTypeDao().deleteTypes(filter);
	}

	@Override
	public String getModuleReg() {
		return SurveyKey.MODULE_REG;
	}

	protected String getDefaultLang() {
		return getChainPrincipal().getLang();
	}

	@Override
	protected ChainOwner getOwner() {
		try {
			return super.getOwner();
		} catch (Throwable ex) {
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			}
			throw ChainRuntimeWrapper.wrap(ex);
		}
	}

	/**
	 * With no incoming change, a fresh stamp is returned. Otherwise the date is kept and the user
	 * is replaced: a change by A on date D, made now by B, becomes (B, D).
	 */
	protected ChainChange getChange(ChainChange change) {
		ChainChange stamp = getChange();
		if (change == null)
			return stamp;
		return new ChainChange(stamp.getUserId(), change.getDate());
	}

	protected ChainChange getChange() {
		// Runtime exceptions pass through unchanged; any other throwable is wrapped by
		// ChainRuntimeWrapper.
		try {
			return getChangeStamp();
		} catch (Throwable ex) {
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			}
			throw ChainRuntimeWrapper.wrap(ex);
		}
	}

	protected ChainSecurity getChainSecurity() {
		return chainSecurity;
	}

	public void setChainSecurity(ChainSecurity security) {
		chainSecurity = security;
	}

	protected MsgProvider getMsgProvider() {
		return msgProvider;
	}

	public void setMsgProvider(MsgProvider provider) {
		msgProvider = provider;
	}

	public DaoManager getDaoManager() {
		return myDaoManager;
	}

	public void setDaoManager(DaoManager value) {
		myDaoManager = value;
	}

	public SurveyReporter getReporter() {
		return myReporter;
	}

	public void setReporter(SurveyReporter value) {
		myReporter = value;
	}

	public File getUploadDir() {
		return myUploadDir;
	}

	public void setUploadDir(File value) {
		this.myUploadDir = value;
	}
}
