/*
 * Writes an instance description file into a temporary folder, lets ModpackAdder.autoDetectInfo
 * fill its fields from it, clicks Add, and checks both the row stored in GUI.sd and the name in
 * the new GUI's comboBox. Two file formats are covered: minecraftinstance.json with a nested
 * manifest, and instance.json with flat fields. Names end in System.nanoTime because the static
 * database keeps rows between runs.
 */
package com.valmelor.modpackpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmelor.SwingSearch;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModpackAdderTest {

	@TempDir
	File folder;

	/** Auto-detects the folder's details in a ModpackAdder of a new GUI, presses Add and returns the GUI. */
	GUI addDetected(String instanceFile, String json) throws Exception
	{
		Files.writeString(new File(folder, instanceFile).toPath(), json);
		GUI gui = new GUI();
		ModpackAdder adder = new ModpackAdder();
		adder.setGui(gui);
		// Add is clicked without the adder ever being shown.
		adder.autoDetectInfo(folder);
		SwingSearch.button(adder.getContentPane(), "Add").doClick();
		// The window is closed but the object stays usable, so its comboBox can still be checked.
		gui.dispose();
		return gui;
	}

	ResultSet row(String name) throws Exception
	{
		HashMap<String, Object> where = new HashMap<String, Object>();
		where.put("name", name);
		// The where-map matches the unique name, so the first row is the one just added.
		ResultSet rs = GUI.sd.select("modpack", where, "version", "gameVersion", "author", "description");
		assertTrue(rs.next(), name);
		return rs;
	}

	@Test
	void addStoresTheDetectedMinecraftinstanceJsonAndListsIt() throws Exception
	{
		String name = "Pack " + System.nanoTime();
		// The game version sits at manifest.minecraft.version in this format.
		GUI gui = addDetected("minecraftinstance.json", "{\"manifest\": {\"name\": \"" + name + "\", \"version\": \"1.2\","
				+ " \"minecraft\": {\"version\": \"1.12.2\"}, \"author\": \"Ann\", \"description\": \"Tech\"}}");

		ResultSet rs = row(name);
		assertEquals("1.2", rs.getString("version"));
		assertEquals("1.12.2", rs.getString("gameVersion"));
		assertEquals("Ann", rs.getString("author"));
		assertEquals("Tech", rs.getString("description"));
		// The name appears in this GUI's list because setGui tied the adder to it.
		assertTrue(((DefaultComboBoxModel<String>) gui.comboBox.getModel()).getIndexOf(name) >= 0);
	}

	@Test
	void autoDetectReadsTheInstanceJsonFormat() throws Exception
	{
		String name = "Instance " + System.nanoTime();
		// This format keeps the game version in minecraftVersion and gives no author.
		addDetected("instance.json", "{\"name\": \"" + name + "\", \"version\": \"3\", \"minecraftVersion\": \"1.16.5\","
				+ " \"description\": \"Magic\"}");

		ResultSet rs = row(name);
		assertEquals("3", rs.getString("version"));
		assertEquals("1.16.5", rs.getString("gameVersion"));
		assertEquals("Magic", rs.getString("description"));
	}
}
