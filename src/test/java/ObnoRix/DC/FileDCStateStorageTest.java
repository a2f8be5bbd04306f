/*
 * Tests TElFileDCStateStorage in a temporary JUnit folder. Data written to a stream from
 * createStreamForPreSignedData is committed by closePreSignedStream under an id as the file
 * "<id>.pre", and can then be opened or deleted by that id. The temporary file appears in the root
 * as soon as the stream is created and leaves it when the stream is closed or discarded. Each
 * failure is checked by both error code and message.
 */
package ObnoRix.DC;

import static org.junit.Assert.*;

import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElStream;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDCStateStorageTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File root;
	TElFileDCStateStorage store;

	@Before
	public void setUp()
	{
		// A new folder for each test, so root.list() shows only this store's files.
		root = tmp.getRoot();
		store = new TElFileDCStateStorage();
		store.setStorageRoot(root.getPath());
	}

	void save(String id, byte[] data)
	{
		TElStream s = store.createStreamForPreSignedData();
		s.write(data, 0, data.length);
		store.closePreSignedStream(s, id);
	}

	static void expectError(int code, String msg, Runnable r)
	{
		try
		{
			r.run();
			fail("no error " + code);
		}
		catch (EElDCStateStorageError e)
		{
			assertEquals(code, e.getErrorCode());
			assertEquals(msg, e.getMessage());
		}
	}

	@Test
	public void closedStreamIsStoredAndReadBack() throws Exception
	{
		byte[] data = {1, 2, 3, 4, 5};
		save("tx1", data);
		// After close, only the renamed file remains and the temporary one is gone.
		assertArrayEquals(new String[]{"tx1.pre"}, root.list());
		assertArrayEquals(data, Files.readAllBytes(new File(root, "tx1.pre").toPath()));
		TElStream in = store.openPreSignedStream("tx1");
		byte[] got = new byte[(int)in.getLength()];
		assertEquals(data.length, in.read(got, 0, got.length));
		// Frees the stream, releasing the file.
		in.Free();
		assertArrayEquals(data, got);
	}

	@Test
	public void secondCloseUnderSameIdFails()
	{
		save("tx1", new byte[]{1});
		// A second commit under an existing id gives 131142.
		expectError(131142, "File already exists", () -> save("tx1", new byte[]{2}));
	}

	@Test
	public void deleteRemovesFileThenNotFound()
	{
		save("tx1", new byte[]{1});
		store.deletePreSignedStream("tx1");
		assertFalse(new File(root, "tx1.pre").exists());
		expectError(131144, "File not found", () -> store.deletePreSignedStream("tx1"));
		expectError(131144, "File not found", () -> store.openPreSignedStream("tx1"));
	}

	@Test
	public void idWithSeparatorIsRejected()
	{
		// Ids containing either separator are refused: open and delete report not found, and close
		// fails at the rename with 131141.
		for (String id : new String[]{"a/tx1", "a\\tx1"})
		{
			expectError(131144, "File not found", () -> store.openPreSignedStream(id));
			expectError(131144, "File not found", () -> store.deletePreSignedStream(id));
			expectError(131141, "Failed to rename file", () -> save(id, new byte[]{1}));
		}
	}

	@Test
	public void discardRemovesTemporaryFile()
	{
		TElStream s = store.createStreamForPreSignedData();
		assertEquals(1, root.list().length);
		store.discardPreSignedStream(s);
		assertEquals(0, root.list().length);
	}

	@Test
	public void foreignStreamIsRejected()
	{
		// A memory stream the store did not create is refused by both discard and close.
		expectError(131140, "Bad temporary stream object", () -> store.discardPreSignedStream(new TElMemoryStream()));
		expectError(131140, "Bad temporary stream object", () -> store.closePreSignedStream(new TElMemoryStream(), "tx1"));
	}
}
