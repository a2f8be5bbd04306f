/*
 * Adds Count- and Item-style accessors to java.util.ArrayList; add(TObject) appends and returns
 * the new item's index.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/** A list of objects with index-returning add. */
public class ArrayList extends java.util.ArrayList<Object>
{
	public ArrayList()
	{
		super();
	}

	public int add(TObject Item)
	{
		super.add(Item);
		// The index of the item just appended, always the last one.
		return size() - 1;
	}

	public Object getItem(int Index)
	{
		return get(Index);
	}

	public int getCount()
	{
		return size();
	}

	public void removeAt(int Index)
	{
		remove(Index);
	}
}
