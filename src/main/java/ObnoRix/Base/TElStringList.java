/*
 * Keeps strings in the order they were added; name and value split an item at its first '=', so
 * "k=a=b" gives "k" and "a=b".
 */
package ObnoRix.Base;

/** A list of strings; "name=value" items can be read by name and value. */
public class TElStringList
{
	protected final java.util.ArrayList<String> FItems = new java.util.ArrayList<String>();

	public TElStringList()
	{
	}

	public int add(String S)
	{
		FItems.add(S);
		// Returns the new item's index, which is always the last one; duplicates are kept.
		return FItems.size() - 1;
	}

	public int getCount()
	{
		return FItems.size();
	}

	public String getString(int Index)
	{
		return FItems.get(Index);
	}

	public String name(int Index)
	{
		String s = FItems.get(Index);
		int p = s.indexOf('=');
		return p < 0 ? s : s.substring(0, p);
	}

	public String value(int Index)
	{
		String s = FItems.get(Index);
		int p = s.indexOf('=');
		// An item without '=' has an empty value, while name returns the whole item.
		return p < 0 ? "" : s.substring(p + 1);
	}

	public int indexOf(String S)
	{
		return FItems.indexOf(S);
	}

	public void assign(TElStringList Source)
	{
		FItems.clear();
		FItems.addAll(Source.FItems);
	}

	public void clear()
	{
		FItems.clear();
	}
}
