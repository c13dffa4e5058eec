/*
 * Drives the main window as a user would: a modpack row goes straight into the shared GUI.sd
 * database, a patch JSON is written to the temporary folder, and Patch! is pressed on the event
 * thread while the test polls for the dialog that appears. GUI.sd is static and opens
 * ModpackPatcher.db in the working directory, so rows stay there between runs and each name
 * carries System.nanoTime. Every window is disposed after each test so a later waitForDialog
 * cannot pick up an old one.
 */
package com.valmelor.modpackpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmelor.SwingSearch;
import com.valmelor.bibliothecaaastorpiana.databases.InsertStatement;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GUITest {

	@TempDir
	File folder;
	GUI gui;

	@AfterEach
	void closeWindows()
	{
		for(Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	/** Puts a modpack row with a name unique to this run, and returns the name. */
	String addModpackRow(File location)
	{
		String name = "Pack " + System.nanoTime();
		// The location File is stored as its path text, since InsertStatement binds values with
		// String.valueOf.
		GUI.sd.insert(new InsertStatement("modpack", new String[] { "name", "modpackLocation" }, new Object[] { name, location }));
		return name;
	}

	/** Fills in the patch file and the modpack, and presses Patch! on the event thread without waiting. */
	void pressPatch(String patchJson, String modpackName) throws Exception
	{
		File patchFile = new File(folder, "patch.json");
		Files.writeString(patchFile.toPath(), patchJson);
		// The row was inserted after the window was built, so the list must be filled again before
		// the name can be selected.
		gui.populateComboBox(gui.comboBox);
		gui.comboBox.setSelectedItem(modpackName);
		// txtPatchFile is the only JTextField in the window, so a test that accepts anything finds
		// it.
		SwingSearch.find(gui.getContentPane(), JTextField.class, field -> true).setText(patchFile.toString());
		// showMessageDialog blocks until the dialog closes, so the click is queued on the event
		// thread and this thread stays free to poll for the dialog.
		SwingUtilities.invokeLater(() -> SwingSearch.button(gui.getContentPane(), "Patch!").doClick());
	}

	JDialog waitForDialog() throws InterruptedException
	{
		// 200 rounds of 50 ms wait about ten seconds before giving up with null.
		for(int i = 0; i < 200; i++) {
			for(Window window : Window.getWindows()) {
				// The first showing JDialog is returned; a Patcher and an error message are both
				// JDialogs.
				if(window.isShowing() && window instanceof JDialog) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	void patchButtonPatchesTheChosenModpacksFolder() throws Exception
	{
		gui = new GUI();
		File modpack = new File(folder, "pack");
		File oldMod = new File(modpack, "mods/old.jar");
		oldMod.getParentFile().mkdirs();
		oldMod.createNewFile();

		// The patch only removes old.jar from the modpack's mods folder.
		pressPatch("{\"removedMods\": [{\"file\": \"old.jar\"}]}", addModpackRow(modpack));

		JDialog patcher = waitForDialog();
		assertTrue(patcher instanceof Patcher);
		assertEquals("Patched!", SwingSearch.waitForTitleChange(patcher, "Patching..."));
		assertFalse(oldMod.exists());
	}

	@Test
	void aFileThatIsNotAPatchIsShownInAMessage() throws Exception
	{
		gui = new GUI();

		// Jackson rejects the unknown property "not", so patch stops before using the location and
		// shows "Cannot patch".
		pressPatch("{\"not\": \"a patch\"}", addModpackRow(folder));

		JDialog message = waitForDialog();
		assertEquals("Cannot patch", message.getTitle());
		message.dispose();
	}
}
