package ObnoRix.Base;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.bouncycastle.asn1.DERGeneralizedTime;

/** ASN.1 writing helpers. */
public final class SBASN1
{
	private SBASN1()
	{
	}

	/**
	 * The whole DER GeneralizedTime element (tag, length, "yyyyMMddHHmmssZ" in UTC) for T; callers
	 * that put it into a tag turn that tag's header off.
	 */
	public static byte[] writeGeneralizedTime(Date T)
	{
		// A new formatter on each call, since SimpleDateFormat is not safe to share between
		// threads. Locale.ROOT keeps the digits ASCII.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'", Locale.ROOT);
		// UTC makes the written 'Z' true whatever the default time zone is.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			return new DERGeneralizedTime(f.format(T)).getEncoded();
		}
		catch (IOException e)
		{
			throw new EObnoRixError("Cannot encode time", e);
		}
	}
}
