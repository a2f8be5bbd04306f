/*
 * Round-trip tests for three TElDCNode encodings: ASN.1, which is also used when the encoding is
 * null, canonical, and XML. tree() builds a root with two params and two children, in the given
 * order or reversed; assertSameTree compares name, value, the params in order, and the children
 * recursively. encode and decode pass the bytes through a TElMemoryStream. The tests also check
 * that malformed ASN.1 and truncated canonical data are rejected and that XML indentation is not
 * kept as a value.
 */
package ObnoRix.DC;

import static org.junit.Assert.*;

import ObnoRix.Base.EElDCEncodingError;
import ObnoRix.Base.TElDCEncoding;
import ObnoRix.Base.TElDCNode;
import ObnoRix.Base.TElMemoryStream;

import org.junit.Test;

public class EncodingTest
{
	static TElDCNode tree(boolean reversed)
	{
		TElDCNode root = new TElDCNode();
		root.setName("root");
		// The reversed order lets the canonical test show that its output does not depend on
		// insertion order; "c=" has an empty value.
		String[] params = reversed ? new String[]{"c=", "a=b"} : new String[]{"a=b", "c="};
		for (String p : params)
			root.getParams().add(p);
		String[] kids = reversed ? new String[]{"second", "first"} : new String[]{"first", "second"};
		for (String k : kids)
		{
			// addNode returns an index, which getNode turns into the new child.
			TElDCNode child = root.getNode(root.addNode());
			child.setName(k);
			child.setValue("v-" + k);
			child.getParams().add("p=" + k);
		}
		return root;
	}

	static void assertSameTree(TElDCNode expected, TElDCNode actual)
	{
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getValue(), actual.getValue());
		assertEquals(expected.getParams().getCount(), actual.getParams().getCount());
		for (int i = 0; i < expected.getParams().getCount(); i++)
			assertEquals(expected.getParams().getString(i), actual.getParams().getString(i));
		assertEquals(expected.getNodeCount(), actual.getNodeCount());
		for (int i = 0; i < expected.getNodeCount(); i++)
			assertSameTree(expected.getNode(i), actual.getNode(i));
	}

	static byte[] encode(TElDCEncoding enc, TElDCNode node)
	{
		TElMemoryStream ms = new TElMemoryStream();
		node.saveToStream(ms, enc);
		// The length is narrowed to int; test trees are small.
		byte[] b = new byte[(int)ms.getLength()];
		ms.setPosition(0);
		ms.read(b, 0, b.length);
		return b;
	}

	static TElDCNode decode(TElDCEncoding enc, byte[] data)
	{
		TElMemoryStream ms = new TElMemoryStream();
		ms.write(data, 0, data.length);
		ms.setPosition(0);
		TElDCNode node = new TElDCNode();
		node.loadFromStream(ms, 0, enc);
		return node;
	}

	@Test
	public void asn1RoundTripAndDefault()
	{
		TElDCNode root = tree(false);
		root.setValue("top");
		byte[] data = encode(new TElDCASN1Encoding(), root);
		assertSameTree(root, decode(new TElDCASN1Encoding(), data));
		// A null encoding must give the same bytes as the ASN.1 encoding and decode them the same
		// way.
		assertArrayEquals(data, encode(null, root));
		assertSameTree(root, decode(null, data));
	}

	@Test
	public void asn1RejectsInvalidNodes()
	{
		// Both inputs must fail with the same "Invalid node" message.
		byte[][] bad = {
			{0x30, 0x06, (byte)0x81, 0x01, 0x76, (byte)0x80, 0x01, 0x6E},
			{0x30, 0x04, (byte)0xA3, 0x02, 0x31, 0x00},
		};
		for (byte[] b : bad)
			try
			{
				decode(new TElDCASN1Encoding(), b);
				fail();
			}
			catch (EElDCEncodingError e)
			{
				assertEquals("Invalid node", e.getMessage());
			}
	}

	@Test
	public void canonicalIsOrderIndependentAndRoundTrips()
	{
		byte[] data = encode(new TElDCCanonEncoding(), tree(false));
		// The reversed tree must encode to exactly the same bytes.
		assertArrayEquals(data, encode(new TElDCCanonEncoding(), tree(true)));
		// decoding gives the canonical order, which encodes to the same bytes
		assertArrayEquals(data, encode(new TElDCCanonEncoding(), decode(new TElDCCanonEncoding(), data)));
		try
		{
			// Dropping the last three bytes must give "Invalid format".
			decode(new TElDCCanonEncoding(), java.util.Arrays.copyOf(data, data.length - 3));
			fail();
		}
		catch (EElDCEncodingError e)
		{
			assertEquals("Invalid format", e.getMessage());
		}
	}

	@Test
	public void xmlRoundTrip()
	{
		TElDCNode root = tree(false);
		// Adds a grandchild named "leaf" and gives its parent an empty value, so the XML form
		// holds both nesting and an empty text.
		root.getNode(0).getNode(root.getNode(0).addNode()).setName("leaf");
		root.getNode(0).setValue("");
		assertSameTree(root, decode(new TElDCXMLEncoding(), encode(new TElDCXMLEncoding(), root)));
	}

	@Test
	public void xmlIgnoresIndentation()
	{
		// The newlines and spaces around Line must not become Order's value.
		TElDCNode order = decode(new TElDCXMLEncoding(), "<Order>\n  <Line>3 x widget</Line>\n</Order>\n".getBytes());
		assertEquals("", order.getValue());
		assertEquals(1, order.getNodeCount());
		assertEquals("Line", order.getNode(0).getName());
		assertEquals("3 x widget", order.getNode(0).getValue());
	}
}
