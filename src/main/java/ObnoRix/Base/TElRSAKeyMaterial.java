/*
 * Holds an RSA public key and an optional private key, both kept by the base class.
 */
package ObnoRix.Base;

import java.security.PrivateKey;
import java.security.PublicKey;

/** An RSA key. */
public class TElRSAKeyMaterial extends TElKeyMaterial
{
	public TElRSAKeyMaterial(PublicKey PublicKey, PrivateKey PrivateKey)
	{
		super(PublicKey, PrivateKey);
	}
}
