// Replacement for the Free Pascal runtime record TMethod (org.freepascal.rtl is not served by any
// registry): a method pointer, the bound method and its target.
package org.freepascal.rtl;

public class TMethod
{
	/** The bound java.lang.reflect.Method, null when unbound. */
	public Object code;
	/** The target the method is called on (a Class for a static method). */
	public Object data;

	public TMethod()
	{
	}

	public TMethod(Object code, Object data)
	{
		this.code = code;
		this.data = data;
	}
}
