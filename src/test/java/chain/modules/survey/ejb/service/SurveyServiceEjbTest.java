package chain.modules.survey.ejb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import chain.modules.survey.core.domain.Answer;
import chain.modules.survey.core.domain.Info;
import chain.modules.survey.core.domain.Question;
import chain.modules.survey.core.domain.Survey;
import chain.modules.survey.core.domain.SurveyType;
import chain.modules.survey.core.filter.SurveyFilter;
import chain.modules.survey.core.filter.TypeFilter;
import chain.modules.survey.core.service.SurveyService;

import java.util.Arrays;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SurveyServiceEjbTest {

	private static EJBContainer container;
	private static SurveyService service;

	@BeforeClass
	public static void start() throws Exception {
		Properties properties = new Properties();
		properties.put("surveyDb.JdbcUrl", "jdbc:h2:mem:survey;DB_CLOSE_DELAY=-1");
		container = EJBContainer.createEJBContainer(properties);
		service = (SurveyService) container.getContext()
				.lookup("java:global/survey/SurveyServiceEjb!chain.modules.survey.core.service.SurveyService");
	}

	@AfterClass
	public static void stop() {
		container.close();
	}

	@Test
	public void ping() {
		long before = System.currentTimeMillis();
		assertTrue(service.ping(0L) >= before);
	}

	@Test
	public void surveyRoundTrip() {
		SurveyType type = new SurveyType();
		type.setInfo(new Info("en", "Service"));
		type.setDefaultReport("Survey");
		type.setQuestions(Arrays.asList(new Question(new Info("en", "Speed?")), new Question(new Info(null, "Price?"))));
		long typeId = service.insertType(type);
		SurveyType loaded = service.loadType(new TypeFilter(typeId, "en"));
		assertEquals("Service", loaded.getInfo().getName());
		assertEquals(2, loaded.getQuestions().size());
		assertEquals("Price?", loaded.getQuestions().get(1).getInfo().getName());

		Survey survey = new Survey();
		survey.setTypeId(typeId);
		survey.setName("Visit");
		survey.setState("open");
		survey.setAnswers(Arrays.asList(new Answer(loaded.getQuestions().get(0).getQuestionId(), "fast")));
		long surveyId = service.editSurvey(survey);
		Survey back = service.loadSurvey(new SurveyFilter(surveyId));
		assertEquals("Visit", back.getName());
		assertEquals("fast", back.getAnswers().get(0).getValue());
		assertNotNull(back.getOwner());
		assertNotNull(back.getShortName());
	}
}
