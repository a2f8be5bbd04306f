package ObnoRix.DC;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Date;

import ObnoRix.Base.TElX509Certificate;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test keys and certificates made with BouncyCastle. */
final class TestCerts
{
	private TestCerts()
	{
	}

	/** A new "RSA" (2048-bit) or "EC" (P-256) key pair. */
	static KeyPair keys(String Alg) throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance(Alg);
		// Any algorithm other than "RSA" gets 256 bits.
		g.initialize(Alg.equals("RSA") ? 2048 : 256);
		return g.generateKeyPair();
	}

	/**
	 * A certificate "CN=Subject" for Keys, issued by "CN=Issuer" with IssuerKeys (both null:
	 * self-signed), loaded with loadFromBuffer and its private key with loadKeyFromBuffer.
	 */
	static TElX509Certificate cert(String Subject, KeyPair Keys, String Issuer, KeyPair IssuerKeys) throws Exception
	{
		// When IssuerKeys is null the certificate is self-signed, so the subject's own key signs
		// it.
		PrivateKey signer = (IssuerKeys == null ? Keys : IssuerKeys).getPrivate();
		long now = System.currentTimeMillis();
		// The serial is the current time in milliseconds, so certificates made within one
		// millisecond share a serial. Validity runs from a minute back (60000 ms) to a day ahead
		// (86400000 ms).
		byte[] der = new JcaX509v3CertificateBuilder(new X500Name("CN=" + (Issuer == null ? Subject : Issuer)),
			BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 86400000L), new X500Name("CN=" + Subject), Keys.getPublic())
			.build(new JcaContentSignerBuilder(signer.getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SHA256withECDSA").build(signer))
			.getEncoded();
		// Always the subject's private key, never the issuer's, in its JCA encoding (PKCS#8 for
		// RSA and EC).
		byte[] key = Keys.getPrivate().getEncoded();
		TElX509Certificate result = new TElX509Certificate(null);
		result.loadFromBuffer(der, 0, der.length);
		result.loadKeyFromBuffer(key, 0, key.length);
		return result;
	}
}
