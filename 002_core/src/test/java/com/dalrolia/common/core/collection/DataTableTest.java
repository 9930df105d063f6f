/*
 * Checks DataTable's CSV round trip, its split between visible columns and hidden physical
 * columns, cloning, and its rejection of bad column access. A shared builder makes a three-column
 * table and marks id as physical, which hides it from the visible view. The first test writes that
 * table through getStringValue and reads it back with the CSV constructor.
 */
package com.dalrolia.common.core.collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.dalrolia.common.core.exception.CommonCoreUncheckedException;
import com.dalrolia.common.core.util.CsvUtil;

public class DataTableTest {

	private static DataTable people() {
		DataTable table = new DataTable(new String[] { "id", "name", "city" });
		table.appendData(new String[][] { { "1", "ann", "Oslo" }, { "2", "bob", "Rome" } });
		// Marking id as physical takes it out of the visible view, so the table shows two columns,
		// name and city, at indexes 0 and 1.
		table.setPhysicalColumn(new String[] { "id" });
		return table;
	}

	@Test
	public void csvRoundTripKeepsHiddenColumn() throws Exception {
		// The true flag reads the text with a header. The hidden column survives the trip, as the
		// getPhysicalColumnData check shows.
		DataTable back = new DataTable(people().getStringValue(), true);

		assertEquals(2, back.getColumnCount());
		assertEquals(2, back.getRowCount());
		assertEquals("name", back.getColumnName(0));
		assertEquals("Rome", back.getValueAt(1, 1));
		assertEquals(String.class, back.getColumnClass(1));
		assertFalse(back.isCellEditable(0, 0));
		assertArrayEquals(new String[][] { { "ann", "Oslo" }, { "bob", "Rome" } }, back.getData());
		assertArrayEquals(new String[] { "1", "2" }, back.getPhysicalColumnData(0));
		assertArrayEquals(new String[] { "Oslo", "Rome" }, back.getColumnData("city"));

		// The clone is independent: adding a row to the copy leaves the source at two rows.
		DataTable copy = (DataTable) back.clone();
		copy.addLine();
		copy.set(1, "carl");
		assertEquals(3, copy.getRowCount());
		assertEquals(2, back.getRowCount());

		Set<String> visible = new HashSet<String>();
		visible.add("id");
		// Making only id visible changes the view of the copy alone; the source still shows its
		// two columns.
		copy.setVisibleColumn(visible);
		assertEquals(1, copy.getColumnCount());
		assertEquals("id", copy.getColumnName(0));
		assertEquals(2, back.getColumnCount());
	}

	@Test
	public void csvWithoutHeaderShowsEveryColumn() {
		DataTable table = new DataTable(CsvUtil.stringArrayListToCsv(Arrays.asList(new String[][] { { "1", "2" } })), false);
		assertEquals(2, table.getColumnCount());
		assertArrayEquals(new String[][] { { "1", "2" } }, table.getData());
	}

	@Test
	public void badColumnsAreRejected() {
		DataTable table = people();
		try {
			table.getValueAt(0, 2); // only two visible columns
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			table.getColumnData("id"); // hidden
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// A column may not take this name, so the constructor throws.
			new DataTable(new String[] { "__DataTablePhysicalColumns" });
			fail();
		} catch (CommonCoreUncheckedException expected) {
		}
	}
}
