/*
 * Shows a dialog that applies a patch to a modpack folder on a background SwingWorker. The worker
 * deletes the listed mods from the mods folder, downloads extra mods and configs into the mods and
 * config folders, and can also download a resource pack. Each status line is published so the
 * event thread appends it to the log pane, and progress percentages reach the progress bar through
 * a property change listener. Any failure sets the shared errored flag, which at the end decides
 * between a green finish with Close enabled and a red one. Callers construct the dialog, then call
 * patch() to start the work.
 */
package com.valmelor.modpackpatcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.StyledDocument;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("serial")
public class Patcher extends JDialog {

	private Patch patch;
	private File modpackLocation;
	private boolean installResourcepack;

	private JButton btnClose = new JButton("Close");
	private JTextPane txtLog = new JTextPane();
	/**
	 * Set by both handleError methods and by the worker's catch blocks, and read once at the end
	 * of doInBackground; nothing in this class sets it back to false.
	 */
	private Boolean errored = false;
	private final JPanel lowerPanel = new JPanel();
	private final JProgressBar pgbPatchProgress = new JProgressBar();

	/**
	 * Only stores the settings and builds the layout; no patching starts until patch() is called.
	 */
	public Patcher(final Patch patch, final File modpackLocation,
			final boolean installResourcepack) {
		setResizable(false);
		this.patch = patch;
		this.modpackLocation = modpackLocation;
		this.installResourcepack = installResourcepack;
		setTitle("Patching...");
		setBounds(150, 150, 700, 437);

		txtLog.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		txtLog.setEditable(false);
		getContentPane().add(txtLog, BorderLayout.CENTER);
		final JScrollPane jspLog = new JScrollPane(txtLog, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Adding with no constraint also targets the center region, and building the scroll pane
		// around txtLog moves the text pane into its viewport, so the scroll pane is what gets
		// shown.
		getContentPane().add(jspLog);
		getContentPane().add(lowerPanel, BorderLayout.SOUTH);
		GridBagLayout gbl_lowerPanel = new GridBagLayout();
		// Two 347-pixel columns give 694 pixels of the 700-pixel dialog. The trailing zero
		// entries pair with the MIN_VALUE weights below.
		gbl_lowerPanel.columnWidths = new int[] { 347, 347, 0 };
		// Row 0 is 23 pixels high and holds the progress bar; row 1 holds the Close button.
		gbl_lowerPanel.rowHeights = new int[] { 23, 0, 0 };
		gbl_lowerPanel.columnWeights = new double[] { 0.0, 0.0,
				Double.MIN_VALUE };
		gbl_lowerPanel.rowWeights = new double[] { 0.0, 0.0,
				Double.MIN_VALUE };
		lowerPanel.setLayout(gbl_lowerPanel);
		GridBagConstraints gbc_btnClose = new GridBagConstraints();
		gbc_btnClose.gridwidth = 2;
		gbc_btnClose.fill = GridBagConstraints.BOTH;
		gbc_btnClose.insets = new Insets(0, 0, 0, 5);
		gbc_btnClose.gridx = 0;
		gbc_btnClose.gridy = 1;
		lowerPanel.add(btnClose, gbc_btnClose);

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Close ends the whole JVM rather than just the dialog, which is why it stays
				// disabled until a run finishes without errors.
				System.exit(0);
			}
		});
		btnClose.setEnabled(false);
		GridBagConstraints gbc_pgbPatchProgress = new GridBagConstraints();
		gbc_pgbPatchProgress.gridwidth = 2;
		gbc_pgbPatchProgress.fill = GridBagConstraints.BOTH;
		gbc_pgbPatchProgress.gridx = 0;
		gbc_pgbPatchProgress.gridy = 0;
		pgbPatchProgress.setStringPainted(true);
		pgbPatchProgress.setForeground(Color.GREEN);
		lowerPanel.add(pgbPatchProgress, gbc_pgbPatchProgress);
		// The window's own close control only disposes the dialog and does not exit.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Appends the text plus CRLF to the end of the document and also passes it to GUI.l.d; a
	 * failure in either goes to handleError, which logs through this method again.
	 */
	public void log(String out) {
		StyledDocument sd = txtLog.getStyledDocument();
		try {
			sd.insertString(sd.getLength(), out + "\r\n", null);
			GUI.l.d("log", out);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Writes three log lines: the exception's simple class name, its message, and every stack
	 * frame as one bracketed, comma-separated list.
	 */
	private void handleError(Exception e) {
		errored = true;
		log("ERROR: " + e.getClass().getSimpleName());
		log(e.getMessage());
		log(Arrays.toString(e.getStackTrace()));
	}

	/**
	 * Both paths are made canonical, which resolves "." and ".." and symbolic links, and the file
	 * must lie strictly below the base, so the base itself also fails. For example, base
	 * /pack/mods with mod file "../x.jar" becomes /pack/x.jar and throws. Path.startsWith compares
	 * whole name elements, so /pack/modsX does not count as inside /pack/mods.
	 */
	private static void checkInside(File base, File file) throws IOException {
		File canonicalBase = base.getCanonicalFile();
		File canonicalFile = file.getCanonicalFile();
		if (canonicalFile.equals(canonicalBase)
				|| !canonicalFile.toPath().startsWith(canonicalBase.toPath()))
			throw new IOException("File " + file + " is outside of " + base);
	}

	/**
	 * Returns as soon as the worker is started; all file work happens on the worker thread.
	 */
	public void patch() {
		class PatchWorker extends SwingWorker<Integer, String> {

			private Patch patch;
			private File modpackLocation;
			private boolean installResourcepack;

			public PatchWorker(Patch patch, File modpackLocation,
					boolean installResourcepack) {
				this.patch = patch;
				this.modpackLocation = modpackLocation;
				this.installResourcepack = installResourcepack;
			}

			/**
			 * Marks the run as failed and publishes the error, so the event thread writes it to the
			 * log in order with the other messages.
			 */
			private void handleError(Exception e) {
				errored = true;
				publish("ERROR: " + e.getClass().getSimpleName(), e.getMessage(),
						Arrays.toString(e.getStackTrace()));
			}

			@Override
			protected Integer doInBackground() throws Exception {
				// The total counts one operation per removed mod, extra mod and config, plus one
				// for the resource pack. Each success raises the completed count and sets progress
				// to 100 * completed / total with integer division, so 3 of 7 gives 42.
				int totalOperations = 0;
				int completedOperations = 0;

				if (patch.getRemovedMods() != null)
					totalOperations += patch.getRemovedMods().size();
				if (patch.getExtraMods() != null)
					totalOperations += patch.getExtraMods().size();
				if (patch.getConfigs() != null)
					totalOperations += patch.getConfigs().size();
				if (installResourcepack == true)
					totalOperations++;

				String separator = System.getProperty("file.separator");
				if (separator == null)
					separator = "/";

				publish("Patching to folder: " + modpackLocation + "...\r\n");

				if (patch.getRemovedMods() != null) {
					publish("	Uninstalling unwanted/outdated mods!\r\n");
					for (int i = 0; i < patch.getRemovedMods().size(); i++) {
						Mod mod = patch.getRemovedMods().get(i);
						publish("	Uninstalling mod " + mod.getName() + " "
								+ mod.getVersion() + "...");

						File file = new File(modpackLocation + separator
								+ "mods" + separator + mod.getFile());
						try {
							// The path is checked before deleting, so an entry whose file name
							// leads outside the mods folder is reported and skipped.
							checkInside(new File(modpackLocation + separator
									+ "mods"), file);
						} catch (IOException e) {
							handleError(e);
							continue;
						}
						publish("		Path: " + file.getAbsolutePath());
						// A mod that is already gone counts as removed; one that stays fails the run.
						if (!file.delete() && file.exists()) {
							handleError(new IOException("Cannot delete " + file));
							continue;
						}

						publish("	Uninstalled " + mod.getName() + ".\r\n");
						completedOperations++;
						// Only successful steps advance progress, so the completed count stays at
						// or below the total and the value stays within 0 to 100.
						setProgress(100 * completedOperations / totalOperations);
					}
				} else {
					publish("	No mods to remove.");
				}

				publish("\r\n");

				if (patch.getExtraMods() != null) {
					publish("	Installing custom mods!\r\n");
					for (int i = 0; i < patch.getExtraMods().size(); i++) {
						Mod mod = patch.getExtraMods().get(i);
						publish("		Installing mod " + mod.getName() + " "
								+ mod.getVersion() + "...");
						try {
							URL link = mod.getLink();
							// With no file name given, the download is named after the link's last
							// path segment, so a link ending in /files/foo-1.2.jar saves
							// foo-1.2.jar.
							String[] linkParts = link.toString().split("/");
							File dest;
							if (mod.getFile() == null)
								dest = new File(modpackLocation + separator
										+ "mods" + separator
										+ linkParts[linkParts.length - 1]);
							else
								dest = new File(modpackLocation + separator
										+ "mods" + separator + mod.getFile());
							checkInside(new File(modpackLocation + separator
									+ "mods"), dest);
							publish("			Downloading "
									+ mod.getLink() + " to "
									+ dest.toString() + "...");
							// Commons IO creates any missing parent folders and overwrites an
							// existing file of the same name.
							FileUtils.copyURLToFile(link, dest);
							publish("		Installed " + mod.getName()
									+ ".\r\n");
							completedOperations++;
							setProgress(100 * completedOperations
									/ totalOperations);
						} catch (MalformedURLException e) {
							// A failed download is not counted as completed, and the loop goes on
							// with the next mod.
							errored = true;
							handleError(e);
						} catch (IOException e) {
							errored = true;
							handleError(e);
						}
					}
				} else {
					publish("	No mods to install.");
				}

				if (patch.getConfigs() != null) {
					publish("	Installing configs!\r\n");
					for (int i = 0; i < patch.getConfigs().size(); i++) {
						Config config = patch.getConfigs().get(i);
						URL link = config.getLink();
						// Config files always go under the config folder using the name the Config
						// provides.
						File dest = new File(modpackLocation + separator
								+ "config" + separator + config.getFile());
						publish("		Installing config for mod "
								+ config.getModName() + " to file " + dest);
						try {
							checkInside(new File(modpackLocation + separator
									+ "config"), dest);
							publish("			Downloading " + link
									+ " to " + dest + "...");
							FileUtils.copyURLToFile(link, dest);
							publish("		Installed config for "
									+ config.getModName() + ".\r\n");
							completedOperations++;
							setProgress(100 * completedOperations
									/ totalOperations);
						} catch (MalformedURLException e) {
							errored = true;
							handleError(e);
						} catch (IOException e) {
							errored = true;
							handleError(e);
						}
					}
				} else {
					publish("	No configs to install.");
				}

				if (installResourcepack == true) {
					publish("	Installing resourcepack!\r\n");
					URL link = patch.getResourcePack();
					// The resource pack file is named after the last path segment of its URL, the
					// same way as a mod without a file name.
					String[] linkParts = link.toString().split("/");
					File dest = new File(modpackLocation + separator
							+ "resourcepacks" + separator
							+ linkParts[linkParts.length - 1]);
					try {
						checkInside(new File(modpackLocation + separator
								+ "resourcepacks"), dest);
						publish("		Downloading resourcepack to " + dest);
						FileUtils.copyURLToFile(link, dest);
						publish("		Installed resourcepack.\r\n");
						completedOperations++;
						setProgress(100 * completedOperations / totalOperations);
					} catch (MalformedURLException e) {
						errored = true;
						handleError(e);
					} catch (IOException e) {
						errored = true;
						handleError(e);
					}
				}

				if (errored == false) {
					// Reached only when no error was recorded; the counts are compared to flag any
					// mismatch between steps planned and steps done.
					if (completedOperations != totalOperations)
						publish("!! WARNING !!: Wrong number of operations! Completed "
								+ completedOperations
								+ ", "
								+ totalOperations + " total");
					publish("Done! You can now close this program and play your modpack.");
					// Runs on the event thread, because doInBackground runs on a worker thread and
					// these calls change Swing components.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							btnClose.setEnabled(true);
							txtLog.setBackground(Color.GREEN);
							setTitle("Patched!");
						}
					});
					// 1 means success and 0 failure; nothing in this class reads the worker's
					// result.
					return 1;
				} else {
					publish("ERROR! Please contact Pat Morgan.");
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							txtLog.setBackground(Color.RED);
							setTitle("ERROR!");
						}
					});
					return 0;
				}
			}

			@Override
			protected void process(List<String> chunks) {
				// Runs on the event thread with batches of published strings in publish order, and
				// each one becomes its own log line.
				for (String string : chunks) {
					log(string);
				}
			}
		}

		PatchWorker pw = new PatchWorker(patch, modpackLocation,
				installResourcepack);

		pw.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// SwingWorker delivers these events on the event thread, so the bar is updated
				// there; events for other properties, such as state, are ignored.
				if ("progress".equals(evt.getPropertyName())) {
					pgbPatchProgress.setValue((Integer) evt.getNewValue());
				}
			}
		});

		pw.execute();
	}
}
