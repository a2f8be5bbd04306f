/*
 * Holds a primitive element's content octets: setContent and getContent copy the array, while
 * encodeContent hands out the stored array itself.
 */
package ObnoRix.Base;

/** A primitive DER element holding its content octets. */
public class TElASN1SimpleTag extends TElASN1CustomTag
{
	protected byte[] FContent = new byte[0];

	public TElASN1SimpleTag()
	{
		super();
	}

	public boolean isConstrained()
	{
		return false;
	}

	public void setContent(byte[] Value)
	{
		FContent = SBUtils.cloneArray(Value);
	}

	public byte[] getContent()
	{
		return SBUtils.cloneArray(FContent);
	}

	protected byte[] encodeContent()
	{
		return FContent;
	}
}
