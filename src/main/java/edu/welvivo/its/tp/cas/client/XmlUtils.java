package edu.welvivo.its.tp.cas.client;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils {

	/**
	 * @return the text of the first element with the given local name,
	 *         whatever its namespace prefix, or null when there is none
	 */
	public static String getTextForElement(String xml, String element) {
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)))
					.getElementsByTagName("*");
			// Elements come in document order, so the first match wins; a prefixed name such as
			// cas:user matches "user".
			for (int i = 0; i < nodes.getLength(); i++) {
				String name = nodes.item(i).getNodeName();
				if (name.equals(element) || name.endsWith(":" + element)) {
					return nodes.item(i).getTextContent();
				}
			}
		} catch (Exception e) {
			// Unparsable text is never treated as a missing element; it throws, with the xml in
			// the message.
			throw new IllegalArgumentException("cannot read xml: " + xml, e);
		}
		return null;
	}
}
