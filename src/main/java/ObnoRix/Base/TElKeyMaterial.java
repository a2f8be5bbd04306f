package ObnoRix.Base;

/** Base of the key materials: the key of a certificate, an RSA, EC or HMAC key. */
public class TElKeyMaterial extends TSBBaseObject
{
	public TElKeyMaterial()
	{
		super();
	}
}
