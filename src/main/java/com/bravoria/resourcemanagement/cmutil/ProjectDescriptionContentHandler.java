/*
 * SAX callbacks fill an IProjectDescription as parsing runs. startElement tracks nesting and
 * begins a build command, characters collects text, and endElement sends the trimmed text to a
 * field chosen by element name and parent. The project, command and nature lists are never reset,
 * so one handler serves one parse.
 */
package com.bravoria.resourcemanagement.cmutil;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML form of a project description (that of the .project file) into a description:
 * name, comment, referenced projects, build commands with their arguments, and natures.
 */
public class ProjectDescriptionContentHandler extends DefaultHandler
{
	private IProjectDescription desc;
	/**
	 * Names of open elements, innermost on top; after popping, endElement peeks here to learn the
	 * enclosing element.
	 */
	private Stack elements = new Stack();
	private StringBuffer text = new StringBuffer();
	private Vector projects = new Vector();
	private Vector commands = new Vector();
	private Vector natures = new Vector();
	private ICommand command;
	private Map arguments;
	/**
	 * Last key read; the next value element is put under it in the current command's arguments.
	 */
	private String key;

	public ProjectDescriptionContentHandler(IProjectDescription desc)
	{
		this.desc = desc;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		elements.push(qName);
		// Cleared at each start tag, so an element's value is only the text after its last child
		// tag.
		text.setLength(0);
		if (qName.equals("buildCommand"))
		{
			command = desc.newCommand();
			arguments = new HashMap();
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		elements.pop();
		String parent = elements.isEmpty() ? "" : (String) elements.peek();
		String value = text.toString().trim();
		text.setLength(0);
		if (qName.equals("name") && parent.equals("projectDescription"))
			desc.setName(value);
		else if (qName.equals("name") && parent.equals("buildCommand"))
			command.setBuilderName(value);
		else if (qName.equals("comment") && parent.equals("projectDescription"))
			desc.setComment(value);
		else if (qName.equals("project") && parent.equals("projects"))
			projects.addElement(ResourcesPlugin.getWorkspace().getRoot().getProject(value));
		else if (qName.equals("nature"))
			natures.addElement(value);
		else if (qName.equals("key"))
			key = value;
		else if (qName.equals("value"))
			arguments.put(key, value);
		else if (qName.equals("buildCommand"))
		{
			command.setArguments(arguments);
			commands.addElement(command);
		}
		else if (qName.equals("projectDescription"))
		{
			// Runs only when the root element closes, so all gathered lists are set on the
			// description together.
			desc.setReferencedProjects((IProject[]) projects.toArray(new IProject[projects.size()]));
			desc.setBuildSpec((ICommand[]) commands.toArray(new ICommand[commands.size()]));
			desc.setNatureIds((String[]) natures.toArray(new String[natures.size()]));
		}
	}
}
