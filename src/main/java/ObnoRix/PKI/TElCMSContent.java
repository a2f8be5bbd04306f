package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

/**
 * The content of a signed CMS message. With ContentIsHash the bytes are the message digest
 * itself: they are not hashed again and never embedded.
 */
public class TElCMSContent
{
	protected byte[] FData = new byte[0];
	protected boolean FContentIsHash;

	public TElCMSContent()
	{
	}

	public byte[] getData()
	{
		return SBUtils.cloneArray(FData);
	}

	public void setData(byte[] Value)
	{
		FData = SBUtils.cloneArray(Value);
	}

	/**
	 * Read by sign, validate and save: the bytes are taken as the digest, are never hashed again
	 * and are never embedded.
	 */
	public boolean getContentIsHash()
	{
		return FContentIsHash;
	}

	public void setContentIsHash(boolean Value)
	{
		FContentIsHash = Value;
	}
}
