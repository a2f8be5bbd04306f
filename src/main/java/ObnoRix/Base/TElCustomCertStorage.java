package ObnoRix.Base;

import java.util.Arrays;

/** A list of certificates. */
public abstract class TElCustomCertStorage extends TSBBaseObject
{
	protected TElCustomCertStorage()
	{
		super();
	}

	/**
	 * indexOf and getIssuerCertificate call this on every loop step.
	 */
	public abstract int getCount();

	public abstract TElX509Certificate getCertificate(int Index);

	/** Adds a copy of Certificate, with its private key only when CopyPrivateKey; returns its index. */
	public abstract int add(TElX509Certificate Certificate, boolean CopyPrivateKey);

	public abstract void clear();

	/** The index of the certificate with the same encoding as Certificate, or -1. */
	public int indexOf(TElX509Certificate Certificate)
	{
		// Two distinct objects match when their encodings are byte-for-byte equal.
		for (int i = 0; i < getCount(); i++)
			if (Arrays.equals(getCertificate(i).getCertificateBinary(), Certificate.getCertificateBinary()))
				return i;
		return -1;
	}

	/**
	 * The index of the certificate whose subject is Certificate's issuer and whose key verifies
	 * Certificate, or -1.
	 */
	public int getIssuerCertificate(TElX509Certificate Certificate)
	{
		// The first certificate in storage order that qualifies wins; an empty storage gives -1.
		for (int i = 0; i < getCount(); i++)
			if (Certificate.isIssuedBy(getCertificate(i)))
				return i;
		return -1;
	}
}
