/*
 * Keeps certificates in a list. add stores a copy, with or without its private key, and clear and
 * Destroy free each stored copy.
 */
package ObnoRix.Base;

/** A certificate storage held in memory; it owns the copies it stores. */
public class TElMemoryCertStorage extends TElCustomCertStorage
{
	protected final java.util.ArrayList<TElX509Certificate> FCertificates = new java.util.ArrayList<TElX509Certificate>();

	public TElMemoryCertStorage(Object Owner)
	{
		super();
	}

	@Override
	public void Destroy()
	{
		clear();
		super.Destroy();
	}

	public int getCount()
	{
		return FCertificates.size();
	}

	public TElX509Certificate getCertificate(int Index)
	{
		return FCertificates.get(Index);
	}

	public int add(TElX509Certificate Certificate, boolean CopyPrivateKey)
	{
		// The caller keeps its own certificate; the returned index is the copy's position.
		FCertificates.add(Certificate.copy(CopyPrivateKey));
		return FCertificates.size() - 1;
	}

	public void clear()
	{
		// Each copy is freed before the list is emptied.
		for (TElX509Certificate cert : FCertificates)
			cert.Free();
		FCertificates.clear();
	}
}
