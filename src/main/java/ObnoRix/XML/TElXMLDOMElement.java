/*
 * An element wrapper: getAttributes returns a new map view on each call, and setAttribStrings sets
 * an attribute on the wrapped element.
 */
package ObnoRix.XML;

import org.w3c.dom.Element;

/** An XML element. */
public class TElXMLDOMElement extends TElXMLDOMNode
{
	TElXMLDOMElement(Element AElement)
	{
		super(AElement);
	}

	public TElXMLDOMNamedNodeMap getAttributes()
	{
		return new TElXMLDOMNamedNodeMap(FNode.getAttributes());
	}

	public void setAttribStrings(String Name, String Value)
	{
		((Element)FNode).setAttribute(Name, Value);
	}
}
