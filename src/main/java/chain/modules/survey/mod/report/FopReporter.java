/*
 * Builds survey reports by marshalling domain objects to XML with JAXB and running them through
 * XSLT sheets looked up by name in reportSheets. Rendered reports go through Apache FOP, which
 * outputs the report's MIME type. The shared path is writeReport(Report, OutputStream): a
 * FOP-backed SAX result, the marshalled report, a chosen sheet and a fresh transformer are built
 * in that order, then transformed. Missing sheets are recorded and replaced by the Error sheet. A
 * failure after the transformer exists is retried by handleErrors as an error document.
 * exportSurveys skips FOP and returns the CsvExport sheet's raw output.
 */
package chain.modules.survey.mod.report;

import chain.modules.survey.core.domain.Report;
import chain.modules.survey.core.domain.SurveyType;
import chain.modules.survey.core.domain.SurveysExport;

import inc.chaos.data.mime.MimeUtils;
import inc.chaos.io.file.FileEx;
import inc.chaos.string.StringUtil;
import inc.chaos.writer.xml.StringResult;
import inc.chaos.writer.xml.StringSource;
import inc.chaos.writer.xml.XmlTransform;
import inc.chaos.writer.xml.XmlTransformError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.util.JAXBSource;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.fonts.FontManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("javadoc")
public class FopReporter implements SurveyReporter {

	private static final Logger log = LoggerFactory.getLogger(FopReporter.class);

	/**
	 * Key of the fallback sheet in reportSheets. It is used when a requested sheet is missing and
	 * as the last-resort report name in getDefaultReport.
	 */
	public static final String FO_ERROR_SHEET = "Error";

	/**
	 * Directory that receives writeReport(Report) files. It defaults to the process working
	 * directory, and createOutFile throws when it does not exist.
	 */
	private File workDir = new File(".");
	private boolean deleteOutFile = true;
	private String defaultMime = "text/plain";
	/**
	 * MessageFormat arguments: {0} current date, {1} extension for the MIME type, {2} file or
	 * report name, {3} survey id, {4} type id, {5} type owner. For example, report Summary with
	 * extension pdf gives Summary-yy-MM-dd_HH-mm-ss.pdf, with the time filled in.
	 */
	private String namePattern = "{2}-{0,date,yy-MM-dd_HH-mm-ss}.{1}";

	private FopFactory fopFactory;

	private XmlTransform transformer;

	/**
	 * Maps a sheet name to its XSLT Source. Lookups use the report name, CsvExport and Error.
	 */
	private Map<String, Source> reportSheets = new HashMap<>();
	/**
	 * Path of the FOP configuration file, read by initResult on every render. It must be set,
	 * because new File(null) throws NullPointerException.
	 */
	private String xconfPath;

	@Override
	public byte[] exportSurveys(SurveysExport export) {

		log.debug("Exporting surveys {}", export);

		// A new local transformer per call, distinct from the transformer field, so concurrent
		// exports share no settings.
		XmlTransform transformer = new XmlTransform();
		Source xslt = getReportSheets().get("CsvExport");
		if (xslt == null) {
			throw new NullPointerException(getClass().getSimpleName() + ".exportSurveys: Missing xslt 'CsvExport'");
		}
		transformer.setStyle(xslt);

		try {
			// The JAXB context is built from the export's runtime class, and the output of the
			// XSLT is written unchanged to the byte buffer. Any failure here is wrapped with the
			// export and sheet as text.
			Source source = new JAXBSource(JAXBContext.newInstance(export.getClass()), export);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);

			return out.toByteArray();
		} catch (Exception e) {
			log.error(e.getClass().getSimpleName() + " : " + e, e);
			throw new XmlTransformError("err_transform_failed", e, String.valueOf(export),
					String.valueOf(xslt), null);
		}
	}

	@Override
	public File writeReport(Report report) {
		// The default MIME type is stored on the report itself, so the file-name extension and FOP
		// see the same value.
		if (report.getMime() == null)
			report.setMime(getDefaultMime());
		try {
			File outFile = createOutFile(report);

			log.debug("Writing {} to output file {}, {}", report.getReport(), report.getMime(),
					outFile.getAbsolutePath());
			// The stream is closed by cleanUp inside writeReport(report, out), not here.
			OutputStream out = FileUtils.openOutputStream(outFile);
			writeReport(report, out);
			return outFile;
		} catch (IOException e) {
			log.error(e.getClass().getSimpleName() + " : " + e, e);
			throw new XmlTransformError("err_transform_failed", e, null, null, null);
		}
	}

	@Override
	public byte[] formatReport(Report report) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeReport(report, out);
		return out.toByteArray();
	}

	/**
	 * Steps run in a fixed order. initSource may fill in the report name that initSheet then
	 * reads, and errors collected by initSheet are passed as parameters before the transform.
	 */
	protected void writeReport(Report report, OutputStream out) {
		XmlTransform trans = null;
		List<Throwable> errorList = new ArrayList<>();
		try {
			Result res = initResult(report, out);
			Source data = initSource(report);
			Source sheet = initSheet(report, errorList);
			trans = initTransform(res, sheet, data);
			addErrorInfo(trans, errorList);
			trans.transform(data, res, sheet);
		} catch (UnsupportedOperationException e) {
			throw new XmlTransformError("err_transform_failed", e, e.getMessage(), null, null);
		} catch (Exception e) {
			log.error(e.getClass().getSimpleName() + " : " + e, e);
			errorList.add(e);
			// When handleErrors rendered an error document into out, the method returns normally.
			// Otherwise runtime exceptions are rethrown as they are and checked ones are wrapped.
			boolean handled = handleErrors(trans, errorList);
			if (!handled) {
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
				throw new XmlTransformError("err_transform_failed", e, String.valueOf(report), e.getMessage(),
						null);
			} else {
				return;
			}
		} finally {
			// Always closes out, including a stream the caller passed in.
			cleanUp(out, null);
		}
	}

	/**
	 * Builds a new FopFactory from xconfPath on every call, creates a Fop that writes the report's
	 * MIME type to out, and returns a SAXResult feeding FOP's handler. The sheet's output must
	 * therefore be XSL-FO.
	 */
	protected Result initResult(Report report, OutputStream out) throws IOException, SAXException {

		File fopFile = new File(getXconfPath());

		FopFactory factory = FopFactory.newInstance(fopFile);
		log.debug("Init result using FopFactory : {}", factory);

		FOUserAgent foUserAgent = factory.newFOUserAgent();

		Fop fop = factory.newFop(report.getMime(), foUserAgent, out);
		log.debug("Created FOP : {}", fop);

		DefaultHandler handler = fop.getDefaultHandler();
		log.debug("Created Handler : {}", handler);

		FontManager manager = factory.getFontManager();
		log.debug("Using FontManager : {}", manager);

		log.debug("Using ResourceResolver : {} ", manager.getResourceResolver());

		return new SAXResult(handler);
	}

	protected Source initSource(Report report) {
		// An empty report name is replaced before marshalling, so the XML and the later sheet
		// lookup both carry the resolved name.
		if (StringUtil.isEmpty(report.getReport()))
			report.setReport(getDefaultReport(report));
		try {
			return new JAXBSource(JAXBContext.newInstance(Report.class), report);
		} catch (JAXBException e) {
			log.error(e.getClass().getSimpleName() + " : " + e, e);
			throw new XmlTransformError("err_transform_failed", e, null, null, null);
		}
	}

	protected XmlTransform initTransform(Result result, Source sheet, Source data) {
		// A transformer of its own for each report, so no style, source or parameter of one
		// report reaches another.
		XmlTransform trans = new XmlTransform();
		trans.setResult(result);
		trans.setStyle(sheet);
		trans.setSource(data);
		return trans;
	}

	protected Source initSheet(Report report, List<Throwable> errorList) {
		// Chooses the first available of three names: the report name, the type's default report,
		// then the type's short name.
		String name = report.getReport() != null ? report.getReport() : report.getSurveyType().getDefaultReport();
		if (name == null)
			name = report.getSurveyType().getShortName();
		return initSheet(name, errorList);
	}

	protected Source initSheet(String name, List<Throwable> errorList) {
		Map<String, Source> sheets = getReportSheets();
		// A null sheet map throws at once and is not recorded in errorList.
		if (sheets == null) {
			throw new XmlTransformError("err_component_missing", getClass().getSimpleName()
					+ ".reportSheets", name, "", "");
		}
		Source sheet = sheets.get(name);
		if (sheet != null)
			return sheet;
		// A missing sheet is recorded in errorList and the Error sheet is returned in its place.
		// If Error is the missing name or is also absent, the recorded error is thrown. Example:
		// Summary missing with Error present returns the Error sheet, leaving one entry in the
		// list.
		log.warn("Missing report sheet {}", name);
		XmlTransformError error = new XmlTransformError("err_component_missing",
				"ReportSheet : '" + name + "'", "", "", "");
		errorList.add(error);

		if (!FO_ERROR_SHEET.equals(name)) {
			sheet = sheets.get(FO_ERROR_SHEET);
			if (sheet != null)
				return sheet;
		}
		throw error;
	}

	protected boolean handleErrors(XmlTransform trans, List<Throwable> errorList) {
		log.debug("Handling {} errors", errorList.size());
		// An error document is possible only once a transformer was built. Failures in initResult,
		// initSource or initSheet arrive with a null transformer, so this returns false.
		if (trans != null) {
			// initSheet throws here when the Error sheet itself is missing.
			trans.setStyle(initSheet(FO_ERROR_SHEET, errorList));
			String message = addErrorInfo(trans, errorList);
			if (message != null) {
				log.warn("Added error {}", message);
			}
			if (!errorList.isEmpty()) {
				StringWriter writer = new StringWriter();
				// The source becomes the stack trace of the first recorded error, as plain text,
				// and its message is passed as an output property.
				errorList.get(0).printStackTrace(new PrintWriter(writer));
				Source data = new StringSource(writer.toString());
				trans.setSource(data);
				trans.addOutputProp("message", errorList.get(0).getMessage());
				trans.transform();
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets errorCount, then error.N.message, error.N.fqn and error.N.name for each error, and
	 * errorMessage holding the first non-null message. Example: two errors whose messages are null
	 * and boom give errorCount=2 and errorMessage=boom. Returns null when the list is empty or no
	 * error has a message.
	 */
	protected String addErrorInfo(XmlTransform trans, List<Throwable> errorList) {
		String message = null;
		int idx = 0;
		if (!errorList.isEmpty()) {
			trans.addPara("errorCount", String.valueOf(errorList.size()));
			for (Throwable throwable : errorList) {
				if (message == null && throwable.getMessage() != null) {
					message = throwable.getMessage();
				}
				trans.addPara("error." + idx + ".message", throwable.getMessage());
				trans.addPara("error." + idx + ".fqn", throwable.getClass().getName());
				trans.addPara("error." + idx + ".name", throwable.getClass().getSimpleName());
				idx++;
			}
			if (message != null) {
				trans.addPara("errorMessage", message);
			}
		}
		return message;
	}

	/**
	 * Falls back to the Error sheet name when the type has no default report. The report must have
	 * a survey type, or this throws NullPointerException.
	 */
	protected String getDefaultReport(Report report) {
		SurveyType type = report.getSurveyType();
		if (!StringUtil.isEmpty(type.getDefaultReport()))
			return type.getDefaultReport();
		return FO_ERROR_SHEET;

	}

	protected void cleanUp(OutputStream out, File outFile) {
		if (out != null) {
			IOUtils.closeQuietly(out);
		}
		// A file is deleted only when the flag is set and a file that exists is passed in. The
		// deletion result is logged.
		if (isDeleteOutFile() && outFile != null && outFile.exists()) {
			boolean ok = FileUtils.deleteQuietly(outFile);
			if (!ok) {
				log.warn("Unable to delete output file {}", outFile);
			} else {
				log.debug("Deleted output file");
			}
		}
	}

	protected File createOutFile(Report report) {

		File workDir = getWorkDir();
		// The work directory is not created. A null or missing directory throws FileEx.
		if (workDir != null && workDir.exists()) {
			String fileName = formatFileName(report);
			return new File(workDir, fileName);
		}
		throw new FileEx("FILE_NOT_FOUND", workDir);
	}

	protected String formatFileName(Report report) {
		return MessageFormat.format(getNamePattern(), new Date(),
				MimeUtils.getInstance().getFileExtension(report.getMime()),
				StringUtil.notEmpty(report.getFileName(), report.getReport()),
				report.getSurvey() != null ? report.getSurvey().getSurveyId() : null,
				report.getSurveyType() != null ? report.getSurveyType().getTypeId() : null,
				report.getSurveyType() != null ? report.getSurveyType().getOwner() : null);
	}

	/**
	 * @return the workDir
	 */
	public File getWorkDir() {
		return workDir;
	}

	/**
	 * @param workDir
	 *            the workDir to set
	 */
	public void setWorkDir(File workDir) {
		this.workDir = workDir;
	}

	/**
	 * @return <code>true</code> if the outFile should be deleted after report was
	 *         generated, else <code>false</code>
	 */
	public boolean isDeleteOutFile() {
		return deleteOutFile;
	}

	/**
	 * @param deleteOutFile
	 *            the deleteOutFile to set
	 */
	public void setDeleteOutFile(boolean deleteOutFile) {
		this.deleteOutFile = deleteOutFile;
	}

	/**
	 * @return the defaultMime
	 */
	public String getDefaultMime() {
		return defaultMime;
	}

	/**
	 * @param defaultMime
	 *            the defaultMime to set
	 */
	public void setDefaultMime(String defaultMime) {
		this.defaultMime = defaultMime;
	}

	/**
	 * @return the namePattern
	 */
	public String getNamePattern() {
		return namePattern;
	}

	/**
	 * @param namePattern
	 *            the namePattern to set
	 */
	public void setNamePattern(String namePattern) {
		this.namePattern = namePattern;
	}

	public Map<String, Source> getReportSheets() {
		return reportSheets;
	}

	public void setReportSheets(Map<String, Source> reportSheets) {
		this.reportSheets = reportSheets;
	}

	public FopFactory getFopFactory() {
		return fopFactory;
	}

	public void setFopFactory(FopFactory fopFactory) {
		this.fopFactory = fopFactory;
	}

	public XmlTransform getTransformer() {
		return transformer;
	}

	public void setTransformer(XmlTransform transformer) {
		this.transformer = transformer;
	}

	public String getXconfPath() {
		return xconfPath;
	}

	public void setXconfPath(String xconfPath) {
		this.xconfPath = xconfPath;
	}

	/**
	 * Marshals any JAXB-bindable object to indented XML text, building the context from its
	 * runtime class.
	 */
	public static String writeXml(Object report) throws JAXBException {
		StringResult result = new StringResult();

		JAXBContext context = JAXBContext.newInstance(report.getClass());
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.marshal(report, result);

		return result.toString();
	}
}
