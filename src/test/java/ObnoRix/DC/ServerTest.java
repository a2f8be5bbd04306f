/*
 * Tests a DC signing server end to end. Requests are serialized to nodes and fed through the
 * server, and the response bytes are parsed back for checks. The server built by server() calls
 * back into this instance: onSign does the signing, validate accepts certificates and found gates
 * signatures. FThrow and FAccept steer those callbacks per test. JUnit gives each test a fresh
 * instance, so flipping either field does not leak into other tests. The static certificates are
 * made once before any test, and sign() and onSign rely on the leaf certificate.
 */
package ObnoRix.DC;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;

import ObnoRix.Base.*;

import org.freepascal.rtl.TObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest
{
	/**
	 * Exact text of the licence error, compared in full.
	 */
	static final String LICENCE = "Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.";
	/**
	 * 32 bytes, the size of a SHA-256 digest, used as the hash to be signed by request().
	 */
	static final byte[] HASH = new byte[32];
	static TElX509Certificate FRoot, FInter, FLeaf, FOther;
	boolean FThrow;
	boolean FAccept = true;

	@BeforeClass
	public static void makeCerts() throws Exception
	{
		java.security.KeyPair root = TestCerts.keys("RSA"), inter = TestCerts.keys("RSA");
		FRoot = TestCerts.cert("Root", root, null, null);
		FInter = TestCerts.cert("Inter", inter, "Root", root);
		FLeaf = TestCerts.cert("Leaf", TestCerts.keys("RSA"), "Inter", inter);
		FOther = TestCerts.cert("Other", TestCerts.keys("RSA"), null, null);
	}

	void onSign(TObject Sender, byte[] Data, byte[] HashAlg, TSBDCRequestedCertificatesOption Certs, TElRelativeDistinguishedName Info, TElRelativeDistinguishedName In, TElRelativeDistinguishedName Keys, TElRelativeDistinguishedName Out, byte[][] Result)
	{
		if (FThrow)
			throw new EElDCSigningError(77, "cannot sign");
		Result[0] = SBUtils.sbConcatArrays(new byte[]{1}, Data);
		Keys.add(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE), FLeaf.getCertificateBinary(), (byte)4);
	}

	void validate(TObject Sender, TElX509Certificate Cert, TElCustomCertStorage Others, TSBBoolean Valid)
	{
		// Marks every certificate valid, so chain trust never decides these tests.
		Valid.Value = true;
	}

	void found(TObject Sender, String SigType, TElStringList SigParams, TSBBoolean Accept)
	{
		// When FAccept is false the found signature is declined. The last step of
		// signedRequestsAreChecked shows a tampered request then passes without error.
		Accept.Value = FAccept;
	}

	/**
	 * The callbacks are bound by name and parameter types through reflection, so changing a
	 * callback's signature makes construction throw "Method not found". Only a sign handler
	 * receives onSign.
	 */
	TElDCStandardServer server(TElDCOperationHandler Handler)
	{
		TElDCStandardServer s = new TElDCStandardServer();
		if (Handler instanceof TElDCSignOperationHandler)
			((TElDCSignOperationHandler)Handler).setOnSignRequest(new TSBDCSignRequestEvent(this, "onSign", new Class[]{TObject.class, byte[].class, byte[].class, TSBDCRequestedCertificatesOption.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, byte[][].class}));
		s.addOperationHandler(Handler);
		TElDCServerPKCS1RequestSignatureHandler pkcs1 = new TElDCServerPKCS1RequestSignatureHandler();
		pkcs1.setOnCertificateValidate(new TSBDCServerCertificateValidateEvent(this, "validate", new Class[]{TObject.class, TElX509Certificate.class, TElCustomCertStorage.class, TSBBoolean.class}));
		s.addRequestSignatureHandler(pkcs1);
		TElDCServerCMSRequestSignatureHandler cms = new TElDCServerCMSRequestSignatureHandler();
		// The CMS handler reuses the PKCS#1 handler's event object, so both validate through the
		// same callback.
		cms.setOnCertificateValidate(pkcs1.getOnCertificateValidate());
		s.addRequestSignatureHandler(cms);
		s.setOnSignatureFound(new TSBDCServerSignatureFoundEvent(this, "found", new Class[]{TObject.class, String.class, TElStringList.class, TSBBoolean.class}));
		return s;
	}

	static TElDCAsyncState request()
	{
		// Empty operation ID, SHA-256 and data {5, 6}. The data returns as a data message in the
		// response.
		TElDCAsyncState state = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("", HASH, SBConstants.SB_ALG_SHA256, true, new byte[]{5, 6}, null, new TSBString());
		// User data {9} must be mirrored back unchanged.
		state.setUserData(new byte[]{9});
		return state;
	}

	static TElStream write(TElDCNode Node)
	{
		TElMemoryStream ms = new TElMemoryStream();
		Node.saveToStream(ms, null);
		// Rewinds so the reader starts at the first byte.
		ms.setPosition(0);
		return ms;
	}

	static TElDCNode read(TElStream Stream)
	{
		// Rewinds again because a stream just written, such as the output of endProcess, sits at
		// its end.
		Stream.setPosition(0);
		TElDCNode node = new TElDCNode();
		node.loadFromStream(Stream, 0, null);
		return node;
	}

	/** The host's part behind the licence: the request node, beginProcess and endProcess. */
	static TElDCNode answer(TElDCStandardServer Server, TElDCNode Request)
	{
		// Round-trips the request through bytes so the server parses a serialized form and never
		// shares objects with the test.
		TElDCServerRequest req = new TElDCServerRequest(Server, read(write(Request)));
		req.beginProcess();
		TElMemoryStream out = new TElMemoryStream();
		Server.endProcess(req, out, null);
		return read(out);
	}

	static TElDCAsyncState answer(TElDCStandardServer Server, TElDCAsyncState State)
	{
		TElDCNode node = new TElDCNode();
		State.saveToNode(node);
		TElDCNode resp = answer(Server, node);
		// A single state must be answered with a single-state node, not a collection.
		assertEquals("ObnoRixAsyncState", resp.getName());
		TElDCAsyncState result = new TElDCAsyncState();
		result.loadFromNode(resp);
		return result;
	}

	/** The client's part: signs the messages named by Ids (all when empty) as the server checks them. */
	static TElDCSignatureMessage sign(TElDCAsyncState State, TElDCClientRequestSignatureHandler Handler, String... Ids) throws Exception
	{
		// Every message in the state is hashed and becomes a target. Ids are only added as extra
		// targets afterwards.
		ArrayList<TElDCBaseMessage> msgs = new ArrayList<>();
		for (int i = 0; i < State.getMessages().getCount(); i++)
			msgs.add(State.getMessages().getMessage(i));
		// Sorted by ID because the server hashes messages in ID order; any other order breaks the
		// digest.
		msgs.sort(Comparator.comparing(TElDCBaseMessage::getID));
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		TElDCSignatureMessage sig = new TElDCSignatureMessage();
		for (TElDCBaseMessage m : msgs)
		{
			TElMemoryStream ms = new TElMemoryStream();
			m.saveToStream(ms, new TElDCCanonEncoding(), "");
			byte[] b = new byte[(int)ms.getLength()];
			ms.setPosition(0);
			ms.read(b, 0, b.length);
			// The digest covers each message's UTF-8 ID followed by its canonical encoding, in
			// that order.
			md.update(m.getID().getBytes("UTF-8"));
			md.update(b);
			sig.getTargets().add(m.getID());
		}
		for (String id : Ids)
			sig.getTargets().add(id);
		TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
		storage.add(FLeaf, true);
		TElDCParameters pars = new TElDCParameters();
		pars.getSecurityParameters().setCertStorage(storage);
		pars.getSecurityParameters().setHashAlgorithm(SBConstants.SB_ALG_SHA256);
		pars.getSecurityParameters().setIncludeCertificates(true);
		// The leaf certificate is the only one in storage and is included with the signature.
		sig.setSignature(Handler.signHash(md.digest(), pars, sig.getSignatureParams()));
		sig.setSignatureType(Handler.getName());
		// Declares SHA-256 by its standard OID, matching the MessageDigest above.
		sig.getSignatureParams().add(SBDC.SB_DC_SIGPARAM_HASHALG + "=2.16.840.1.101.3.4.2.1");
		// Added only after hashing, so the signature message is never one of its own targets.
		State.getMessages().add(sig, false);
		return sig;
	}

	static void assertServerError(String Message, TElDCStandardServer Server, TElDCAsyncState State)
	{
		try
		{
			answer(Server, State);
			// Reached only when answer returns normally; the AssertionError from fail() is not
			// caught below.
			fail();
		}
		catch (EElDCServerError e)
		{
			assertEquals(Message, e.getMessage());
		}
	}

	@Test
	public void licenceRefusesProcessAndX509Signing()
	{
		// With the X509 handler installed, all three entry points raise the licence error. The
		// same answer path succeeds with the plain sign handler elsewhere.
		TElDCStandardServer s = server(new TElDCX509SignOperationHandler());
		TElDCNode node = new TElDCNode();
		request().saveToNode(node);
		try
		{
			s.process(write(node), new TElMemoryStream());
			fail();
		}
		catch (EElLicenseError e)
		{
			assertEquals(LICENCE, e.getMessage());
		}
		try
		{
			s.beginProcess(write(node));
			fail();
		}
		catch (EElLicenseError e)
		{
			assertEquals(LICENCE, e.getMessage());
		}
		try
		{
			answer(s, node);
			fail();
		}
		catch (EElLicenseError e)
		{
			assertEquals(LICENCE, e.getMessage());
		}
	}

	@Test
	public void serverSignsAndMirrors()
	{
		TElDCAsyncState req = request();
		// The parameters message is consumed, not echoed: the response holds just the operation
		// response and the data message.
		req.getMessages().add(new TElDCParametersMessage(), false);
		TElDCAsyncState resp = answer(server(new TElDCSignOperationHandler()), req);
		assertArrayEquals(new byte[]{9}, resp.getUserData());
		assertEquals(2, resp.getMessages().getCount());
		TElDCOperationResponseMessage r = (TElDCOperationResponseMessage)resp.getMessages().getMessage(0);
		// The response reuses the ID of the request message it answers.
		assertEquals(req.getMessages().getMessage(0).getID(), r.getID());
		assertArrayEquals(SBUtils.sbConcatArrays(new byte[]{1}, HASH), r.getOperationResult());
		assertArrayEquals(FLeaf.getCertificateBinary(), r.getKeysRDN().getValue(0));
		assertArrayEquals(new byte[]{5, 6}, ((TElDCDataMessage)resp.getMessages().getMessage(1)).getData());
	}

	@Test
	public void unsupportedAndFailingRequestsGetErrorMessages()
	{
		// The base handler supports nothing, so the failure comes back as an error message rather
		// than an exception.
		TElDCErrorMessage err = (TElDCErrorMessage)answer(server(new TElDCOperationHandler()), request()).getMessages().getMessage(0);
		assertEquals("Unsupported request type", err.getErrorMessage());
		FThrow = true;
		// The signing error's text and code 77 are both carried into the error message.
		err = (TElDCErrorMessage)answer(server(new TElDCSignOperationHandler()), request()).getMessages().getMessage(0);
		assertEquals("cannot sign", err.getErrorMessage());
		assertEquals(77, err.getCode());
	}

	@Test
	public void collectionIsAnsweredWithCollection()
	{
		// Two states in, so the answer must be a collection of two answered states.
		TElDCAsyncStateCollection coll = new TElDCAsyncStateCollection(true);
		coll.add(request(), false);
		coll.add(request(), false);
		TElDCNode node = new TElDCNode();
		coll.saveToNode(node);
		TElDCNode resp = answer(server(new TElDCSignOperationHandler()), node);
		assertEquals("ObnoRixAsyncStateCollection", resp.getName());
		TElDCAsyncStateCollection back = new TElDCAsyncStateCollection(true);
		back.loadFromNode(resp);
		assertEquals(2, back.getCount());
		assertTrue(back.getStates(1).getMessages().getMessage(0) instanceof TElDCOperationResponseMessage);
	}

	@Test
	public void signedRequestsAreChecked() throws Exception
	{
		for (TElDCClientRequestSignatureHandler h : new TElDCClientRequestSignatureHandler[]{new TElDCClientPKCS1RequestSignatureHandler(), new TElDCClientCMSRequestSignatureHandler()})
		{
			TElDCAsyncState req = request();
			sign(req, h);
			// only the signed messages are trusted, in the order of their IDs
			TElDCMessageList msgs = answer(server(new TElDCSignOperationHandler()), req).getMessages();
			assertEquals(2, msgs.getCount());
			assertTrue(msgs.getMessage(0) instanceof TElDCOperationResponseMessage || msgs.getMessage(1) instanceof TElDCOperationResponseMessage);
		}
		TElDCAsyncState req = request();
		sign(req, new TElDCClientPKCS1RequestSignatureHandler());
		((TElDCDataMessage)req.getMessages().getMessage(1)).setData(new byte[]{0});
		assertServerError("Invalid originator's signature", server(new TElDCSignOperationHandler()), req);
		FAccept = false;
		answer(server(new TElDCSignOperationHandler()), req);
	}

	@Test
	public void badSignaturesAndUnsignedRequestsAreRefused() throws Exception
	{
		TElDCAsyncState req = request();
		sign(req, new TElDCClientPKCS1RequestSignatureHandler(), "missing");
		// The extra target names no message in the request.
		assertServerError("Bad signature target", server(new TElDCSignOperationHandler()), req);
		req = request();
		TElDCSignatureMessage sig = sign(req, new TElDCClientPKCS1RequestSignatureHandler());
		sig.getSignatureParams().clear();
		// An OID the server does not accept replaces the SHA-256 parameter.
		sig.getSignatureParams().add(SBDC.SB_DC_SIGPARAM_HASHALG + "=1.2.3.4");
		assertServerError("Unsupported hash algorithm", server(new TElDCSignOperationHandler()), req);
		sig.setSignatureType("other");
		// The unknown type name appears in parentheses in the error text.
		assertServerError("Unsupported signature format (other)", server(new TElDCSignOperationHandler()), req);
		TElDCStandardServer s = server(new TElDCSignOperationHandler());
		// Once signatures are required, an unsigned request is refused outright instead of being
		// processed.
		s.getSecurityParameters().setRequireSignature(true);
		assertServerError("Unsigned request received", s, request());
	}

	@Test
	public void x509HandlerPreparesCertificates()
	{
		TElDCX509SignOperationHandler h = new TElDCX509SignOperationHandler();
		TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
		for (TElX509Certificate c : new TElX509Certificate[]{FRoot, FOther, FInter, FLeaf})
			storage.add(c, true);
		TElX509Certificate[] signer = new TElX509Certificate[1];
		TElMemoryCertStorage others = new TElMemoryCertStorage(null);
		// For a chain, the signer is the certificate matching the leaf's subject. Its issuers
		// follow leaf-upward, intermediate then root, and the unrelated certificate is left out.
		h.prepareCertificates(TSBDCRequestedCertificatesOption.rcoChain, FLeaf.getSubjectRDN(), storage, signer, others);
		assertArrayEquals(FLeaf.getCertificateBinary(), signer[0].getCertificateBinary());
		assertEquals(2, others.getCount());
		assertArrayEquals(FInter.getCertificateBinary(), others.getCertificate(0).getCertificateBinary());
		assertArrayEquals(FRoot.getCertificateBinary(), others.getCertificate(1).getCertificateBinary());
		// With rcoAll and an empty name, the first stored certificate (root) is taken as signer.
		// The three others, 4 minus the signer, are returned.
		h.prepareCertificates(TSBDCRequestedCertificatesOption.rcoAll, new TElRelativeDistinguishedName(), storage, signer, others);
		assertArrayEquals(FRoot.getCertificateBinary(), signer[0].getCertificateBinary());
		assertEquals(3, others.getCount());
		TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
		h.addCertToRDN(FLeaf, rdn, new byte[]{42});
		assertArrayEquals(new byte[]{42}, rdn.getOID(0));
		assertArrayEquals(FLeaf.getCertificateBinary(), rdn.getValue(0));
		// While the accepted-ID list is empty, only the empty operation ID is accepted, and PKCS#7
		// signing is not supported.
		assertTrue(h.isOperationSupported(TSBDCOperation.dcoSign, ""));
		assertFalse(h.isOperationSupported(TSBDCOperation.dcoSign, "x"));
		assertFalse(h.isOperationSupported(TSBDCOperation.dcoPKCS7Sign, ""));
		h.getAcceptedOperationIDs().add("x");
		// After "x" is added, only listed IDs are accepted, so the empty ID is now refused.
		assertTrue(h.isOperationSupported(TSBDCOperation.dcoSign, "x"));
		assertFalse(h.isOperationSupported(TSBDCOperation.dcoSign, ""));
	}
}
