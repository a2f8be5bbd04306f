package ObnoRix.Examples;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import ObnoRix.Base.*;
import ObnoRix.DC.*;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.freepascal.rtl.TObject;

/**
 * Proves that a user holds a key: the authenticator makes a request, the server's sign handler
 * signs it with the user's key, and the authenticator checks the answer. The example does the
 * host's part: since no licence key exists, the server's process() refuses, so the request is
 * handed to the server as a parsed node.
 */
public class AuthenticationExample
{
	/**
	 * The user's certificate, whose key material answers every sign request.
	 */
	private final TElX509Certificate FCert;

	AuthenticationExample(TElX509Certificate Cert)
	{
		FCert = Cert;
	}

	/** OnSignRequest: signs the hash with the user's key and returns the user's certificate. */
	void onSignRequest(TObject Sender, byte[] Data, byte[] HashAlg, TSBDCRequestedCertificatesOption Certs, TElRelativeDistinguishedName SigningCertInfo, TElRelativeDistinguishedName InputPars, TElRelativeDistinguishedName Keys, TElRelativeDistinguishedName OutputPars, byte[][] Result)
	{
		TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto();
		crypto.setKeyMaterial(FCert.getKeyMaterial());
		// Data is already the hash, so it is signed as it stands. An OID that SBConstants does not
		// know gives SB_ALG_UNKNOWN.
		crypto.setInputIsHash(true);
		crypto.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(HashAlg));
		// The first call, with no output buffer, gives the size to allocate. The second call's
		// return is the length written, and the copy trims the signature to it.
		byte[] sig = new byte[crypto.signDetached(Data, 0, Data.length, null, 0, 0)];
		Result[0] = java.util.Arrays.copyOf(sig, crypto.signDetached(Data, 0, Data.length, sig, 0, sig.length));
		// Hands the user's certificate back in Keys under the signing-certificate OID, beside the
		// signature.
		Keys.add(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE), FCert.getCertificateBinary(), (byte)4);
	}

	static TElMemoryStream write(TElDCNode Node)
	{
		TElMemoryStream ms = new TElMemoryStream();
		Node.saveToStream(ms, null);
		// Rewinds so the stream is read from its first byte.
		ms.setPosition(0);
		return ms;
	}

	static TElDCNode read(TElStream Stream)
	{
		// A stream that was just written sits at its end, so the position is reset before loading.
		Stream.setPosition(0);
		TElDCNode node = new TElDCNode();
		node.loadFromStream(Stream, 0, null);
		return node;
	}

	public static void main(String[] args) throws Exception
	{
		// an RSA key and a self-signed certificate for the user
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair keys = gen.generateKeyPair();
		long now = System.currentTimeMillis();
		// The serial number is the current time in milliseconds. Validity runs from 60000 ms (one
		// minute) before now to 86400000 ms (one day) after, so small clock differences do not
		// make the certificate not yet valid.
		byte[] der = new JcaX509v3CertificateBuilder(new X500Name("CN=Example User"), BigInteger.valueOf(now),
			new Date(now - 60000), new Date(now + 86400000L), new X500Name("CN=Example User"), keys.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
		// For an RSA key from the JDK, getEncoded gives PKCS#8 DER.
		byte[] key = keys.getPrivate().getEncoded();
		TElX509Certificate cert = new TElX509Certificate(null);
		cert.loadFromBuffer(der, 0, der.length);
		cert.loadKeyFromBuffer(key, 0, key.length);

		// the authenticator knows the user's certificate and checks the signature with it
		TElBasicDCAuthenticator auth = new TElBasicDCAuthenticator();
		auth.setCertStorage(new TElMemoryCertStorage(null));
		auth.getCertStorage().add(cert, false);
		TElDCNode request = new TElDCNode();
		auth.startAuthentication("hello".getBytes("UTF-8")).saveToNode(request);

		TElDCStandardServer server = new TElDCStandardServer();
		TElDCSignOperationHandler handler = new TElDCSignOperationHandler();
		handler.setOnSignRequest(new TSBDCSignRequestEvent(new AuthenticationExample(cert), "onSignRequest", new Class[]{TObject.class, byte[].class, byte[].class,
			TSBDCRequestedCertificatesOption.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class,
			TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, byte[][].class}));
		server.addOperationHandler(handler);
		try
		{
			// Without a licence key, process() throws EElLicenseError. The message is printed and
			// the same work is done by hand below.
			server.process(write(request), new TElMemoryStream());
		}
		catch (EElLicenseError e)
		{
			System.out.println("process: " + e.getMessage());
		}

		// The request is written and read back, so the server gets a freshly parsed node, as it
		// would from a stream.
		TElDCServerRequest req = new TElDCServerRequest(server, read(write(request)));
		req.beginProcess();
		TElMemoryStream out = new TElMemoryStream();
		server.endProcess(req, out, null);
		TElDCAsyncState response = new TElDCAsyncState();
		response.loadFromNode(read(out));
		for (int i = 0; i < response.getMessages().getCount(); i++)
			System.out.println("response message: " + response.getMessages().getMessage(i).getClass().getSimpleName());

		// One-element arrays act as out-parameters: continueAuthentication fills next[0] and
		// token[0].
		TElDCAsyncState[] next = new TElDCAsyncState[1];
		TElDCAuthToken[] token = new TElDCAuthToken[1];
		System.out.println("authentication: " + auth.continueAuthentication(response, next, token));
		TElMemoryStream tokenStream = new TElMemoryStream();
		token[0].saveToStream(tokenStream);
		System.out.println("auth token: " + tokenStream.getLength() + " bytes");
	}
}
