package ObnoRix.Base;

import java.io.ByteArrayOutputStream;

/**
 * A DER element: one identifier byte (class, constructed bit and tag number) and its content.
 * Saving writes the header (identifier and length) before the content unless WriteHeader is off.
 */
public abstract class TElASN1CustomTag extends TSBBaseObject
{
	protected byte FTagId;
	/**
	 * Headers are written by default. Turning them off lets a tag carry an element that is already
	 * encoded.
	 */
	protected boolean FWriteHeader = true;

	public void setTagId(byte Value)
	{
		FTagId = Value;
	}

	public byte getTagId()
	{
		return FTagId;
	}

	public void setWriteHeader(boolean Value)
	{
		FWriteHeader = Value;
	}

	public abstract boolean isConstrained();

	public boolean checkType(byte TagId, boolean Constrained)
	{
		// Both the identifier byte and constructed-ness must match.
		return FTagId == TagId && isConstrained() == Constrained;
	}

	/** The content octets: the value of a simple tag, the encoded fields of a constrained one. */
	protected abstract byte[] encodeContent();

	protected final byte[] encode()
	{
		byte[] content = encodeContent();
		if (!FWriteHeader)
			return content;
		// Capacity 6 covers the identifier, the length byte and up to 4 length bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 6);
		out.write(FTagId);
		int len = content.length;
		// Short form below 128: length 5 is written as 05. Otherwise the long form: 300 is written
		// as 82 01 2C.
		if (len < 0x80)
			out.write(len);
		else
		{
			int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				out.write(len >>> (8 * i));
		}
		out.write(content, 0, content.length);
		return out.toByteArray();
	}

	/**
	 * Two-pass save: when Size holds less than the encoded size, Size is set to the size needed
	 * and nothing is written; otherwise the element is written and Size set to its size.
	 */
	public boolean saveToBuffer(byte[] Buffer, TSBInteger Size)
	{
		return saveEncoded(encode(), Buffer, 0, Size);
	}

	protected static boolean saveEncoded(byte[] Encoded, byte[] Buffer, int Offset, TSBInteger Size)
	{
		// Only Size.Value is checked. Buffer must really hold that many bytes from Offset.
		boolean fits = Size.Value >= Encoded.length;
		if (fits)
			System.arraycopy(Encoded, 0, Buffer, Offset, Encoded.length);
		Size.Value = Encoded.length;
		return fits;
	}
}
