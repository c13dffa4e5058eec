package com.valmelor.bibliothecaaastorpiana.databases;

import com.valmelor.bibliothecaaastorpiana.common.Common;

/**
 * SELECT the fields FROM the table as given, the same SQL as SqliteDatabase.select(table, fields).
 */
public class SelectQuery extends SqlCommand {
	
	public SelectQuery(String table, String... fields)
	{
		String[] quotedFields = new String[fields.length];
		
		for(int i = 0; i < fields.length; i++) {
			quotedFields[i] = SqliteDatabase.quoteIdentifier(fields[i]);
		}
		
		this.sql = "SELECT " + Common.implode(", ", quotedFields) + " FROM " + table;
	}
}
