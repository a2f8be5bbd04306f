/*
 * A message that carries an MDC value computed for the message whose ID is in FTargetID. Both are
 * saved after the ID as the TargetID and MDC child nodes, with MDC written as hex.
 */
package ObnoRix.Base;

/** The MDC of another message (the target), made and checked by TElDCMDC. */
public class TElDCMessageMDCMessage extends TElDCBaseMessage
{
	protected String FTargetID = "";
	protected byte[] FMDC = new byte[0];

	public TElDCMessageMDCMessage()
	{
		super();
	}

	protected String getKind()
	{
		return "MDC";
	}

	protected void exchangeProperties(TElDCNodeProperties P)
	{
		super.exchangeProperties(P);
		// On load, a missing TargetID child keeps the current value, which is empty for a new
		// message.
		FTargetID = P.string("TargetID", FTargetID);
		FMDC = P.bytes("MDC", FMDC);
	}

	public String getTargetID()
	{
		return FTargetID;
	}

	public void setTargetID(String Value)
	{
		FTargetID = Value;
	}

	public byte[] getMDC()
	{
		return SBUtils.cloneArray(FMDC);
	}

	public void setMDC(byte[] Value)
	{
		FMDC = SBUtils.cloneArray(Value);
	}
}
