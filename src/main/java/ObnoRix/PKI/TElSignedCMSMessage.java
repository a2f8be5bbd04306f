package ObnoRix.PKI;

import java.io.IOException;
import java.util.Arrays;

import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TElX509Certificate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

/**
 * A CMS SignedData message (PKCS#7 signed-data), built and parsed by BouncyCastle: the content,
 * its signatures and the certificates it carries.
 */
public class TElSignedCMSMessage extends TElCMSMessage
{
	protected TElCMSContent FContent = new TElCMSContent();
	protected final java.util.ArrayList<TElCMSSignature> FSignatures = new java.util.ArrayList<TElCMSSignature>();
	/** The certificates the message carries; it owns them. */
	protected final java.util.ArrayList<TElX509Certificate> FCertificates = new java.util.ArrayList<TElX509Certificate>();
	protected TElCustomCertStorage FCertStorage;
	protected boolean FDetached;
	protected boolean FUseUndefSize;
	/** The SignedData version written; 0 leaves it to the CMS rules. */
	protected int FContentVersion;

	public TElSignedCMSMessage()
	{
		super();
	}

	/** Starts a new message over Count bytes of Buffer. */
	public void createNew(byte[] Buffer, int StartIndex, int Count)
	{
		reset();
		// Takes StartIndex up to StartIndex+Count; for example, StartIndex 2 and Count 3 take
		// bytes 2, 3 and 4. A null Buffer gives empty content.
		FContent.setData(Buffer == null ? new byte[0] : Arrays.copyOfRange(Buffer, StartIndex, StartIndex + Count));
	}

	/**
	 * Frees the certificates the message owns and drops the signatures and content. CertStorage,
	 * UseUndefSize and ContentVersion are kept.
	 */
	protected void reset()
	{
		FContent = new TElCMSContent();
		FSignatures.clear();
		for (TElX509Certificate Cert : FCertificates)
			Cert.Free();
		FCertificates.clear();
		FDetached = false;
	}

	public TElCMSContent getContent()
	{
		return FContent;
	}

	/** Adds a new, unsigned signature; returns its index. */
	public int addSignature()
	{
		FSignatures.add(new TElCMSSignature(this));
		return FSignatures.size() - 1;
	}

	public TElCMSSignature getSignature(int Index)
	{
		return FSignatures.get(Index);
	}

	public int getSignatureCount()
	{
		return FSignatures.size();
	}

	public void setContentVersion(int Value)
	{
		FContentVersion = Value;
	}

	/** Whether save writes BER with indefinite lengths instead of DER. */
	public void setUseUndefSize(boolean Value)
	{
		FUseUndefSize = Value;
	}

	/** Whether save leaves the content out of the message. */
	public void setDetached(boolean Value)
	{
		FDetached = Value;
	}

	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	/** Further certificates in which validate looks for a signer's certificate. */
	public void setCertStorage(TElCustomCertStorage Value)
	{
		FCertStorage = Value;
	}

	/** Adds copies of the message's certificates to Storage. */
	public void extractAllCertificates(TElCustomCertStorage Storage)
	{
		for (TElX509Certificate Cert : FCertificates)
			Storage.add(Cert, false);
	}

	/** Adds a certificate to the message unless it is there; false when it was. */
	protected boolean addCertificate(byte[] Der)
	{
		for (TElX509Certificate Cert : FCertificates)
			if (Arrays.equals(Cert.getCertificateBinary(), Der))
				return false;
		TElX509Certificate Cert = new TElX509Certificate(null);
		Cert.loadFromBuffer(Der, 0, Der.length);
		FCertificates.add(Cert);
		return true;
	}

	/** The content type of the message: that of its first signature, else id-data. */
	protected ASN1ObjectIdentifier getContentTypeOID()
	{
		// One SignedData has a single content type, so every signature is written under the first
		// one's type.
		return FSignatures.isEmpty() ? CMSObjectIdentifiers.data : ASN1ObjectIdentifier.fromContents(FSignatures.get(0).getContentType());
	}

	/** The SignedData of the signed signatures, with the content embedded when Encapsulate. */
	protected ContentInfo build(boolean Encapsulate)
	{
		try
		{
			CMSSignedDataGenerator Gen = new CMSSignedDataGenerator();
			for (TElCMSSignature Sig : FSignatures)
				if (Sig.FSigner != null)
					Gen.addSigners(new SignerInformationStore(Sig.FSigner));
			for (TElX509Certificate Cert : FCertificates)
				Gen.addCertificate(new X509CertificateHolder(Cert.getCertificateBinary()));
			return Gen.generate(new CMSProcessableByteArray(getContentTypeOID(), FContent.getData()), Encapsulate).toASN1Structure();
		}
		catch (CMSException | IOException E)
		{
			throw new EObnoRixError("Failed to build the CMS message", E);
		}
	}

	public void save(TElStream Stream)
	{
		// Content held as a hash is never embedded, whatever Detached says.
		ContentInfo CI = build(!FDetached && !FContent.getContentIsHash());
		try
		{
			ASN1Encodable SignedData = CI.getContent();
			// Only the first element, the version, is replaced; 0 keeps the version BouncyCastle
			// chose.
			if (FContentVersion != 0)
			{
				ASN1Sequence Seq = ASN1Sequence.getInstance(SignedData);
				ASN1EncodableVector V = new ASN1EncodableVector();
				V.add(new ASN1Integer(FContentVersion));
				for (int i = 1; i < Seq.size(); i++)
					V.add(Seq.getObjectAt(i));
				// With DER output a BERSequence is still written with definite lengths.
				SignedData = new BERSequence(V);
			}
			byte[] Buf = new ContentInfo(CMSObjectIdentifiers.signedData, SignedData).getEncoded(FUseUndefSize ? ASN1Encoding.BER : ASN1Encoding.DER);
			Stream.write(Buf, 0, Buf.length);
		}
		catch (IOException E)
		{
			throw new EObnoRixError("Failed to save the CMS message", E);
		}
	}

	@Override
	public void open(TElStream Stream, TElStream DataStream, long InCount, long DataCount)
	{
		// Cleared first, and again on failure, so a failed open leaves an empty message rather
		// than a mix.
		reset();
		try
		{
			CMSSignedData SD = new CMSSignedData(ContentInfo.getInstance(ASN1Primitive.fromByteArray(readStream(Stream, InCount))));
			// An external DataStream wins over embedded content. With neither, readStream(null)
			// gives empty content and the message is marked detached.
			if (DataStream == null && SD.getSignedContent() != null)
				FContent.setData((byte[])SD.getSignedContent().getContent());
			else
			{
				FContent.setData(readStream(DataStream, DataCount));
				FDetached = true;
			}
			// Every signature read gets the message's content type.
			byte[] ContentType = SBStrUtils.strToOID(SD.getSignedContentTypeOID());
			for (SignerInformation Signer : SD.getSignerInfos().getSigners())
				FSignatures.add(new TElCMSSignature(this, Signer, ContentType));
			for (X509CertificateHolder Holder : SD.getCertificates().getMatches(null))
				addCertificate(Holder.getEncoded());
		}
		catch (CMSException | IOException | RuntimeException E)
		{
			reset();
			throw new EObnoRixError("Invalid CMS message", E);
		}
	}

	@Override
	public void Destroy()
	{
		// Frees the owned certificates before the base is destroyed.
		reset();
		super.Destroy();
	}
}
