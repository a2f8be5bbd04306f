package ObnoRix.DC;

import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TSBBaseObject;

/** Base of the client's request signers: signs a request hash and names its signature type. */
public abstract class TElDCClientRequestSignatureHandler extends TSBBaseObject
{
	/**
	 * Holds no state; subclasses supply signHash and getName.
	 */
	public TElDCClientRequestSignatureHandler()
	{
		super();
	}

	/** Signs Hash with the settings of Pars; a handler may add its own entries to SigParams. */
	public abstract byte[] signHash(byte[] Hash, TElDCParameters Pars, TElStringList SigParams);

	/** The signature type this handler produces. */
	public abstract String getName();
}
