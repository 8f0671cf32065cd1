/*
 * Parses a UTF-8 XML stream into a Vector whose contents ProjectSetFileContentHandler adds during
 * the parse, with external entities and external DTD loading turned off. The filled vector is
 * returned, and a parse error propagates as SAXException.
 */
package com.bravoria.resourcemanagement.cmutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ProjectSetFileReader {


	public Vector readProjectSet(InputStream stream) throws IOException, SAXException {
		Vector projectSet = new Vector();
		Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));//$NON-NLS-1$
		SAXParser parser = new SAXParser();
		parser.setContentHandler(new ProjectSetFileContentHandler(projectSet));
		// do not resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The Reader fixes the decoding to UTF-8, whatever encoding the XML declares.
			parser.parse(new InputSource(reader));
		return projectSet;
	}


}
