/*
 * Gathers the settings a PKCS#7 or CMS signing operation reads from a request's parameter
 * attributes. A new object holds defaults, and loadFromRDN overwrites each setting whose OID the
 * RDN carries, using the static readers of TElDCPKCS7SignOperationHandler. Flags, attribute lists,
 * content type and timestamp service ID go through the handler's readers with the current value as
 * default. Version, signing time and timestamp hash are read as raw bytes and converted here.
 * Getters copy byte arrays but hand out the attribute lists and the Date as the stored objects.
 */
package ObnoRix.Base;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import ObnoRix.DC.TElDCPKCS7SignLocals;
import ObnoRix.DC.TElDCPKCS7SignOperationHandler;

/**
 * The parameters of a PKCS#7 or CMS sign operation, as a request carries them in its parameter
 * RDN under the SB_OID_DC_PKCS7_* OIDs of SBDCPKIConstants.
 */
public class TElDCPKCS7SignParameters extends TSBBaseObject
{
	/**
	 * Defaults for a request that omits the matching parameter: message digests, signing time,
	 * content type and certificates in the SignedData are on, and every other flag is off.
	 */
	protected boolean FInsertMessageDigests = true;
	protected boolean FInsertSigningTime = true;
	protected boolean FInsertContentType = true;
	protected boolean FUseGeneralizedTimeFormat;
	protected boolean FIncludeCertsToSgnData = true;
	protected boolean FInsertSigningCertificateAttr;
	protected boolean FForceSigningCertificateV2Usage;
	protected boolean FIgnoreTimestampFailure;
	protected boolean FIncludeCertChain;
	protected boolean FUseUndefSize;
	protected boolean FTimestamp;
	/**
	 * Stays 0 unless the request carries a non-empty version value.
	 */
	protected int FSgnDataVersion;
	protected final TElPKCS7Attributes FCustomSignedAttributes = new TElPKCS7Attributes();
	protected final TElPKCS7Attributes FCustomUnsignedAttributes = new TElPKCS7Attributes();
	/**
	 * The encoded OID of PKCS#7 data content, the content type used unless the request names
	 * another.
	 */
	protected byte[] FContentType = SBStrUtils.strToOID("1.2.840.113549.1.7.1");
	/**
	 * Taken when the object is built, so a request without a signing time gets the moment of
	 * construction.
	 */
	protected Date FSigningTime = SBUtils.utcNow();
	protected byte[] FTimestampServiceID = new byte[0];
	protected int FTimestampHashAlgorithm = SBConstants.SB_ALG_SHA256;

	public TElDCPKCS7SignParameters()
	{
		super();
	}

	/** Reads the parameters RDN carries; those it lacks keep their values. */
	public void loadFromRDN(TElRelativeDistinguishedName RDN)
	{
		// Only InputPars is set, since the handler's static readers look parameters up through
		// these locals.
		TElDCPKCS7SignLocals Pars = new TElDCPKCS7SignLocals();
		Pars.InputPars = RDN;
		FInsertMessageDigests = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_INSERT_MESSAGE_DIGESTS, FInsertMessageDigests);
		FInsertSigningTime = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_INSERT_SIGNING_TIME, FInsertSigningTime);
		FInsertContentType = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_INSERT_CONTENT_TYPE, FInsertContentType);
		FUseGeneralizedTimeFormat = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_USE_GENERALIZED_TIME_FORMAT, FUseGeneralizedTimeFormat);
		FIncludeCertsToSgnData = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_INCLUDE_CERTS_TO_SGNDATA, FIncludeCertsToSgnData);
		FInsertSigningCertificateAttr = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_INSERT_SIGNING_CERTIFICATE_ATTR, FInsertSigningCertificateAttr);
		FForceSigningCertificateV2Usage = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_FORCE_SIGNING_CERTIFICATE_V2, FForceSigningCertificateV2Usage);
		FIgnoreTimestampFailure = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_IGNORE_TIMESTAMP_FAILURE, FIgnoreTimestampFailure);
		FIncludeCertChain = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_INCLUDE_CERT_CHAIN, FIncludeCertChain);
		FUseUndefSize = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_USE_UNDEF_SIZE, FUseUndefSize);
		FTimestamp = readBool(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_TIMESTAMP, FTimestamp);
		TElDCPKCS7SignOperationHandler.readAttributesParameter(Pars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_PKCS7_CUSTOM_SIGNED_ATTRIBUTES), FCustomSignedAttributes);
		TElDCPKCS7SignOperationHandler.readAttributesParameter(Pars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_PKCS7_CUSTOM_UNSIGNED_ATTRIBUTES), FCustomUnsignedAttributes);
		FContentType = TElDCPKCS7SignOperationHandler.readParameter(Pars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_PKCS7_CONTENT_TYPE), FContentType);
		FTimestampServiceID = TElDCPKCS7SignOperationHandler.readParameter(Pars, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_PKCS7_TIMESTAMP_SERVICE_ID), FTimestampServiceID);
		byte[] Value = read(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_SGNDATA_VERSION);
		// The bytes are read as an unsigned big-endian integer, so 01 gives 1 and 01 00 gives 256;
		// intValue keeps only the low 32 bits of longer values.
		if (Value.length > 0)
			FSgnDataVersion = new BigInteger(1, Value).intValue();
		Value = read(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_SIGNING_TIME);
		// The value is ASCII text in GeneralizedTime form, which SBUtils turns into a Date.
		if (Value.length > 0)
			FSigningTime = SBUtils.generalizedTimeToDateTime(new String(Value, StandardCharsets.US_ASCII));
		Value = read(Pars, SBDCPKIConstants.SB_OID_DC_PKCS7_TIMESTAMP_HASH_ALGORITHM);
		// The value is a hash algorithm OID, mapped to its SB_ALG constant for the timestamp
		// client.
		if (Value.length > 0)
			FTimestampHashAlgorithm = SBConstants.getHashAlgorithmByOID(Value);
	}

	private static boolean readBool(TElDCPKCS7SignLocals Pars, TByteArrayConst OID, boolean Def)
	{
		// TByteArrayConst.assign turns the OID into the byte array the handler's reader takes.
		return TElDCPKCS7SignOperationHandler.readBooleanParameter(Pars, TByteArrayConst.assign(OID), Def);
	}

	private static byte[] read(TElDCPKCS7SignLocals Pars, TByteArrayConst OID)
	{
		// An empty result means the parameter is absent or empty; callers check the length so that
		// either case leaves the field unchanged.
		return TElDCPKCS7SignOperationHandler.readParameter(Pars, TByteArrayConst.assign(OID), SBUtils.emptyArray());
	}

	public boolean getInsertMessageDigests()
	{
		return FInsertMessageDigests;
	}

	public boolean getInsertSigningTime()
	{
		return FInsertSigningTime;
	}

	public boolean getInsertContentType()
	{
		return FInsertContentType;
	}

	public boolean getUseGeneralizedTimeFormat()
	{
		return FUseGeneralizedTimeFormat;
	}

	public boolean getIncludeCertsToSgnData()
	{
		return FIncludeCertsToSgnData;
	}

	public boolean getInsertSigningCertificateAttr()
	{
		return FInsertSigningCertificateAttr;
	}

	public boolean getForceSigningCertificateV2Usage()
	{
		return FForceSigningCertificateV2Usage;
	}

	public boolean getIgnoreTimestampFailure()
	{
		return FIgnoreTimestampFailure;
	}

	public boolean getIncludeCertChain()
	{
		return FIncludeCertChain;
	}

	public boolean getUseUndefSize()
	{
		return FUseUndefSize;
	}

	public boolean getTimestamp()
	{
		return FTimestamp;
	}

	/** The SignedData version to write; 0 keeps the message's own. */
	public int getSgnDataVersion()
	{
		// Filled only by loadFromRDN from the SGNDATA_VERSION parameter.
		return FSgnDataVersion;
	}

	public TElPKCS7Attributes getCustomSignedAttributes()
	{
		return FCustomSignedAttributes;
	}

	public TElPKCS7Attributes getCustomUnsignedAttributes()
	{
		return FCustomUnsignedAttributes;
	}

	public byte[] getContentType()
	{
		// Returns a copy, so changing the result does not change the stored content type.
		return SBUtils.cloneArray(FContentType);
	}

	public Date getSigningTime()
	{
		// Returns the stored Date object, not a copy.
		return FSigningTime;
	}

	public byte[] getTimestampServiceID()
	{
		return SBUtils.cloneArray(FTimestampServiceID);
	}

	public int getTimestampHashAlgorithm()
	{
		return FTimestampHashAlgorithm;
	}
}
