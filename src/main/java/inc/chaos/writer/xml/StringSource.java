package inc.chaos.writer.xml;

import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

/**
 * An XML source read from a string.
 */
public class StringSource extends StreamSource {

	public StringSource(String xml) {
		super(new StringReader(xml));
	}
}
