package ObnoRix.PKI;

/** Signing options of a CMS signature (TElCMSSignature.getSigningOptions): bit flags. */
public final class SBCMS
{
	/**
	 * Each option is a distinct bit, so options combine with | and are tested with &. The default
	 * of a new signature is 1|2|4|16 = 23.
	 */
	public static final int csoInsertMessageDigests = 1;
	public static final int csoInsertSigningTime = 2;
	public static final int csoInsertContentType = 4;
	/**
	 * Only read when csoInsertSigningTime is set.
	 */
	public static final int csoUseGeneralizedTimeFormat = 8;
	/** The signer's certificate (and its chain from the storage given to sign) goes into the message. */
	public static final int csoIncludeCertToMessage = 16;
	/** A signing-certificate attribute naming the signer's certificate goes into the signed attributes. */
	public static final int csoIncludeCertToAttributes = 32;
	/** That attribute is SigningCertificateV2 even where the fingerprint algorithm is SHA-1. */
	public static final int csoForceSigningCertificateV2Usage = 64;

	private SBCMS()
	{
	}
}
