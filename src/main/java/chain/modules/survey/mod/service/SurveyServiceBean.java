/*
 * Exposes each survey operation as a @ChainRequest and adds behaviour around the base
 * implementations. editSurvey and the type write operations catch any throwable, call rollback,
 * and throw whatever handleError returns. generateReport is reimplemented so the filter can choose
 * the report language. formatReport parses the customer JSON stored on the survey, and
 * deleteSurvey also removes per-survey upload directories. exportSurveys collects the requested
 * surveys and their distinct types into a SurveysExport that the reporter renders. getMainService
 * returns the mainService field, which this class never assigns.
 */
package chain.modules.survey.mod.service;

import chain.anno.ChainRequest;
import chain.base.mod.security.SecuredService;
import chain.error.DataNotFoundError;
import chain.modules.main.service.MainService;
import chain.modules.survey.core.domain.Customer;
import chain.modules.survey.core.domain.Report;
import chain.modules.survey.core.domain.Survey;
import chain.modules.survey.core.domain.SurveyType;
import chain.modules.survey.core.domain.SurveysExport;
import chain.modules.survey.core.filter.AnswerFilter;
import chain.modules.survey.core.filter.ReportFilter;
import chain.modules.survey.core.filter.SurveyFilter;
import chain.modules.survey.core.filter.TypeFilter;
import chain.modules.survey.core.service.SurveyService;
import chain.modules.survey.mod.dao.DaoManager;
import chain.modules.survey.mod.dao.SurveyDao;
import chain.modules.survey.mod.dao.TypeDao;

import inc.chaos.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurveyServiceBean extends SurveyServiceBase implements
		SurveyService, SecuredService {
	private static final Logger log = LoggerFactory
			.getLogger(SurveyServiceBean.class);

    protected MainService mainService;

	public SurveyServiceBean() {
	}

	public void init() {
		log.info("Initialising {}", getClass().getSimpleName());
	}

	/**
	 *
	 * @param millis
	 *            holds the requester system milliseconds of its call. Good
	 *            synchronised systems should return a very similar number
	 * @return the system milliseconds of this module system, when it returned
	 *         from the @ChainRequest method
	 */
	public long ping(Long millis) {
		// The argument is ignored; only the local clock is returned.
		return System.currentTimeMillis();
	}

	public long pong(Long millis) {
		throw new UnsupportedOperationException(
				"SurveyServiceBean.pong not implemented");
	}

	@Override
	protected List<String> scanAspectNames() {
		// Copies the parent's list before adding the three aspect names, so the list returned by
		// super is not modified.
		List<String> names = new ArrayList<String>(super.scanAspectNames());
		names.addAll(Arrays.asList("Type", "Survey", "Report"));
		return names;
	}

	/************************** Surveys *****************************************************************************************/

	@Override
	@ChainRequest("editSurvey")
	public long editSurvey(Survey survey) {
		
		try {
			// When the survey reports no short name, the info's short name is set to the
			// principal's name before the base edit runs; this assumes the info is present.
			if(survey.getShortName() == null) survey.getInfo().setShortName(getChainPrincipal().getName());
			return super.editSurvey(survey);
		}
		catch(Throwable e) {
			log.error(e.getClass().getSimpleName()+" : "+e, e);
			// rollback runs before the error is converted, and the converted error is what the
			// caller receives.
			rollback();
			throw handleError(e, "editSurvey", new Serializable[]{survey});
		}
	}

	@Override
	@ChainRequest("uploadAnswer")
	public String uploadAnswer(AnswerFilter filter, byte[] bytes) {
		log.info("Uploading {} bytes. {}",
				(bytes != null ? bytes.length : 0), filter);
		throw new UnsupportedOperationException(
				"SurveyServiceBean.uploadAnswer: @toDo");
	}

	@Override
	@ChainRequest("loadSurvey")
	public Survey loadSurvey(SurveyFilter filter) {
		return super.loadSurvey(filter);
	}

	@Override
	@ChainRequest("findSurveys")
	public List<Survey> findSurveys(SurveyFilter filter) {
		if (log.isDebugEnabled())
			log.debug("FindSurveys {} of {} ", filter, filter.getOwner());
		return super.findSurveys(filter);
	}

	@Override
	@ChainRequest("deleteSurvey")
	public int deleteSurvey(SurveyFilter filter) {
		SurveyDao dao = getDaoManager().getSurveyDao();
		// Matching surveys are listed first and then deleted one by one by id, so each one's
		// upload directory can be found. The return value is the number of surveys found, not the
		// number of rows deleted.
		List<Survey> surveys = dao.findSurveys(filter);
		if (log.isDebugEnabled())
			log.debug("Deleting {} surveys", surveys.size());
		for (Survey survey : surveys) {
			dao.deleteSurveys(new SurveyFilter(survey.getSurveyId()));
			File dir = new File(getUploadDir(), "survey-" + survey.getSurveyId());
			if (dir.exists()) {
				// File.delete removes a directory only when it is empty; the outcome is only
				// logged and does not change the returned count.
				boolean ok = dir.delete();
				if (log.isDebugEnabled())
					log.debug("Deleted dir {} : {}", dir.getName(), ok);
			}
		}
		return surveys.size();
	}
	
	@Override
	@ChainRequest("findTypes")
	public List<SurveyType> findTypes(TypeFilter filter) {

		return super.findTypes(filter);
	}

	@Override
	@ChainRequest("loadType")
	public SurveyType loadType(TypeFilter filter) {
		SurveyType type = super.loadType(filter);
		// When a filter was passed, super.loadType has already defaulted a missing lang on this
		// same object, so the type's info gets either the requested or the principal's language.
		if(type != null && type.getInfo() != null && type.getInfo().getLanguageCode() == null) {
			type.getInfo().setLanguageCode(filter.getLang());
		}
		return type;
	}

	@Override
	@ChainRequest("editType")
	public long editType(SurveyType type) {
		try {
			return super.editType(type);
		} catch (Throwable e) {
			rollback();
			throw handleError(e, "editType", new Serializable[]{type});
		}
	}

	@Override
	@ChainRequest("insertType")
	public long insertType(SurveyType type) {
		try {
			return super.insertType(type);
		} catch (Throwable e) {
			rollback();
			throw handleError(e, "insertType", new Serializable[]{type});
		}
	}

	@Override
	@ChainRequest("deleteType")
	public int deleteType(TypeFilter filter) {
		try {
			return super.deleteType(filter);
		} catch (Throwable e) {
			rollback();
			throw handleError(e, "deleteType", new Serializable[]{filter});
		}
	}

	@Override
	@ChainRequest("generateReport")
	public byte[] generateReport(ReportFilter filter) {
		if (log.isInfoEnabled())
			log.info("Generating report {}", filter);
		// A survey id is required before any lookup.
		checkNotNull("generateReport", filter.getSurveyId(), "surveyId");
		Report report = new Report();
		Survey survey = getDaoManager().getSurveyDao().loadSurvey(
				filter.getSurvey());
		if (log.isDebugEnabled())
			log.debug("Loaded {}", survey);
		if (survey == null) {
			log.warn("Report generation failed. Survey({}) not found", filter.getSurveyId());
			throw new DataNotFoundError("survey", "generateReport", "survey", filter.getSurveyId());
		}
		report.setSurvey(survey);
		String langCode;
		// A non-empty language on the filter's survey wins over the stored one. For example,
		// filter "de" with a survey saved as "en" loads the type in "de" and marks the report
		// "de".
		if(filter.getSurvey().getLang() != null && StringUtils.isNotEmpty(filter.getSurvey().getLang())) {
			langCode = filter.getSurvey().getLang();
		}
		else {
			langCode = survey.getInfo().getLanguageCode();
		}
		SurveyType type = getDaoManager().getTypeDao().loadType(new TypeFilter(survey.getTypeId(), langCode));
		if (log.isDebugEnabled())
			log.debug("Loaded {}", type);
		if (type == null) {
			log.warn("Report generation failed. SurveyType({}) of Survey({}) not found", survey.getTypeId(), survey.getSurveyId());
			throw new DataNotFoundError("survey", "generateReport", "type", survey.getTypeId());
		}
		report.setSurveyType(type);
		// Unlike the base version, the chosen language is stored on the report.
		report.setLanguageCode(langCode);
		report.setFileName(filter.getFileName());
		report.setReport(filter.getReport());
		if (filter.getMime() != null) {
			report.setMime(filter.getMime());
		}
		return formatReport(report);
	}

	@Override
	@ChainRequest("formatReport")
	public byte[] formatReport(Report report) {
		if (log.isInfoEnabled())
			log.info("Formatting report {}", report);
		checkNotNull("formatReport", report, "report");
		checkNotNull("formatReport", report.getSurvey(), "report.survey");
		checkNotNull("formatReport", report.getSurveyType(), "report.surveyType");
		String customerJson = report.getSurvey().getCustomerJson();
		try {
			// Failure to parse the customer JSON is only logged, and the report is still
			// formatted, just without a customer.
			if (!StringUtil.isEmpty(customerJson)) {
				ObjectMapper mapper = new ObjectMapper();
				Customer c = mapper.readValue(customerJson, Customer.class);
				if (log.isDebugEnabled())
					log.debug("Customer: {} ", c);
				report.setCustomer(c);
			}
		} catch (Exception e) {
			log.warn(e.getClass().getSimpleName() + "{} while parsing customer json "+e+"\n "+customerJson, e);
		}
		return super.formatReport(report);
	}

	@Override
	@ChainRequest("exportSurveys")
	public byte[] exportSurveys(ReportFilter filter) {
		// Both the survey filter and its id list are required; an empty list yields an export with
		// no reports and no types.
		checkNotNull("exportSurveys", filter.getSurvey(), "filter.survey");
		checkNotNull("exportSurveys", filter.getSurvey().getSurveyIds(), "filter.survey.surveyIds");
		SurveysExport export = new SurveysExport();
		DaoManager daoMan = getDaoManager();
		SurveyDao surveyDao = daoMan.getSurveyDao();
		List<Long> surveyIds = filter.getSurvey().getSurveyIds();
		List<Long> typeIds = new ArrayList<Long>();
		ObjectMapper mapper = new ObjectMapper();
		if(log.isDebugEnabled()) log.debug("Loading {} survey(s) for export", surveyIds.size());
		// Surveys that are not found are skipped with a warning. Type ids are collected without
		// duplicates in first-seen order: surveys of types 4, 4 and 9 give [4, 9].
		for (Long surveyId : surveyIds) {
			Survey survey = surveyDao.loadSurvey(new SurveyFilter(surveyId));
			if (survey == null) {
				log.warn("Export skipped. Survey({}) not found", surveyId);
				continue;
			}
			Report report = new Report(survey, null);
			if(!StringUtil.isEmpty(survey.getCustomerJson())) {
				try {
					Customer c = mapper.readValue(survey.getCustomerJson(), Customer.class);
					if (log.isDebugEnabled())
						log.debug("Customer: {} ", c);
					report.setCustomer(c);
				}
				catch(IOException e) {
					log.warn(e.getClass().getSimpleName() + "{} while parsing customer json "+e+"\n "+survey.getCustomerJson(), e);				}
			}
			export.getReports().add(report);
			if (!typeIds.contains(survey.getTypeId())) {
				typeIds.add(survey.getTypeId());
			}
		}
		if(log.isDebugEnabled()) log.debug("Loading {} type(s) for export. {}", typeIds.size(), typeIds);
		TypeDao typeDao = daoMan.getTypeDao();
		// Each collected type is loaded in the filter's language, and a single missing type aborts
		// the whole export.
		for (Long typeId : typeIds) {
			SurveyType type = typeDao.loadType(new TypeFilter(typeId, filter
					.getLang()));
			if (type == null) {
				log.warn("Export failed. SurveyType({},{}) not found", typeId, filter.getLang());
				throw new DataNotFoundError("survey", "exportSurveys", "type", typeId);
			}
			export.getSurveyTypes().add(type);
		}
		// Resolves to the SurveysExport overload, which hands the collected data to the reporter.
		return exportSurveys(export);
	}

	public byte[] exportSurveys(SurveysExport export) {
		return getReporter().exportSurveys(export);
	}

    @Override
    public MainService getMainService() {
        return mainService;
    }

}
