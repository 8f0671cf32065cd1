package com.bravoria.clearcase.team.core.clearcase;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a ClearCaseProject reference of a team project set, as Team hands it on import: the
 * project set file holds the escaped markup in an attribute, so the reference is that markup
 * decoded once. The values come back in document order: version, family_oid, dir_elem_oid,
 * VOB_tag, pathname.
 */
public class ProjectReferenceReader
{
	public Vector readProjectReference(String reference) throws IOException, SAXException
	{
		final Vector values = new Vector();
		parse(reference, new DefaultHandler()
		{
			StringBuffer text = new StringBuffer();

			public void startElement(String uri, String localName, String qName, Attributes attributes)
			{
				if (qName.equals("ClearCaseProject"))
					values.addElement(attributes.getValue("version"));
				text.setLength(0);
			}

			public void characters(char[] ch, int start, int length)
			{
				text.append(ch, start, length);
			}

			public void endElement(String uri, String localName, String qName)
			{
				if (!qName.equals("ClearCaseProject"))
					values.addElement(text.toString().trim());
			}
		});
		return values;
	}

	private void parse(String xml, DefaultHandler handler) throws IOException, SAXException
	{
		SAXParser parser = new SAXParser();
		parser.setContentHandler(handler);
		// do not resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.parse(new InputSource(new StringReader(xml)));
	}
}
