package ObnoRix.XML;

import ObnoRix.Base.TSBBaseObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** A node of an XML document, over the JDK's DOM. */
public class TElXMLDOMNode extends TSBBaseObject
{
	protected Node FNode;

	protected TElXMLDOMNode(Node ANode)
	{
		super();
		FNode = ANode;
	}

	/** Wraps a DOM node in the class of its kind. */
	static TElXMLDOMNode wrap(Node ANode)
	{
		// Makes a new wrapper on each call, so two wrappers of one node are different objects.
		if (ANode == null)
			return null;
		if (ANode instanceof Element)
			return new TElXMLDOMElement((Element)ANode);
		if (ANode instanceof Text)
			return new TElXMLDOMText((Text)ANode);
		return new TElXMLDOMNode(ANode);
	}

	/** The name without a prefix; the node name where the node was made without namespaces. */
	public String getLocalName()
	{
		return FNode.getLocalName() != null ? FNode.getLocalName() : FNode.getNodeName();
	}

	public String getNodeValue()
	{
		return FNode.getNodeValue();
	}

	public TElXMLDOMNodeList getChildNodes()
	{
		return new TElXMLDOMNodeList(FNode.getChildNodes());
	}

	public void appendChild(TElXMLDOMNode Child)
	{
		// The child leaves its old parent and must belong to this node's document.
		FNode.appendChild(Child.FNode);
	}
}
