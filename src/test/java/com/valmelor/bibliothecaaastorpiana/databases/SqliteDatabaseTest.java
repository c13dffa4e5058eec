/*
 * Each test opens a new SQLite file in a JUnit temporary folder, with a Logger at warning level
 * and no console, so only warnings and errors reach test.log, which the last test reads back. The
 * helpers create a people table and read a name by id through the where-map form of select.
 * Between them the tests cover tableExists, both insert forms, select by where-map and by
 * SelectQuery, update and delete by id or by where-map, bulkInsert, and what a missing table
 * gives.
 */
package com.valmelor.bibliothecaaastorpiana.databases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmelor.logger.Logger;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SqliteDatabaseTest {

	@TempDir
	File folder;
	File logFile;
	SqliteDatabase db;

	@BeforeEach
	void open() throws Exception
	{
		logFile = new File(folder, "test.log");
		// Level 2 drops debug and info entries, leaving warnings and errors.
		db = new SqliteDatabase(new File(folder, "test.db"), new Logger(SqliteDatabaseTest.class, 2, false, logFile));
	}

	private void createPeople()
	{
		// AUTOINCREMENT in a new table starts at 1, so the first two rows get ids 1 and 2, which
		// the lookups below rely on.
		assertTrue(db.state("CREATE TABLE people (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, city TEXT)"));
	}

	private String nameOf(int id) throws Exception
	{
		HashMap<String, Object> where = new HashMap<String, Object>();
		where.put("id", id);
		ResultSet rs = db.select("people", where, "name");
		// Null when no row has the id, as after the delete below.
		return rs.next() ? rs.getString("name") : null;
	}

	@Test
	void tableExistsOnlyAfterCreate()
	{
		assertFalse(db.tableExists("people"));
		createPeople();
		assertTrue(db.tableExists("people"));
	}

	@Test
	void insertedQuoteIsSelectedBackByWhereAndBySelectQuery() throws Exception
	{
		createPeople();
		// The apostrophe goes in as a bound parameter, so it needs no escaping in the SQL.
		assertTrue(db.insert(new InsertStatement("people", new String[] { "name", "city" }, new Object[] { "O'Brien", "Cork" })));
		assertTrue(db.insert("people", new String[] { "name", "city" }, new Object[] { "Ann", "Oslo" }));

		HashMap<String, Object> where = new HashMap<String, Object>();
		where.put("city", "Cork");
		ResultSet rs = db.select("people", where, "name", "city");
		assertTrue(rs.next());
		assertEquals("O'Brien", rs.getString("name"));
		assertFalse(rs.next());

		// The test expects the rows in the order they were inserted.
		rs = db.select(new SelectQuery("people", "name"));
		assertTrue(rs.next());
		assertEquals("O'Brien", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("Ann", rs.getString(1));
	}

	@Test
	void updateByIdAndByWhereThenDeleteThenClearToNull() throws Exception
	{
		createPeople();
		db.insert(new InsertStatement("people", new String[] { "name", "city" }, new Object[] { "Ann", "Oslo" }));
		db.insert(new InsertStatement("people", new String[] { "name", "city" }, new Object[] { "Bob", "Rome" }));

		// Only the row with id 1 changes; Bob's row is changed by the city match next.
		assertTrue(db.update("people", 1, "name", "Anna"));
		HashMap<String, Object> where = new HashMap<String, Object>();
		where.put("city", "Rome");
		assertTrue(db.update("people", where, "name", "Bobby"));
		assertEquals("Anna", nameOf(1));
		assertEquals("Bobby", nameOf(2));

		assertTrue(db.delete("people", 1));
		assertNull(nameOf(1));
		assertEquals("Bobby", nameOf(2));

		// A null value is written as SQL NULL, which getString reads back as null.
		assertTrue(db.update("people", 2, "city", null));
		ResultSet rs = db.select("people", "city");
		assertTrue(rs.next());
		assertNull(rs.getString(1));
	}

	@Test
	void bulkInsertKeepsEveryRow() throws Exception
	{
		createPeople();
		assertTrue(db.bulkInsert(Arrays.asList(
				new InsertStatement("people", new String[] { "name" }, new Object[] { "Ann" }),
				new InsertStatement("people", new String[] { "name" }, new Object[] { "Bob" }))));
		assertEquals("Ann", nameOf(1));
		assertEquals("Bob", nameOf(2));
	}

	@Test
	void missingTableGivesNullOrFalseAndLogsAnError() throws Exception
	{
		// A missing table makes select return null and insert return false instead of throwing.
		assertNull(db.select("missing", "name"));
		assertFalse(db.insert(new InsertStatement("missing", new String[] { "name" }, new Object[] { "Ann" })));
		String log = Files.readString(logFile.toPath());
		// The text after the dot is the method name SqliteDatabase passes to the Logger: query for
		// the failed select and state for the failed insert.
		assertTrue(log.contains("[ERROR] SqliteDatabaseTest.query: SQLiteException::[SQLITE_ERROR] SQL error or missing database (no such table: missing)"), log);
		assertTrue(log.contains("[ERROR] SqliteDatabaseTest.state: SQLiteException::[SQLITE_ERROR] SQL error or missing database (no such table: missing)"), log);
	}
}
