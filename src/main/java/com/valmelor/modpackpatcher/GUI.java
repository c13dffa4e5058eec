/*
 * Builds a three-row Swing window where the user chooses a modpack name stored in the database, a
 * patch file on disk and whether to install the resource pack, then hands the parsed patch and the
 * modpack's stored folder to a Patcher dialog. The static block opens the shared database and
 * creates the modpack table on first run, before any window exists. ModpackAdder receives this
 * window through setGui, and the tests call populateComboBox and read comboBox directly. Errors
 * are logged through the shared Logger, and errors in patch are also shown in a message dialog.
 */
package com.valmelor.modpackpatcher;

import com.valmelor.bibliothecaaastorpiana.common.Common;
import com.valmelor.bibliothecaaastorpiana.databases.SqliteDatabase;
import com.valmelor.logger.Logger;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The patcher's main window: pick a modpack from the "modpack" table and a patch file, then patch.
 * Opens the program's log and database once, when the class loads.
 */
public class GUI extends JFrame
{
    //Static members:
    public static Logger l = new Logger(GUI.class, 0, true, new File("ModpackPatcher.log"));
    /**
     * Stays null if opening the database fails; later select calls then throw
     * NullPointerException, which populateComboBox and patch catch and log.
     */
    public static SqliteDatabase sd;

    static
    {
        try
        {
            sd = new SqliteDatabase(new File("ModpackPatcher.db"));
            // The check lets every start reuse the same file: the table is created only when the
            // file lacks it, and an existing table keeps its columns.
            if (!sd.tableExists("modpack"))
                sd.state("CREATE TABLE modpack (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, modpackLocation TEXT, "
                        + "version TEXT, gameVersion TEXT, author TEXT, description TEXT)");
        } catch (Exception e)
        {
            // The failure is only logged, so the class still loads and the window can open with an
            // empty list.
            l.e("GUI", e);
        }
    }

    //Member variables:
    JComboBox<String> comboBox = new JComboBox<String>();
    private JTextField txtPatchFile = new JTextField();
    private JCheckBox chckbxInstallResourcepack = new JCheckBox("Install resourcepack");

    //Main method:
    public static void main(String[] args)
    {
        // Swing components belong on the event dispatch thread, so the window is built from a task
        // queued there rather than on the main thread.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    GUI frame = new GUI();
                    frame.setVisible(true);
                } catch (Exception e)
                {
                    // A failure to build the window goes to standard error, not to the log file.
                    e.printStackTrace();
                }
            }
        });
    }

    //Constructor:
    public GUI()
    {
        this.setTitle("Modpack Patcher");
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setBounds(100, 100, 640, 150);
        // Zero rows means the grid grows with each add, and one column stacks the three rows added
        // below.
        JPanel contentPane = new JPanel(new GridLayout(0, 1, 5, 5));
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);

        //modpack row:
        JButton btnAddModpack = new JButton("Add modpack...");
        btnAddModpack.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A new adder opens on each click; after its Add, the new name shows up in this
                // window's comboBox, as ModpackAdderTest checks.
                ModpackAdder modpackAdder = new ModpackAdder();
                modpackAdder.setGui(GUI.this);
                modpackAdder.setVisible(true);
            }
        });
        contentPane.add(row(new JLabel("Modpack:"), comboBox, btnAddModpack));
        // The list is filled once here; rows added later show up only after another call.
        populateComboBox(comboBox);

        //patch file row:
        JButton btnBrowse = new JButton("Browse...");
        btnBrowse.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                File patchFile = Common.fileChooser();
                // On null the field keeps its previous path.
                if (patchFile != null)
                    txtPatchFile.setText(patchFile.toString());
            }
        });
        contentPane.add(row(new JLabel("Patch file:"), txtPatchFile, btnBrowse));

        //patch row:
        JButton btnPatch = new JButton("Patch!");
        btnPatch.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                patch();
            }
        });
        // Passing null leaves the CENTER area empty, so the checkbox and the button sit at the two
        // ends of the row.
        contentPane.add(row(chckbxInstallResourcepack, null, btnPatch));
    }

    //Lays out one row: a component on the left, one that takes the spare width and a button:
    private JPanel row(Component left, Component center, JButton right)
    {
        JPanel row = new JPanel(new BorderLayout(5, 0));
        row.add(left, BorderLayout.WEST);
        if (center != null)
            row.add(center, BorderLayout.CENTER);
        row.add(right, BorderLayout.EAST);
        return row;
    }

    //Function to fill the drop-down list with the name of each modpack in the database:
    public void populateComboBox(JComboBox<String> comboBox)
    {
        // Clearing first keeps repeated calls from listing a name twice.
        comboBox.removeAllItems();
        try
        {
            ResultSet modpacks = sd.select("modpack", "name");
            while (modpacks.next())
                comboBox.addItem(modpacks.getString("name"));
            modpacks.close();
        } catch (Exception e)
        {
            l.e("populateComboBox", e);
        }
    }

    //Function to patch the chosen modpack with the chosen patch file:
    private void patch()
    {
        // Null when the list is empty, which the check below turns into a message.
        String modpackName = (String) comboBox.getSelectedItem();
        // An empty field gives a File with an empty path, whose isFile is false, so the second
        // check catches it; it also rejects folders.
        File patchFile = new File(txtPatchFile.getText());
        if (modpackName == null)
        {
            showError("No modpack chosen! Add one with \"Add modpack...\" first.");
            return;
        }
        if (!patchFile.isFile())
        {
            showError("No patch file at \"" + patchFile + "\"! Choose one with \"Browse...\" first.");
            return;
        }
        try
        {
            // A default ObjectMapper fails on a property Patch does not have, so a JSON file that
            // is not a patch ends in the catch below, as GUITest checks.
            Patch patch = new ObjectMapper().readValue(patchFile, Patch.class);
            HashMap<String, Object> whereClauses = new HashMap<String, Object>();
            whereClauses.put("name", modpackName);
            // If several rows share the name, only the first row returned is read.
            ResultSet modpack = sd.select("modpack", whereClauses, "modpackLocation");
            modpack.next();
            File modpackLocation = new File(modpack.getString("modpackLocation"));
            modpack.close();
            l.i("patch", "Patching " + modpackName + " in " + modpackLocation + " with " + patchFile);
            Patcher patcher = new Patcher(patch, modpackLocation, chckbxInstallResourcepack.isSelected());
            patcher.setVisible(true);
            patcher.patch();
        } catch (Exception e)
        {
            l.e("patch", e);
            // The exception's message can be null, which shows up as the word null in the dialog.
            showError("Cannot patch with " + patchFile + ": " + e.getMessage());
        }
    }

    private void showError(String message)
    {
        // Every message is logged as a warning under the method name patch, whichever check raised
        // it.
        l.w("patch", message);
        JOptionPane.showMessageDialog(this, message, "Cannot patch", JOptionPane.ERROR_MESSAGE);
    }
}
