package ObnoRix.Base;

import java.security.PrivateKey;
import java.security.PublicKey;

/** An elliptic-curve key. */
public class TElECKeyMaterial extends TElKeyMaterial
{
	public TElECKeyMaterial()
	{
		super();
	}

	public TElECKeyMaterial(PublicKey PublicKey, PrivateKey PrivateKey)
	{
		super(PublicKey, PrivateKey);
	}

	/** Copies the keys of another EC key material. */
	public void assign(TElKeyMaterial Source)
	{
		if (!(Source instanceof TElECKeyMaterial))
			throw new EObnoRixError("Not an EC key material");
		// The key objects are shared with Source, not copied.
		FPublicKey = Source.FPublicKey;
		FPrivateKey = Source.FPrivateKey;
	}
}
