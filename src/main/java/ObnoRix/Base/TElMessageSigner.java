package ObnoRix.Base;

import java.util.Date;

import ObnoRix.PKI.SBCMS;
import ObnoRix.PKI.TElCMSSignature;
import ObnoRix.PKI.TElSignedCMSMessage;

/**
 * Makes a PKCS#7 signed-data message through TElSignedCMSMessage, signed with the first
 * certificate of CertStorage that has a private key.
 */
public class TElMessageSigner extends TSBBaseObject
{
	/** Signing options (getSigningOptions): bit flags. */
	public static final short soInsertMessageDigests = 1;
	/**
	 * Options combine with |. The default is 1 | 16 = 17.
	 */
	public static final short soIgnoreTimestampFailure = 2;
	public static final short soInsertSigningTime = 16;
	public static final short soUseGeneralizedTimeFormat = 32;

	/** Results of sign besides 0 (success). */
	public static final int SB_MESSAGE_ERROR_BUFFER_TOO_SMALL = 0x2001;
	public static final int SB_MESSAGE_ERROR_NO_CERTIFICATE = 0x2002;
	public static final int SB_MESSAGE_ERROR_SIGNING_FAILED = 0x2003;
	public static final int SB_MESSAGE_ERROR_TIMESTAMPING_FAILED = 0x2004;

	/**
	 * Room added to the size a too-small buffer reports, so that the next call fits even where
	 * its signature value or timestamp comes out a little longer.
	 */
	private static final int SIZE_MARGIN = 256;

	protected boolean FInputIsHash;
	protected TElCustomCertStorage FCertStorage;
	protected int FHashAlgorithm = SBConstants.SB_ALG_SHA256;
	protected final TElPKCS7Attributes FAuthenticatedAttributes = new TElPKCS7Attributes();
	protected final TElPKCS7Attributes FUnauthenticatedAttributes = new TElPKCS7Attributes();
	protected byte[] FContentType = SBStrUtils.strToOID("1.2.840.113549.1.7.1");
	protected Date FSigningTime;
	protected boolean FIncludeCertificates = true;
	protected boolean FIncludeChain;
	protected boolean FUseUndefSize;
	/**
	 * Defaults are message digests and signing time.
	 */
	protected short FSigningOptions = soInsertMessageDigests | soInsertSigningTime;
	protected TElCustomTSPClient FTSPClient;

	public TElMessageSigner(Object Owner)
	{
		super();
	}

	/** Whether the input of sign is the digest of the data rather than the data. */
	public void setInputIsHash(boolean Value)
	{
		FInputIsHash = Value;
	}

	/** Only public-key signatures are made, so the type is not kept. */
	public void setSignatureType(TSBMessageSignatureType Value)
	{
	}

	public void setCertStorage(TElCustomCertStorage Value)
	{
		FCertStorage = Value;
	}

	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	public TElPKCS7Attributes getAuthenticatedAttributes()
	{
		return FAuthenticatedAttributes;
	}

	public TElPKCS7Attributes getUnauthenticatedAttributes()
	{
		return FUnauthenticatedAttributes;
	}

	public void setContentType(byte[] Value)
	{
		FContentType = SBUtils.cloneArray(Value);
	}

	public void setSigningTime(Date Value)
	{
		FSigningTime = Value;
	}

	public void setIncludeCertificates(boolean Value)
	{
		FIncludeCertificates = Value;
	}

	/** With IncludeCertificates, also the signer's issuers found in CertStorage go in. */
	public void setIncludeChain(boolean Value)
	{
		FIncludeChain = Value;
	}

	public void setUseUndefSize(boolean Value)
	{
		FUseUndefSize = Value;
	}

	public short getSigningOptions()
	{
		return FSigningOptions;
	}

	public void setSigningOptions(short Value)
	{
		FSigningOptions = Value;
	}

	/** When set, the signature is timestamped through it. */
	public void setTSPClient(TElCustomTSPClient Value)
	{
		FTSPClient = Value;
	}

	private boolean hasOption(short Option)
	{
		return (FSigningOptions & Option) != 0;
	}

	/**
	 * Signs InSize bytes of InBuffer into OutBuffer from OutOffset; returns 0 on success, else an
	 * error code. OutSize holds the room in OutBuffer: when it is too small it receives the size
	 * to provide and nothing is written; otherwise it receives the size written.
	 */
	public int sign(byte[] InBuffer, int InOffset, int InSize, byte[] OutBuffer, int OutOffset, TSBInteger OutSize, boolean Detached)
	{
		TElX509Certificate Cert = null;
		// The first certificate in storage order that has a private key signs. With no storage at
		// all the result is SB_MESSAGE_ERROR_NO_CERTIFICATE.
		for (int i = 0; FCertStorage != null && i < FCertStorage.getCount() && Cert == null; i++)
			if (FCertStorage.getCertificate(i).getPrivateKeyExists())
				Cert = FCertStorage.getCertificate(i);
		if (Cert == null)
			return SB_MESSAGE_ERROR_NO_CERTIFICATE;
		byte[] Result;
		TElSignedCMSMessage CMS = new TElSignedCMSMessage();
		try
		{
			CMS.createNew(InBuffer, InOffset, InSize);
			CMS.getContent().setContentIsHash(FInputIsHash);
			CMS.setDetached(Detached);
			CMS.setUseUndefSize(FUseUndefSize);
			TElCMSSignature Sig = CMS.getSignature(CMS.addSignature());
			Sig.setDigestAlgorithm(FHashAlgorithm);
			// The content-type attribute is always inserted. The other attributes follow the
			// options.
			Sig.setSigningOptions(SBCMS.csoInsertContentType
				| (hasOption(soInsertMessageDigests) ? SBCMS.csoInsertMessageDigests : 0)
				| (hasOption(soInsertSigningTime) ? SBCMS.csoInsertSigningTime : 0)
				| (hasOption(soUseGeneralizedTimeFormat) ? SBCMS.csoUseGeneralizedTimeFormat : 0)
				| (FIncludeCertificates ? SBCMS.csoIncludeCertToMessage : 0));
			Sig.setContentType(FContentType);
			Sig.setSigningTime(FSigningTime);
			// The custom attributes are appended to any the signature already holds.
			FAuthenticatedAttributes.copy(Sig.getCustomSignedAttributes());
			FUnauthenticatedAttributes.copy(Sig.getCustomUnsignedAttributes());
			try
			{
				// Only EObnoRixError maps to an error code; other exceptions reach the caller. The
				// whole storage is offered for building the chain.
				Sig.sign(Cert, FIncludeChain ? FCertStorage : null);
			}
			catch (EObnoRixError E)
			{
				return SB_MESSAGE_ERROR_SIGNING_FAILED;
			}
			if (FTSPClient != null)
				try
				{
					// With soIgnoreTimestampFailure a failed timestamp is skipped and the
					// signature is saved without one.
					Sig.addTimestamp(FTSPClient);
				}
				catch (RuntimeException E)
				{
					if (!hasOption(soIgnoreTimestampFailure))
						return SB_MESSAGE_ERROR_TIMESTAMPING_FAILED;
				}
			// These early returns still pass through the finally below, which frees the message.
			TElMemoryStream MS = new TElMemoryStream();
			try
			{
				CMS.save(MS);
				Result = new byte[(int)MS.getLength()];
				MS.setPosition(0);
				MS.read(Result, 0, Result.length);
			}
			finally
			{
				MS.Free();
			}
		}
		finally
		{
			CMS.Free();
		}
		// Every call signs anew, so a retry after a too-small buffer repeats the work. For
		// example, 1500 bytes needed reports 1756 in OutSize.
		if (OutSize.Value < Result.length)
		{
			OutSize.Value = Result.length + SIZE_MARGIN;
			return SB_MESSAGE_ERROR_BUFFER_TOO_SMALL;
		}
		// OutBuffer must have OutSize bytes from OutOffset; only OutSize is checked against the
		// result.
		System.arraycopy(Result, 0, OutBuffer, OutOffset, Result.length);
		OutSize.Value = Result.length;
		return 0;
	}
}
