package ObnoRix.Base;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.util.DigestFactory;

/**
 * A hash (SHA-1/256/384/512 by their SBConstants ids) or, once given a key, the HMAC over that
 * digest; SB_ALG_MAC_HMACSHA256 is HMAC-SHA-256 (empty key until one is set). BouncyCastle does
 * the work.
 */
public class TElHashFunction extends TSBBaseObject
{
	protected final int FAlgorithm;
	protected Digest FDigest;
	protected HMac FMac;

	public TElHashFunction(int Algorithm, TElCustomCryptoProvider CryptoProvider)
	{
		super();
		FAlgorithm = Algorithm;
		FDigest = createDigest(Algorithm);
		// HMAC-SHA-256 starts with an empty key, so finish yields an HMAC even before setKey.
		if (Algorithm == SBConstants.SB_ALG_MAC_HMACSHA256)
			setKey(new TElHMACKeyMaterial(null));
	}

	public TElHashFunction(int Algorithm, TElHMACKeyMaterial Key)
	{
		this(Algorithm, (TElCustomCryptoProvider)null);
		setKey(Key);
	}

	/** The digest of Algorithm, or of the HMAC's digest; EObnoRixError for another id. */
	protected static Digest createDigest(int Algorithm)
	{
		switch (Algorithm)
		{
			case SBConstants.SB_ALG_SHA1:
				return DigestFactory.createSHA1();
			case SBConstants.SB_ALG_SHA256:
			case SBConstants.SB_ALG_MAC_HMACSHA256:
				return DigestFactory.createSHA256();
			case SBConstants.SB_ALG_SHA384:
				return DigestFactory.createSHA384();
			case SBConstants.SB_ALG_SHA512:
				return DigestFactory.createSHA512();
			default:
				throw new EObnoRixError("Unsupported hash algorithm: " + Algorithm);
		}
	}

	/** From now on computes the HMAC with Key over this function's digest. */
	public void setKey(TElHMACKeyMaterial Key)
	{
		// A fresh HMac drops anything given before. Any algorithm of createDigest works, so SHA-1
		// gives HMAC-SHA-1. The plain digest is ignored from then on.
		FMac = new HMac(createDigest(FAlgorithm));
		FMac.init(new KeyParameter(Key.getKey()));
	}

	public void update(byte[] Buffer)
	{
		update(Buffer, 0, Buffer == null ? 0 : Buffer.length);
	}

	public void update(byte[] Buffer, int Offset, int Count)
	{
		if (FMac != null)
			FMac.update(Buffer, Offset, Count);
		else
			FDigest.update(Buffer, Offset, Count);
	}

	/** The digest or HMAC of everything given since the start or the last finish. */
	public byte[] finish()
	{
		// BouncyCastle's doFinal also resets its state, so the next update starts a new value.
		byte[] result = new byte[FMac != null ? FMac.getMacSize() : FDigest.getDigestSize()];
		if (FMac != null)
			FMac.doFinal(result, 0);
		else
			FDigest.doFinal(result, 0);
		return result;
	}

	/** The digest of Count bytes of Buffer from Offset. */
	public static byte[] hash(Class<? extends TElHashFunction> Cls, int Algorithm, byte[] Buffer, int Offset, int Count)
	{
		// Cls is not used. For SB_ALG_MAC_HMACSHA256 this gives the HMAC under an empty key.
		TElHashFunction f = new TElHashFunction(Algorithm, (TElCustomCryptoProvider)null);
		f.update(Buffer, Offset, Count);
		return f.finish();
	}

	/** The output size of Algorithm, in bits. */
	public static int getDigestSizeBits(Class<? extends TElHashFunction> Cls, int Algorithm, TElCustomCryptoProvider CryptoProvider)
	{
		// For example, SHA-256 gives 32 bytes, which is 256 bits.
		return createDigest(Algorithm).getDigestSize() * 8;
	}
}
