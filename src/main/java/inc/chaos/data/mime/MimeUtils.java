package inc.chaos.data.mime;

import java.util.Map;

/**
 * Mime type helpers.
 */
public class MimeUtils {

	private static final MimeUtils INSTANCE = new MimeUtils();

	private static final Map<String, String> EXTENSIONS = Map.of("application/pdf", "pdf", "text/plain", "txt",
			"text/csv", "csv");

	public static MimeUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * The file extension of a mime; one not known here gives its subtype ("rtf" for
	 * "application/rtf").
	 */
	public String getFileExtension(String mime) {
		String extension = EXTENSIONS.get(mime);
		return extension != null ? extension : mime.substring(mime.indexOf('/') + 1);
	}
}
