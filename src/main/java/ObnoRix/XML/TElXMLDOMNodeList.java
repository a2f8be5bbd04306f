/*
 * An indexed view of a DOM child list. getItem wraps each node by its kind, and an index out of
 * range gives null.
 */
package ObnoRix.XML;

import org.w3c.dom.NodeList;

/** The child nodes of a node. */
public class TElXMLDOMNodeList
{
	private final NodeList FList;

	TElXMLDOMNodeList(NodeList AList)
	{
		FList = AList;
	}

	public int getLength()
	{
		return FList.getLength();
	}

	public TElXMLDOMNode getItem(int Index)
	{
		return TElXMLDOMNode.wrap(FList.item(Index));
	}
}
