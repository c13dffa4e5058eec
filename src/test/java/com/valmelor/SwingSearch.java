package com.valmelor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.util.function.Predicate;

import javax.swing.JButton;

/**
 * Test helper: finds components the way a user would, by type and text, and waits for a dialog.
 */
public final class SwingSearch {

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
	{
		for(Component child : root.getComponents()) {
			if(type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if(child instanceof Container) {
				T found = find((Container) child, type, test);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static JButton button(Container root, String text)
	{
		return find(root, JButton.class, button -> text.equals(button.getText()));
	}

	/** Waits up to ten seconds for the dialog's title to leave the given one, and returns the new title. */
	public static String waitForTitleChange(Dialog dialog, String title) throws InterruptedException
	{
		for(int i = 0; i < 200 && title.equals(dialog.getTitle()); i++) {
			Thread.sleep(50);
		}
		return dialog.getTitle();
	}
}
