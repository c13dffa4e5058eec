package com.valmelor.bibliothecaaastorpiana.databases;

import java.util.ArrayList;
import java.util.List;

/**
 * A SQL command for SqliteDatabase: its SQL with one "?" per value, and the values bound to those
 * placeholders in order.
 */
public abstract class SqlCommand {
	
	protected String sql;
	protected List<String> parameters = new ArrayList<String>();
	
	public String getSql()
	{
		return sql;
	}
	
	public List<String> getParameters()
	{
		return parameters;
	}
}
