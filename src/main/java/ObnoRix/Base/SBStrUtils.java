package ObnoRix.Base;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/** String helpers. */
public final class SBStrUtils
{
	private SBStrUtils()
	{
	}

	public static String utf8ToStr(byte[] S)
	{
		// Null gives an empty string.
		return S == null ? "" : new String(S, StandardCharsets.UTF_8);
	}

	public static byte[] strToUTF8(String S)
	{
		return S == null ? new byte[0] : S.getBytes(StandardCharsets.UTF_8);
	}

	/** Splits "name=value" at the first '='; without one, all of Src is the name. */
	public static void stringSplitPV(String Src, String[] Name, String[] Value)
	{
		int p = Src.indexOf('=');
		// Splits at the first '=' only: "a=b=c" gives name "a" and value "b=c".
		Name[0] = p < 0 ? Src : Src.substring(0, p);
		Value[0] = p < 0 ? "" : Src.substring(p + 1);
	}

	public static String lowerCase(String S)
	{
		// Locale.ROOT avoids language-specific case rules.
		return S.toLowerCase(java.util.Locale.ROOT);
	}

	public static boolean stringEquals(String S1, String S2)
	{
		// Null and "" compare equal.
		return (S1 == null ? "" : S1).equals(S2 == null ? "" : S2);
	}

	/** Fills {0}-style placeholders of Fmt with Args. */
	public static String format(String Fmt, Object[] Args)
	{
		String result = Fmt;
		for (int i = 0; Args != null && i < Args.length; i++)
			result = result.replace("{" + i + "}", String.valueOf(Args[i]));
		return result;
	}

	/** The DER content bytes of a dotted OID such as "2.16.840.1.101.3.4.2.1". */
	public static byte[] strToOID(String S)
	{
		try
		{
			byte[] der = new ASN1ObjectIdentifier(S).getEncoded();
			// Strips the tag and length bytes. A short-form length leaves a 2-byte header. For
			// example, SHA-256's OID encodes as 06 09 followed by 9 content bytes.
			int off = (der[1] & 0x80) == 0 ? 2 : 2 + (der[1] & 0x7F);
			return java.util.Arrays.copyOfRange(der, off, der.length);
		}
		catch (java.io.IOException e)
		{
			throw new EObnoRixError("Invalid OID: " + S, e);
		}
	}

	public static boolean stringEndsWith(String S, String SubS)
	{
		return S.endsWith(SubS);
	}
}
