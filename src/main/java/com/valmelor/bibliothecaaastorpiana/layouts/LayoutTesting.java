/*
 * Builds a test window that stacks a panel laid out by MagicGridLayout, a dark strip holding a
 * status label, and a row of buttons that add or remove randomly made components. Each button
 * handler finds the grid panel again from the clicked button's window and changes its children. It
 * then rewrites the label from the layout's current column count and the panel's child count. The
 * layout reacts to each add or remove by choosing a new column count and repacking the frame.
 * Removals never take the child at index 0.
 */
package com.valmelor.bibliothecaaastorpiana.layouts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class LayoutTesting {
	private JFrame frame;
	/**
	 * Lives in the separator strip, not in the grid panel, so it never counts as a grid child;
	 * updateColumnLabel rewrites it after every button action.
	 */
	private JLabel lblColumnLabel;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the window on the event dispatch thread, where Swing components are
		// meant to be created and changed.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					LayoutTesting window = new LayoutTesting();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Assumes the panel's layout is a MagicGridLayout, since any other layout makes the cast fail.
	 * The text is wrapped in html tags so the JLabel renders it as HTML.
	 */
	private void updateColumnLabel(JPanel mglPanel) {
		this.lblColumnLabel.setText(new StringBuilder("<html>")
				.append(((MagicGridLayout) mglPanel.getLayout()).getColumns())
				.append(" columns for ")
				.append(mglPanel.getComponentCount())
				.append(" components!</html>")
				.toString());
	}
	
	/**
	 * Picks one of seven component kinds with equal chance, each carrying a random number from 0
	 * to 999999999 as its text or only combo item.
	 */
	private Component generateRandomComponent() {
		Random rng = new Random();
		
		int componentType = rng.nextInt(7);
		String randomContent = String.valueOf(rng.nextInt(1000000000));
		
		switch (componentType) {
		case 0: // JLabel
			return new JLabel(randomContent);

		case 1: // JTextField
			return new JTextField(randomContent);

		case 2: // JToggleButton
			JToggleButton jtb = new JToggleButton(randomContent);
			jtb.setSelected(rng.nextBoolean());
			return jtb;

		case 3: // JRadioButton
			JRadioButton jrb = new JRadioButton(randomContent);
			jrb.setSelected(rng.nextBoolean());
			return jrb;

		case 4: // JCheckBox
			JCheckBox jcb = new JCheckBox(randomContent);
			jcb.setSelected(rng.nextBoolean());
			return jcb;

		case 5: // JProgressBar
			JProgressBar jpb = new JProgressBar();
			// The maximum falls in 100..1099 and the value in 0..maximum-1, so the bar is never
			// drawn full.
			jpb.setMaximum(rng.nextInt(1000) + 100);
			jpb.setMinimum(0);
			jpb.setValue(rng.nextInt(jpb.getMaximum()));
			jpb.setStringPainted(true);
			return jpb; 

		case 6: // JComboBox
			JComboBox<String> jcob = new JComboBox<String>();
			jcob.addItem(randomContent);
			return jcob;

		default:
			return new JLabel("This shouldn't happen!");
		}
	}

	/**
	 * Create the application.
	 */
	public LayoutTesting() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame("What are your thoughts on Sheogorath, the Daedric Prince of Madness?");
		// The 650 minimum width keeps the frame from shrinking to the grid's width when the layout
		// repacks it after each change.
		frame.setMinimumSize(new Dimension(650, 0));
		frame.setBounds(100, 100, 497, 147);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JPanel mglPanel = new JPanel();
		mglPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null), new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new EmptyBorder(2, 2, 2, 2))));
		// The layout is handed the panel so it can listen for child changes. It must also be
		// installed as the panel's layout, because its listener looks the layout up through the
		// panel.
		mglPanel.setLayout(new MagicGridLayout(mglPanel));
		// Added first to the content pane, which getMglPanel relies on when it fetches child 0.
		frame.getContentPane().add(mglPanel, BorderLayout.NORTH);
		
		JPanel separator = new JPanel();
		separator.setPreferredSize(new Dimension(10, 25));
		separator.setMinimumSize(new Dimension(10, 25));
		separator.setSize(new Dimension(0, 25));
		separator.setBackground(Color.DARK_GRAY);
		frame.getContentPane().add(separator, BorderLayout.CENTER);
		
		this.lblColumnLabel = new JLabel("Not much here... Use the buttons below to manipulate the layout.");
		lblColumnLabel.setForeground(Color.WHITE);
		separator.add(lblColumnLabel);
		lblColumnLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		JPanel testingPanel = new JPanel();
		frame.getContentPane().add(testingPanel, BorderLayout.SOUTH);
		
		JButton btnAddOne = new JButton("ADD ONE!");
		btnAddOne.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPanel mglPanel = getMglPanel(e);
				
				Component randomComponent = generateRandomComponent();
				// Adding fires the layout's container listener, which recomputes the columns and
				// repacks the frame.
				mglPanel.add(randomComponent);

				updateColumnLabel(mglPanel);
			}
		});
		
		testingPanel.setLayout(new BorderLayout(0, 0));
		testingPanel.add(btnAddOne, BorderLayout.WEST);
		
		JButton btnAddFive = new JButton("ADD FIVE!");
		btnAddFive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPanel mglPanel = getMglPanel(e);
				
				for (int i = 0; i < 5; i++) {
					Component randomComponent = generateRandomComponent();
					mglPanel.add(randomComponent);
				}

				updateColumnLabel(mglPanel);
			}
		});
		testingPanel.add(btnAddFive, BorderLayout.NORTH);
		
		JButton btnRemoveOne = new JButton("REMOVE ONE!");
		btnRemoveOne.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPanel mglPanel = getMglPanel(e);
				
				Random rng = new Random();
				// Index 0 is never chosen: nextInt(count - 1) + 1 ranges over 1..count-1, so with
				// 4 children one of indexes 1, 2 or 3 goes. With one child or none, nothing is
				// removed.
				if (mglPanel.getComponentCount() > 1)
					mglPanel.remove(rng.nextInt(mglPanel.getComponentCount() - 1) + 1);

				updateColumnLabel(mglPanel);
			}
		});
		testingPanel.add(btnRemoveOne, BorderLayout.EAST);
		
		JButton btnRemoveFive = new JButton("REMOVE FIVE!");
		btnRemoveFive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPanel mglPanel = getMglPanel(e);
				
				Random rng = new Random();
				// Stops early when only the first component is left.
				for (int i = 0; i < 5 && mglPanel.getComponentCount() > 1; i++) {
					mglPanel.remove(rng.nextInt(mglPanel.getComponentCount() - 1) + 1);
				}

				updateColumnLabel(mglPanel);
			}
		});
		testingPanel.add(btnRemoveFive, BorderLayout.SOUTH);
		
		JButton btnLetSheogorathDecide = new JButton("LET SHEOGORATH DECIDE!");
		btnLetSheogorathDecide.addActionListener(new ActionListener() {
			// Names for the two outcomes of rng.nextInt(2).
			public static final int ADD = 0;
			public static final int REMOVE = 1;
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JPanel mglPanel = getMglPanel(e);
				
				Random rng = new Random();
				int action = rng.nextInt(2);

				// Too few components to remove any, so always add
				if (mglPanel.getComponentCount() <= 2)
					action = ADD;
				
				if (action == ADD) {
					// The bound is drawn anew before each pass, so the number added varies, and
					// the first pass always runs because the bound is at least 1.
					for (int i = 0; i < rng.nextInt(15) + 1; i++) {
						Component randomComponent = generateRandomComponent();
						mglPanel.add(randomComponent);
					}

					updateColumnLabel(mglPanel);
					
				} else if (action == REMOVE) {
					// The bound shrinks as children go. With 9 children, the passes remove down to
					// 8, 7 and 6, then stop at i = 3, where (6 - 1) / 2 = 2.
					for (int i = 0; i < (mglPanel.getComponentCount() - 1) / 2 ; i++) {
						mglPanel.remove(rng.nextInt(mglPanel.getComponentCount() - 1) + 1);
					}

					updateColumnLabel(mglPanel);
					
				} else {
					System.out.println("Code should never reach this point...");
				}
				
			}
		});
		testingPanel.add(btnLetSheogorathDecide, BorderLayout.CENTER);
		
		frame.pack();
	}

	/**
	 * For a JFrame, the window's child 0 is its JRootPane. The content pane's child 0 is the grid
	 * panel because initialize added it first, so changing that order breaks this lookup.
	 */
	private JPanel getMglPanel(ActionEvent e) {
		Window window = SwingUtilities.getWindowAncestor((Component) e.getSource());
		JRootPane rootPane = (JRootPane) window.getComponent(0);
		Container contentPane = rootPane.getContentPane();
		JPanel mglPanel = (JPanel) contentPane.getComponent(0);
		return mglPanel;
	}
}
