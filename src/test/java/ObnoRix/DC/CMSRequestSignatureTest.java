/*
 * Tests the "pkcs7" request-signature handlers. The client signs a precomputed SHA-256 hash as
 * detached CMS SignedData, using the certificate with a private key from TElDCParameters, and
 * fires its before and after events in that order; the server validates that blob against a hash
 * it is given. Bouncy Castle parses and verifies the client's output on its own. Instance fields
 * record the events (FEvents), switch certificate inclusion off (FNoCert) and hold the certificate
 * the server's validate event saw (FValidated). Each server failure is checked by its exact
 * EElDCServerError message.
 */
package ObnoRix.DC;

import static org.junit.Assert.*;

import java.security.MessageDigest;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.PKI.SBCMS;
import ObnoRix.PKI.TElCMSSignature;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.freepascal.rtl.TObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class CMSRequestSignatureTest
{
	/**
	 * Created once for the class; each storage adds it together with its private key.
	 */
	static TElX509Certificate FSigner;
	String FEvents = "";
	boolean FNoCert;
	TElX509Certificate FValidated;

	@BeforeClass
	public static void makeCerts() throws Exception
	{
		FSigner = TestCerts.cert("Signer", TestCerts.keys("RSA"), null, null);
	}

	static byte[] hash() throws Exception
	{
		// Client and server both get this digest, never the raw text.
		return MessageDigest.getInstance("SHA-256").digest("request".getBytes());
	}

	byte[] sign(TElMemoryCertStorage Storage) throws Exception
	{
		TElDCParameters p = new TElDCParameters();
		p.getSecurityParameters().setCertStorage(Storage);
		p.getSecurityParameters().setHashAlgorithm(SBConstants.SB_ALG_SHA256);
		TElDCClientCMSRequestSignatureHandler c = new TElDCClientCMSRequestSignatureHandler();
		Class[] types = {TObject.class, TElCMSSignature.class};
		// Both events share one parameter list; the handlers are found by method name through
		// reflection.
		c.setOnBeforeCMSSign(new TSBDCBeforeCMSSignEvent(this, "before", types));
		c.setOnAfterCMSSign(new TSBDCAfterCMSSignEvent(this, "after", types));
		assertEquals("pkcs7", c.getName());
		return c.signHash(hash(), p, new TElStringList());
	}

	byte[] sign() throws Exception
	{
		TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
		// true adds the certificate with its private key, which makes it usable for signing.
		storage.add(FSigner, true);
		return sign(storage);
	}

	void before(TObject Sender, TElCMSSignature Sig)
	{
		// Records the signature state's ordinal at each event; the first test expects "before1
		// after0".
		FEvents += "before" + Sig.getState().fpcOrdinal();
		if (FNoCert)
			Sig.setSigningOptions(Sig.getSigningOptions() & ~SBCMS.csoIncludeCertToMessage);
	}

	void after(TObject Sender, TElCMSSignature Sig)
	{
		FEvents += " after" + Sig.getState().fpcOrdinal();
	}

	void validate(TObject Sender, TElX509Certificate Cert, TElCustomCertStorage Others, TSBBoolean Valid)
	{
		FValidated = Cert;
		// Accepts any certificate, so the tests reach the signature check.
		Valid.Value = true;
	}

	TElDCServerCMSRequestSignatureHandler server(boolean Validate)
	{
		TElDCServerCMSRequestSignatureHandler s = new TElDCServerCMSRequestSignatureHandler();
		if (Validate)
			s.setOnCertificateValidate(new TSBDCServerCertificateValidateEvent(this, "validate", new Class[]{TObject.class, TElX509Certificate.class, TElCustomCertStorage.class, TSBBoolean.class}));
		assertEquals("pkcs7", s.getName());
		return s;
	}

	static void serverFails(String Message, TElDCServerCMSRequestSignatureHandler Server, byte[] Sig, byte[] Hash)
	{
		try
		{
			Server.validateSignature(Sig, Hash, SBConstants.SB_ALG_SHA256, new TElStringList());
			fail();
		}
		catch (EElDCServerError e)
		{
			assertEquals(Message, e.getMessage());
		}
	}

	@Test
	public void clientSignsHashAsDetachedCMS() throws Exception
	{
		byte[] sig = sign();
		assertEquals("before1 after0", FEvents);
		// Detached output: the blob carries no encapsulated content.
		assertNull(new CMSSignedData(sig).getSignedContent());
		// The hash is supplied as the detached content, so the signature must cover the hash bytes
		// as its data.
		SignerInformation si = new CMSSignedData(new CMSProcessableByteArray(hash()), sig).getSignerInfos().getSigners().iterator().next();
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(new X509CertificateHolder(FSigner.getCertificateBinary()))));
	}

	@Test
	public void clientWithoutSigningCertificateFails() throws Exception
	{
		TElMemoryCertStorage noKey = new TElMemoryCertStorage(null);
		// Added without a private key; both this storage and a null storage must give the same
		// error.
		noKey.add(FSigner, false);
		for (TElMemoryCertStorage storage : new TElMemoryCertStorage[]{noKey, null})
			try
			{
				sign(storage);
				fail();
			}
			catch (EElDCSigningError e)
			{
				assertEquals("No signing certificate found", e.getMessage());
			}
	}

	@Test
	public void serverAcceptsSignature() throws Exception
	{
		server(true).validateSignature(sign(), hash(), SBConstants.SB_ALG_SHA256, new TElStringList());
		assertArrayEquals(FSigner.getCertificateBinary(), FValidated.getCertificateBinary());
	}

	@Test
	public void serverRejectsChangedHash() throws Exception
	{
		byte[] h = hash();
		h[0] ^= 1;
		// One flipped bit in the hash must make the signature invalid.
		serverFails("Invalid signature", server(true), sign(), h);
	}

	@Test
	public void serverChecksOwnHashNotEmbeddedContent() throws Exception
	{
		SignedData sd = SignedData.getInstance(ContentInfo.getInstance(sign()).getContent());
		// Rebuilds the SignedData with the correct hash embedded as content; the server is then
		// given a changed hash and must check its own argument, not the embedded copy.
		SignedData wrapped = new SignedData(sd.getDigestAlgorithms(), new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(hash())), sd.getCertificates(), sd.getCRLs(), sd.getSignerInfos());
		byte[] h = hash();
		h[0] ^= 1;
		serverFails("Invalid signature", server(true), new ContentInfo(CMSObjectIdentifiers.signedData, wrapped).getEncoded(), h);
	}

	@Test
	public void serverWithoutValidateHandlerRejectsCertificate() throws Exception
	{
		// Without a validate handler, the server treats the originator's certificate as not valid.
		serverFails("Failed to validate the originator's certificate", server(false), sign(), hash());
	}

	@Test
	public void serverWithoutCertificateFails() throws Exception
	{
		FNoCert = true;
		// The before event clears certificate inclusion, so the signed blob carries no
		// certificate.
		serverFails("Originator's certificate was not found", server(true), sign(), hash());
	}
}
