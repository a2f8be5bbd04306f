/*
 * A text node wrapper; getData returns the wrapped DOM node's character data.
 */
package ObnoRix.XML;

import org.w3c.dom.Text;

/** A text node. */
public class TElXMLDOMText extends TElXMLDOMNode
{
	TElXMLDOMText(Text AText)
	{
		super(AText);
	}

	public String getData()
	{
		return ((Text)FNode).getData();
	}
}
