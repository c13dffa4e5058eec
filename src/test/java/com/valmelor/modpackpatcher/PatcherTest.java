/*
 * Runs Patcher on patches parsed by Jackson, with every link pointing at a file: URL in the
 * temporary folder, and waits for the dialog title to leave "Patching..." before checking the
 * modpack folder. One test covers all three patch lists and the resource pack; the other gives an
 * extra mod a file path containing ".." and expects "ERROR!" and nothing written outside mods.
 */
package com.valmelor.modpackpatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmelor.SwingSearch;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatcherTest {

	@TempDir
	File folder;

	/** A file with the given text, and its file: URL as JSON wants it. */
	String source(String name, String text) throws Exception
	{
		File file = new File(folder, name);
		Files.writeString(file.toPath(), text);
		return file.toURI().toURL().toString();
	}

	String runPatch(String json, File modpack, boolean installResourcepack) throws Exception
	{
		Patcher patcher = new Patcher(new ObjectMapper().readValue(json, Patch.class), modpack, installResourcepack);
		patcher.patch();
		// Waits up to ten seconds; if the title is still "Patching..." that title comes back and
		// the assertion fails.
		String title = SwingSearch.waitForTitleChange(patcher, "Patching...");
		patcher.dispose();
		return title;
	}

	@Test
	void removesDownloadsAndInstallsWhatThePatchLists() throws Exception
	{
		File modpack = new File(folder, "pack");
		new File(modpack, "mods").mkdirs();
		File oldMod = new File(modpack, "mods/old.jar");
		Files.writeString(oldMod.toPath(), "old");
		// The extra mod has no file, yet the test expects mods/new.jar, the name at the end of its
		// link.
		String json = "{\"removedMods\": [{\"name\": \"Old\", \"version\": \"1\", \"file\": \"old.jar\"}],"
				+ " \"extraMods\": [{\"name\": \"New\", \"version\": \"2\", \"link\": \"" + source("new.jar", "new mod") + "\"}],"
				+ " \"configs\": [{\"modName\": \"New\", \"file\": \"new/new.cfg\", \"link\": \"" + source("cfg", "setting=1") + "\"}],"
				+ " \"resourcePack\": \"" + source("pack.zip", "textures") + "\"}";

		assertEquals("Patched!", runPatch(json, modpack, true));

		assertFalse(oldMod.exists());
		assertEquals("new mod", Files.readString(new File(modpack, "mods/new.jar").toPath()));
		// The config lands under config, with its new subfolder created.
		assertEquals("setting=1", Files.readString(new File(modpack, "config/new/new.cfg").toPath()));
		// The resource pack is installed because the flag is true, into resourcepacks under the
		// name from its link.
		assertEquals("textures", Files.readString(new File(modpack, "resourcepacks/pack.zip").toPath()));
	}

	@Test
	void aModFileOutsideModsIsNotWrittenAndTheRunFails() throws Exception
	{
		File modpack = new File(folder, "pack");
		new File(modpack, "mods").mkdirs();
		// "../x.jar" would resolve from mods to pack/x.jar, one level up.
		String json = "{\"extraMods\": [{\"name\": \"Bad\", \"file\": \"../x.jar\", \"link\": \"" + source("x.jar", "x") + "\"}]}";

		assertEquals("ERROR!", runPatch(json, modpack, false));

		assertFalse(new File(modpack, "x.jar").exists());
		// The mods folder is still there after the failed run.
		assertTrue(new File(modpack, "mods").isDirectory());
	}
}
