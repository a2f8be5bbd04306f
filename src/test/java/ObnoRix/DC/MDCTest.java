/*
 * Tests TElDCMDC: a code from calculateMDC verifies only for the same message data, key and time
 * window, and longer keys from generateMDCKey extend shorter ones.
 */
package ObnoRix.DC;

import static org.junit.Assert.*;

import java.util.Arrays;

import ObnoRix.Base.TElDCDataMessage;
import ObnoRix.Base.TElDCMessageMDCMessage;
import org.junit.Test;

public class MDCTest
{
	private static final byte[] KEY = {1, 2, 3, 4};

	@Test
	public void mdcVerifiesOnlyTheSameMessageKeyAndTime()
	{
		TElDCDataMessage msg = new TElDCDataMessage();
		msg.setData(new byte[]{5, 6, 7});
		TElDCMDC mdc = new TElDCMDC();
		TElDCMessageMDCMessage m = mdc.calculateMDC(msg, 1000, KEY);
		// The code is tied to the message through its ID.
		assertEquals(msg.getID(), m.getTargetID());
		assertEquals(TSBDCMDCVerificationResult.mdcSuccess, mdc.verifyMDC(msg, m, 1000, 0, KEY));
		assertEquals(TSBDCMDCVerificationResult.mdcFailure, mdc.verifyMDC(msg, m, 1000, 0, new byte[]{9}));
		// Checking at 1051 with a limit of 50, for a code made at 1000, gives mdcExpired.
		assertEquals(TSBDCMDCVerificationResult.mdcExpired, mdc.verifyMDC(msg, m, 1051, 50, KEY));
		msg.setData(new byte[]{5, 6, 8});
		assertEquals(TSBDCMDCVerificationResult.mdcFailure, mdc.verifyMDC(msg, m, 1000, 0, KEY));
	}

	@Test
	public void derivedKeyAppendsEveryBlock()
	{
		TElDCMDC mdc = new TElDCMDC();
		byte[] key = mdc.generateMDCKey(1000, KEY, 32);
		// The first 20 bytes of a 32-byte key equal the 20-byte key, and the last 12 are not all
		// zero, so the extra block is really appended.
		assertArrayEquals(mdc.generateMDCKey(1000, KEY, 20), Arrays.copyOf(key, 20));
		assertFalse(Arrays.equals(new byte[12], Arrays.copyOfRange(key, 20, 32)));
	}
}
