package ObnoRix.Base;

/** The RSA signature scheme. */
public enum TSBRSAPublicKeyCryptoType
{
	rsapktPKCS1;

	public int fpcOrdinal()
	{
		return ordinal();
	}
}
