package inc.chaos.writer.xml;

import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

/**
 * Transforms a source into a result through an XSL style sheet, with the parameters and output
 * properties added to it.
 */
public class XmlTransform {

	private Source style;
	private Source source;
	private Result result;
	private final Map<String, String> paras = new HashMap<>();
	private final Map<String, String> outputProps = new HashMap<>();

	public void setStyle(Source style) {
		this.style = style;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public void addPara(String name, String value) {
		paras.put(name, value);
	}

	public void addOutputProp(String name, String value) {
		outputProps.put(name, value);
	}

	public void transform() {
		transform(source, result, style);
	}

	public void transform(Source source, Result result) {
		transform(source, result, style);
	}

	/**
	 * Without a sheet the source is copied as it is. Parameters without a value are left out.
	 */
	public void transform(Source source, Result result, Source sheet) {
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = sheet == null ? factory.newTransformer() : factory.newTransformer(sheet);
			paras.forEach((name, value) -> {
				if (value != null)
					transformer.setParameter(name, value);
			});
			outputProps.forEach(transformer::setOutputProperty);
			transformer.transform(source, result);
		} catch (TransformerException e) {
			throw new XmlTransformError("err_transform_failed", e, String.valueOf(sheet));
		}
	}
}
