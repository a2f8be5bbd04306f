package ObnoRix.Base;

import java.util.Comparator;

/** Orders messages by ID: the order in which a request signature covers its targets. */
public class TElDCSigMessageSortComparer extends TSBBaseObject implements Comparator<Object>
{
	public TElDCSigMessageSortComparer()
	{
		super();
	}

	/**
	 * Both arguments must be TElDCBaseMessage instances; anything else throws ClassCastException.
	 */
	public int compare(Object O1, Object O2)
	{
		return ((TElDCBaseMessage)O1).getID().compareTo(((TElDCBaseMessage)O2).getID());
	}
}
