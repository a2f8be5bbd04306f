/*
 * Holds one TElDCRequestFactory, created when the class loads and returned to every caller.
 */
package ObnoRix.Base;

/** The shared DC request factory. */
public final class SBDCDef
{
	private static final TElDCRequestFactory FDefaultFactory = new TElDCRequestFactory();

	private SBDCDef()
	{
	}

	public static TElDCRequestFactory defaultDCRequestFactory()
	{
		return FDefaultFactory;
	}
}
