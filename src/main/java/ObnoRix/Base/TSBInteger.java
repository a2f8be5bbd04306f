package ObnoRix.Base;

/** Holder of an int, passed where a value is returned through a parameter. */
public class TSBInteger
{
	public int Value;

	public TSBInteger()
	{
	}

	public static TSBInteger assign(int Value)
	{
		TSBInteger result = new TSBInteger();
		result.Value = Value;
		return result;
	}

	/**
	 * Reads Value; a null holder throws NullPointerException.
	 */
	public static int assign(TSBInteger Value)
	{
		return Value.Value;
	}

	public void fpcDeepCopy(TSBInteger Dest)
	{
		// Dest must already exist; only its Value changes.
		Dest.Value = Value;
	}
}
