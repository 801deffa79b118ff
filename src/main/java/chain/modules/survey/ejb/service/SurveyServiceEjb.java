/*
 * Runs the survey service as an EJB whose collaborators are injected by Spring under qualified
 * names. Each intercepted call goes through prepareCall, which resolves a request name, passes it
 * with the arguments to initCall, and runs clearCall after the target method. Startup fails when
 * no DaoManager was injected.
 */
package chain.modules.survey.ejb.service;

import chain.anno.ChainRequest;
import chain.base.ejb.service.ChainEjbContext;
import chain.mod.ChainServiceContext;
import chain.modules.main.service.MainService;
import chain.modules.survey.mod.dao.DaoManager;
import chain.modules.survey.mod.report.SurveyReporter;
import chain.modules.survey.mod.service.SurveyServiceBean;
import chain.security.atomic.ChainSecurity;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class SurveyServiceEjb extends SurveyServiceBean {

	private static final Logger log = LoggerFactory.getLogger(SurveyServiceEjb.class);

	@Resource
	private SessionContext ctx;

	public void setMainService(MainService mainService) {
		this.mainService = mainService;
	}

	/**
	 * Create survey service
	 */
	@Override
	@PostConstruct
	public void createService() {
		// The parent setup runs first, so the DaoManager check below sees its final state. A
		// missing manager throws EJBException, which aborts creation of this bean instance.
		super.createService();
		if (getDaoManager() == null) {
			throw new EJBException("Missing component " + getClass().getSimpleName() + ".daoManager");
		}
		log.info("Starting SurveyService \n ChainSecurity : {}\n MainService   : {}\n Reporter      : {}", getChainSecurity(), getMainService(), getReporter());
	}

	/**
	 * Ejb request wrapper
	 */
	@AroundInvoke
	protected Object prepareCall(InvocationContext invocation) throws Exception {
		// The finally block runs clearCall even when initCall or the target method throws, so no
		// per-call state is carried into the next invocation.
		try {
			ChainRequest anno = invocation.getMethod().getAnnotation(ChainRequest.class);
			String reqName;
			if (anno == null) {
				log.warn("Request Method '{}' has no @ChainRequest", invocation.getMethod().getName());
				reqName = invocation.getMethod().getName();
			} else {
				// The method name is used when the annotation is absent or its value is empty. For
				// example, loadSurvey with @ChainRequest("survey.load") becomes survey.load, and
				// with @ChainRequest("") it stays loadSurvey.
				reqName = anno.value().isEmpty() ? invocation.getMethod().getName() : anno.value();
			}
			initCall(reqName, invocation.getParameters());

			return invocation.proceed();
		} finally {
			clearCall();
		}
	}

	/**
	 * Wraps the container-injected SessionContext in a new ChainEjbContext on every call.
	 */
	protected ChainServiceContext getChainContext() {
		return new ChainEjbContext(ctx);
	}

	@Override
	@Autowired
	@Qualifier("survey.DaoManager")
	public void setDaoManager(DaoManager daoManager) {
		super.setDaoManager(daoManager);
	}

	@Override
	@Autowired
	@Qualifier("survey.Security")
	public void setChainSecurity(ChainSecurity chainSecurity) {
		super.setChainSecurity(chainSecurity);
	}

	@Override
	@Autowired
	@Qualifier("survey.Reporter")
	public void setReporter(SurveyReporter reporter) {
		super.setReporter(reporter);
	}
}
