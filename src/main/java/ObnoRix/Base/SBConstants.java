package ObnoRix.Base;

/** Algorithm identifiers and their OIDs (OIDs as DER content bytes). */
public final class SBConstants
{
	public static final int SB_ALG_UNKNOWN = 32767;
	public static final int SB_ALG_SHA1 = 28932;
	public static final int SB_ALG_SHA256 = 28935;
	public static final int SB_ALG_SHA384 = 28936;
	public static final int SB_ALG_SHA512 = 28937;
	public static final int SB_ALG_MAC_HMACSHA256 = 29443;

	/**
	 * These three arrays are parallel: index i of each describes the same algorithm, so they must
	 * grow together.
	 */
	private static final int[] HASH_ALGS = {SB_ALG_SHA1, SB_ALG_SHA256, SB_ALG_SHA384, SB_ALG_SHA512};
	private static final String[] HASH_OIDS = {"1.3.14.3.2.26", "2.16.840.1.101.3.4.2.1", "2.16.840.1.101.3.4.2.2", "2.16.840.1.101.3.4.2.3"};
	private static final String[] HASH_NAMES = {"SHA-1", "SHA-256", "SHA-384", "SHA-512"};

	private SBConstants()
	{
	}

	private static int hashIndex(int Algorithm)
	{
		for (int i = 0; i < HASH_ALGS.length; i++)
			if (HASH_ALGS[i] == Algorithm)
				return i;
		// -1 marks an algorithm that is not one of the four hashes.
		return -1;
	}

	/** The JCA name of a hash algorithm ("SHA-256"), or null for one that is not a hash. */
	public static String getHashAlgorithmName(int Algorithm)
	{
		int i = hashIndex(Algorithm);
		return i < 0 ? null : HASH_NAMES[i];
	}

	/** The OID of a hash algorithm, or an empty array for an unknown one. */
	public static byte[] getOIDByHashAlgorithm(int Algorithm)
	{
		int i = hashIndex(Algorithm);
		return i < 0 ? new byte[0] : SBStrUtils.strToOID(HASH_OIDS[i]);
	}

	/** The hash algorithm of an OID, or SB_ALG_UNKNOWN. */
	public static int getHashAlgorithmByOID(byte[] OID)
	{
		// OIDs are compared as DER content bytes, the same form strToOID produces.
		for (int i = 0; i < HASH_OIDS.length; i++)
			if (SBUtils.compareContent(SBStrUtils.strToOID(HASH_OIDS[i]), OID))
				return HASH_ALGS[i];
		return SB_ALG_UNKNOWN;
	}

	/** The algorithm of an OID (the hash algorithms are known here), or SB_ALG_UNKNOWN. */
	public static int getAlgorithmByOID(byte[] OID, boolean UseAliases)
	{
		return getHashAlgorithmByOID(OID);
	}
}
