package ObnoRix.Base;

import java.util.Arrays;

/** A list of attributes: an OID (its DER content bytes), a value and the value's ASN.1 tag. */
public class TElRelativeDistinguishedName
{
	/**
	 * The three lists run in parallel: index i of each is one attribute.
	 */
	protected final java.util.ArrayList<byte[]> FOIDs = new java.util.ArrayList<byte[]>();
	protected final java.util.ArrayList<byte[]> FValues = new java.util.ArrayList<byte[]>();
	protected final java.util.ArrayList<Byte> FTags = new java.util.ArrayList<Byte>();

	public TElRelativeDistinguishedName()
	{
	}

	public int getCount()
	{
		return FOIDs.size();
	}

	public byte[] getOID(int Index)
	{
		return SBUtils.cloneArray(FOIDs.get(Index));
	}

	public byte[] getValue(int Index)
	{
		return SBUtils.cloneArray(FValues.get(Index));
	}

	public byte getTag(int Index)
	{
		// Tags are not compared by contains.
		return FTags.get(Index);
	}

	public int add(byte[] OID, byte[] Value, byte Tag)
	{
		FOIDs.add(SBUtils.cloneArray(OID));
		FValues.add(SBUtils.cloneArray(Value));
		FTags.add(Tag);
		return FOIDs.size() - 1;
	}

	public void clear()
	{
		FOIDs.clear();
		FValues.clear();
		FTags.clear();
	}

	private boolean has(byte[] OID, byte[] Value)
	{
		for (int i = 0; i < FOIDs.size(); i++)
			if (Arrays.equals(FOIDs.get(i), OID) && Arrays.equals(FValues.get(i), Value))
				return true;
		return false;
	}

	/**
	 * True when every attribute of RDN is here too; unless Partial, every attribute here must
	 * also be in RDN.
	 */
	public boolean contains(TElRelativeDistinguishedName RDN, boolean Partial)
	{
		// Duplicates count once, since has finds any match.
		for (int i = 0; i < RDN.getCount(); i++)
			if (!has(RDN.FOIDs.get(i), RDN.FValues.get(i)))
				return false;
		// The reverse check makes a full match mean the same attributes in any order. For example,
		// {CN=a, O=b} contains {CN=a} only when Partial.
		return Partial || RDN.contains(this, true);
	}

	/** Adds the attributes of this list to Dest. */
	public void copyTo(TElRelativeDistinguishedName Dest)
	{
		for (int i = 0; i < getCount(); i++)
			Dest.add(FOIDs.get(i), FValues.get(i), FTags.get(i));
	}

	/** Replaces the attributes of this list with those of Source. */
	public void assign(TElRelativeDistinguishedName Source)
	{
		clear();
		Source.copyTo(this);
	}
}
