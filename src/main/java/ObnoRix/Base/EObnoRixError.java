/*
 * A runtime exception with a message and an integer error code, which getErrorCode returns. Every
 * constructor that takes a code passes it to the (code, supplementary code, message) constructor,
 * and only that constructor stores it. The format overloads first fill the {0}, {1} placeholders
 * through SBStrUtils.format. Constructors without a code leave it at 0.
 */
package ObnoRix.Base;

/**
 * Base of the library's errors: a message and an error code. A message format takes its
 * parameters in {0}-style placeholders.
 */
public class EObnoRixError extends RuntimeException
{
	/**
	 * Stays 0 unless a constructor that takes a code has run.
	 */
	protected int FErrorCode;

	public EObnoRixError(String AMessage)
	{
		super(AMessage);
	}

	public EObnoRixError(int AErrorCode, String AMessage)
	{
		this(AErrorCode, 0, AMessage);
	}

	public EObnoRixError(int AErrorCode, int ASupplErrorCode, String AMessage)
	{
		super(AMessage);
		FErrorCode = AErrorCode;
	}

	public EObnoRixError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
	{
		// For example, code 5 with the message "Bad" and insertion on gives "Bad (error code is
		// 5)".
		this(AErrorCode, 0, AInsertErrorCodeToMessage ? AMessage + " (error code is " + AErrorCode + ")" : AMessage);
	}

	public EObnoRixError(int AErrorCode, String AMessageFormat, String Param1)
	{
		// Format example: "Tag {0} missing" with "x" gives "Tag x missing"; a placeholder with no
		// matching argument stays as written.
		this(AErrorCode, 0, SBStrUtils.format(AMessageFormat, new Object[]{Param1}));
	}

	public EObnoRixError(int AErrorCode, String AMessageFormat, int Param1)
	{
		this(AErrorCode, 0, SBStrUtils.format(AMessageFormat, new Object[]{Param1}));
	}

	public EObnoRixError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
	{
		// {0} takes Param1 and {1} takes Param2, whatever the mix of types.
		this(AErrorCode, 0, SBStrUtils.format(AMessageFormat, new Object[]{Param1, Param2}));
	}

	public EObnoRixError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		this(AErrorCode, 0, SBStrUtils.format(AMessageFormat, new Object[]{Param1, Param2}));
	}

	public EObnoRixError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		this(AErrorCode, 0, SBStrUtils.format(AMessageFormat, new Object[]{Param1, Param2}));
	}

	public EObnoRixError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		this(AErrorCode, 0, SBStrUtils.format(AMessageFormat, new Object[]{Param1, Param2}));
	}

	public EObnoRixError(int AErrorCode, String AMessageFormat, int Param1, int Param2, int Param3)
	{
		this(AErrorCode, 0, SBStrUtils.format(AMessageFormat, new Object[]{Param1, Param2, Param3}));
	}

	public EObnoRixError(int AErrorCode, String AMessageFormat, int Param1, int Param2, int Param3, int Param4)
	{
		this(AErrorCode, 0, SBStrUtils.format(AMessageFormat, new Object[]{Param1, Param2, Param3, Param4}));
	}

	public EObnoRixError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
	{
		this(AErrorCode, ASupplErrorCode, SBStrUtils.format(AMessageFormat, new Object[]{Param1}));
	}

	public EObnoRixError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
	{
		this(AErrorCode, ASupplErrorCode, SBStrUtils.format(AMessageFormat, new Object[]{Param1}));
	}

	public EObnoRixError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		this(AErrorCode, ASupplErrorCode, SBStrUtils.format(AMessageFormat, new Object[]{Param1, Param2}));
	}

	public EObnoRixError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		this(AErrorCode, ASupplErrorCode, SBStrUtils.format(AMessageFormat, new Object[]{Param1, Param2}));
	}

	public EObnoRixError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		this(AErrorCode, ASupplErrorCode, SBStrUtils.format(AMessageFormat, new Object[]{Param1, Param2}));
	}

	public EObnoRixError(String Message, int Code)
	{
		// The (code, message) form with its arguments in the other order.
		this(Code, 0, Message);
	}

	public EObnoRixError(String Message, int Code, boolean InsertCodeToErrorMessage)
	{
		// Passes on to the (code, message, insert) form, so the code can be appended to the text.
		this(Code, Message, InsertCodeToErrorMessage);
	}

	public EObnoRixError(String Message, Object[] Params)
	{
		// Formats the message with Params but records no error code, so getErrorCode gives 0.
		super(SBStrUtils.format(Message, Params));
	}

	public EObnoRixError()
	{
		super();
	}

	public EObnoRixError(String AMessage, Throwable ACause)
	{
		// Keeps the cause for the stack trace; the error code stays 0.
		super(AMessage, ACause);
	}

	public EObnoRixError(Throwable ACause)
	{
		super(ACause);
	}

	public int getErrorCode()
	{
		return FErrorCode;
	}
}
