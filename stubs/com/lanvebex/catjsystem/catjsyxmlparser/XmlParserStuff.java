// Stand-in for the catjsystem framework's parser driver (not available here). Parses with the JDK's
// SAX parser (JAXP); validation is W3C XML Schema against the document's xsi:schemaLocation, and
// its errors are thrown.
package com.lanvebex.catjsystem.catjsyxmlparser;

import java.io.File;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserStuff {
	public static void extract (DefaultHandler handler, File file, boolean validate, boolean fast) throws Exception {
		InputSource source = new InputSource (file.toURI ().toString ());
		extract (handler, source, validate, fast);
	}

	public static void extract (DefaultHandler handler, String xml, boolean validate, boolean fast) throws Exception {
		extract (handler, new InputSource (new StringReader (xml)), validate, fast);
	}

	private static void extract (DefaultHandler handler, InputSource source, boolean validate, boolean fast) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance ();
		// The light parse is not namespace aware; schema validation needs namespaces.
		factory.setNamespaceAware (validate || !fast);
		factory.setValidating (validate);
		SAXParser parser = factory.newSAXParser ();
		if (validate)
			parser.setProperty ("http://java.sun.com/xml/jaxp/properties/schemaLanguage", XMLConstants.W3C_XML_SCHEMA_NS_URI);
		XMLReader reader = parser.getXMLReader ();
		reader.setContentHandler (handler);
		reader.setErrorHandler (new ErrorHandler () {
			public void warning (SAXParseException e) {
			}

			public void error (SAXParseException e) throws SAXParseException {
				throw e;
			}

			public void fatalError (SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		reader.parse (source);
	}
}
