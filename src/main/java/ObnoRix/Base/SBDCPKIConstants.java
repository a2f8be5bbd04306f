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

	// Parameters of the PKCS#7 and CMS sign operations (TElDCPKCS7SignParameters.loadFromRDN),
	// read from a request's parameter RDN. A flag is one byte (non-zero: true); a version an
	// unsigned big-endian integer; attributes a DER SET OF Attribute; a content type or hash
	// algorithm the DER content octets of its OID; a signing time GeneralizedTime text
	// ("yyyyMMddHHmmssZ"); the timestamp service ID any bytes, handed to OnTSPClientNeeded.
	public static final TByteArrayConst SB_OID_DC_PKCS7_INSERT_MESSAGE_DIGESTS = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.1"));
	/**
	 * Each parameter has its own sub-arc under .3. A new one takes the next free number (.3.19).
	 * Two parameters sharing one would be indistinguishable in an RDN.
	 */
	public static final TByteArrayConst SB_OID_DC_PKCS7_INSERT_SIGNING_TIME = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.2"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_INSERT_CONTENT_TYPE = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.3"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_USE_GENERALIZED_TIME_FORMAT = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.4"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_INCLUDE_CERTS_TO_SGNDATA = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.5"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_INSERT_SIGNING_CERTIFICATE_ATTR = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.6"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_FORCE_SIGNING_CERTIFICATE_V2 = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.7"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_IGNORE_TIMESTAMP_FAILURE = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.8"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_INCLUDE_CERT_CHAIN = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.9"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_USE_UNDEF_SIZE = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.10"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_TIMESTAMP = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.11"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_SGNDATA_VERSION = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.12"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_CUSTOM_SIGNED_ATTRIBUTES = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.13"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_CUSTOM_UNSIGNED_ATTRIBUTES = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.14"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_CONTENT_TYPE = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.15"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_SIGNING_TIME = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.16"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_TIMESTAMP_SERVICE_ID = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.17"));
	public static final TByteArrayConst SB_OID_DC_PKCS7_TIMESTAMP_HASH_ALGORITHM = new TByteArrayConst(SBStrUtils.strToOID(SB_OID_DC_ARC + ".3.18"));

	private SBDCPKIConstants()
	{
	}
}
