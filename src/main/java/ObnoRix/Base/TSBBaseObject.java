package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/** Base of the library's own objects. */
public class TSBBaseObject extends TObject
{
	/**
	 * Adds no state or behaviour to TObject.
	 */
	public TSBBaseObject()
	{
		super();
	}
}
