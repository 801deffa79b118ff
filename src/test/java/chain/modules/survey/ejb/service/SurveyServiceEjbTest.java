/*
 * Tests the survey service end to end through an embedded EJB container. One container starts
 * before all tests; the deployed bean is looked up by its global JNDI name, and the container
 * closes after the last test. The database is an in-memory H2 database kept alive for the whole
 * JVM, so data from one test stays visible to the next. Each test therefore makes its own type and
 * surveys, and compares counts rather than absolute numbers. Helpers build a two-question type, a
 * survey whose answers match that type's questions in order, and single-survey report filters.
 */
package chain.modules.survey.ejb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import chain.error.DataNotFoundError;
import chain.modules.survey.core.domain.Answer;
import chain.modules.survey.core.domain.Info;
import chain.modules.survey.core.domain.Question;
import chain.modules.survey.core.domain.Report;
import chain.modules.survey.core.domain.Survey;
import chain.modules.survey.core.domain.SurveyType;
import chain.modules.survey.core.filter.QuestionFilter;
import chain.modules.survey.core.filter.ReportFilter;
import chain.modules.survey.core.filter.SurveyFilter;
import chain.modules.survey.core.filter.TypeFilter;
import chain.modules.survey.core.service.SurveyService;
import chain.modules.survey.mod.report.SurveyReporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.ejb.EJBException;
import javax.ejb.embeddable.EJBContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;

/**
 * Runs the jobs through the deployed bean in an embedded container, on an in-memory database.
 */
public class SurveyServiceEjbTest {

	private static EJBContainer container;
	private static SurveyService service;

	@BeforeClass
	public static void start() throws Exception {
		Properties properties = new Properties();
		// Sets the survey database's JDBC URL; DB_CLOSE_DELAY=-1 keeps the named in-memory
		// database until the JVM ends, so it does not vanish when its last connection closes.
		properties.put("surveyDb.JdbcUrl", "jdbc:h2:mem:survey;DB_CLOSE_DELAY=-1");
		container = EJBContainer.createEJBContainer(properties);
		// Portable global name: module survey, bean SurveyServiceEjb, and after the ! the business
		// interface to return.
		service = (SurveyService) container.getContext()
				.lookup("java:global/survey/SurveyServiceEjb!chain.modules.survey.core.service.SurveyService");
	}

	@AfterClass
	public static void stop() {
		container.close();
	}

	/**
	 * Inserts a type named Service with default report Survey and two questions, and returns the
	 * id insertType assigns.
	 */
	private static long insertType() {
		SurveyType type = new SurveyType();
		type.setInfo(new Info("en", "Service"));
		type.setDefaultReport("Survey");
		// The second question has no language code; later tests still read Price? when loading in
		// en.
		type.setQuestions(Arrays.asList(new Question(new Info("en", "Speed?")), new Question(new Info(null, "Price?"))));
		return service.insertType(type);
	}

	/**
	 * Builds an unsaved open survey; answer i goes to the i-th question of the type as loaded in
	 * en, so passing more answers than questions throws IndexOutOfBoundsException.
	 */
	private static Survey survey(long typeId, String name, String... answers) {
		Survey survey = new Survey();
		survey.setTypeId(typeId);
		survey.setName(name);
		survey.setState("open");
		List<Answer> list = new ArrayList<>();
		List<Question> questions = service.loadType(new TypeFilter(typeId, "en")).getQuestions();
		for (int i = 0; i < answers.length; i++)
			list.add(new Answer(questions.get(i).getQuestionId(), answers[i]));
		survey.setAnswers(list);
		return survey;
	}

	/**
	 * Selects one survey through a nested SurveyFilter; no language is set.
	 */
	private static ReportFilter reportFilter(long surveyId, String report, String mime) {
		ReportFilter filter = new ReportFilter();
		filter.setSurvey(new SurveyFilter(surveyId));
		filter.setReport(report);
		filter.setMime(mime);
		return filter;
	}

	@Test
	public void ping() {
		long before = System.currentTimeMillis();
		// The result may not be earlier than the time taken just before the call.
		assertTrue(service.ping(0L) >= before);
	}

	@Test
	public void createServiceRefusesToStartWithoutDaoManager() {
		try {
			// A bean made with new gets no container injection, so createService must fail with an
			// EJBException whose message names daoManager.
			new SurveyServiceEjb().createService();
			fail();
		} catch (EJBException e) {
			assertTrue(e.getMessage().contains("daoManager"));
		}
	}

	@Test
	public void editSurveyInsertsUpdatesAndDeletes() {
		long typeId = insertType();
		long surveyId = service.editSurvey(survey(typeId, "Visit", "fast", "low"));
		Survey stored = service.loadSurvey(new SurveyFilter(surveyId));
		assertEquals("Visit", stored.getName());
		assertEquals("low", stored.getAnswers().get(1).getValue());
		// No language was set on the survey, yet the stored one must equal the JVM default
		// language, the value ChainPrincipal takes.
		assertEquals(Locale.getDefault().getLanguage(), stored.getInfo().getLanguageCode());
		// The short name is expected to equal the owner's user id.
		assertEquals(stored.getOwner().getUserId(), stored.getShortName());
		assertNotNull(stored.getCreation().getDate());
		assertNotNull(stored.getChange().getUserId());

		stored.setName("Second visit");
		// Keeps only the first answer; the update must remove the second from storage.
		stored.setAnswers(Arrays.asList(stored.getAnswers().get(0)));
		assertEquals(surveyId, service.editSurvey(stored));
		Survey updated = service.loadSurvey(new SurveyFilter(surveyId));
		assertEquals("Second visit", updated.getName());
		assertEquals(1, updated.getAnswers().size());

		// A negative id makes editSurvey delete: it returns the count 1, and loading afterwards
		// returns null.
		updated.setSurveyId(-surveyId);
		assertEquals(1, service.editSurvey(updated));
		assertNull(service.loadSurvey(new SurveyFilter(surveyId)));
	}

	@Test
	public void editSurveyRefusesBlankNameAndStoresNothing() {
		// A name of a single space must be refused like an empty one.
		Survey survey = survey(insertType(), " ", "fast");
		int before = service.findSurveys(new SurveyFilter()).size();
		try {
			service.editSurvey(survey);
			fail();
		} catch (EJBException e) {
			// The service's failure reaches this client inside an EJBException; its cause must
			// name the field.
			assertTrue(String.valueOf(e.getCause()).contains("name"));
		}
		// Equal counts before and after show nothing was stored; absolute counts would break
		// because other tests leave surveys behind.
		assertEquals(before, service.findSurveys(new SurveyFilter()).size());
	}

	@Test
	public void findAndDeleteSurveys() {
		long typeId = insertType();
		long first = service.editSurvey(survey(typeId, "A", "1"));
		long second = service.editSurvey(survey(typeId, "B", "2"));
		SurveyFilter filter = new SurveyFilter();
		filter.setTypeId(typeId);
		// Filtering by this fresh type id finds only this test's two surveys.
		assertEquals(2, service.findSurveys(filter).size());
		// A directory named survey- plus the id in the working directory; deleting the survey must
		// remove it.
		File uploadDir = new File("survey-" + first);
		// mkdir returns false if the directory already exists, for example one left by an aborted
		// run, which fails the test here.
		assertTrue(uploadDir.mkdir());

		filter.setSurveyIds(Arrays.asList(first, second));
		assertEquals(2, service.deleteSurvey(filter));
		assertFalse(uploadDir.exists());
		// The filter still holds both the type id and the id list, and now matches nothing.
		assertTrue(service.findSurveys(filter).isEmpty());
	}

	@Test
	public void insertTypeKeepsGivenIdAndReadsInLanguage() {
		SurveyType type = new SurveyType();
		// A type given its own id must keep it instead of getting a generated one.
		type.setTypeId(9000L);
		type.setInfo(new Info("de", "Dienst"));
		type.setQuestions(Arrays.asList(new Question(new Info("de", "Wie schnell?"))));
		assertEquals(9000L, service.insertType(type));

		TypeFilter filter = new TypeFilter(9000L, "de");
		assertEquals("Dienst", service.findTypes(filter).get(0).getInfo().getName());
		QuestionFilter questions = new QuestionFilter();
		questions.setTypeId(9000L);
		questions.setLang("de");
		assertEquals("Wie schnell?", service.findQuestions(questions).get(0).getInfo().getName());
		SurveyType english = service.loadType(new TypeFilter(9000L, "en"));
		// Loaded in en, the German-only question has null info rather than German texts.
		assertNull(english.getQuestions().get(0).getInfo());

		// deleteType returns the number of deleted types; afterwards loadType returns null for
		// that id.
		assertEquals(1, service.deleteType(filter));
		assertNull(service.loadType(filter));
	}

	@Test
	public void editTypeUpdatesKnownTypeAndInsertsUnknown() {
		long typeId = insertType();
		SurveyType type = service.loadType(new TypeFilter(typeId, "en"));
		type.setDefaultReport("Other");
		Question dropped = type.getQuestions().get(0);
		// A negated question id tells editType to drop that question, the same sign rule
		// editSurvey uses for surveys.
		dropped.setQuestionId(-dropped.getQuestionId());
		assertEquals(typeId, service.editType(type));
		SurveyType edited = service.loadType(new TypeFilter(typeId, "en"));
		assertEquals("Other", edited.getDefaultReport());
		assertEquals(1, edited.getQuestions().size());
		// The remaining question has no language code but is still read in en.
		assertEquals("Price?", edited.getQuestions().get(0).getInfo().getName());

		// An unknown id makes editType insert the type under that id and return it; its questions
		// are cleared beforehand.
		type.setTypeId(9100L);
		type.setQuestions(null);
		assertEquals(9100L, service.editType(type));
		assertEquals("Other", service.loadType(new TypeFilter(9100L, "en")).getDefaultReport());
	}

	@Test
	public void failedInsertTypeLeavesNothingStored() {
		SurveyType type = new SurveyType();
		type.setTypeId(9200L);
		type.setInfo(new Info("en", "Broken"));
		// A question with null info must make the insert fail, and the type itself must not remain
		// either, so the whole insert is undone.
		type.setQuestions(Arrays.asList(new Question(null)));
		try {
			service.insertType(type);
			fail();
		} catch (RuntimeException expected) {
		}
		assertNull(service.loadType(new TypeFilter(9200L, "en")));
	}

	@Test
	public void generateReportAsPdfAndText() {
		long surveyId = service.editSurvey(survey(insertType(), "Visit", "fast", "low"));
		// With no report name the survey still renders; a PDF starts with the bytes %PDF.
		byte[] pdf = service.generateReport(reportFilter(surveyId, null, "application/pdf"));
		// ISO-8859-1 maps each byte to one character, so the four header bytes read exactly.
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
		String text = new String(service.generateReport(reportFilter(surveyId, null, "text/plain")), StandardCharsets.UTF_8);
		// The failure message shows the whole text; it must hold the survey name, a question text
		// and both answers.
		assertTrue(text, text.contains("Visit") && text.contains("Speed?") && text.contains("fast") && text.contains("low"));
	}

	@Test
	public void generateReportFallsBackToErrorSheet() throws Exception {
		long surveyId = service.editSurvey(survey(insertType(), "Visit"));
		// An unknown report name does not throw; the output is an error text that names it.
		byte[] report = service.generateReport(reportFilter(surveyId, "Missing", "text/plain"));
		String text = new String(report, StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Error") && text.contains("Missing"));

		// Reports at once, every other one failing: each keeps its own errors.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<byte[]>> reports = new ArrayList<>();
		// Forty requests on eight threads; even indexes ask for the missing report, odd ones for
		// the default.
		for (int i = 0; i < 40; i++) {
			ReportFilter filter = reportFilter(surveyId, i % 2 == 0 ? "Missing" : null, "text/plain");
			reports.add(pool.submit(() -> service.generateReport(filter)));
		}
		// shutdown lets the submitted tasks finish; each get below waits for its result and throws
		// if the task failed.
		pool.shutdown();
		// Only the failing ones are checked: each must count exactly one error, so concurrent
		// requests must not add to each other's error count.
		for (int i = 0; i < 40; i += 2) {
			text = new String(reports.get(i).get(), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("Errors: 1") && text.contains("Missing"));
		}
	}

	@Test
	public void generateReportOfUnknownSurveyFails() {
		try {
			// The DataNotFoundError must reach this client as it is, not wrapped in EJBException
			// as in the blank-name test.
			service.generateReport(reportFilter(99999L, null, "application/pdf"));
			fail();
		} catch (DataNotFoundError expected) {
		}
	}

	@Test
	public void formatReportTakesCustomerFromJson() {
		long typeId = insertType();
		Survey survey = survey(typeId, "Visit", "fast");
		// The customer is given only as JSON; the text report must show the name read from it.
		survey.setCustomerJson("{\"name\":\"ACME Corp\"}");
		// The survey is never saved; formatReport renders from the objects passed in.
		Report report = new Report(survey, service.loadType(new TypeFilter(typeId, "en")));
		report.setMime("text/plain");
		String text = new String(service.formatReport(report), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("ACME Corp") && text.contains("fast"));
	}

	@Test
	public void exportSurveysAsCsv() {
		long typeId = insertType();
		long first = service.editSurvey(survey(typeId, "A", "fast"));
		long second = service.editSurvey(survey(typeId, "B", "slow", "high"));
		ReportFilter filter = reportFilter(0, null, "text/csv");
		// Ids are listed in this order, with one that has no survey between two real ones.
		filter.getSurvey().setSurveyIds(Arrays.asList(first, 99999L, second));
		filter.setLang("en");
		String csv = new String(service.exportSurveys(filter), StandardCharsets.UTF_8);
		// Four lines in all; the id with no survey must neither fail the export nor add lines.
		assertEquals(csv, 4, csv.split("\n").length);
		// Each row quotes the survey name, type name, question text and answer, in that order.
		assertTrue(csv, csv.contains("\"A\",\"Service\",\"Speed?\",\"fast\"") && csv.contains("\"B\",\"Service\",\"Price?\",\"high\""));
	}

	@Test
	public void writeReportWritesFileIntoWorkDir() {
		long typeId = insertType();
		Report report = new Report(survey(typeId, "Visit", "fast"), service.loadType(new TypeFilter(typeId, "en")));
		report.setFileName("visit");
		// Reaches the shared Spring context through the singleton locator to call the reporter
		// bean directly, outside the EJB.
		BeanFactoryReference spring = ContextSingletonBeanFactoryLocator.getInstance().useBeanFactory(null);
		File file = ((SurveyReporter) spring.getFactory().getBean("survey.Reporter")).writeReport(report);
		// The name starts with the given file name and a dash and ends in .txt, though no mime was
		// set.
		assertTrue(file.getName(), file.getName().startsWith("visit-") && file.getName().endsWith(".txt"));
		// The file must land in the JVM's temporary directory.
		assertEquals(new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile(), file.getParentFile().getAbsoluteFile());
		assertTrue(file.length() > 0);
		// Removes the written file; the result of the delete is not checked.
		file.delete();
	}
}
