package ObnoRix.DC;

import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TSBBaseObject;

/** Base of the server's request signature checkers, one per signature type. */
public abstract class TElDCServerRequestSignatureHandler extends TSBBaseObject
{
	/**
	 * Holds no state; each subclass checks the one signature type that getName returns.
	 */
	public TElDCServerRequestSignatureHandler()
	{
		super();
	}

	/** Returns when Signature is a valid signature of Hash; throws EElDCServerError otherwise. */
	public abstract void validateSignature(byte[] Signature, byte[] Hash, int HashAlgorithm, TElStringList SigParams);

	/** The signature type this handler checks. */
	public abstract String getName();
}
