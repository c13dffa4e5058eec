/*
 * Wraps one JDBC connection to an SQLite file and offers select, update, insert and delete helpers
 * that build SQL text. They route it either to query, which returns an open ResultSet, or to
 * state, which returns whether the statement ran. Column names are quoted with quoteIdentifier and
 * values are bound as string parameters, but table names and ids are put into the SQL text
 * unchanged. No method throws after construction: SQL errors are logged through the protected
 * handlers and become null or false, so callers must check results.
 */
package com.valmelor.bibliothecaaastorpiana.databases;

import com.valmelor.logger.Logger;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteDatabase {
	
	private Logger logger;
	protected String databaseFilePath = null;
	protected Connection connection = null;
	
	public SqliteDatabase(File databaseFile) 
			throws SQLException, ClassNotFoundException, Exception
	{
		// Uses a default logger that writes to SqliteDatabase.log in the working directory.
		this(databaseFile, new Logger(SqliteDatabase.class, 2, true, new File("SqliteDatabase.log")));
	}
	
	public SqliteDatabase(File databaseFile, Logger logger)
			throws SQLException, ClassNotFoundException, Exception
	{
		final String methodName = "__constructor";
		this.logger = logger;
		
		this.databaseFilePath = databaseFile.getPath();

		// Loading the driver class must precede getConnection. Every failure is rethrown with a
		// fixed message, and only the generic case keeps the original message.
		try {
			Class.forName("org.sqlite.JDBC");
			this.connection = DriverManager.getConnection("jdbc:sqlite:" + this.databaseFilePath);
		} catch (SQLException e) {
			throw new SQLException("Database file not found or inaccessible!");
		} catch (ClassNotFoundException e) {
			throw new ClassNotFoundException("The JDBC driver is required. Please install the package org.sqlite.JDBC to the Classpath of this program.");
		} catch (Exception e) {
			throw new Exception("Unknown error: " + e.getMessage());
		}
		
	}
	
	public boolean tableExists(String tableName)
	{
		final String methodName = "tableExists";
		Boolean doesExist = false;
		DatabaseMetaData md = null;
		ResultSet rs = null;
		
		try {
	    md = this.connection.getMetaData();
	    // JDBC treats the name as a pattern, in which % and _ match any characters. When nothing
	    // matches, next() returns false and getRow() is 0, so the result is false, as it is after
	    // any SQLException.
	    rs = md.getTables(null, null, tableName, null);
	    rs.next();
	    doesExist = rs.getRow() > 0;
	    rs.close();
	    return doesExist;
	    } catch (SQLException e) {
	    	return doesExist;
	    } finally {
	    	md = null;
	    	rs = null;
	    }
	}

	public ResultSet select(SelectQuery selectQuery)
	{
		return query(selectQuery);
	}
	
	public ResultSet select(String table, String... fields)
	{	
		// select("books", "id", "title") builds SELECT `id`, `title` FROM books.
		StringBuilder sb = new StringBuilder("SELECT ");
		String prefix = "";
		
		for(String field : fields) {
			sb.append(prefix);
			prefix = ", ";
			sb.append(quoteIdentifier(field));
		}
		
		sb.append(" FROM ");
		sb.append(table);
		
		String sql = sb.toString();
		
		return query(sql);
	}
	
	public ResultSet select(String table, HashMap<String, Object> whereClauses, String... fields)
	{
		StringBuilder sb = new StringBuilder("SELECT");
		String prefix = " ";
		List<String> parameters = new ArrayList<String>();
		
		for(String field : fields) {
			sb.append(prefix);
			prefix = ", ";
			sb.append(quoteIdentifier(field));	
		}
		
		sb.append(" FROM ");
		sb.append(table);
		
		sb.append(" WHERE");
		prefix = " ";
		
		// Conditions follow the HashMap's iteration order, and each parameter is added in the same
		// pass, so placeholder numbers match: {"author": 7} adds WHERE `author` = ? bound to "7".
		for(Map.Entry<String, Object> whereClause : whereClauses.entrySet()) {
			sb.append(prefix);
			prefix = " AND ";
			sb.append(quoteIdentifier(whereClause.getKey()));
			sb.append(" = ");
			sb.append("?");
			parameters.add(String.valueOf(whereClause.getValue()));
		}
		
		String sql = sb.toString();
		
		return queryWithParameters(sql, parameters);
	}
	
	public boolean update(String table, int id, String field, Object value)
	{
		// update("books", 3, "title", "X") builds UPDATE books SET `title` = ? WHERE `id` = 3 with
		// one parameter.
		StringBuilder sb = new StringBuilder("UPDATE " + table + " SET ");
		List<String> parameters = new ArrayList<String>();
		
		// set
		sb.append(quoteIdentifier(field));
		sb.append(" = ");
		sb.append("?");
		// A null value is bound as SQL NULL, which clears the field.
		parameters.add(value == null ? null : String.valueOf(value));
		
		// where clause on id
		sb.append(" WHERE `id`");
		sb.append(" = ");
		sb.append(id);
		
		String sql = sb.toString();
		
		return stateWithParameters(sql, parameters);
	}
	
	public boolean update(String table, HashMap<String, Object> whereClauses, String field, Object value)
	{
		StringBuilder sb = new StringBuilder("UPDATE " + table + " SET ");
		List<String> parameters = new ArrayList<String>();
		
		// set
		sb.append(quoteIdentifier(field));
		sb.append(" = ");
		sb.append("?");
		// The SET value must be the first parameter, because placeholders are numbered left to
		// right and the WHERE values follow it.
		parameters.add(value == null ? null : String.valueOf(value));
		
		sb.append(" WHERE");
		String prefix = " ";
		
		for(Map.Entry<String, Object> whereClause : whereClauses.entrySet()) {
			sb.append(prefix);
			prefix = " AND ";
			sb.append(quoteIdentifier(whereClause.getKey()));
			sb.append(" = ");
			sb.append("?");
			parameters.add(String.valueOf(whereClause.getValue()));
		}
				
		String sql = sb.toString();
		
		return stateWithParameters(sql, parameters);	
	}
	
	@Deprecated
	public boolean insert(String table, String[] fields, Object[] values)
	{
		InsertStatement statement = new InsertStatement(table, fields, values);
		
		return state(statement);
	}
	
	public boolean insert(InsertStatement insertStatement )
	{
		return state(insertStatement);
	}
	
	public boolean bulkInsert(List<InsertStatement> insertStatements)
	{
		boolean success = true;
		// BEGIN and COMMIT make the inserts one transaction. A failing insert neither stops the
		// loop nor rolls back: the others are still committed and the result is false.
		state("BEGIN");
		
		for(InsertStatement insertStatement : insertStatements) {
			if(!state(insertStatement)) {
				success = false;
			}		
		}
		
		state("COMMIT");
		
		return success;
	}
	
	public boolean delete(String table, int id)
	{
		StringBuilder sb = new StringBuilder("DELETE FROM ");
		sb.append(table + " ");
		sb.append("WHERE id = ");
		sb.append(id);
		
		String sql = sb.toString();
		
		return state(sql);
	}
	
	public ResultSet query(String sql)
	{	
		final String methodName = "query";
		
		// The full SQL is logged at debug level before it runs.
		this.logger.d(methodName, String.format("Executing query: %s", sql));
		
		try {
			// Closing the statement here would also close the returned ResultSet, so it closes
			// when the caller closes that ResultSet.
			PreparedStatement pst = this.connection.prepareStatement(sql);
			pst.closeOnCompletion();
			ResultSet rs = pst.executeQuery();
			return rs;
		} catch(SQLException e) {
			handleSqlQueryException(methodName, e);
			return null;
		}
	}
	
	public ResultSet query(SqlCommand sqlCommand)
	{
		return queryWithParameters(sqlCommand.getSql(), sqlCommand.getParameters());
	}
	
	public boolean state(String sql)
	{
		final String methodName = "state";
		
		this.logger.d(methodName, String.format("Executing statement: %s", sql));
		
		// Try-with-resources closes the statement after executeUpdate, since no result outlives
		// it.
		try (Statement stmt = this.connection.createStatement()) {
			stmt.executeUpdate(sql);
			
			return true;
			
		} catch (SQLException e) {
			handleSqlStatementException(methodName, e);
			return false;
		}
	}
	
	public boolean state(SqlCommand sqlCommand)
	{
		return stateWithParameters(sqlCommand.getSql(), sqlCommand.getParameters());
	}
	
	static String quoteIdentifier(String name)
	{
		// Backticks inside the name are doubled so they cannot end the quoting: a`b becomes
		// `a``b`. A null name becomes `null`.
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}
	
	private ResultSet queryWithParameters(String sql, List<String> parameters)
	{
		final String methodName = "query";
		
		this.logger.d(methodName, String.format("Executing query: %s", sql));
		
		try {
			PreparedStatement pst = this.connection.prepareStatement(sql);
			pst.closeOnCompletion();
			for(int i = 0; i < parameters.size(); i++) {
				// JDBC parameter indexes start at 1. Every value is bound as text, and SQLite
				// applies column affinity to it.
				pst.setString(i + 1, parameters.get(i));
			}
			return pst.executeQuery();
		} catch(SQLException e) {
			handleSqlQueryException(methodName, e);
			return null;
		}
	}
	
	private boolean stateWithParameters(String sql, List<String> parameters)
	{
		final String methodName = "state";
		
		this.logger.d(methodName, String.format("Executing statement: %s", sql));
		
		try (PreparedStatement pst = this.connection.prepareStatement(sql)) {
			for(int i = 0; i < parameters.size(); i++) {
				pst.setString(i + 1, parameters.get(i));
			}
			pst.executeUpdate();
			
			return true;
			
		} catch (SQLException e) {
			handleSqlStatementException(methodName, e);
			return false;
		}
	}
	
	public boolean commit()
	{
		try {
			// In auto-commit mode each statement is already committed, and the driver refuses a
			// commit.
			if(!this.connection.getAutoCommit())
				this.connection.commit();
			return true;
		} catch (SQLException e) {
			this.logger.e("commit", e);
			return false;
		}	
	}
	
	private void handleSqlException(String function, SQLException e)
	{
		// The log entry reads like "SQLException::message" under the calling method's name.
		this.logger.e(
				function,
				e.getClass().getSimpleName() + "::" + e.getMessage()
		);
	}

	/**
	 * Statement and query errors go through separate protected hooks, so a subclass can handle
	 * each kind differently.
	 */
	protected void handleSqlStatementException(String function, SQLException e)
	{
		handleSqlException(function, e);
	}
	
	protected void handleSqlQueryException(String function, SQLException e)
	{
		handleSqlException(function, e);
	}
}
