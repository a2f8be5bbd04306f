package ObnoRix.Base;

/** Names used in DC signature messages, and a helper for boolean parameters. */
public final class SBDC
{
	/** The signature type of PKCS#1 request signatures (the server handler's getName()). */
	public static final String SB_DC_SIGTYPE_PKCS1 = "pkcs1";
	/** Signature parameter holding the signing certificate (hex DER). */
	public static final String SB_DC_SIGPARAM_SIGNING_CERTIFICATE = "signingcert";
	/** Signature parameter holding another certificate (hex DER). */
	public static final String SB_DC_SIGPARAM_OTHER_CERTIFICATE = "othercert";
	/** Signature parameter holding the dotted OID of the hash algorithm. */
	public static final String SB_DC_SIGPARAM_HASHALG = "hashalg";

	private SBDC()
	{
	}

	/** Def when Value is empty, else whether its first byte is non-zero. */
	public static boolean dcByteArrayToBool(byte[] Value, boolean Def)
	{
		// Null or empty gives Def. Only the first byte counts, so {0, 1} is false.
		if (Value == null || Value.length == 0)
			return Def;
		return Value[0] != 0;
	}
}
