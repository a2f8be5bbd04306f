package ObnoRix.Base;

/** The server's answer to a message it could not handle. */
public class TElDCErrorMessage extends TElDCBaseMessage
{
	protected String FErrorMessage = "";
	protected int FCode;

	public TElDCErrorMessage()
	{
		super();
	}

	/** The error answering Original: it takes Original's ID. */
	public TElDCErrorMessage(TElDCBaseMessage Original)
	{
		// Sharing the ID lets the client match the error to its request.
		super(Original);
	}

	protected String getKind()
	{
		return "Error";
	}

	protected void exchangeProperties(TElDCNodeProperties P)
	{
		super.exchangeProperties(P);
		FErrorMessage = P.string("ErrorMessage", FErrorMessage);
		// Code is written in decimal. Loading a non-numeric value throws NumberFormatException.
		FCode = P.integer("Code", FCode);
	}

	public String getErrorMessage()
	{
		return FErrorMessage;
	}

	public void setErrorMessage(String Value)
	{
		FErrorMessage = Value;
	}

	public int getCode()
	{
		return FCode;
	}

	public void setCode(int Value)
	{
		FCode = Value;
	}
}
