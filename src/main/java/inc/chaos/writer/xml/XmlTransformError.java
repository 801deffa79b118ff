package inc.chaos.writer.xml;

import org.apache.commons.lang.StringUtils;

/**
 * An XML transformation failed; the code names the failure, the details follow it.
 */
public class XmlTransformError extends RuntimeException {

	public XmlTransformError(String code, Throwable cause, String... details) {
		super(code + " " + StringUtils.join(details, ' ').trim(), cause);
	}

	public XmlTransformError(String code, String... details) {
		this(code, null, details);
	}
}
