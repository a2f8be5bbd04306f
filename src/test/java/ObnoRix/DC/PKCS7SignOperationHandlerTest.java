/*
 * Tests the PKCS#7 and CMS sign operation handlers and the library signing they rely on. Both
 * handlers refuse to sign without a licence and accept only dcoPKCS7Sign with a matching operation
 * ID. TElDCPKCS7SignParameters is checked for its defaults and for values loaded from an RDN.
 * TElMessageSigner and TElSignedCMSMessage each sign a hash as content and add a timestamp. The
 * TSP stub makes each token just the hash it is given, so verify() can confirm the timestamp
 * covers the signature value.
 */
package ObnoRix.DC;

import static org.junit.Assert.*;

import java.io.IOException;
import java.security.MessageDigest;

import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBDCPKIConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.Base.TElDCPKCS7SignParameters;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElMessageSigner;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TSBCMSSignatureValidity;
import ObnoRix.Base.TSBDCOperation;
import ObnoRix.Base.TSBDCRequestedCertificatesOption;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBMessageSignatureType;
import ObnoRix.PKI.TElCMSSignature;
import ObnoRix.PKI.TElSignedCMSMessage;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.Test;

public class PKCS7SignOperationHandlerTest
{
	/** Returns the hash it is given, as an OCTET STRING, for a token. */
	static class TSP extends TElCustomTSPClient
	{
		/**
		 * The caller supplies the hash; verify() expects it to be the SHA-256 of the signature
		 * value.
		 */
		public byte[] timestamp(byte[] Hash)
		{
			try
			{
				return new DEROctetString(Hash).getEncoded();
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	static byte[] hash() throws Exception
	{
		return MessageDigest.getInstance("SHA-256").digest("document".getBytes());
	}

	static TElMemoryCertStorage storage(String Alg) throws Exception
	{
		TElMemoryCertStorage result = new TElMemoryCertStorage(null);
		result.add(TestCerts.cert("Signer", TestCerts.keys(Alg), null, null), true);
		return result;
	}

	static TElMemoryStream stream(byte[] Data)
	{
		TElMemoryStream result = new TElMemoryStream();
		result.write(Data, 0, Data.length);
		result.setPosition(0);
		return result;
	}

	/** Sig validates against Hash alone, and carries a timestamp over its signature value. */
	static void verify(byte[] Sig, byte[] Hash) throws Exception
	{
		// i = 0 keeps the hash and must validate; i = 1 flips its lowest bit and must not.
		for (int i = 0; i < 2; i++)
		{
			byte[] h = Hash.clone();
			h[0] ^= i;
			TElSignedCMSMessage m = new TElSignedCMSMessage();
			// The second stream is the detached content, marked as a hash so validation does not
			// hash it again.
			m.open(stream(Sig), stream(h), 0, 0);
			m.getContent().setContentIsHash(true);
			assertEquals(i == 0, m.getSignature(0).validate() == TSBCMSSignatureValidity.csvValid);
		}
		SignerInformation si = new CMSSignedData(Sig).getSignerInfos().getSigners().iterator().next();
		Attribute ts = si.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
		// The first value of the signature-timestamp attribute must equal the OCTET STRING of the
		// SHA-256 of the signature value.
		assertEquals(new DEROctetString(MessageDigest.getInstance("SHA-256").digest(si.getSignature())), ts.getAttrValues().getObjectAt(0));
	}

	@Test
	public void signRefusesWithoutLicence() throws Exception
	{
		TElDCPKCS7SignOperationHandler p = new TElDCPKCS7SignOperationHandler();
		TElDCCMSSignOperationHandler c = new TElDCCMSSignOperationHandler();
		p.setCertStorage(storage("RSA"));
		c.setCertStorage(p.getCertStorage());
		for (TElDCSignOperationHandler h : new TElDCSignOperationHandler[]{p, c})
			try
			{
				// No licence is set, so each handler must throw EElLicenseError; nothing else is
				// checked.
				h.sign(hash(), SBConstants.getOIDByHashAlgorithm(SBConstants.SB_ALG_SHA256), TSBDCRequestedCertificatesOption.rcoSigningOnly,
					new TElRelativeDistinguishedName(), new TElRelativeDistinguishedName(), new TElRelativeDistinguishedName(), new TElRelativeDistinguishedName());
				fail();
			}
			catch (EElLicenseError e)
			{
			}
	}

	@Test
	public void operationSupportedIsPKCS7SignWithAcceptedID()
	{
		for (TElDCSignOperationHandler h : new TElDCSignOperationHandler[]{new TElDCPKCS7SignOperationHandler(), new TElDCCMSSignOperationHandler()})
		{
			// With an empty accepted list only the empty ID matches; after "a" is added, only "a"
			// matches, and only for dcoPKCS7Sign.
			assertFalse(h.isOperationSupported(TSBDCOperation.dcoSign, ""));
			assertTrue(h.isOperationSupported(TSBDCOperation.dcoPKCS7Sign, ""));
			assertFalse(h.isOperationSupported(TSBDCOperation.dcoPKCS7Sign, "a"));
			h.getAcceptedOperationIDs().add("a");
			assertTrue(h.isOperationSupported(TSBDCOperation.dcoPKCS7Sign, "a"));
			assertFalse(h.isOperationSupported(TSBDCOperation.dcoPKCS7Sign, ""));
			assertFalse(h.isOperationSupported(TSBDCOperation.dcoPKCS7Sign, "b"));
			assertFalse(h.isOperationSupported(TSBDCOperation.dcoSign, "a"));
		}
	}

	@Test
	public void parametersLoadFromRDN() throws Exception
	{
		TElDCPKCS7SignParameters p = new TElDCPKCS7SignParameters();
		// An empty RDN gives the defaults, including the PKCS#7 data content type.
		p.loadFromRDN(new TElRelativeDistinguishedName());
		assertTrue(p.getInsertMessageDigests() && p.getInsertSigningTime() && p.getInsertContentType() && p.getIncludeCertsToSgnData());
		assertFalse(p.getTimestamp() || p.getUseUndefSize() || p.getIncludeCertChain());
		assertEquals(SBConstants.SB_ALG_SHA256, p.getTimestampHashAlgorithm());
		assertArrayEquals(SBStrUtils.strToOID("1.2.840.113549.1.7.1"), p.getContentType());
		TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
		byte[] attrs = new DERSet(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERSet(new DEROctetString(new byte[1])))).getEncoded();
		// Flag values are single bytes, 0 for off and 1 for on; the version is the number 3.
		rdn.add(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_PKCS7_INSERT_SIGNING_TIME), new byte[]{0}, (byte)4);
		rdn.add(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_PKCS7_TIMESTAMP), new byte[]{1}, (byte)4);
		rdn.add(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_PKCS7_SGNDATA_VERSION), new byte[]{3}, (byte)4);
		rdn.add(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_PKCS7_SIGNING_TIME), "20200102030405Z".getBytes(), (byte)4);
		rdn.add(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_PKCS7_TIMESTAMP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(SBConstants.SB_ALG_SHA512), (byte)4);
		rdn.add(TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_PKCS7_CUSTOM_SIGNED_ATTRIBUTES), attrs, (byte)4);
		p.loadFromRDN(rdn);
		assertFalse(p.getInsertSigningTime());
		assertTrue(p.getTimestamp() && p.getInsertMessageDigests());
		assertEquals(3, p.getSgnDataVersion());
		// The GeneralizedTime string is read as UTC into epoch milliseconds.
		assertEquals(1577934245000L, p.getSigningTime().getTime());
		assertEquals(SBConstants.SB_ALG_SHA512, p.getTimestampHashAlgorithm());
		// One custom signed attribute is loaded and the unsigned list stays empty.
		assertEquals(1, p.getCustomSignedAttributes().getCount());
		assertEquals(0, p.getCustomUnsignedAttributes().getCount());
	}

	@Test
	public void messageSignerSignsHashAsPKCS7() throws Exception
	{
		TElMessageSigner s = new TElMessageSigner(null);
		s.setInputIsHash(true);
		s.setSignatureType(TSBMessageSignatureType.mstPublicKey);
		s.setCertStorage(storage("RSA"));
		s.setHashAlgorithm(SBConstants.SB_ALG_SHA256);
		s.setTSPClient(new TSP());
		byte[] h = hash();
		TSBInteger size = new TSBInteger();
		// The first call gets an empty buffer and only fills size with the length needed; its
		// return value is ignored.
		s.sign(h, 0, h.length, new byte[0], 0, size, true);
		byte[] out = new byte[size.Value];
		// The second call returns 0 on success and sets size to the bytes written.
		assertEquals(0, s.sign(h, 0, h.length, out, 0, size, true));
		verify(java.util.Arrays.copyOf(out, size.Value), h);
	}

	@Test
	public void cmsMessageSignsHashContent() throws Exception
	{
		TElMemoryCertStorage st = storage("EC");
		byte[] h = hash();
		TElSignedCMSMessage m = new TElSignedCMSMessage();
		// The hash itself becomes the content and is flagged as a hash, so signing uses it
		// directly.
		m.createNew(h, 0, h.length);
		m.getContent().setContentIsHash(true);
		TElCMSSignature sig = m.getSignature(m.addSignature());
		sig.setDigestAlgorithm(SBConstants.SB_ALG_SHA256);
		// Signs with the storage's first certificate and passes the storage for related
		// certificates.
		sig.sign(st.getCertificate(0), st);
		// The timestamp is added after signing because it covers the signature value.
		sig.addTimestamp(new TSP());
		TElMemoryStream out = new TElMemoryStream();
		m.save(out);
		byte[] b = new byte[(int)out.getLength()];
		out.setPosition(0);
		out.read(b, 0, b.length);
		verify(b, h);
	}
}
