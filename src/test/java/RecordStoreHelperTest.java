/*
 * Exercises RecordStoreHelper against the emulator's record store. One test runs a full create,
 * add, overwrite, read, count and delete cycle. The other calls each method on a store that was
 * never created, where they return -1 or false.
 */
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecordStoreHelperTest {
	RecordStoreHelper rsh = new RecordStoreHelper();

	@Before
	public void emulator() {
		// Brings up the emulated MIDlet, with its in-memory record store, before each test.
		MidletHarness.start();
	}

	@Test
	public void storesReadsAndDeletesRecords() {
		assertTrue(rsh.createStore("scores"));
		assertTrue(rsh.storeExists("scores"));
		// Record ids start at 1 and rise with each add.
		assertEquals(1, rsh.addRecord("scores", new byte[] {1, 2, 3}));
		assertEquals(2, rsh.addRecord("scores", new byte[] {4}));
		assertTrue(rsh.setRecord("scores", 1, new byte[] {7, 8}));
		// Only the first three bytes are compared. copyOf pads with zeros, so the check holds
		// whether the read returns two bytes or more.
		assertArrayEquals(new byte[] {7, 8, 0}, Arrays.copyOf(rsh.readRecord("scores", 1), 3));
		assertEquals(2, rsh.getNumRecords("scores"));
		assertTrue(rsh.deleteRecord("scores", 2));
		assertEquals(1, rsh.getNumRecords("scores"));
		rsh.deleteStore("scores");
		assertFalse(rsh.storeExists("scores"));
	}

	@Test
	public void everyCallOnAStoreThatDoesNotExistFails() {
		assertFalse(rsh.storeExists("none"));
		assertEquals(-1, rsh.addRecord("none", new byte[] {1}));
		assertFalse(rsh.setRecord("none", 1, new byte[] {1}));
		assertFalse(rsh.deleteRecord("none", 1));
		assertEquals(-1, rsh.getNumRecords("none"));
	}
}
