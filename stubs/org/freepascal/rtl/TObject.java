// Replacement for the Free Pascal runtime class TObject (org.freepascal.rtl is not served by any
// registry): the root of the object hierarchy, with an overridable destructor.
package org.freepascal.rtl;

public class TObject
{
	public TObject()
	{
	}

	/** Destructor; does nothing here, subclasses release what they own. */
	public void Destroy()
	{
	}

	public void Free()
	{
		Destroy();
	}
}
