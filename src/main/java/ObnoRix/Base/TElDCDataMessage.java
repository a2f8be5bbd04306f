package ObnoRix.Base;

/** Data that travels with a request and is mirrored back by the server. */
public class TElDCDataMessage extends TElDCBaseMessage
{
	protected byte[] FData = new byte[0];

	public TElDCDataMessage()
	{
		super();
	}

	protected String getKind()
	{
		return "Data";
	}

	protected void exchangeProperties(TElDCNodeProperties P)
	{
		// The parent's properties go first, keeping the child order the same for saving and
		// loading.
		super.exchangeProperties(P);
		FData = P.bytes("Data", FData);
	}

	public byte[] getData()
	{
		return SBUtils.cloneArray(FData);
	}

	public void setData(byte[] Value)
	{
		FData = SBUtils.cloneArray(Value);
	}
}
