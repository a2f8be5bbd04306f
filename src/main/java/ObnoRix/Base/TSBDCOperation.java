package ObnoRix.Base;

/** The operation a DC request asks for. */
public enum TSBDCOperation
{
	dcoNone,
	dcoSign,
	dcoPKCS7Sign;

	/**
	 * dcoNone is 0, dcoSign 1, dcoPKCS7Sign 2; declaration order sets these.
	 */
	public int fpcOrdinal()
	{
		return ordinal();
	}
}
