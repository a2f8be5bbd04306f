/*
 * A constructed DER element that owns an ordered list of child tags and encodes them in order as
 * its content. loadFromBuffer parses a byte range recursively with parseFields. It makes a
 * constrained child for each identifier that has the constructed bit 0x20 set and a simple child
 * otherwise. A failed load leaves the field list empty. Saving encodes the whole tree and writes
 * it with the header logic inherited from TElASN1CustomTag.
 */
package ObnoRix.Base;

import java.io.ByteArrayOutputStream;

/**
 * A constructed DER element holding its fields. Loading a buffer or stream fills the tag with the
 * top-level elements found in it.
 */
public class TElASN1ConstrainedTag extends TElASN1CustomTag
{
	protected final java.util.ArrayList<TElASN1CustomTag> FFields = new java.util.ArrayList<TElASN1CustomTag>();

	public TElASN1ConstrainedTag()
	{
		super();
		FTagId = (byte)0x30;
	}

	public static TElASN1ConstrainedTag createInstance()
	{
		return new TElASN1ConstrainedTag();
	}

	public boolean isConstrained()
	{
		return true;
	}

	public TElASN1CustomTag getField(int Index)
	{
		return FFields.get(Index);
	}

	public int addField(boolean Constrained)
	{
		FFields.add(Constrained ? new TElASN1ConstrainedTag() : new TElASN1SimpleTag());
		return FFields.size() - 1;
	}

	public int getCount()
	{
		return FFields.size();
	}

	protected byte[] encodeContent()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (TElASN1CustomTag field : FFields)
		{
			byte[] b = field.encode();
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	/** Replaces the fields with the elements found in Buffer; false when it is not valid DER. */
	public boolean loadFromBuffer(byte[] Buffer, int Offset, int Size)
	{
		FFields.clear();
		if (Buffer == null || Offset < 0 || Size < 0 || Offset + Size > Buffer.length)
			return false;
		if (parseFields(this, Buffer, Offset, Offset + Size))
			return true;
		// A partial parse is dropped, so a false result always leaves no fields.
		FFields.clear();
		return false;
	}

	/** Loads Count bytes from Stream, or all that is left in it when Count is 0. */
	public boolean loadFromStream(TElStream Stream, long Count)
	{
		long left = Stream.getLength() - Stream.getPosition();
		// A Count that is 0, negative or larger than what remains reads everything left from the
		// current position.
		int n = (int)((Count <= 0 || Count > left) ? left : Count);
		byte[] buf = new byte[n];
		int got = Stream.read(buf, 0, n);
		return loadFromBuffer(buf, 0, got);
	}

	public void saveToStream(TElStream Stream)
	{
		byte[] b = encode();
		Stream.write(b, 0, b.length);
	}

	public boolean saveToBuffer(byte[] Buffer, int Offset, TSBInteger Size)
	{
		return saveEncoded(encode(), Buffer, Offset, Size);
	}

	private static boolean parseFields(TElASN1ConstrainedTag Owner, byte[] B, int Pos, int End)
	{
		while (Pos < End)
		{
			byte id = B[Pos++];
			// Multi-byte tag numbers are refused, and an identifier must be followed by at least a
			// length byte.
			if ((id & 0x1F) == 0x1F || Pos >= End)
				return false;
			int len = B[Pos++] & 0xFF;
			if (len >= 0x80)
			{
				int n = len & 0x7F;
				// Long-form lengths of one to four bytes are accepted; for example 82 01 00 gives
				// 256.
				if (n == 0 || n > 4 || Pos + n > End)
					return false;
				len = 0;
				for (int i = 0; i < n; i++)
					len = (len << 8) | (B[Pos++] & 0xFF);
			}
			// A four-byte length above 0x7FFFFFFF wraps negative and is refused here, as is
			// content that runs past End.
			if (len < 0 || len > End - Pos)
				return false;
			TElASN1CustomTag field = Owner.getField(Owner.addField((id & 0x20) != 0));
			field.setTagId(id);
			if (field instanceof TElASN1ConstrainedTag)
			{
				// Each child is parsed only within its own content range, so a bad nested length
				// fails the whole load.
				if (!parseFields((TElASN1ConstrainedTag)field, B, Pos, Pos + len))
					return false;
			}
			else
				((TElASN1SimpleTag)field).FContent = java.util.Arrays.copyOfRange(B, Pos, Pos + len);
			Pos += len;
		}
		return true;
	}
}
