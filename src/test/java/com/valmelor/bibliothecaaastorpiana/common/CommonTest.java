/*
 * JUnit 5 tests check Common's string helpers, its folder listing and its JTable column sizing
 * against fixed inputs.
 */
package com.valmelor.bibliothecaaastorpiana.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonTest {

	@Test
	void implodeExplodeAndWrap()
	{
		assertEquals("a, b, c", Common.implode(", ", "a", "b", "c"));
		// A null list gives an empty string instead of throwing.
		assertEquals("", Common.implode(", ", (List<String>) null));
		assertArrayEquals(new String[] { "a", "b" }, Common.explode("\\.", "a.b"));
		// With a limit of 2 the last piece keeps the rest of the text, commas included.
		assertArrayEquals(new String[] { "a", "b,c" }, Common.explode(",", "a,b,c", 2));
		// Without a separator the chunks of three, "abc", "def" and "g", are joined with CRLF.
		assertEquals("abc\r\ndef\r\ng", Common.wrap("abcdefg", 3));
		assertEquals("ab|cd", Common.wrap("abcd", 2, "|"));
	}

	@Test
	void directoriesAndFilesOfAFolder(@TempDir File folder) throws Exception
	{
		File sub = new File(folder, "sub");
		sub.mkdir();
		File file = new File(folder, "file.txt");
		file.createNewFile();

		assertEquals(Arrays.asList(sub), Common.getDirectories(folder));
		List<File> files = Common.getFiles(folder);
		// The count of 2 includes the subfolder, so getFiles lists folders as well as files.
		assertEquals(2, files.size());
		assertEquals(true, files.contains(file));
	}

	@Test
	void autoResizeColumnsWidensToTheTextAndCapsAtMaxWidth()
	{
		JTable table = new JTable(new Object[][] { { "x", "a long cell with thirty chars.", "y".repeat(100) } },
				new Object[] { "A", "B", "C" });
		// Expected widths take half the font size per character plus 10: column A's one character
		// falls below the minimum of 20, column B gets 30 characters' worth, column C's 100
		// characters are capped at 300.
		int charWidth = table.getFont().getSize() / 2;

		Common.autoResizeColumns(table, 20, 300);

		assertEquals(20, table.getColumnModel().getColumn(0).getPreferredWidth());
		assertEquals(30 * charWidth + 10, table.getColumnModel().getColumn(1).getPreferredWidth());
		assertEquals(300, table.getColumnModel().getColumn(2).getPreferredWidth());
	}
}
