package com.valmelor.bibliothecaaastorpiana.databases;

import com.valmelor.bibliothecaaastorpiana.common.Common;

/**
 * INSERT INTO the table as given. Values pair with fields by index and are bound as text, a null
 * value as SQL NULL.
 */
public class InsertStatement extends SqlCommand {
	
	public InsertStatement(String table, String[] fields, Object[] values)
	{
		String[] quotedFields = new String[fields.length];
		String[] placeholders = new String[values.length];
		
		for(int i = 0; i < fields.length; i++) {
			quotedFields[i] = SqliteDatabase.quoteIdentifier(fields[i]);
		}
		for(int i = 0; i < values.length; i++) {
			placeholders[i] = "?";
			this.parameters.add(values[i] == null ? null : String.valueOf(values[i]));
		}
		
		this.sql = "INSERT INTO " + table + " (" + Common.implode(", ", quotedFields) + ") VALUES ("
				+ Common.implode(", ", placeholders) + ")";
	}
}
