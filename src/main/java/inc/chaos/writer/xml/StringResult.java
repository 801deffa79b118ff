package inc.chaos.writer.xml;

import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;

/**
 * A result written to a string, which toString returns.
 */
public class StringResult extends StreamResult {

	public StringResult() {
		super(new StringWriter());
	}

	@Override
	public String toString() {
		return getWriter().toString();
	}
}
