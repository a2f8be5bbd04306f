/*
 * Creates, timestamps and checks one SignerInfo of a signed CMS message through BouncyCastle. sign
 * builds the signed attributes from the option bits in a generator callback and signs the owner's
 * content, or takes that content as a ready digest. It keeps only the resulting SignerInformation
 * and then adds the certificate chain to the owner. addTimestamp swaps that SignerInformation for
 * a copy carrying a token. validate rebuilds the owner's message and verifies this signer within
 * it. FSigner is the only state, so sign or open must come before addTimestamp or validate.
 */
package ObnoRix.PKI;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBCMSSignatureState;
import ObnoRix.Base.TSBCMSSignatureValidity;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * One signature (SignerInfo) of a TElSignedCMSMessage. A new signature is unsigned until sign;
 * one read by open is signed.
 */
public class TElCMSSignature
{
	/**
	 * The message whose content is signed and which receives the certificates; validate also reads
	 * its signature list and its certificates.
	 */
	protected final TElSignedCMSMessage FOwner;
	/** The signature as BouncyCastle holds it; null until signed. */
	protected SignerInformation FSigner;
	/**
	 * A SB_ALG_* hash constant. hashName turns it into a JCA name only at signing, so an
	 * unsupported value fails in sign, not here.
	 */
	protected int FDigestAlgorithm = SBConstants.SB_ALG_SHA256;
	protected int FFingerprintAlgorithm = SBConstants.SB_ALG_SHA256;
	protected Date FSigningTime;
	/**
	 * The default options insert message digest, content type and signing time and put the
	 * certificate in the message. They add no signing-certificate attribute and use no
	 * GeneralizedTime.
	 */
	protected int FSigningOptions = SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType | SBCMS.csoInsertSigningTime | SBCMS.csoIncludeCertToMessage;
	/**
	 * The OID is held as its encoded contents, without tag and length; sign and getContentTypeOID
	 * turn it back into an OID with fromContents.
	 */
	protected byte[] FContentType = SBStrUtils.strToOID(PKCSObjectIdentifiers.data.getId());
	/**
	 * Both attribute lists are created once and returned live by their getters, so callers fill
	 * them in place before sign.
	 */
	protected final TElPKCS7Attributes FCustomSignedAttributes = new TElPKCS7Attributes();
	protected final TElPKCS7Attributes FCustomUnsignedAttributes = new TElPKCS7Attributes();

	protected TElCMSSignature(TElSignedCMSMessage Owner)
	{
		FOwner = Owner;
	}

	/** A signature read from a message whose content type is ContentType. */
	protected TElCMSSignature(TElSignedCMSMessage Owner, SignerInformation Signer, byte[] ContentType)
	{
		FOwner = Owner;
		FSigner = Signer;
		FContentType = ContentType;
		// The digest algorithm is taken from the SignerInfo that was read, so a later re-sign
		// without setDigestAlgorithm keeps the message's algorithm.
		FDigestAlgorithm = SBConstants.getHashAlgorithmByOID(SBStrUtils.strToOID(Signer.getDigestAlgOID()));
	}

	public TSBCMSSignatureState getState()
	{
		// The state comes only from FSigner: sign and the read constructor set it, and nothing
		// here clears it.
		return FSigner == null ? TSBCMSSignatureState.cssUnsigned : TSBCMSSignatureState.cssSigned;
	}

	public void setDigestAlgorithm(int Value)
	{
		FDigestAlgorithm = Value;
	}

	/** The algorithm of the certificate hash in the signing-certificate attribute. */
	public void setFingerprintAlgorithm(int Value)
	{
		FFingerprintAlgorithm = Value;
	}

	/** The signing time written; null writes the time of signing. */
	public void setSigningTime(Date Value)
	{
		FSigningTime = Value;
	}

	/** A combination of the SBCMS.cso* flags. */
	public int getSigningOptions()
	{
		return FSigningOptions;
	}

	public void setSigningOptions(int Value)
	{
		FSigningOptions = Value;
	}

	public byte[] getContentType()
	{
		return SBUtils.cloneArray(FContentType);
	}

	public void setContentType(byte[] Value)
	{
		FContentType = SBUtils.cloneArray(Value);
	}

	/** Attributes added to the signed attributes when signing. */
	public TElPKCS7Attributes getCustomSignedAttributes()
	{
		return FCustomSignedAttributes;
	}

	/** Attributes added to the unsigned attributes when signing. */
	public TElPKCS7Attributes getCustomUnsignedAttributes()
	{
		return FCustomUnsignedAttributes;
	}

	private boolean hasOption(int Option)
	{
		// For example, the default options 1|2|4|16 = 23, tested against
		// csoIncludeCertToAttributes (32), give 23 & 32 = 0, so that option is off.
		return (FSigningOptions & Option) != 0;
	}

	private static String hashName(int Algorithm)
	{
		String Name = SBConstants.getHashAlgorithmName(Algorithm);
		// This error is an EObnoRixError, so sign and addTimestamp rethrow it as it is rather than
		// wrapping it.
		if (Name == null)
			throw new EObnoRixError("Unsupported hash algorithm");
		return Name;
	}

	private static void addAttributes(ASN1EncodableVector V, TElPKCS7Attributes Attrs) throws IOException
	{
		// Each custom attribute becomes one Attribute: each value is parsed from its encoded
		// bytes, and the type is read as OID content bytes.
		for (int i = 0; i < Attrs.getCount(); i++)
		{
			ASN1EncodableVector Values = new ASN1EncodableVector();
			for (int j = 0; j < Attrs.getValues(i).getCount(); j++)
				Values.add(ASN1Primitive.fromByteArray(Attrs.getValues(i).getItem(j)));
			V.add(new Attribute(ASN1ObjectIdentifier.fromContents(Attrs.getAttribute(i)), new DERSet(Values)));
		}
	}

	/** The signed attributes the signing options ask for, then the custom ones. */
	private AttributeTable signedAttributes(Map Params, byte[] CertDer) throws Exception
	{
		ASN1EncodableVector V = new ASN1EncodableVector();
		// CONTENT_TYPE is the type BouncyCastle passes in, which is the FContentType given to
		// generate in sign.
		if (hasOption(SBCMS.csoInsertContentType))
			V.add(new Attribute(CMSAttributes.contentType, new DERSet((ASN1ObjectIdentifier)Params.get(CMSAttributeTableGenerator.CONTENT_TYPE))));
		if (hasOption(SBCMS.csoInsertSigningTime))
		{
			// With no preset time, the clock is read when BouncyCastle calls this generator during
			// generate.
			Date T = FSigningTime == null ? SBUtils.utcNow() : FSigningTime;
			// new Time leaves the choice of time encoding to BouncyCastle; the option forces
			// GeneralizedTime.
			V.add(new Attribute(CMSAttributes.signingTime, new DERSet(hasOption(SBCMS.csoUseGeneralizedTimeFormat) ? Time.getInstance(new ASN1GeneralizedTime(T)) : new Time(T))));
		}
		if (hasOption(SBCMS.csoInsertMessageDigests))
			V.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString((byte[])Params.get(CMSAttributeTableGenerator.DIGEST)))));
		if (hasOption(SBCMS.csoIncludeCertToAttributes))
		{
			// The fingerprint covers the whole DER encoding of the signer's certificate.
			byte[] Hash = MessageDigest.getInstance(hashName(FFingerprintAlgorithm)).digest(CertDer);
			// ESSCertID has no algorithm field, so the version-1 attribute is used only for SHA-1
			// without the force flag. Any other case writes SigningCertificateV2, which names the
			// algorithm, e.g. SHA-256.
			if (FFingerprintAlgorithm == SBConstants.SB_ALG_SHA1 && !hasOption(SBCMS.csoForceSigningCertificateV2Usage))
				V.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificate, new DERSet(new SigningCertificate(new ESSCertID(Hash)))));
			else
				V.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(new ESSCertIDv2(
					new DefaultDigestAlgorithmIdentifierFinder().find(hashName(FFingerprintAlgorithm)), Hash)))));
		}
		// Custom signed attributes follow the standard ones in the table.
		addAttributes(V, FCustomSignedAttributes);
		return new AttributeTable(V);
	}

	/**
	 * Signs the content with Certificate's private key. With IncludeCertToMessage the certificate
	 * and its issuers found in ChainCertificates (which may be null) go into the message.
	 */
	public void sign(TElX509Certificate Certificate, TElCustomCertStorage ChainCertificates)
	{
		// The key is checked before any encoding work, so a certificate without a private key
		// fails at once.
		PrivateKey Key = Certificate.getPrivateKey();
		if (Key == null)
			throw new EObnoRixError("The certificate has no private key");
		// final so that the attribute callback below can use it.
		final byte[] CertDer = Certificate.getCertificateBinary();
		try
		{
			String Digest = hashName(FDigestAlgorithm);
			AlgorithmIdentifier DigestID = new DefaultDigestAlgorithmIdentifierFinder().find(Digest);
			// For example, "SHA-256" with an "EC" or "ECDSA" key gives "SHA256withECDSA". Any
			// other key algorithm gives "SHA256withRSA".
			String SigAlg = Digest.replace("-", "") + "with" + ("EC".equals(Key.getAlgorithm()) || "ECDSA".equals(Key.getAlgorithm()) ? "ECDSA" : "RSA");
			final byte[] Content = FOwner.getContent().getData();
			// With ContentIsHash, the precomputed provider makes BouncyCastle take Content as the
			// digest instead of hashing it.
			DigestCalculatorProvider Digests = FOwner.getContent().getContentIsHash() ? precomputed(Content) : new JcaDigestCalculatorProviderBuilder().build();
			JcaSignerInfoGeneratorBuilder Builder = new JcaSignerInfoGeneratorBuilder(Digests).setContentDigest(DigestID);
			// The lambda cannot throw checked exceptions, so failures are wrapped in
			// EObnoRixError, which the catch below passes through unchanged.
			Builder.setSignedAttributeGenerator(Params ->
			{
				try
				{
					return signedAttributes(Params, CertDer);
				}
				catch (Exception E)
				{
					throw new EObnoRixError("Failed to make the signed attributes", E);
				}
			});
			// The unsigned generator is set only when there are custom unsigned attributes, so
			// otherwise the SignerInfo carries no unsigned attributes.
			if (FCustomUnsignedAttributes.getCount() > 0)
			{
				ASN1EncodableVector Unsigned = new ASN1EncodableVector();
				addAttributes(Unsigned, FCustomUnsignedAttributes);
				// The table is built now, so edits to FCustomUnsignedAttributes after this point
				// do not reach this signature.
				final AttributeTable Table = new AttributeTable(Unsigned);
				Builder.setUnsignedAttributeGenerator(Params -> Table);
			}
			CMSSignedDataGenerator Gen = new CMSSignedDataGenerator();
			// The certificate holder gives BouncyCastle the signer identifier that find later
			// matches against.
			Gen.addSignerInfoGenerator(Builder.build(new JcaContentSignerBuilder(SigAlg).build(Key), new X509CertificateHolder(CertDer)));
			// false leaves the content out of this temporary SignedData: only the SignerInfo is
			// kept, and the owner builds the full message in build.
			CMSSignedData SD = Gen.generate(new CMSProcessableByteArray(ASN1ObjectIdentifier.fromContents(FContentType), Content), false);
			// Exactly one signer generator was added, so the first signer is this signature's.
			FSigner = SD.getSignerInfos().getSigners().iterator().next();
		}
		catch (EObnoRixError E)
		{
			// Errors already raised as EObnoRixError keep their own message instead of becoming
			// "Signing failed".
			throw E;
		}
		catch (Exception E)
		{
			throw new EObnoRixError("Signing failed", E);
		}
		// Certificates are added only after signing succeeded, so a failed sign leaves the owner's
		// list unchanged.
		if (hasOption(SBCMS.csoIncludeCertToMessage))
		{
			TElX509Certificate Cert = Certificate;
			boolean Added = FOwner.addCertificate(CertDer);
			// The walk stops at a self-signed certificate, at a missing issuer, with no storage,
			// or once a certificate is already in the message. For example, leaf, intermediate,
			// self-signed root: all three are added, then the root ends the loop.
			while (Added && ChainCertificates != null && !Cert.getSelfSigned())
			{
				int Index = ChainCertificates.getIssuerCertificate(Cert);
				if (Index < 0)
					break;
				Cert = ChainCertificates.getCertificate(Index);
				Added = FOwner.addCertificate(Cert.getCertificateBinary());
			}
		}
	}

	/** A digest provider whose calculators return Hash, for content that is already a digest. */
	private static DigestCalculatorProvider precomputed(final byte[] Hash)
	{
		// Every requested algorithm gets the same Hash. Content written to the stream is
		// discarded, so the content is never hashed.
		return Alg -> new DigestCalculator()
		{
			public AlgorithmIdentifier getAlgorithmIdentifier()
			{
				return Alg;
			}

			public OutputStream getOutputStream()
			{
				return OutputStream.nullOutputStream();
			}

			public byte[] getDigest()
			{
				// A copy is returned, so a caller that changes the digest array cannot alter Hash.
				return Hash.clone();
			}
		};
	}

	/**
	 * Asks TSPClient for a timestamp over the hash of the signature value and adds it to the
	 * unsigned attributes (signature-time-stamp token).
	 */
	public void addTimestamp(TElCustomTSPClient TSPClient)
	{
		// Only a signed signature has a signature value to timestamp.
		if (FSigner == null)
			throw new EObnoRixError("The signature is not signed");
		try
		{
			// The imprint is the hash of the raw signature value, using the TSP client's own hash
			// algorithm rather than FDigestAlgorithm.
			byte[] Hash = MessageDigest.getInstance(hashName(TSPClient.getHashAlgorithm())).digest(FSigner.getSignature());
			byte[] Token = TSPClient.timestamp(Hash);
			AttributeTable Unsigned = FSigner.getUnsignedAttributes();
			if (Unsigned == null)
				Unsigned = new AttributeTable(new ASN1EncodableVector());
			// Both add and replaceUnsignedAttributes return new objects. FSigner is reassigned,
			// and build and validate then use the timestamped copy.
			FSigner = SignerInformation.replaceUnsignedAttributes(FSigner, Unsigned.add(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, ASN1Primitive.fromByteArray(Token)));
		}
		catch (EObnoRixError E)
		{
			throw E;
		}
		catch (Exception E)
		{
			throw new EObnoRixError("Timestamping failed", E);
		}
	}

	/** The signer's certificate among those the message carries, or null. */
	public TElX509Certificate findSigningCertificate()
	{
		// Only the certificates carried in the message are searched here; validate also searches
		// the CertStorage.
		return FSigner == null ? null : find(FOwner.FCertificates);
	}

	private TElX509Certificate find(Iterable<TElX509Certificate> Certs)
	{
		for (TElX509Certificate Cert : Certs)
			try
			{
				// The signer identifier (issuer and serial, or key identifier) is matched against
				// each certificate. Bytes that do not parse are skipped.
				if (FSigner.getSID().match(new X509CertificateHolder(Cert.getCertificateBinary())))
					return Cert;
			}
			catch (IOException E)
			{
				// not a certificate this signature can name
			}
		return null;
	}

	/**
	 * Checks the signature against the message content with the signer's certificate, found in
	 * the message or in the message's CertStorage.
	 */
	public TSBCMSSignatureValidity validate()
	{
		// An unsigned signature reports as corrupted, since it has nothing to verify.
		if (FSigner == null)
			return TSBCMSSignatureValidity.csvSignatureCorrupted;
		TElX509Certificate Cert = findSigningCertificate();
		TElCustomCertStorage Storage = FOwner.getCertStorage();
		// The storage is searched only when the message itself does not carry the signer's
		// certificate.
		if (Cert == null && Storage != null)
		{
			java.util.ArrayList<TElX509Certificate> Certs = new java.util.ArrayList<TElX509Certificate>();
			for (int i = 0; i < Storage.getCount(); i++)
				Certs.add(Storage.getCertificate(i));
			Cert = find(Certs);
		}
		if (Cert == null)
			return TSBCMSSignatureValidity.csvSignerNotFound;
		try
		{
			// The message is rebuilt without content from the current FSigner values, so a
			// timestamp added later is part of what gets verified.
			ContentInfo CI = FOwner.build(false);
			// build skips unsigned signatures, so the position counts only signed ones before this
			// one. For example, [signed, unsigned, this] gives Index 1.
			int Index = 0;
			for (TElCMSSignature Sig : FOwner.FSignatures.subList(0, FOwner.FSignatures.indexOf(this)))
				if (Sig.FSigner != null)
					Index++;
			// For hash content, the map from digest OID to the raw bytes makes BouncyCastle
			// compare against them without hashing again.
			CMSSignedData SD = FOwner.getContent().getContentIsHash()
				? new CMSSignedData(Collections.singletonMap(FSigner.getDigestAlgorithmID().getAlgorithm(), FOwner.getContent().getData()), CI)
				: new CMSSignedData(new CMSProcessableByteArray(FOwner.getContent().getData()), CI);
			// This depends on getSigners returning signers in the order build added them.
			SignerInformation Signer = (SignerInformation)SD.getSignerInfos().getSigners().toArray()[Index];
			return Signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(new X509CertificateHolder(Cert.getCertificateBinary())))
				? TSBCMSSignatureValidity.csvValid : TSBCMSSignatureValidity.csvSignatureCorrupted;
		}
		catch (Exception E)
		{
			// Any failure, including unparsable data, is reported as corrupted rather than thrown.
			return TSBCMSSignatureValidity.csvSignatureCorrupted;
		}
	}
}
