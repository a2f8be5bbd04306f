package ObnoRix.Base;

/** A list of byte arrays; sort orders them bytewise (unsigned), shorter first on a common prefix. */
public class TElByteArrayList
{
	protected final java.util.ArrayList<byte[]> FItems = new java.util.ArrayList<byte[]>();

	public TElByteArrayList()
	{
	}

	/**
	 * Stores Item itself, not a copy, and returns its index.
	 */
	public int add(byte[] Item)
	{
		FItems.add(Item);
		return FItems.size() - 1;
	}

	public void sort()
	{
		// The comparison is unsigned, so 0x80 sorts after 0x7F; on a common prefix the shorter
		// array comes first.
		FItems.sort(java.util.Arrays::compareUnsigned);
	}

	public int getCount()
	{
		return FItems.size();
	}

	public byte[] getItem(int Index)
	{
		return FItems.get(Index);
	}

	public void clear()
	{
		FItems.clear();
	}
}
