/*
 * Wraps a JDK DOM Document made by a namespace-aware builder. createElement and createTextNode
 * wrap new DOM nodes in the TElXMLDOM classes. saveToStream serializes through an identity
 * Transformer into memory before writing. loadFromStream replaces the wrapped Document as a whole,
 * so wrappers taken earlier from this document still point at the old tree.
 */
package ObnoRix.XML;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.TElStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** An XML document; it is read from and written to a stream as UTF-8. */
public class TElXMLDOMDocument extends TElXMLDOMNode
{
	public TElXMLDOMDocument()
	{
		super(newDocument());
	}

	private static DocumentBuilderFactory factory()
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness gives parsed nodes a local name, which getLocalName relies on.
		f.setNamespaceAware(true);
		return f;
	}

	private static Document newDocument()
	{
		try
		{
			return factory().newDocumentBuilder().newDocument();
		}
		catch (Exception e)
		{
			// Builder configuration failures surface as EObnoRixError, even from the constructor.
			throw new EObnoRixError("XML parser is not available", e);
		}
	}

	public TElXMLDOMElement createElement(String TagName)
	{
		return new TElXMLDOMElement(((Document)FNode).createElement(TagName));
	}

	public TElXMLDOMText createTextNode(String Data)
	{
		// A null Data becomes an empty text node instead of being passed to the DOM.
		return new TElXMLDOMText(((Document)FNode).createTextNode(Data == null ? "" : Data));
	}

	public TElXMLDOMElement getDocumentElement()
	{
		// The document element is an Element, so wrap returns a TElXMLDOMElement. Without a root
		// element the result is null.
		return (TElXMLDOMElement)wrap(((Document)FNode).getDocumentElement());
	}

	/** Writes the document as UTF-8 without indentation. */
	public void saveToStream(TElStream Stream)
	{
		// Serializing to memory first means a failed transform writes nothing to Stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "no");
			t.transform(new DOMSource(FNode), new StreamResult(out));
		}
		catch (Exception e)
		{
			throw new EObnoRixError("Failed to write XML document", e);
		}
		byte[] b = out.toByteArray();
		Stream.write(b, 0, b.length);
	}

	/** Reads the document from the rest of Stream; without PreserveWhitespace, whitespace-only text is dropped. */
	public void loadFromStream(TElStream Stream, boolean PreserveWhitespace, short Flags, String Encoding, boolean Validate)
	{
		// Only the bytes from the current position to the end are read. n may fall short of the
		// buffer, so the parse uses n.
		byte[] b = new byte[(int)(Stream.getLength() - Stream.getPosition())];
		int n = Stream.read(b, 0, b.length);
		try
		{
			// FNode is assigned only after a successful parse, so invalid XML leaves the previous
			// document in place.
			FNode = factory().newDocumentBuilder().parse(new ByteArrayInputStream(b, 0, n));
		}
		catch (Exception e)
		{
			throw new EObnoRixError("Invalid XML document", e);
		}
		if (!PreserveWhitespace)
			dropWhitespace(FNode);
	}

	/** Removes the text nodes under Parent that hold only whitespace. */
	private static void dropWhitespace(Node Parent)
	{
		// Next is taken before any removal, because removeChild detaches the child from its
		// siblings.
		for (Node Child = Parent.getFirstChild(), Next; Child != null; Child = Next)
		{
			Next = Child.getNextSibling();
			// Only plain text nodes are dropped; CDATA sections are a different node type and
			// stay.
			if (Child.getNodeType() == Node.TEXT_NODE && Child.getNodeValue().trim().isEmpty())
				Parent.removeChild(Child);
			else
				dropWhitespace(Child);
		}
	}
}
