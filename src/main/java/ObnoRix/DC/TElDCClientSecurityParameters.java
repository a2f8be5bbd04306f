package ObnoRix.DC;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.TElCustomCertStorage;

/** The client's request-signing settings. */
public class TElDCClientSecurityParameters
{
	/**
	 * Null until set, and only the reference is stored, so the caller keeps the storage alive.
	 */
	protected TElCustomCertStorage FCertStorage;
	/**
	 * SHA-256 unless set; the setter stores any value without checking it.
	 */
	protected int FHashAlgorithm = SBConstants.SB_ALG_SHA256;
	/**
	 * False by default, so only the signature is sent.
	 */
	protected boolean FIncludeCertificates;

	public TElDCClientSecurityParameters()
	{
	}

	/** The certificates; the first one with a private key signs. Not owned. */
	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	public void setCertStorage(TElCustomCertStorage Value)
	{
		FCertStorage = Value;
	}

	/** The algorithm of the hash that is signed. */
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	/** Whether the signer's certificates are sent along with the signature. */
	public boolean getIncludeCertificates()
	{
		return FIncludeCertificates;
	}

	public void setIncludeCertificates(boolean Value)
	{
		FIncludeCertificates = Value;
	}
}
