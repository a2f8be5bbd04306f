package ObnoRix.Base;

/** Holder of a boolean, passed where a value is returned through a parameter. */
public class TSBBoolean
{
	public boolean Value;

	public TSBBoolean()
	{
	}

	public static TSBBoolean assign(boolean Value)
	{
		TSBBoolean result = new TSBBoolean();
		result.Value = Value;
		return result;
	}

	/**
	 * A null holder throws NullPointerException; there is no default.
	 */
	public static boolean assign(TSBBoolean Value)
	{
		return Value.Value;
	}

	public static boolean not(TSBBoolean Value)
	{
		return !Value.Value;
	}

	/**
	 * Copies the value into an existing Dest; Dest itself is not replaced.
	 */
	public void fpcDeepCopy(TSBBoolean Dest)
	{
		Dest.Value = Value;
	}
}
