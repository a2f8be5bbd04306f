package ObnoRix.Base;

/** The RSA signature scheme. */
public enum TSBRSAPublicKeyCryptoType
{
	/**
	 * The only scheme this type can name.
	 */
	rsapktPKCS1
}
