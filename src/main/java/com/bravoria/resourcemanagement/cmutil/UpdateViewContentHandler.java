package com.bravoria.resourcemanagement.cmutil;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Collects the paths of the files listed in an update view log
 * into the given change set.
 */
public class UpdateViewContentHandler implements ContentHandler {
	
	/**
	 * Receives one string per file path, built as snapshot view root + "/" + path.
	 */
	Vector changeSet;
	boolean inCLF = false;
	boolean inSession = false;
	boolean inSSVPath = false;
	boolean inStartTime = false;
	boolean inEndTime = false;
	boolean inFiles = false;
	boolean inFile = false;
	boolean inPath = false;
	boolean inState = false;
	boolean inOldVersion = false;
	/**
	 * This starts empty, so a path read before any SnapshotViewPath becomes "/" + path. With root
	 * "C:/v" and path "src/a.java" the entry is "C:/v/src/a.java".
	 */
	String ssvrootpath = new String();
	StringBuffer buffer = new StringBuffer();
	/**
	 * Stack used to store element tags as
	 * they are read.  After a close tag is encountered,
	 * the top of the stack should contain a tag of the
	 * same name.  Otherwise, the xml input did not
	 * match what the parser is looking for.  An internal
	 * error will be thrown causing the xml parse to stop.
	 */
	Stack tagStack = new Stack();

	
	public UpdateViewContentHandler(Vector changeSet) {
		this.changeSet = changeSet;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] chars, int startIndex, int length) throws SAXException {
		// SAX may deliver text in several chunks, so the chunks are joined. The buffer is reset at
		// each start tag, so it holds only the text since the latest start tag.
		buffer.append(chars, startIndex, length);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(String, String, String)
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// localName is empty unless the parser is namespace-aware, in which case no element would
		// match here.
		if (localName.equals("clf") && inCLF) {
			inCLF = false;
		}
		else if (localName.equals("session") && inCLF && inSession) {
			inSession = false;
		}
		else {
			if (localName.equals("SnapshotViewPath") && inCLF && inSession && inSSVPath) {
				inSSVPath = false;
				ssvrootpath = buffer.toString();
			}			
			if (localName.equals("StartTime") && inCLF && inSession && inStartTime) {
				inStartTime = false;
			}
			if (localName.equals("EndTime") && inCLF && inSession && inEndTime) {
				inEndTime = false;
			}
			if (localName.equals("files") && inCLF && inSession && inFiles) {
				inFiles = false;
			}
			else if (localName.equals("file") && inCLF && inSession && inFiles && inFile) {
				inFile = false;
			}
			else {
				if (localName.equals("path") && inCLF && inSession && inFiles && inFile && inPath) {
					inPath = false;
					// The parts are always joined with "/", whatever the platform separator.
					if (ssvrootpath != null)
						changeSet.add(ssvrootpath + "/" + buffer.toString());
				}
				if (localName.equals("state") && inCLF && inSession && inFiles && inFile && inState) {
					inState = false;
				}
				if (localName.equals("old_version") && inCLF && inSession && inFiles && inFile && inOldVersion) {
					inOldVersion = false;
				}
			}
		}
		// Every end tag, known or not, must match the top of the stack. A mismatch throws a
		// RuntimeException rather than a SAXException, which stops the parse.
		if (localName.equals(tagStack.peek()) == false)
			throw new RuntimeException("Internal Error: Problems occured in parsing the clearcase_updateviewlog.xml file");
		else
			tagStack.pop();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] chars, int startIndex, int length) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator) {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	public void skippedEntity(String name) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// A flag is only set when the element sits inside its expected parents. Elements anywhere
		// else change no state and are only pushed on the stack.
		if (localName.equals("clf") && inCLF == false) {
			inCLF = true;
		}
		else if (localName.equals("session") && inCLF && inSession == false) {
			inSession = true;
		}
		else {
			if (localName.equals("SnapshotViewPath") && inCLF && inSession && inSSVPath == false) {
				inSSVPath = true;
			}
			if (localName.equals("StartTime") && inCLF && inSession && inStartTime == false) {
				inStartTime = true;
			}
			if (localName.equals("EndTime") && inCLF && inSession && inEndTime == false) {
				inEndTime = true;
			}
			if (localName.equals("files") && inCLF && inSession && inFiles == false) {
				inFiles = true;
			}
			else if (localName.equals("file") && inCLF && inSession && inFiles && inFile == false) {
				inFile = true;
			}
			else {
				if (localName.equals("path") && inCLF && inSession && inFiles && inFile && inPath == false) {
					inPath = true;
				}
				if (localName.equals("state") && inCLF && inSession && inFiles && inFile && inState == false) {
					inState = true;
				}
				if (localName.equals("old_version") && inCLF && inSession && inFiles && inFile && inOldVersion == false) {
					inOldVersion = true;
				}
			}
		}
		// Resetting at every start tag, including unknown child elements, drops any text that came
		// before a child.
		buffer = new StringBuffer();
		tagStack.push(localName);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}
}
