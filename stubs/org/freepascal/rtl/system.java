// Replacement for the Free Pascal runtime's System unit helpers (org.freepascal.rtl is not served
// by any registry): dynamic arrays, string holders and constant tables.
package org.freepascal.rtl;

public class system
{
	/** Copies what fits of src into dst and returns dst (SetLength of a dynamic array). */
	public static Object fpc_setlength_dynarr_generic(Object src, Object dst, boolean a, boolean b)
	{
		if (src != null && dst != null)
		{
			int n = Math.min(java.lang.reflect.Array.getLength(src), java.lang.reflect.Array.getLength(dst));
			System.arraycopy(src, 0, dst, 0, n);
		}
		return dst;
	}

	public static void fpc_initialize_array_dynarr(Object[] arr, int index)
	{
		Class<?> item = arr.getClass().getComponentType();
		for (int i = index; i < arr.length; i++)
			arr[i] = item.isArray() ? java.lang.reflect.Array.newInstance(item.getComponentType(), 0) : null;
	}

	public static void fpc_initialize_array_unicodestring(String[] arr, int index)
	{
		for (int i = index; i < arr.length; i++)
			arr[i] = "";
	}

	public static void fpc_unicodestr_concat_multi(String[] dest, String[] parts)
	{
		StringBuilder sb = new StringBuilder();
		for (String p : parts)
			if (p != null)
				sb.append(p);
		dest[0] = sb.toString();
	}

	public static int fpc_unicodestr_compare_equal(String a, String b)
	{
		return (a == null ? "" : a).equals(b == null ? "" : b) ? 0 : 1;
	}

	public static String fpc_uchar_to_unicodestr(char c)
	{
		return String.valueOf(c);
	}

	/** Fills dest[offset..offset+count) from the chars of s, two bytes per char, high byte first. */
	public static void fpc_tcon_byte_array_from_string(String s, byte[] dest, int offset, int count)
	{
		for (int i = 0; i < count; i++)
		{
			char c = s.charAt(i / 2);
			dest[offset + i] = (byte)((i % 2 == 0) ? (c >> 8) : c);
		}
	}
}
