/*
 * Checks that MagicGridLayout picks its column count from how many components its panel holds,
 * that editing a table cell inside it runs through, and that setControlMethod rejects an unknown
 * value. It then drives the LayoutTesting demo window through its buttons and reads its status
 * label.
 */
package com.valmelor.bibliothecaaastorpiana.layouts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmelor.SwingSearch;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class MagicGridLayoutTest {

	@Test
	void columnCountFollowsTheComponentCount()
	{
		JFrame frame = new JFrame();
		JPanel panel = new JPanel();
		MagicGridLayout layout = new MagicGridLayout(panel);
		panel.setLayout(layout);
		frame.getContentPane().add(panel);

		panel.add(new JLabel("1"));
		assertEquals(1, layout.getColumns());
		for(int i = 2; i <= 7; i++) {
			panel.add(new JLabel(String.valueOf(i)));
		}
		// Seven components give five columns, twelve give four, and removing one to leave eleven
		// goes back to five, so the count does not fall steadily as components are added.
		assertEquals(5, layout.getColumns());
		for(int i = 8; i <= 12; i++) {
			panel.add(new JLabel(String.valueOf(i)));
		}
		assertEquals(4, layout.getColumns());
		panel.remove(0);
		assertEquals(5, layout.getColumns());

		// Editing a table cell adds and removes the editor, without opening any dialog.
		JTable table = new JTable(2, 2);
		panel.add(table);
		assertTrue(table.editCellAt(0, 0));
		table.removeEditor();

		// 7 is not one of the accepted control methods.
		assertThrows(IllegalArgumentException.class, () -> layout.setControlMethod(7));
		frame.dispose();
	}

	@Test
	void layoutTestingAddFiveThenRemoveFiveKeepsTheFirst()
	{
		// The constructor opens its own frame, found below by a title containing "Sheogorath"; if
		// several match, the last one is used.
		new LayoutTesting();
		JFrame frame = null;
		for(Frame each : Frame.getFrames()) {
			if(each.getTitle().contains("Sheogorath")) {
				frame = (JFrame) each;
			}
		}

		SwingSearch.button(frame.getContentPane(), "ADD FIVE!").doClick();

		JLabel label = SwingSearch.find(frame.getContentPane(), JLabel.class, l -> l.getText().contains("columns for"));
		// After five adds the label reports five columns for five components, and after removing
		// five it reports one for one.
		assertTrue(label.getText().contains("5 columns for 5 components!"), label.getText());

		SwingSearch.button(frame.getContentPane(), "REMOVE FIVE!").doClick();
		assertTrue(label.getText().contains("1 columns for 1 components!"), label.getText());
		frame.dispose();
	}
}
