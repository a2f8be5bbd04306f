package ObnoRix.Base;

/** A licensed feature. */
public enum TSBLicenseType
{
	/**
	 * The only constant, so its ordinal is always 0.
	 */
	ltDC
}
