/*
 * Static helpers for a Swing desktop program: joining and splitting strings, fixed-width wrapping,
 * a yes/no dialog, sizing JTable columns from their content, listing drive roots, subdirectories
 * and files, and modal file or directory choosers. The methods share no state, and each shorter
 * overload delegates to a fuller one. The directory helpers throw FileNotFoundException when a
 * listed entry has vanished and is not a symbolic link. When a directory cannot be listed they
 * print a message and return an empty list.
 */
package com.valmelor.bibliothecaaastorpiana.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class Common 
{
	public static String implode(String glue, String... pieces) 
	{
	    return implode(glue, Arrays.asList(pieces));
	}
	
	/**
	 * The prefix is empty for the first piece and glue afterwards, so glue only goes between
	 * pieces: implode(", ", "a", "b") gives "a, b". A null list gives an empty string.
	 */
	public static String implode(String glue, List<String> pieces) 
	{
	    StringBuilder sb = new StringBuilder();
	 
	    String prefix = "";
	    
	    if(pieces != null)
	    {
	    	for (String string : pieces) {
		        sb.append(prefix);
		        prefix = glue;
		        sb.append(string);
		    }
	    }
	 
	    return sb.toString();
	}
	
	/**
	 * The delimiter is a regular expression for String.split, so "." or "|" must be escaped, and
	 * trailing empty pieces are dropped: explode(",", "a,b,,") gives two pieces.
	 */
	public static String[] explode(String delimiter, String string)
	{
		String[] pieces = string.split(delimiter);
		
		return pieces;
	}

	/**
	 * With a positive limit the last piece keeps the rest: explode(",", "a,b,c", 2) gives "a" and
	 * "b,c".
	 */
	public static String[] explode(String delimiter, String string, int limit)
	{
		String[] pieces = string.split(delimiter, limit);
		
		return pieces;
	}
	
	public static boolean confirm(String title, String message)
	{
		boolean confirmed = false;
		// Only the Yes button gives true; No or closing the dialog gives false.
		int r = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);
		
		if(r == JOptionPane.YES_OPTION) {
			confirmed = true;
		} else {
			confirmed = false;
		}
		
		return confirmed;
	}
	
	/**
	 * Cuts the text into chunks of length characters joined by CRLF, even mid-word:
	 * wrap("abcdefg", 3) gives "abc", "def" and "g" on three lines.
	 */
	@Deprecated
	public static String wrap(String text, int length)
	{
		StringBuilder sb = new StringBuilder();
		
		if(text.length() > length) {
			sb.append(text.substring(0, length));
			sb.append("\r\n");
			sb.append(wrap(text.substring(length), length));
		} else {
			sb.append(text);
		}
		
		return sb.toString();
	}
	
	@Deprecated
	public static String wrap(String text, int length, String wrapString)
	{
		StringBuilder sb = new StringBuilder();
		
		if(text.length() > length) {
			sb.append(text.substring(0, length));
			sb.append(wrapString);
			sb.append(wrap(text.substring(length), length, wrapString));
		} else {
			sb.append(text);
		}
		
		return sb.toString();		
	}
	
	public static JTable autoResizeColumns(JTable table, int minWidth, int maxWidth)
	{
		// A table that has not been laid out yet reports width 0, so no widening happens.
		int frameWidth = table.getWidth();
		table = autoResizeColumns(table, minWidth, maxWidth, frameWidth);
		
		return table;
	}
	
	public static JTable autoResizeColumns(JTable table, final int minWidth, final int maxWidth, int frameWidth)
	{
		TableColumnModel columnModel = table.getColumnModel();
		
		int cumulativeWidths = 0;
		List<Integer> columnWidths = new LinkedList<Integer>();
		
		// Without this the table would stretch or shrink the columns to fit and override the
		// preferred widths.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int column = 0; column < table.getColumnCount(); column++) {
			int width = minWidth;
			for (int row = 0; row < table.getRowCount(); row++) {
				TableCellRenderer renderer = table.getCellRenderer(row, column);
				table.prepareRenderer(renderer, row, column);
				// Estimated width is characters times half the font size plus 10: a 12-point font
				// and "Hello" give 5 × 6 + 10 = 40. Integer division counts 5 per character at 11
				// points.
				width = Math.max(String.valueOf(table.getValueAt(row, column)).length() * (table.getFont().getSize() / 2) + 10, width);
			}
			width = Math.min(width, maxWidth);
			columnWidths.add(width);
			columnModel.getColumn(column).setPreferredWidth(width);
		}
		
		for(int i = 0; i < table.getColumnCount(); i++) {
			cumulativeWidths += columnWidths.get(i);
		}
		
		// While the columns fall short of the frame width less 35, the method recurses one pixel
		// at a time: if a column reached the cap, the cap rises, otherwise the floor rises,
		// widening every narrow column.
		if(cumulativeWidths < frameWidth - 35) {
			// With no columns the list is empty and there is nothing to widen.
			if(!columnWidths.isEmpty()) {
				if(Collections.max(columnWidths) > (maxWidth - 1)) {
					table = autoResizeColumns(table, minWidth, (maxWidth + 1), frameWidth);
				} else {
					table = autoResizeColumns(table, (minWidth + 1), maxWidth, frameWidth);
				}
			}
		}
		
		return table;	
	}
	
	public static List<File> getLocalDrives()
	{
		List<File> drives = Arrays.asList(File.listRoots());
		
		return drives;
	}
	
	public static List<File> getDirectories(File directory) throws IOException
	{
		List<File> directories = new LinkedList<File>();
		
		try {
			// The listing is copied into a LinkedList because Arrays.asList is fixed size and the
			// iterator.remove below would throw.
			directories = new LinkedList<File>(Arrays.asList(directory.listFiles()));
		} catch (NullPointerException e) {
			System.out.println("NullPointerException on directory " + directory.toString() + ". Probably access denied..."); 
		}
		
		// keep only the entries that are directories
		Iterator<File> iterator = directories.iterator();
		while(iterator.hasNext()) {
			File isThisADirectory = iterator.next();
			// A dangling symbolic link is no directory. Any other entry that disappears between
			// listing and this check throws FileNotFoundException and aborts the whole listing.
			if(isThisADirectory.exists()) {
				BasicFileAttributes bfa = Files.readAttributes(isThisADirectory.toPath(), BasicFileAttributes.class);
				if(!bfa.isDirectory()) {
					iterator.remove();
				}
			} else if(Files.isSymbolicLink(isThisADirectory.toPath())) {
				iterator.remove();
			} else {
				throw new FileNotFoundException();
			}
		}
		
		return directories;
		
	}
	
	public static List<File> getFiles(File directory) throws IOException
	{
		List<File> files = new LinkedList<File>();
		
		try {
			// This fixed-size view holds directories as well as files, and callers cannot add to
			// it or remove from it.
			files = Arrays.asList(directory.listFiles());
		} catch (NullPointerException e) {
			System.out.println("NullPointerException on directory " + directory.toString() + ". Probably access denied..."); 
		}
		
		for(File isThisAFile : files) {
			// A dangling symbolic link is still an entry of the directory.
			if(!isThisAFile.exists() && !Files.isSymbolicLink(isThisAFile.toPath())) {
				throw new FileNotFoundException();
			}
		}
		
		return files;
	}
	
    public static File fileChooser() 
    {
    	File selectedFile = Common.fileChooser(new File("C:\\"));
    	
    	return selectedFile;
    }

    public static File fileChooser(File initialDirectory) 
    {
          // Returns the chosen file, or null when the dialog is cancelled or closed.
          JFileChooser chooser = new JFileChooser(initialDirectory);
          chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          int retVal = chooser.showOpenDialog(null);
          if(retVal == JFileChooser.APPROVE_OPTION) {
               File f = chooser.getSelectedFile();
               return f;
          }
          
          return null;
    }
    
	public static File directoryChooser() 
	{
		File selectedFile = Common.directoryChooser(new File("C:\\"));
		
		return selectedFile;
	}

    public static File directoryChooser(File initialDirectory) 
    {
          JFileChooser chooser = new JFileChooser(initialDirectory);
          // Returns the chosen directory, or null when the dialog is cancelled or closed.
          chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          int retVal = chooser.showOpenDialog(null);
          if(retVal == JFileChooser.APPROVE_OPTION) {
               File f = chooser.getSelectedFile();
               return f;
          }
          return null;
    }
}
