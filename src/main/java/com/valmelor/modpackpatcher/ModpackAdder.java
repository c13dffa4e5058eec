/*
 * Builds a fixed-size window for registering a modpack folder. The Browse button hands the chosen
 * folder to verifyModpackLocation, which looks for a mods entry, and an invalid folder is only
 * accepted after the user confirms. Accepted folders go through populateModpackInformation, which
 * can pre-fill the text fields from minecraftinstance.json or instance.json. Add reads the six
 * text fields into an InsertStatement for the modpack table and passes it to sd. If setGui was
 * called beforehand, Add then refreshes that GUI's combo box and closes the window.
 */
package com.valmelor.modpackpatcher;

import static com.valmelor.modpackpatcher.GUI.l;
import static com.valmelor.modpackpatcher.GUI.sd;

import com.valmelor.bibliothecaaastorpiana.common.Common;
import com.valmelor.bibliothecaaastorpiana.databases.InsertStatement;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * A standalone frame, opened either from main or by another window that supplies its GUI through
 * setGui; its text fields are the state shared between the button listeners and the helper
 * methods.
 */
public class ModpackAdder extends JFrame
{
    //Member variables:
    private GUI gui;
    private JPanel contentPane;
    /**
     * Holds the chosen folder path and is set by populateModpackInformation; Add later stores its
     * text as typed, so a hand-edited path is used unchecked.
     */
    private JTextField txtModpackLocation;
    private JTextField txtName;
    private JTextField txtVersion;
    private JTextField txtGameVersion;
    private JTextField txtAuthor;
    /**
     * A multi-line pane rather than a field, because pack descriptions can span several lines.
     */
    private JTextPane txtDescription;

    //Getters and setters:
    public GUI getGui()
    {
        return gui;
    }

    /**
     * Add reloads this GUI's drop-down. main never calls it, so a frame opened from main has no
     * drop-down to reload.
     */
    public void setGui(GUI gui)
    {
        this.gui = gui;
    }

    //Main method:
    public static void main(String[] args)
    {
        // Swing components must be built on the event dispatch thread, so the frame is created
        // inside invokeLater rather than directly in main.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    ModpackAdder frame = new ModpackAdder();
                    frame.setVisible(true);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    //Constructor:
    public ModpackAdder()
    {
        // The window is not resizable because every component below is placed at fixed pixel
        // bounds that fit the 640x370 frame.
        setResizable(false);

        try
        {
            // The look and feel is set before any component is built, so everything created
            // afterwards picks it up; on failure the current look and feel simply stays in place.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
        } catch (Exception e)
        {
            l.w("ModpackAdder", "Motif Look & Feel not found! Reverting to Metal Look & Feel, some controls may look strange.");
        }

        this.setTitle("Add modpack...");
        // Closing disposes only this frame, so a GUI that opened it keeps running.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setBounds(100, 100, 640, 370);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);

        //file browser:
        JFileChooser browser = new JFileChooser(); browser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        browser.setCurrentDirectory(new File("/"));

        //Layout:
        contentPane.setLayout(null);

        JPanel panel1 = new JPanel();
        panel1.setBounds(5,5,614,33);
        contentPane.add(panel1);
        panel1.setLayout(null);

        JLabel lblModpackLocation = new JLabel("Modpack Location:");
        lblModpackLocation.setBounds(0, 4, 115, 14);
        panel1.add(lblModpackLocation);

        JButton btnBrowse = new JButton("Browse...");
        btnBrowse.setBackground(new Color(135, 206, 250));
        btnBrowse.setBounds(505, 0, 109, 33);
        btnBrowse.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        //set up the component that called the method and the frame that contains that component:
                        JButton btn = (JButton) e.getSource();
                        // The frame is looked up only to parent the error dialog shown in the
                        // catch block below.
                        JFrame frmMain = (JFrame) btn.getTopLevelAncestor();

                        File modpackLocation = Common.directoryChooser(new File("C:\\"));
                        // A null result from the chooser leaves every field as it was.
                        if (modpackLocation != null)
                        {
                            try
                            {
                                // listFiles returns null for a path that is not a readable
                                // directory, and Arrays.asList then throws the
                                // NullPointerException handled below.
                                if (verifyModpackLocation(modpackLocation))
                                    populateModpackInformation(modpackLocation);
                                else
                                {
                                    //log the error:
                                    l.e("actionPerformed", "Invalid modpack location " + modpackLocation + ": Modpack location is not a Minecraft instance folder!");
                                    //prompter
                                    if (Common.confirm("Override?", "Invalid modpack location: " + modpackLocation.toString() + ". If you know what you are doing, press \"Yes\" to override."))
                                    {
                                        l.w("actionPerformed", "Detection of invalid modpack location overridden by user. Be it on their head!");
                                        populateModpackInformation(modpackLocation);
                                    }
                                    else
                                    {
                                        // Only the location field is cleared here; the other
                                        // fields keep whatever an earlier selection filled in.
                                        txtModpackLocation.setText("");
                                    }
                                }
                            }
                            catch (NullPointerException npe)
                            {
                                // Exceptions thrown during auto-detection are caught inside
                                // populateModpackInformation, so this handler only sees the
                                // failure from the folder check.
                                l.e("actionPerformed", "Invalid modpack location " + modpackLocation + ": Modpack location is null!");
                                JOptionPane.showMessageDialog(frmMain, "Invalid modpack location: " + modpackLocation.toString());
                                txtModpackLocation.setText("");
                            }
                        }
                    }
                }
        );

        txtModpackLocation = new JTextField();
        txtModpackLocation.setHorizontalAlignment(JTextField.CENTER);
        txtModpackLocation.setBounds(125, 1, 375, 20);
        panel1.add(txtModpackLocation);
        txtModpackLocation.setColumns(50);
        panel1.add(btnBrowse);


        JPanel panel2 = new JPanel();
        panel2.setBounds(5,39,614,208);
        panel2.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new TitledBorder(new LineBorder(new Color(0, 0, 0)), "General", TitledBorder.CENTER, TitledBorder.TOP, null, new Color(0, 0, 0))));
        panel2.setLayout(null);
        contentPane.add(panel2);

        JLabel lblName = new JLabel("Name:");
        lblName.setBounds(10, 18, 46, 29);
        panel2.add(lblName);

        txtName = new JTextField();
        txtName.setHorizontalAlignment(JTextField.CENTER);
        txtName.setBounds(56, 22, 265, 20);
        panel2.add(txtName);
        txtName.setColumns(10);

        JLabel lblVersion = new JLabel("Version:");
        lblVersion.setBounds(331, 25, 46, 14);
        panel2.add(lblVersion);

        txtVersion = new JTextField();
        txtVersion.setHorizontalAlignment(JTextField.CENTER);
        txtVersion.setBounds(380, 22, 55, 20);
        panel2.add(txtVersion);
        txtVersion.setColumns(10);

        JLabel lblGameVersion = new JLabel("Game version:");
        lblGameVersion.setBounds(440, 25, 80, 14);
        panel2.add(lblGameVersion);

        txtGameVersion = new JTextField();
        txtGameVersion.setHorizontalAlignment(JTextField.CENTER);
        txtGameVersion.setBounds(530, 22, 74, 20);
        panel2.add(txtGameVersion);
        txtGameVersion.setColumns(10);

        JLabel lblAuthor = new JLabel("Author:");
        lblAuthor.setBounds(10, 47, 46, 14);
        panel2.add(lblAuthor);

        txtAuthor = new JTextField();
        txtAuthor.setHorizontalAlignment(JTextField.CENTER);
        txtAuthor.setBounds(66, 44, 538, 20);
        panel2.add(txtAuthor);
        txtAuthor.setColumns(10);

        JLabel lblDescription = new JLabel("Description:");
        lblDescription.setBounds(275, 75, 74, 14);
        panel2.add(lblDescription);

        txtDescription = new JTextPane();
        txtDescription.setBounds(10, 100, 594, 97);
        panel2.add(txtDescription);

        JPanel panel3 = new JPanel();
        panel3.setBounds(5,251,614,80);
        panel3.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new TitledBorder(new LineBorder(new Color(0, 0, 0)), "Done", TitledBorder.CENTER, TitledBorder.TOP, null, new Color(0, 0, 0))));
        contentPane.add(panel3);
        // Zero rows with two columns lets GridLayout add rows as needed, so Add and Cancel each
        // take half of the panel.
        panel3.setLayout(new GridLayout(0, 2, 0, 0));

        JButton btnAdd = new JButton("Add");
        btnAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                //create the insert statement:
                String[] fields =
                        {
                                "name",
                                "modpackLocation",
                                "version",
                                "gameVersion",
                                "author",
                                "description"
                        };
                // Values are stored exactly as typed, so empty fields go in as empty strings
                // because nothing is validated first.
                String[] values =
                        {
                                txtName.getText(),
                                txtModpackLocation.getText(),
                                txtVersion.getText(),
                                txtGameVersion.getText(),
                                txtAuthor.getText(),
                                txtDescription.getText()
                        };
                InsertStatement insertStatement = new InsertStatement("modpack", fields, values);
                //execute the insert statement:
                sd.insert(insertStatement);
                sd.commit();
                //reload the drop-down list:
                JComponent source = (JComponent) e.getSource();
                JFrame window = (JFrame) source.getTopLevelAncestor();
                // gui is null when the frame came from main or setGui was never called; the row is
                // still stored, but no combo box is reloaded.
                if (gui != null)
                    gui.populateComboBox(gui.comboBox);
                window.dispose();
            }
        });
        btnAdd.setBackground(new Color(152, 251, 152));
        panel3.add(btnAdd);

        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JComponent source = (JComponent) e.getSource();
                JFrame window = (JFrame) source.getTopLevelAncestor();
                window.dispose();
            }
        });
        btnCancel.setBackground(new Color(255, 160, 122));
        panel3.add(btnCancel);
    }

    //Function to attempt to auto-detect information about the modpack to pre-fill the name, version, description, etc.
    protected void autoDetectInfo(File modpackLocation) throws IOException
    {
        // Clearing first stops values from a previous detection from mixing with the new file's
        // values; the location field is kept.
        clearInfo();
        l.d("autoDetectInfo", "Attempting to auto-detect modpack information.");
        List<File> files = Common.getFiles(modpackLocation);
        // Membership in the file list is tested with File equality, which compares path names.
        // These paths are joined from the folder and a name, as the listing joins its entries.
        File minecraftinstance = new File(modpackLocation, "minecraftinstance.json");
        File instance = new File(modpackLocation, "instance.json");

        JsonNode jsonModpackInfo = null;
        ObjectMapper modpackInfoMapper = new ObjectMapper();
        // minecraftinstance.json is checked first, so a folder with both files is read only in
        // that format.
        if (files.contains(minecraftinstance))
        {
            l.d("autoDetectInfo", "minecraftinstance.json found! Assuming Twitch Launcher-style format.");
            // readTree throws IOException for an unreadable or malformed file, which propagates to
            // the caller.
            jsonModpackInfo = modpackInfoMapper.readTree(minecraftinstance);
            // A missing key other than description makes get return null, and the chained call
            // then throws.
            // populateModpackInformation catches and logs that, so the fields set before the
            // missing key keep their values.
            txtName.setText(jsonModpackInfo.get("manifest").get("name").asText());
            txtVersion.setText(jsonModpackInfo.get("manifest").get("version").asText());
            txtGameVersion.setText(jsonModpackInfo.get("manifest").get("minecraft").get("version").asText());
            txtAuthor.setText(jsonModpackInfo.get("manifest").get("author").asText());
            JsonNode description = jsonModpackInfo.get("manifest").get("description");
            // A JSON null such as "description": null gives a null node whose asText is "null", so
            // it gets the placeholder text just as a missing key does.
            if (description != null && !description.asText().equals("null"))
                txtDescription.setText(description.asText());
            else
                txtDescription.setText("Description not found.");
            l.i("autoDetectInfo", "Auto-detection complete.");
        }
        else if (files.contains(instance))
        {
            l.d("autoDetectInfo", "instance.json found! Assuming ATLauncher-style format.");
            // This format has no author key, so txtAuthor stays empty after clearInfo; a missing
            // name, version or minecraftVersion key fails the same way as in the branch above.
            jsonModpackInfo = modpackInfoMapper.readTree(instance);
            txtName.setText(jsonModpackInfo.get("name").asText());
            txtVersion.setText(jsonModpackInfo.get("version").asText());
            txtGameVersion.setText(jsonModpackInfo.get("minecraftVersion").asText());
            JsonNode description = jsonModpackInfo.get("description");
            if (description != null && !description.asText().equals("null") && description.asText() != null)
                txtDescription.setText(description.asText());
            else
                txtDescription.setText("Description not found.");
            l.i("autoDetectInfo", "Auto-detection complete.");
        }
        else
        {
            l.w("autoDetectInfo", "No instance file found, cannot auto-detect info.");
            // A null parent centres the dialog on the screen rather than on this frame.
            JOptionPane.showMessageDialog(null, "Cannot find an instance file for this modpack; auto-detection impossible. Please fill in the information manually.", "Cannot auto-detect", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Resets the detected fields but leaves txtModpackLocation, which populateModpackInformation
     * has just set.
     */
    private void clearInfo()
    {
        txtName.setText("");
        txtVersion.setText("");
        txtGameVersion.setText("");
        txtAuthor.setText("");
        txtDescription.setText("");
    }

    //Function to verify whether a file is a Minecraft instance:
    //Accepted Minecraft directory flags: mods/ (obviously)
    private boolean verifyModpackLocation(File modpackLocation)
    {
        // Only the immediate children are listed, so a mods folder nested deeper does not count.
        List<File> filesInModpackLocation = Arrays.asList(modpackLocation.listFiles());
        // Only the presence of a mods entry is checked; it can be either a file or a directory.
        // The match relies on File equality with the path joined as the listing joins it.
        if (filesInModpackLocation.contains(new File(modpackLocation, "mods")))
            return true;
        else
            return false;
    }

    private void populateModpackInformation(File modpackLocation)
    {
        // The location is shown before the auto-detect question, so it stays filled even if
        // detection is declined or fails.
        txtModpackLocation.setText(modpackLocation.toString());
        Boolean autoDetectInfo = Common.confirm("Auto-detect", "Would you like to attempt to auto-detect information about this modpack?");
        if (autoDetectInfo)
        {
            l.d("actionPerformed", "User opted for auto-detection.");
            try
            {
                // Any failure is only passed to l.e; the user sees no dialog, and fields set
                // before the failure keep their values.
                autoDetectInfo(modpackLocation);
            } catch (Exception e1)
            {
                l.e("actionPerformed", e1);
            }
        }
        else
        {
            l.d("actionPerformed", "User opted out of auto-detection.");
        }
    }
}
