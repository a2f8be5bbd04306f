/*
 * Static helpers used across the library: byte-array copying, joining and comparison, packing
 * big-endian integers, upper-case hex output, GeneralizedTime parsing, and a licence state that
 * grants no features. The single-argument cloneArray turns null into an empty array, so
 * compareContent and sbConcatArrays treat null as empty.
 */
package ObnoRix.Base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.freepascal.rtl.TObject;

/** General helpers: byte arrays, numbers in big-endian form, dates, and the licence state. */
public final class SBUtils
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private SBUtils()
	{
	}

	public static byte[] cloneArray(byte[] Arr)
	{
		// Returning an empty array for null lets callers compare or join null as empty.
		return Arr == null ? new byte[0] : Arr.clone();
	}

	public static byte[] cloneArray(byte[] Arr, int StartIndex, int Count)
	{
		// Arrays.copyOfRange pads a range that runs past the end with zero bytes; a negative Count
		// throws.
		return Arrays.copyOfRange(Arr, StartIndex, StartIndex + Count);
	}

	public static byte[] emptyArray()
	{
		return new byte[0];
	}

	public static void releaseArray(byte[][] Arr)
	{
		Arr[0] = new byte[0];
	}

	public static byte[] bytesOfString(String S)
	{
		// ISO-8859-1 maps each char from 0 to 255 to one byte of the same value; any other char
		// becomes '?'.
		return S.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public static Date utcNow()
	{
		return new Date();
	}

	/** Frees Obj[0] when it is a TObject and sets it to null. */
	public static void freeAndNil(Object[] Obj)
	{
		Object o = Obj[0];
		// The slot is cleared before Free, so it is null even if Free throws.
		Obj[0] = null;
		if (o instanceof TObject)
			((TObject)o).Free();
	}

	/** True when the caller is to rethrow E: only a licence refusal is never handled. */
	public static boolean defaultExceptionHandler(Exception E)
	{
		return E instanceof EElLicenseError;
	}

	public static byte[] getByteArrayFromByte(byte Value)
	{
		return new byte[]{Value};
	}

	/** Reads a GeneralizedTime value (yyyyMMddHHmmss[.fff]Z, UTC). */
	public static Date generalizedTimeToDateTime(String Value)
	{
		// The trailing Z is stripped because the pattern has no zone letter; UTC is set on the
		// formatter instead.
		String v = Value.endsWith("Z") ? Value.substring(0, Value.length() - 1) : Value;
		// A dot selects the millisecond pattern, and SSS reads the fraction digits as a count of
		// milliseconds, so ".5" means 5 ms, not 500.
		SimpleDateFormat f = new SimpleDateFormat(v.indexOf('.') >= 0 ? "yyyyMMddHHmmss.SSS" : "yyyyMMddHHmmss", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			return f.parse(v);
		}
		catch (ParseException e)
		{
			throw new EObnoRixError("Invalid time: " + Value, e);
		}
	}

	/** No licence key exists in this build, so there is nothing more to check. */
	public static void checkLicenseKey()
	{
	}

	/** The licensed features: none in this build. */
	public static Set<TSBLicenseType> getLicense()
	{
		return EnumSet.noneOf(TSBLicenseType.class);
	}

	public static boolean compareContent(byte[] Content1, byte[] Content2)
	{
		// Null and empty compare equal because cloneArray turns null into an empty array.
		return Arrays.equals(cloneArray(Content1), cloneArray(Content2));
	}

	public static boolean compareMem(byte[] Mem1, byte[] Mem2)
	{
		return compareContent(Mem1, Mem2);
	}

	public static String intToHex(int Value, int Digits)
	{
		String s = Integer.toHexString(Value).toUpperCase();
		StringBuilder sb = new StringBuilder();
		// Pads on the left with zeros up to Digits and never truncates: intToHex(255, 4) gives
		// "00FF" and intToHex(-1, 2) gives "FFFFFFFF".
		for (int i = s.length(); i < Digits; i++)
			sb.append('0');
		return sb.append(s).toString();
	}

	public static long getTickCount()
	{
		return System.nanoTime() / 1000000L;
	}

	public static String binaryToString(byte[] Buffer)
	{
		return binaryToString(Buffer, 0, Buffer == null ? 0 : Buffer.length);
	}

	/** Writes Count bytes of Buffer from Offset as upper-case hex. */
	public static String binaryToString(byte[] Buffer, int Offset, int Count)
	{
		// Each byte gives two chars, high nibble first, so 0x0A becomes "0A".
		StringBuilder sb = new StringBuilder(Count * 2);
		for (int i = Offset; i < Offset + Count; i++)
			sb.append(HEX[(Buffer[i] >> 4) & 0xF]).append(HEX[Buffer[i] & 0xF]);
		return sb.toString();
	}

	public static byte[] sbConcatArrays(byte[] Buf1, byte[] Buf2)
	{
		return sbConcatArrays(Buf1, Buf2, null);
	}

	public static byte[] sbConcatArrays(byte[] Buf1, byte[] Buf2, byte[] Buf3)
	{
		// Null inputs count as empty, so sbConcatArrays(null, {1}) gives {1}.
		byte[] a = cloneArray(Buf1), b = cloneArray(Buf2), c = cloneArray(Buf3);
		byte[] result = Arrays.copyOf(a, a.length + b.length + c.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		System.arraycopy(c, 0, result, a.length + b.length, c.length);
		return result;
	}

	/** The 8 bytes of X, big-endian. */
	public static byte[] getBytes64(long X)
	{
		byte[] result = new byte[8];
		// Fills from the last byte backwards with an unsigned shift of eight bits per step; 258
		// ends as ...00 01 02.
		for (int i = 7; i >= 0; i--, X >>>= 8)
			result[i] = (byte)X;
		return result;
	}

	/** The 4 bytes of X, big-endian. */
	public static byte[] getBytes32(int X)
	{
		return getByteArrayFromDWordBE(X);
	}

	public static byte[] getC7()
	{
		return new byte[]{(byte)0xC7};
	}

	public static byte[] getByteArrayFromWordBE(short Value)
	{
		// Each cast keeps the low 8 bits, so 0x1234 gives {0x12, 0x34}.
		return new byte[]{(byte)(Value >> 8), (byte)Value};
	}

	public static byte[] getByteArrayFromDWordBE(int Value)
	{
		return new byte[]{(byte)(Value >> 24), (byte)(Value >> 16), (byte)(Value >> 8), (byte)Value};
	}

	public static long getInt64BEFromByteArray(byte[] Buffer, int Index)
	{
		long result = 0;
		for (int i = 0; i < 8; i++)
			result = (result << 8) | (Buffer[Index + i] & 0xFF);
		return result;
	}

	public static short getWordBEFromByteArray(byte[] Buffer, int Index)
	{
		return (short)(((Buffer[Index] & 0xFF) << 8) | (Buffer[Index + 1] & 0xFF));
	}

	public static int getDWordBEFromByteArray(byte[] Buffer, int Index)
	{
		return ((Buffer[Index] & 0xFF) << 24) | ((Buffer[Index + 1] & 0xFF) << 16)
			| ((Buffer[Index + 2] & 0xFF) << 8) | (Buffer[Index + 3] & 0xFF);
	}

	public static int compareStr(String S1, String S2)
	{
		return S1.compareTo(S2);
	}
}
