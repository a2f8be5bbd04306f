package ObnoRix.Base;

import ObnoRix.DC.SBDCASN1Enc;

/** A node of a DC tree: a name, a value, "name=value" params and child nodes. */
public class TElDCNode extends TSBBaseObject
{
	protected String FName = "";
	protected String FValue = "";
	protected final TElStringList FParams = new TElStringList();
	/**
	 * Children keep their insertion order, which loading by position depends on.
	 */
	protected final java.util.ArrayList<TElDCNode> FNodes = new java.util.ArrayList<TElDCNode>();

	public TElDCNode()
	{
		super();
	}

	public String getName()
	{
		return FName;
	}

	public void setName(String Value)
	{
		FName = Value;
	}

	public String getValue()
	{
		return FValue;
	}

	public void setValue(String Value)
	{
		FValue = Value;
	}

	public TElStringList getParams()
	{
		return FParams;
	}

	/**
	 * Returns the index of a new empty child; get the child itself with getNode.
	 */
	public int addNode()
	{
		FNodes.add(new TElDCNode());
		return FNodes.size() - 1;
	}

	public TElDCNode getNode(int Index)
	{
		return FNodes.get(Index);
	}

	public int getNodeCount()
	{
		return FNodes.size();
	}

	/** The value of the first direct child called Name, or Def when there is none. */
	public String readString(String Name, String Def, boolean CaseSensitive)
	{
		// Only direct children are searched, in order, so the first one with the name wins.
		for (TElDCNode node : FNodes)
			if (CaseSensitive ? node.FName.equals(Name) : node.FName.equalsIgnoreCase(Name))
				return node.FValue;
		return Def;
	}

	/** Reads this node with Encoding, or with the ASN.1 encoding when it is null. */
	public void loadFromStream(TElStream Stream, int Count, TElDCEncoding Encoding)
	{
		(Encoding != null ? Encoding : SBDCASN1Enc.dcasn1Encoding()).decode(this, Stream, Count);
	}

	/** Writes this node with Encoding, or with the ASN.1 encoding when it is null. */
	public void saveToStream(TElStream Stream, TElDCEncoding Encoding)
	{
		(Encoding != null ? Encoding : SBDCASN1Enc.dcasn1Encoding()).encode(this, Stream);
	}
}
