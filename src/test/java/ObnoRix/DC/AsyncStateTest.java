/*
 * Builds a PKCS#1 sign-request async state with user data, a subtype and one added signature
 * message. For each of the ASN.1, canonical and XML encodings it saves the state to a node,
 * encodes, decodes and reloads it. It then checks the reloaded state's type, user data and
 * subtype, and that each of the three messages comes back with the same class and canonical bytes.
 */
package ObnoRix.DC;

import static org.junit.Assert.*;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBDCDef;
import ObnoRix.Base.TElDCAsyncState;
import ObnoRix.Base.TElDCBaseMessage;
import ObnoRix.Base.TElDCEncoding;
import ObnoRix.Base.TElDCNode;
import ObnoRix.Base.TElDCOperationRequestMessage;
import ObnoRix.Base.TElDCSignatureMessage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TSBDCOperation;
import ObnoRix.Base.TSBString;
import org.junit.Test;

public class AsyncStateTest
{
	/**
	 * Writes the message in the canonical encoding to memory and reads it back from position 0, so
	 * that two messages can be compared byte for byte.
	 */
	private static byte[] canon(TElDCBaseMessage Msg)
	{
		TElMemoryStream ms = new TElMemoryStream();
		Msg.saveToStream(ms, SBDCCanonEnc.dcCanonEncoding(), "");
		byte[] b = new byte[(int)ms.getLength()];
		ms.setPosition(0);
		ms.read(b, 0, b.length);
		return b;
	}

	@Test
	public void requestStateKeepsItsContentThroughEachEncoding()
	{
		TElRelativeDistinguishedName pars = new TElRelativeDistinguishedName();
		pars.add(new byte[]{0x2A, 3}, new byte[]{4, 5}, (byte)0x04);
		TSBString tid = new TSBString();
		byte[] hash = new byte[32];
		// tid receives the request's ID, which the signature message then names as its target.
		TElDCAsyncState state = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("op", hash, SBConstants.SB_ALG_SHA256, true, new byte[]{1, 2, 3}, pars, tid);
		state.setUserData(new byte[]{7, 7});
		state.getStateSubtypes().add("sub");
		TElDCSignatureMessage sig = new TElDCSignatureMessage();
		sig.getTargets().add(tid.Value);
		sig.getSignatureParams().add("hashalg=2.16.840.1.101.3.4.2.1");
		state.getMessages().add(sig, false);
		// Message 0 is expected to be the sign request, carrying tid and the SHA-256 hash OID.
		TElDCOperationRequestMessage req = (TElDCOperationRequestMessage)state.getMessages().getMessage(0);
		assertEquals(tid.Value, req.getID());
		assertEquals(TSBDCOperation.dcoSign, req.getOperation());
		assertArrayEquals(SBConstants.getOIDByHashAlgorithm(SBConstants.SB_ALG_SHA256), req.getHashAlgorithm());
		for (TElDCEncoding enc : new TElDCEncoding[]{SBDCASN1Enc.dcasn1Encoding(), SBDCCanonEnc.dcCanonEncoding(), new TElDCXMLEncoding()})
		{
			// A fresh node per encoding keeps each round trip independent of the others.
			TElDCNode node = new TElDCNode();
			state.saveToNode(node);
			TElDCAsyncState back = new TElDCAsyncState();
			back.loadFromNode(EncodingTest.decode(enc, EncodingTest.encode(enc, node)));
			assertEquals("standard", back.getStateType());
			assertArrayEquals(new byte[]{7, 7}, back.getUserData());
			assertEquals("sub", back.getStateSubtypes().getString(0));
			assertEquals(3, back.getMessages().getCount());
			for (int i = 0; i < 3; i++)
			{
				// Messages are matched by ID rather than position, since the test does not assume
				// their order after reloading.
				TElDCBaseMessage msg = state.getMessages().getMessage(i), found = null;
				for (int j = 0; j < 3; j++)
					if (back.getMessages().getMessage(j).getID().equals(msg.getID()))
						found = back.getMessages().getMessage(j);
				// The encoding's name is the assertion message, so a failure shows which encoding
				// lost the message.
				assertSame(enc.getName(), msg.getClass(), found.getClass());
				assertArrayEquals(enc.getName(), canon(msg), canon(found));
			}
		}
	}
}
