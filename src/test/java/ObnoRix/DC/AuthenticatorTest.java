/*
 * Runs TElBasicDCAuthenticator through a full start and continue round trip against a
 * TElDCStandardServer. The server's sign handler calls back into signRequest here, which makes a
 * raw RSA or ECDSA signature with a fresh key. The F fields are state shared between each test and
 * the callbacks: auth() replaces FKeys and FCert, while FSendCert, FBadSig and FFail steer what
 * the callback returns. The tests cover success with two hash settings, tampered or failing
 * signatures, where the verifying certificate comes from (the response, the storage or an event),
 * cancelling through the auth-start event, and the custom authenticator that keeps no state.
 */
package ObnoRix.DC;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.Signature;
import java.util.Date;
import java.util.Locale;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBDCPKIConstants;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElDCAsyncState;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBDCRequestedCertificatesOption;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.freepascal.rtl.TObject;
import org.junit.Test;

public class AuthenticatorTest
{
	/**
	 * Key pair and certificate of the current user; auth() sets them, or a test sets them
	 * directly, before the server calls back.
	 */
	KeyPair FKeys;
	TElX509Certificate FCert;
	/**
	 * When true, the callback attaches the user's certificate to the response so the authenticator
	 * can take it from there.
	 */
	boolean FSendCert = true;
	boolean FBadSig;
	boolean FFail;
	Date FStart;

	/**
	 * Sign handler called by the server; it must leave the signature in Result[0], and it can add
	 * attributes to Keys.
	 */
	void signRequest(TObject Sender, byte[] Data, byte[] HashAlg, TSBDCRequestedCertificatesOption Rc, TElRelativeDistinguishedName Info,
		TElRelativeDistinguishedName In, TElRelativeDistinguishedName Keys, TElRelativeDistinguishedName Out, byte[][] Result) throws Exception
	{
		if (FFail)
			throw new RuntimeException("no key");
		// The NONEwith schemes sign the given bytes as they are. For RSA, Data is first wrapped in
		// a DigestInfo naming HashAlg, so the result equals a standard PKCS#1 signature over that
		// hash; for ECDSA, Data is signed directly.
		boolean rsa = FKeys.getPrivate().getAlgorithm().equals("RSA");
		Signature s = Signature.getInstance(rsa ? "NONEwithRSA" : "NONEwithECDSA");
		s.initSign(FKeys.getPrivate());
		s.update(rsa ? new DigestInfo(new AlgorithmIdentifier(ASN1ObjectIdentifier.fromContents(HashAlg), DERNull.INSTANCE), Data).getEncoded() : Data);
		Result[0] = s.sign();
		if (FBadSig)
			Result[0][Result[0].length - 1] ^= 1;
		if (FSendCert)
			Keys.add(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE), FCert.getCertificateBinary(), (byte)4);
	}

	void authStart(TObject Sender, byte[] Data, Date StartTime, TSBBoolean Res)
	{
		FStart = StartTime;
		// Copies false into Res, which the authenticator takes as a refusal to go on.
		TSBBoolean.assign(false).fpcDeepCopy(Res);
	}

	void certNeeded(TObject Sender, byte[] Data, Date StartTime, TElX509Certificate[] Cert)
	{
		// Gives the current user's certificate when the authenticator asks for one.
		Cert[0] = FCert;
	}

	/** Passes State through the server (the host path behind the licence) and returns the response. */
	private TElDCAsyncState serve(TElDCAsyncState State) throws Exception
	{
		// A fresh server is built on each call and holds only this one handler; ServerTest.answer
		// performs the exchange.
		TElDCStandardServer server = new TElDCStandardServer();
		TElDCSignOperationHandler h = new TElDCSignOperationHandler();
		h.setOnSignRequest(new TSBDCSignRequestEvent(this, "signRequest", new Class[]{TObject.class, byte[].class, byte[].class,
			TSBDCRequestedCertificatesOption.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class,
			TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, byte[][].class}));
		server.addOperationHandler(h);
		return ServerTest.answer(server, State);
	}

	/**
	 * Runs one authentication with a new key of Alg and returns its result, the token in Token[0].
	 * With a negative SigningCertIndex the user's certificate is put in A's storage first.
	 */
	private TSBAuthResult auth(TElBasicDCAuthenticator A, String Alg, TElDCAuthToken[] Token) throws Exception
	{
		// A new key and certificate are made on each call, so no test reuses another test's user.
		FKeys = TestCerts.keys(Alg);
		FCert = TestCerts.cert("User", FKeys, null, null);
		// A negative index means the certificate named in the response is accepted only if the
		// storage holds it, so the certificate is added here first.
		if (A.getSigningCertIndex() < 0)
			A.getCertStorage().add(FCert, false);
		TElDCAsyncState state = A.startAuthentication("login".getBytes());
		assertNotNull(state);
		// The one-element array receives any follow-up state; these tests ignore it.
		return A.continueAuthentication(serve(state), new TElDCAsyncState[1], Token);
	}

	/** An authenticator that takes the certificate the response names when its storage holds it. */
	private static TElBasicDCAuthenticator trusting()
	{
		TElBasicDCAuthenticator a = new TElBasicDCAuthenticator();
		a.setCertStorage(new TElMemoryCertStorage(null));
		a.setSigningCertIndex(-1);
		return a;
	}

	@Test
	public void rsaAndEcWithTwoHashesSucceed() throws Exception
	{
		// Four runs: hash 0 leaves the authenticator's default algorithm, and the assertion
		// message, for example "RSA0", names the failing pair.
		for (String alg : new String[]{"RSA", "EC"})
			for (int hash : new int[]{0, SBConstants.SB_ALG_SHA256})
			{
				TElBasicDCAuthenticator a = trusting();
				if (hash != 0)
					a.setHashAlgorithm(hash);
				TElDCAuthToken[] token = new TElDCAuthToken[1];
				assertEquals(alg + hash, TSBAuthResult.arSuccess, auth(a, alg, token));
				assertTrue(token[0] instanceof TElBasicDCAuthToken);
				assertEquals(TSBAuthResult.arSuccess, a.getLastAuthResult());
			}
	}

	@Test
	public void badSignatureAndErrorResponseFail() throws Exception
	{
		FBadSig = true;
		TElDCAuthToken[] token = new TElDCAuthToken[1];
		// A tampered signature gives failure and leaves no token.
		assertEquals(TSBAuthResult.arFailure, auth(trusting(), "RSA", token));
		assertNull(token[0]);
		FBadSig = false;
		FFail = true;
		// The callback throws, so the server answers with an error and authentication fails.
		assertEquals(TSBAuthResult.arFailure, auth(trusting(), "EC", token));
		assertNull(token[0]);
	}

	@Test
	public void certOfTheResponseNeedsTheStorage() throws Exception
	{
		TElDCAuthToken[] token = new TElDCAuthToken[1];
		// An authenticator with no storage and no event cannot accept the certificate from the
		// response.
		assertEquals(TSBAuthResult.arFailure, auth(new TElBasicDCAuthenticator(), "RSA", token));
		assertNull(token[0]);
		TElBasicDCAuthenticator a = new TElBasicDCAuthenticator();
		a.setCertStorage(new TElMemoryCertStorage(null));
		a.getCertStorage().add(TestCerts.cert("Other", TestCerts.keys("EC"), null, null), false);
		// auth() adds nothing because the index is not negative, and the storage holds only an
		// unrelated certificate, so authentication must fail.
		a.setSigningCertIndex(1);
		assertEquals(TSBAuthResult.arFailure, auth(a, "EC", token));
	}

	@Test
	public void authStartFalseCancels() throws Exception
	{
		TElBasicDCAuthenticator a = new TElBasicDCAuthenticator();
		a.setOnAuthStart(new TSBDCAuthStartEvent(this, "authStart", new Class[]{TObject.class, byte[].class, Date.class, TSBBoolean.class}));
		Locale def = Locale.getDefault();
		// A Thai default locale makes Calendar.getInstance use the Buddhist calendar; the final
		// check shows that the start time passed to the event still matches the current clock to
		// within a minute.
		Locale.setDefault(Locale.forLanguageTag("th-TH"));
		try
		{
			auth(a, "RSA", new TElDCAuthToken[1]);
			fail();
		}
		catch (EElAuthenticatorError e)
		{
			// Refusal from the auth-start event surfaces as error 4357.
			assertEquals(4357, e.getErrorCode());
		}
		finally
		{
			// Restores the locale so that later tests run under the usual default.
			Locale.setDefault(def);
		}
		assertTrue(Math.abs(FStart.getTime() - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void certFromStorageOrEvent() throws Exception
	{
		// With no certificate in the response, an authenticator that has neither storage nor event
		// fails.
		FSendCert = false;
		TElBasicDCAuthenticator a = new TElBasicDCAuthenticator();
		assertEquals(TSBAuthResult.arFailure, auth(a, "RSA", new TElDCAuthToken[1]));
		TElMemoryCertStorage st = new TElMemoryCertStorage(null);
		st.add(TestCerts.cert("Other", TestCerts.keys("EC"), null, null), false);
		// FKeys is set directly because serve() is called without auth(); the callback signs with
		// this key, whose certificate sits at index 1.
		FKeys = TestCerts.keys("EC");
		st.add(TestCerts.cert("User", FKeys, null, null), false);
		a.setCertStorage(st);
		a.setSigningCertIndex(1);
		TElDCAsyncState state = a.startAuthentication("login".getBytes());
		assertEquals(TSBAuthResult.arSuccess, a.continueAuthentication(serve(state), new TElDCAsyncState[1], new TElDCAuthToken[1]));
		a = new TElBasicDCAuthenticator();
		// Third source: the event returns FCert, which auth() has just replaced with the new
		// user's certificate.
		a.setOnSigningCertNeeded(new TSBDCAuthSigningCertNeededEvent(this, "certNeeded", new Class[]{TObject.class, byte[].class, Date.class, TElX509Certificate[].class}));
		assertEquals(TSBAuthResult.arSuccess, auth(a, "EC", new TElDCAuthToken[1]));
	}

	@Test
	public void customAuthenticatorHasNoState() throws Exception
	{
		// The base authenticator returns no start state, reports failure and clears next[0].
		TElCustomAuthenticator a = new TElCustomAuthenticator();
		assertNull(a.startAuthentication("login".getBytes()));
		TElDCAsyncState[] next = new TElDCAsyncState[]{new TElDCAsyncState()};
		assertEquals(TSBAuthResult.arFailure, a.continueAuthentication(new TElDCAsyncState(), next, new TElDCAuthToken[1]));
		assertNull(next[0]);
	}
}
