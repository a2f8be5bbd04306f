package ObnoRix.Base;

/** OIDs of the DC PKI attributes (the keys a signer returns in a response's KeysRDN). */
public final class SBDCPKIConstants
{
	/**
	 * This project's own OID arc: 2.25 followed by a UUID (ITU-T X.667), generated for this
	 * library, so it names no organisation. Its sub-arcs are allocated here.
	 */
	private static final String SB_OID_DC_ARC = "2.25.62203278570228565834900933555091999670";

	/** The certificate that made the signature. */
	public static final TByteArrayConst SB_OID_DC_SIGNING_CERTIFICATE = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".1"));
	/** Any other certificate returned with the signature (the chain). */
	public static final TByteArrayConst SB_OID_DC_CERTIFICATE = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".2"));

	private SBDCPKIConstants()
	{
	}
}
