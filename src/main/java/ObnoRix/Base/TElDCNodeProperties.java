package ObnoRix.Base;

import java.util.HexFormat;

/**
 * Saves properties as the child nodes of one node, or loads them back: each property is a child
 * named after it, bytes are hex, enums their ordinal, and a list or RDN is a child with one child
 * per item. Params are never used, since XML writes them as attributes, which can neither repeat
 * nor start with a digit. Used one way for both directions: each method takes the
 * current value and returns the value to keep (when loading, the one read, or the one given when
 * the node has no such child).
 */
public class TElDCNodeProperties
{
	protected final TElDCNode FNode;
	protected final boolean FSaving;

	public TElDCNodeProperties(TElDCNode Node, boolean Saving)
	{
		FNode = Node;
		FSaving = Saving;
	}

	/** Saving: a new child called Name. Loading: the first child called Name, or null. */
	public TElDCNode child(String Name)
	{
		// Saving always adds a new child, so exchanging a property twice writes it twice.
		if (FSaving)
		{
			TElDCNode node = FNode.getNode(FNode.addNode());
			node.setName(Name);
			return node;
		}
		// Loading takes the first child with exactly this name; the match is case-sensitive.
		for (int i = 0; i < FNode.getNodeCount(); i++)
			if (FNode.getNode(i).getName().equals(Name))
				return FNode.getNode(i);
		return null;
	}

	public String string(String Name, String Value)
	{
		TElDCNode node = child(Name);
		if (FSaving)
			node.setValue(Value == null ? "" : Value);
		// When loading and the child is missing, Value comes back unchanged.
		return FSaving || node == null ? Value : node.getValue();
	}

	public byte[] bytes(String Name, byte[] Value)
	{
		// Hex text in both directions. Saving parses binaryToString's output back, so it must be
		// plain hex. Odd length or non-hex characters throw.
		return HexFormat.of().parseHex(string(Name, SBUtils.binaryToString(Value)));
	}

	public int integer(String Name, int Value)
	{
		// Decimal text; trim tolerates surrounding spaces, and a non-number throws
		// NumberFormatException.
		return Integer.parseInt(string(Name, Integer.toString(Value)).trim());
	}

	public <E extends Enum<E>> E enumeration(String Name, E Value)
	{
		// Stored as the ordinal, so reordering enum constants changes what saved data means. An
		// ordinal out of range throws ArrayIndexOutOfBoundsException.
		return Value.getDeclaringClass().getEnumConstants()[integer(Name, Value.ordinal())];
	}

	/** Items are children called Item, each holding one string. */
	public void list(String Name, TElStringList List)
	{
		TElDCNode node = child(Name);
		// Loading a node without this child leaves List unchanged.
		if (node == null)
			return;
		if (!FSaving)
			List.clear();
		int count = FSaving ? List.getCount() : node.getNodeCount();
		for (int i = 0; i < count; i++)
			if (FSaving)
				new TElDCNodeProperties(node, true).string("Item", List.getString(i));
			else
				List.add(node.getNode(i).getValue());
	}

	/** Attributes are children called Attribute, each with the children OID, Value and Tag. */
	public void rdn(String Name, TElRelativeDistinguishedName RDN)
	{
		TElDCNode node = child(Name);
		if (node == null)
			return;
		if (!FSaving)
			RDN.clear();
		int count = FSaving ? RDN.getCount() : node.getNodeCount();
		for (int i = 0; i < count; i++)
		{
			// Saving adds an Attribute child under node; loading reads the i-th child, whatever it
			// is named.
			TElDCNodeProperties item = new TElDCNodeProperties(FSaving ? new TElDCNodeProperties(node, true).child("Attribute") : node.getNode(i), FSaving);
			// When loading, these empty arrays are only the defaults for missing children.
			byte[] oid = item.bytes("OID", FSaving ? RDN.getOID(i) : new byte[0]);
			byte[] value = item.bytes("Value", FSaving ? RDN.getValue(i) : new byte[0]);
			// The cast keeps the low eight bits, so a stored 160 and a stored -96 both load as tag
			// 0xA0.
			byte tag = (byte)item.integer("Tag", FSaving ? RDN.getTag(i) : 0);
			if (!FSaving)
				RDN.add(oid, value, tag);
		}
	}
}
