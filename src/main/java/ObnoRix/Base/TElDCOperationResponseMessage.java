/*
 * Carries the outcome of an operation back to the client: the operation, the request's Source and
 * hash OID, the result bytes, the returned certificates as attributes in KeysRDN, and output
 * parameters in Pars. The constructor that takes a request copies the request's ID and inputs, so
 * the client can match the answer to its request. Properties are exchanged the same way as in the
 * request message.
 */
package ObnoRix.Base;

/**
 * The result of an operation (the signature, for signing), with the certificates returned
 * (KeysRDN) and any output parameters.
 */
public class TElDCOperationResponseMessage extends TElDCBaseMessage
{
	protected TSBDCOperation FOperation = TSBDCOperation.dcoNone;
	protected byte[] FSource = new byte[0];
	protected byte[] FHashAlgorithm = new byte[0];
	protected byte[] FOperationResult = new byte[0];
	protected final TElRelativeDistinguishedName FKeysRDN = new TElRelativeDistinguishedName();
	protected final TElRelativeDistinguishedName FPars = new TElRelativeDistinguishedName();

	public TElDCOperationResponseMessage()
	{
		super();
	}

	/** The response to Request: it takes the request's ID, operation, Source and HashAlgorithm. */
	public TElDCOperationResponseMessage(TElDCOperationRequestMessage Request)
	{
		super(Request);
		FOperation = Request.getOperation();
		// The request's getters return copies, so this response never shares arrays with the
		// request.
		FSource = Request.getSource();
		FHashAlgorithm = Request.getHashAlgorithm();
	}

	protected String getKind()
	{
		return "OperationResponse";
	}

	protected void exchangeProperties(TElDCNodeProperties P)
	{
		super.exchangeProperties(P);
		FOperation = P.enumeration("Operation", FOperation);
		FSource = P.bytes("Source", FSource);
		FHashAlgorithm = P.bytes("HashAlgorithm", FHashAlgorithm);
		FOperationResult = P.bytes("OperationResult", FOperationResult);
		// TElDCRequestFactory splits these values into signing and other certificates by each
		// attribute's OID; values under any other OID are ignored there.
		P.rdn("KeysRDN", FKeysRDN);
		P.rdn("Pars", FPars);
	}

	public void setOperation(TSBDCOperation Value)
	{
		FOperation = Value;
	}

	public byte[] getSource()
	{
		return SBUtils.cloneArray(FSource);
	}

	public byte[] getHashAlgorithm()
	{
		return SBUtils.cloneArray(FHashAlgorithm);
	}

	public byte[] getOperationResult()
	{
		return SBUtils.cloneArray(FOperationResult);
	}

	public void setOperationResult(byte[] Value)
	{
		FOperationResult = SBUtils.cloneArray(Value);
	}

	public TElRelativeDistinguishedName getKeysRDN()
	{
		return FKeysRDN;
	}

	public TElRelativeDistinguishedName getPars()
	{
		return FPars;
	}
}
