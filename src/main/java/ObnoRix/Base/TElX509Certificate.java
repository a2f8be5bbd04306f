package ObnoRix.Base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * One X.509 certificate (DER, parsed by the JDK) and, when loaded with loadKeyFromBuffer, its
 * private key.
 */
public class TElX509Certificate extends TSBBaseObject
{
	protected byte[] FData = new byte[0];
	protected X509Certificate FCert;
	protected PrivateKey FPrivateKey;

	public TElX509Certificate(Object Owner)
	{
		super();
	}

	/** Loads a DER certificate and drops the private key held before; throws when it is not one. */
	public void loadFromBuffer(byte[] Buffer, int Offset, int Size)
	{
		// Cleared first, so a failed load leaves an empty object, never the previous certificate
		// or key.
		FCert = null;
		FData = new byte[0];
		FPrivateKey = null;
		try
		{
			FCert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Buffer, Offset, Size));
			// FData holds the DER encoding even when the input was PEM, which the JDK factory also
			// accepts.
			FData = FCert.getEncoded();
		}
		catch (Exception e)
		{
			FCert = null;
			throw new EObnoRixError("Invalid certificate", e);
		}
	}

	/** Loads the certificate's private key from a PKCS#8 DER PrivateKeyInfo. */
	public void loadKeyFromBuffer(byte[] Buffer, int Offset, int Size)
	{
		try
		{
			// On a parse failure this throws, and the key held before stays. Nothing here checks
			// that the key matches the certificate.
			FPrivateKey = new JcaPEMKeyConverter().getPrivateKey(PrivateKeyInfo.getInstance(SBUtils.cloneArray(Buffer, Offset, Size)));
		}
		catch (Exception e)
		{
			throw new EObnoRixError("Invalid private key", e);
		}
	}

	/**
	 * Two-pass save of the DER certificate: when Size[0] is below the size needed, Size[0] is set
	 * to it and nothing is written; otherwise Buffer[0] receives the certificate.
	 */
	public void saveToBuffer(byte[][] Buffer, int[] Size)
	{
		// Only Size[0] is checked, so Buffer[0] must really hold that many bytes. For example,
		// with Size[0] = 0 a 1200-byte certificate only sets Size[0] to 1200; a second call with a
		// 1200-byte buffer copies it.
		if (Size[0] >= FData.length)
			System.arraycopy(FData, 0, Buffer[0], 0, FData.length);
		// This is set in both passes: to the needed size on the first and to the written size on
		// the second.
		Size[0] = FData.length;
	}

	public byte[] getCertificateBinary()
	{
		return SBUtils.cloneArray(FData);
	}

	public int getCertificateSize()
	{
		return FData.length;
	}

	public boolean getPrivateKeyExists()
	{
		return FPrivateKey != null;
	}

	/** The private key, or null when none is loaded. */
	public PrivateKey getPrivateKey()
	{
		return FPrivateKey;
	}

	/** 0 for an RSA key, 1 for an EC key, -1 for any other or no certificate. */
	public int getPublicKeyAlgorithm()
	{
		// The JDK key interfaces decide the type here, not the algorithm OID in the certificate.
		PublicKey key = FCert == null ? null : FCert.getPublicKey();
		return key instanceof RSAPublicKey ? 0 : key instanceof ECPublicKey ? 1 : -1;
	}

	/** A new TElRSAKeyMaterial or TElECKeyMaterial with the keys; null for other key types. */
	public TElKeyMaterial getKeyMaterial()
	{
		switch (getPublicKeyAlgorithm())
		{
			case 0:
				// FCert is non-null here, since getPublicKeyAlgorithm returns -1 without a
				// certificate. FPrivateKey is passed even when null.
				return new TElRSAKeyMaterial(FCert.getPublicKey(), FPrivateKey);
			case 1:
				return new TElECKeyMaterial(FCert.getPublicKey(), FPrivateKey);
			default:
				return null;
		}
	}

	/** The attributes of the subject name: OID content bytes, value content bytes and tag. */
	public TElRelativeDistinguishedName getSubjectRDN()
	{
		TElRelativeDistinguishedName result = new TElRelativeDistinguishedName();
		// Without a certificate the result is an empty list, not null.
		if (FCert == null)
			return result;
		for (RDN rdn : X500Name.getInstance(FCert.getSubjectX500Principal().getEncoded()).getRDNs())
			for (AttributeTypeAndValue atv : rdn.getTypesAndValues())
			{
				TElASN1ConstrainedTag value = new TElASN1ConstrainedTag();
				try
				{
					byte[] enc = atv.getValue().toASN1Primitive().getEncoded(ASN1Encoding.DER);
					// Values that do not parse, or whose first field is constrained, are skipped
					// without notice.
					if (!value.loadFromBuffer(enc, 0, enc.length) || value.getField(0).isConstrained())
						continue;
				}
				catch (IOException e)
				{
					continue;
				}
				TElASN1SimpleTag tag = (TElASN1SimpleTag)value.getField(0);
				// Each attribute of a multi-valued RDN becomes its own entry, in certificate
				// order.
				result.add(SBStrUtils.strToOID(atv.getType().getId()), tag.getContent(), tag.getTagId());
			}
		return result;
	}

	/** Issuer equals subject and the certificate's own key verifies it. */
	public boolean getSelfSigned()
	{
		// A certificate whose issuer equals its subject but whose signature fails is not
		// self-signed.
		return isIssuedBy(this);
	}

	/** True when Issuer's subject is this certificate's issuer and Issuer's key verifies it. */
	boolean isIssuedBy(TElX509Certificate Issuer)
	{
		// X500Principal.equals compares canonical forms, and this runs before the costlier
		// signature check.
		if (FCert == null || Issuer.FCert == null || !FCert.getIssuerX500Principal().equals(Issuer.FCert.getSubjectX500Principal()))
			return false;
		try
		{
			// Any exception, including an unsupported algorithm, reads as not issued by Issuer.
			FCert.verify(Issuer.FCert.getPublicKey());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** A new object holding the same certificate, with the private key only when CopyPrivateKey. */
	TElX509Certificate copy(boolean CopyPrivateKey)
	{
		TElX509Certificate result = new TElX509Certificate(null);
		// FData and FCert are shared, not copied; this class never changes them in place, since
		// loads assign new ones.
		result.FData = FData;
		result.FCert = FCert;
		result.FPrivateKey = CopyPrivateKey ? FPrivateKey : null;
		return result;
	}
}
