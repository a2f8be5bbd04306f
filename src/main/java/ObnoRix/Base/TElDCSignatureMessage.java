package ObnoRix.Base;

/**
 * A signature over other messages of the state (the targets, by ID): its type names the request
 * signature handler, its params are "name=value" strings.
 */
public class TElDCSignatureMessage extends TElDCBaseMessage
{
	protected String FSignatureType = "";
	protected final TElStringList FSignatureParams = new TElStringList();
	protected final TElStringList FTargets = new TElStringList();
	protected byte[] FSignature = new byte[0];

	public TElDCSignatureMessage()
	{
		super();
	}

	protected String getKind()
	{
		return "Signature";
	}

	/**
	 * The base properties are exchanged first, then this message's own. The two lists are final
	 * and filled in place, while the type and signature are reassigned.
	 */
	protected void exchangeProperties(TElDCNodeProperties P)
	{
		super.exchangeProperties(P);
		FSignatureType = P.string("SignatureType", FSignatureType);
		P.list("SignatureParams", FSignatureParams);
		P.list("Targets", FTargets);
		FSignature = P.bytes("Signature", FSignature);
	}

	public String getSignatureType()
	{
		return FSignatureType;
	}

	public void setSignatureType(String Value)
	{
		FSignatureType = Value;
	}

	/**
	 * These are the live lists, not copies; edits change the message.
	 */
	public TElStringList getSignatureParams()
	{
		return FSignatureParams;
	}

	public TElStringList getTargets()
	{
		return FTargets;
	}

	/**
	 * The signature is copied both ways, so callers never share the stored array.
	 */
	public byte[] getSignature()
	{
		return SBUtils.cloneArray(FSignature);
	}

	public void setSignature(byte[] Value)
	{
		FSignature = SBUtils.cloneArray(Value);
	}
}
