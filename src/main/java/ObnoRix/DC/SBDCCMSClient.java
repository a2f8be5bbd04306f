package ObnoRix.DC;

/** Constants of the CMS (PKCS#7) request signatures. */
public final class SBDCCMSClient
{
	/** Type of a CMS request signature: the name of both CMS request signature handlers. */
	public static final String SB_DC_SIGTYPE_PKCS7 = "pkcs7";

	/**
	 * Never instantiated; the class only holds the constant.
	 */
	private SBDCCMSClient()
	{
	}
}
