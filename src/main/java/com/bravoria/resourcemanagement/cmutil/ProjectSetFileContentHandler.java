/*
 * Collects into a caller-supplied Vector the path attribute of each project element found inside a
 * psf element, as a SAX ContentHandler. Two flags track whether parsing is inside psf and inside
 * project, and a stack of local names checks that each end tag matches the most recent open start
 * tag; otherwise a RuntimeException is thrown. Character data is buffered but reset at every start
 * tag.
 */
package com.bravoria.resourcemanagement.cmutil;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ProjectSetFileContentHandler implements ContentHandler {

	boolean inPSF = false;

	boolean inProject = false;

	StringBuffer buffer;

	Vector projectSet;

	Stack tagStack;

	public ProjectSetFileContentHandler(Vector ps) {
		super();
		this.buffer = new StringBuffer();
		this.tagStack = new Stack();
		// The Vector is the caller's own list, so paths are appended to it directly rather than to
		// a copy.
		this.projectSet = ps;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buffer.append(ch, start, length);
	}

	public void endDocument() throws SAXException {
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("psf") && inPSF) {
			inPSF = false;
		} else if (localName.equals("project") && inPSF && inProject) {
			inProject = false;
		}
		if (!localName.equals(tagStack.peek()))
			throw new RuntimeException(
					"Internal Error: Problems occured in parsing the .cc_meta file");
		tagStack.pop();

	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	public void setDocumentLocator(Locator locator) {

	}

	public void skippedEntity(String name) throws SAXException {
	}

	public void startDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {

		if (localName.equals("psf") && !inPSF) {
			inPSF = true;
			atts.getValue("version");
		} else if (localName.equals("project") && inPSF && !inProject) {
			inProject = true;
			String path = atts.getValue("path");
			if (path != null) {
				projectSet.add(path);
			}
		}
		this.buffer = new StringBuffer();
		tagStack.push(localName);
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}
}
