package com.valmelor.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

/**
 * Appends one entry per call at or above its level (debug 0, info 1, warning 2, error 3) to a log
 * file, and prints it too when console output is on. A failed write is dropped, never thrown.
 */
public class Logger {
	
	private static final String[] LEVEL_NAMES = { "DEBUG", "INFO", "WARNING", "ERROR" };
	
	private String owner;
	private int level;
	private boolean console;
	private File logFile;
	
	public Logger(Class<?> owner, int level, boolean console, File logFile)
	{
		this.owner = owner.getSimpleName();
		this.level = level;
		this.console = console;
		this.logFile = logFile;
	}
	
	public void d(String method, String message)
	{
		log(0, method, message);
	}
	
	public void i(String method, String message)
	{
		log(1, method, message);
	}
	
	public void w(String method, String message)
	{
		log(2, method, message);
	}
	
	public void e(String method, String message)
	{
		log(3, method, message);
	}
	
	public void e(String method, Exception e)
	{
		// printStackTrace writes the class, the message and then the stack trace.
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		log(3, method, trace.toString().trim());
	}
	
	private synchronized void log(int messageLevel, String method, String message)
	{
		if(messageLevel < this.level) {
			return;
		}
		
		String line = String.format("%s [%s] %s.%s: %s", LocalDateTime.now(), LEVEL_NAMES[messageLevel], this.owner, method, message);
		
		if(this.console) {
			System.out.println(line);
		}
		
		try (FileWriter writer = new FileWriter(this.logFile, StandardCharsets.UTF_8, true)) {
			writer.write(line + System.lineSeparator());
		} catch (IOException e) {
			// The caller goes on without this entry.
		}
	}
}
