/*
 * Converts a tree of TElDCNode objects to and from XML. encode builds a DOM whose root element
 * takes the root node's name, lets saveNode fill it recursively, and writes the DOM to a stream.
 * decode parses a stream and lets loadNode rebuild the tree under the given root. Node names map
 * to element local names, params map to attributes, and values map to text content.
 */
package ObnoRix.DC;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElDCEncoding;
import ObnoRix.Base.TElDCNode;
import ObnoRix.XML.TElXMLDOMDocument;
import ObnoRix.XML.TElXMLDOMElement;
import ObnoRix.XML.TElXMLDOMText;

public class TElDCXMLEncoding extends TElDCEncoding
{
	
	/**
	 * The tree is walked depth first, so child nodes are added in document order. Each text child
	 * calls setValue, so when an element holds several text pieces, for example text on both sides
	 * of a child element, only the last one remains.
	 */
	protected final void loadNode(TElXMLDOMDocument Doc, TElXMLDOMElement Elem, TElDCNode Node)
	{
		String S = "";
		int I = 0;
		int Idx = 0;
		Node.setName(Elem.getLocalName());
		{
			S = "";
			I = 0;
			for (int stop = Elem.getAttributes().getCount() - 1; I <= stop; I++)
			{
				// each attribute is stored as a "name=value" parameter
				S = Elem.getAttributes().getItem(I).getLocalName() + "=" + Elem.getAttributes().getItem(I).getNodeValue();
				Node.getParams().add(S);
			}
		}
		if (Elem.getChildNodes() != null)
		{
			{
				I = 0;
				for (int stop = Elem.getChildNodes().getLength() - 1; I <= stop; I++)
				{
					if (Elem.getChildNodes().getItem(I) instanceof TElXMLDOMText)
						Node.setValue(((TElXMLDOMText)Elem.getChildNodes().getItem(I)).getData());
					else
						if (Elem.getChildNodes().getItem(I) instanceof TElXMLDOMElement)
						{
							Idx = Node.addNode();
							loadNode(Doc, (TElXMLDOMElement)Elem.getChildNodes().getItem(I), Node.getNode(Idx));
						}
				}
			}
		}
	}
	
	protected final void saveNode(TElXMLDOMDocument Doc, TElXMLDOMElement Elem, TElDCNode Node)
	{
		String ParName = "";
		String ParValue = "";
		String Param = "";
		TElXMLDOMElement NewNode = null;
		int I = 0;
		// Children are written only when the value is null or empty. A node holding both a value
		// and children is saved as text alone.
		if ((Node.getValue() == null ? 0 : Node.getValue().length()) <= 0 && Node.getNodeCount() != 0)
			{
				I = 0;
				for (int stop = Node.getNodeCount() - 1; I <= stop; I++)
				{
					NewNode = Doc.createElement(Node.getNode(I).getName());
					Elem.appendChild(NewNode);
					saveNode(Doc, NewNode, Node.getNode(I));
				}
			}
		else
		{
			{
				Elem.appendChild(Doc.createTextNode(Node.getValue()));
			}
		}
		{
			I = 0;
			for (int stop = Node.getParams().getCount() - 1; I <= stop; I++)
			{
				Param = Node.getParams().getString(I);
				String[] nameHolder = new String[] {ParName};
				String[] valueHolder = new String[] {ParValue};
				// The one-element arrays act as output parameters that receive the name and value
				// split from the param.
				SBStrUtils.stringSplitPV(Param, nameHolder, valueHolder);
				ParName = nameHolder[0];
				ParValue = valueHolder[0];
				Elem.setAttribStrings(ParName, ParValue);
			}
		}
	}
	
	public void encode(TElDCNode Root, ObnoRix.Base.TElStream Stream)
	{
		TElXMLDOMDocument Doc = null;
		TElXMLDOMElement Elem = null;
		Doc = new TElXMLDOMDocument();
		try 
		{
			Elem = Doc.createElement(Root.getName());
			Doc.appendChild(Elem);
			saveNode(Doc, Elem, Root);
			Doc.saveToStream(Stream);
		}
		finally
		{
			// The document is freed whether or not building or writing it fails.
			Object[] os = new Object[] {Doc};
			SBUtils.freeAndNil(os);
			Doc = (TElXMLDOMDocument)os[0];
		}
	}
	
	public void decode(TElDCNode Root, ObnoRix.Base.TElStream Stream, int Count)
	{
		TElXMLDOMDocument Doc = null;
		Doc = new TElXMLDOMDocument();
		try 
		{
			Doc.loadFromStream(Stream, false, (short)4, "utf-8", false);
			// The document element's local name overwrites Root's name, and its content is added
			// to Root.
			loadNode(Doc, Doc.getDocumentElement(), Root);
		}
		finally
		{
			Object[] os = new Object[] {Doc};
			SBUtils.freeAndNil(os);
			Doc = (TElXMLDOMDocument)os[0];
		}
	}
	
	public String getName()

	{		String result = "";
		result = "XML";
		return result;
	}

	
	public String getDescription()

	{		String result = "";
		result = "XML DC encoding";
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	
	}
	
}
