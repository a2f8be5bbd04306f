package ObnoRix.Base;

/** Parameters for the server, as attributes; the server takes them and does not mirror them. */
public class TElDCParametersMessage extends TElDCBaseMessage
{
	protected final TElRelativeDistinguishedName FPars = new TElRelativeDistinguishedName();

	public TElDCParametersMessage()
	{
		super();
	}

	protected String getKind()
	{
		return "Parameters";
	}

	protected void exchangeProperties(TElDCNodeProperties P)
	{
		super.exchangeProperties(P);
		// The parameters travel as one Pars RDN, saved and loaded with the message.
		P.rdn("Pars", FPars);
	}

	public TElRelativeDistinguishedName getPars()
	{
		return FPars;
	}
}
