/*
 * Tests the "pkcs1" request-signature handlers. The client signs a precomputed SHA-256 hash with
 * the private key of the certificate that has one, returns a raw PKCS#1 signature and, when
 * IncludeCertificates is set, appends the signing and other certificates to the signature params.
 * The server checks the signature against the hash it is given, using a certificate from those
 * params or from its certificate-needed event, then asks its validate event. FValidated and
 * FOthers record what that event saw.
 */
package ObnoRix.DC;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBDC;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.TObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class PKCS1RequestSignatureTest
{
	/**
	 * JCA verifies over DATA itself with SHA256withRSA, while the handler only ever gets its hash,
	 * which shows the hash is signed as is.
	 */
	static final byte[] DATA = "request".getBytes();
	static KeyPair FKeys;
	static TElX509Certificate FSigner, FOther;
	byte[] FValidated;
	int FOthers;

	@BeforeClass
	public static void makeCerts() throws Exception
	{
		// The signer's key pair is kept so the test can verify with its public key.
		FKeys = TestCerts.keys("RSA");
		FSigner = TestCerts.cert("Signer", FKeys, null, null);
		FOther = TestCerts.cert("Other", TestCerts.keys("RSA"), null, null);
	}

	static byte[] hash() throws Exception
	{
		return MessageDigest.getInstance("SHA-256").digest(DATA);
	}

	static TElDCParameters pars(TElMemoryCertStorage Storage)
	{
		TElDCParameters result = new TElDCParameters();
		result.getSecurityParameters().setCertStorage(Storage);
		result.getSecurityParameters().setHashAlgorithm(SBConstants.SB_ALG_SHA256);
		return result;
	}

	/** Signs the hash with a storage holding Other (no private key), then Signer (with it). */
	static byte[] sign(TElStringList SigParams, boolean Include) throws Exception
	{
		TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
		storage.add(FOther, false);
		// Other comes first, so the handler must skip a certificate that lacks a private key.
		storage.add(FSigner, true);
		TElDCParameters p = pars(storage);
		// Include decides whether the certificates are written to SigParams; with false, the tests
		// pass null params.
		p.getSecurityParameters().setIncludeCertificates(Include);
		return new TElDCClientPKCS1RequestSignatureHandler().signHash(hash(), p, SigParams);
	}

	TElDCServerPKCS1RequestSignatureHandler server(boolean Validate, boolean Need)
	{
		TElDCServerPKCS1RequestSignatureHandler s = new TElDCServerPKCS1RequestSignatureHandler();
		if (Validate)
			s.setOnCertificateValidate(new TSBDCServerCertificateValidateEvent(this, "validate", new Class[]{TObject.class, TElX509Certificate.class, TElCustomCertStorage.class, TSBBoolean.class}));
		if (Need)
			s.setOnCertificateNeeded(new TSBDCServerCertificateNeededEvent(this, "need", new Class[]{TObject.class, Object.class, TElX509Certificate[].class, TSBBoolean.class}));
		return s;
	}

	void validate(TObject Sender, TElX509Certificate Cert, TElCustomCertStorage Others, TSBBoolean Valid)
	{
		FValidated = Cert.getCertificateBinary();
		// Counts the other certificates the server passes along; one is expected, FOther.
		FOthers = Others.getCount();
		Valid.Value = true;
	}

	void need(TObject Sender, Object Data, TElX509Certificate[] Cert, TSBBoolean FreeOnFinish)
	{
		Cert[0] = FSigner;
		// FSigner is a static certificate that later tests reuse, so FreeOnFinish stays false.
		FreeOnFinish.Value = false;
	}

	static void serverFails(String Message, TElDCServerPKCS1RequestSignatureHandler Server, byte[] Sig, byte[] Hash, TElStringList Params)
	{
		try
		{
			Server.validateSignature(Sig, Hash, SBConstants.SB_ALG_SHA256, Params);
			fail();
		}
		catch (EElDCServerError e)
		{
			assertEquals(Message, e.getMessage());
		}
	}

	@Test
	public void clientSignsHashAndAddsCertificates() throws Exception
	{
		TElStringList params = new TElStringList();
		byte[] sig = sign(params, true);
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(FKeys.getPublic());
		v.update(DATA);
		assertTrue(v.verify(sig));
		// Two params, in order: the signing certificate, then the other one.
		assertEquals(2, params.getCount());
		assertEquals(SBDC.SB_DC_SIGPARAM_SIGNING_CERTIFICATE + "=" + SBUtils.binaryToString(FSigner.getCertificateBinary()), params.getString(0));
		assertEquals(SBDC.SB_DC_SIGPARAM_OTHER_CERTIFICATE + "=" + SBUtils.binaryToString(FOther.getCertificateBinary()), params.getString(1));
		assertEquals("pkcs1", new TElDCClientPKCS1RequestSignatureHandler().getName());
	}

	@Test
	public void clientWithoutSigningCertificateFails()
	{
		TElMemoryCertStorage noKey = new TElMemoryCertStorage(null);
		noKey.add(FSigner, false);
		for (TElMemoryCertStorage storage : new TElMemoryCertStorage[]{noKey, null})
			try
			{
				new TElDCClientPKCS1RequestSignatureHandler().signHash(new byte[32], pars(storage), new TElStringList());
				fail();
			}
			catch (EElDCSigningError e)
			{
				assertEquals("No signing certificate found", e.getMessage());
			}
	}

	@Test
	public void serverAcceptsCertificateFromParamsOrEvent() throws Exception
	{
		TElStringList params = new TElStringList();
		byte[] sig = sign(params, true);
		server(true, false).validateSignature(sig, hash(), SBConstants.SB_ALG_SHA256, params);
		assertArrayEquals(FSigner.getCertificateBinary(), FValidated);
		// The storage's other certificate reached the server through the params.
		assertEquals(1, FOthers);
		FValidated = null;
		TElDCServerPKCS1RequestSignatureHandler s = server(true, true);
		// No certificates in the params, so the certificate-needed event must supply FSigner.
		s.validateSignature(sign(null, false), hash(), SBConstants.SB_ALG_SHA256, new TElStringList());
		assertArrayEquals(FSigner.getCertificateBinary(), FValidated);
		assertEquals("pkcs1", s.getName());
	}

	@Test
	public void serverRejectsChangedHash() throws Exception
	{
		TElStringList params = new TElStringList();
		byte[] sig = sign(params, true);
		byte[] h = hash();
		h[0] ^= 1;
		serverFails("Invalid originator's signature", server(true, false), sig, h, params);
	}

	@Test
	public void serverWithoutValidateHandlerRejectsCertificate() throws Exception
	{
		TElStringList params = new TElStringList();
		byte[] sig = sign(params, true);
		serverFails("Originator's certificate is not valid", server(false, false), sig, hash(), params);
	}

	@Test
	public void serverWithoutCertificateFails() throws Exception
	{
		// With neither params nor a needed event, the server has no certificate to check.
		serverFails("Originator's certificate not found", server(true, false), sign(null, false), hash(), new TElStringList());
	}
}
