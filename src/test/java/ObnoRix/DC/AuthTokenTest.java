/*
 * Checks that a basic DC auth token survives a save and load through a stream, and that loading
 * rejects a token whose OID differs from the class's own or whose body has the wrong structure.
 * The helper token() builds the outer ASN.1 wrapper by hand, so the loader can be given shapes the
 * token itself never writes. assertInvalid expects error code 4358 with its fixed message. The
 * base token class is also checked: it reports failure on validate and throws on clear.
 */
package ObnoRix.DC;

import static org.junit.Assert.*;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElMemoryStream;
import org.junit.Test;

public class AuthTokenTest
{
	/**
	 * The OID the token class reports for itself; tests wrap bodies under it, or under another
	 * OID, to see whether loading checks this tag.
	 */
	private static final byte[] OID = TElBasicDCAuthToken.getAuthTokenOID(TElBasicDCAuthToken.class);

	private static TElBasicDCAuthToken composed()
	{
		TElBasicDCAuthToken token = new TElBasicDCAuthToken();
		// Fixed TBS, hash algorithm and signature bytes, so the loaded fields can be compared byte
		// for byte.
		token.compose(new byte[]{2, 1, 0}, SBConstants.SB_ALG_SHA256, new byte[]{9, 8, 7});
		return token;
	}

	/** SEQUENCE { Oid, SEQUENCE { Body's fields, or one OCTET STRING } } */
	private static TElMemoryStream token(byte[] Oid, TElBasicDCAuthToken Body)
	{
		TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
		// The cast shows that addField(false) yields a simple tag; the tag id 0x06 is the ASN.1
		// OBJECT IDENTIFIER type.
		TElASN1SimpleTag oid = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		oid.setTagId((byte)0x06);
		oid.setContent(Oid);
		TElASN1ConstrainedTag body = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		// With no Body, the inner SEQUENCE holds only one empty OCTET STRING (tag 0x04), which the
		// loader must refuse.
		if (Body != null)
			Body.saveToTag(body);
		else
			body.getField(body.addField(false)).setTagId((byte)0x04);
		TElMemoryStream ms = new TElMemoryStream();
		tag.saveToStream(ms);
		// Rewinds the stream so the loader reads from the first byte.
		ms.setPosition(0);
		return ms;
	}

	private static void assertInvalid(TElMemoryStream Stream)
	{
		try
		{
			new TElBasicDCAuthToken().loadFromStream(Stream);
			// Reached only if the malformed stream loaded without error.
			fail();
		}
		catch (EElDCAuthTokenError e)
		{
			assertEquals(4358, e.getErrorCode());
			assertEquals("Invalid auth token", e.getMessage());
		}
	}

	@Test
	public void composedTokenLoadsBack()
	{
		TElMemoryStream ms = new TElMemoryStream();
		composed().saveToStream(ms);
		ms.setPosition(0);
		TElBasicDCAuthToken back = new TElBasicDCAuthToken();
		back.loadFromStream(ms);
		assertArrayEquals(new byte[]{2, 1, 0}, back.FTBS);
		// compose takes an algorithm constant but stores its OID, so the expected value is mapped
		// through getOIDByHashAlgorithm.
		assertArrayEquals(SBConstants.getOIDByHashAlgorithm(SBConstants.SB_ALG_SHA256), back.FHashAlgorithm);
		assertArrayEquals(new byte[]{9, 8, 7}, back.FSignature);
	}

	@Test
	public void tokenOfAnotherOIDIsInvalid()
	{
		// The same body under the class's own OID loads, so the failure on the next line comes
		// from the OID alone; SHA-1's OID serves only as some other valid OID.
		new TElBasicDCAuthToken().loadFromStream(token(OID, composed()));
		assertInvalid(token(SBConstants.getOIDByHashAlgorithm(SBConstants.SB_ALG_SHA1), composed()));
	}

	@Test
	public void bodyOfWrongShapeIsInvalid()
	{
		assertInvalid(token(OID, null));
	}

	@Test
	public void baseTokenRefusesClearAndValidation()
	{
		TElDCAuthToken token = new TElDCAuthToken();
		// The base class reports arFailure rather than throwing, while clear throws error 4353.
		assertEquals(TSBAuthResult.arFailure, token.validate());
		try
		{
			token.clear();
			fail();
		}
		catch (EElAuthenticatorError e)
		{
			assertEquals(4353, e.getErrorCode());
		}
	}
}
