package ObnoRix.Base;

/** The kind of signature a message signer makes. */
public enum TSBMessageSignatureType
{
	/**
	 * The only constant this type can hold.
	 */
	mstPublicKey
}
