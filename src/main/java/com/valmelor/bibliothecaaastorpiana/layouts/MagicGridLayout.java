/*
 * A GridLayout that sets its own column count from how many children its container holds. The
 * constructor registers a container listener that centers the text of added labels, buttons and
 * text fields. After any add or remove, the listener calls autoResize, which recomputes the
 * columns, revalidates and repacks the enclosing window. The listener reaches the layout through
 * the container, so this instance must also be set as that container's layout. getRows and
 * getColumns report the dimension derived for the active control method.
 */
package com.valmelor.bibliothecaaastorpiana.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MagicGridLayout extends GridLayout {
	private static final long serialVersionUID = 1L;
	
	public static final int CONTROL_BY_COLUMNS = 0;
	public static final int CONTROL_BY_ROWS = 1;
	
	/** {@link #CONTROL_BY_COLUMNS} or {@link #CONTROL_BY_ROWS} */
	private int controlMethod = CONTROL_BY_COLUMNS;
	/**
	 * Assigned at the end of the constructor; autoResize and the row and column getters read
	 * through it.
	 */
	private Container container;

	public MagicGridLayout(Container container) {
		this(container, CONTROL_BY_COLUMNS);
	}

	public MagicGridLayout(Container container, int controlMethod) {
		// Starts with zero rows and one column, so GridLayout places children by column count.
		super(0,1);
		this.setControlMethod(controlMethod);
		
		container.addContainerListener(new ContainerListener() {

			@Override
			public void componentAdded(ContainerEvent e) {
				Container container = e.getContainer();
				Component component = e.getChild();

				if (component instanceof JLabel) {
					JLabel jLabel = (JLabel) component;
					jLabel.setHorizontalAlignment(SwingConstants.CENTER);
				}
				if (component instanceof AbstractButton) {
					AbstractButton jButton = (AbstractButton) component;
					jButton.setHorizontalAlignment(SwingConstants.CENTER);
				}

				if (component instanceof JTextField) {
					JTextField jTextField = (JTextField) component;
					jTextField.setHorizontalAlignment(SwingConstants.CENTER);
				}

				// A table added to the grid also gets its own listener, which resizes it to its
				// preferred size whenever the table's children change.
				if (component instanceof JTable) {
					JTable jTable = (JTable) component;
					
					jTable.addContainerListener(new ContainerListener() {

						@Override
						public void componentAdded(ContainerEvent event) {
					    	JTable jTable = getJTable(event);
					    	autoResize(jTable);
						}

						@Override
						public void componentRemoved(ContainerEvent event) {
					    	JTable jTable = getJTable(event);
					    	autoResize(jTable);
						}

						public JTable getJTable(ContainerEvent event) {
							return (JTable) event.getSource();
						}
						
						public void autoResize(JTable jTable) {
							jTable.setSize(jTable.getPreferredSize());
						}
					});
				}
				
				((MagicGridLayout) (container.getLayout())).autoResize();
			}

			@Override
			public void componentRemoved(ContainerEvent e) {
				Container container = e.getContainer();
				((MagicGridLayout) (container.getLayout())).autoResize();
			}
		});

		this.setContainer(container);
		this.setHgap(2);
		this.setVgap(2);
	}
	
	/**
	 * Expects the container to sit in a window already, since it ends by packing that window. In
	 * row mode it only shows a dialog and leaves the column count as it was.
	 */
	public void autoResize() {
		// Reads the layout from the container rather than using this instance.
		MagicGridLayout mgl = ((MagicGridLayout) (this.getContainer().getLayout()));
		switch (mgl.getControlMethod()) {
		case CONTROL_BY_COLUMNS:
			int columnCount = mgl.calculateBestColumnCount();
			mgl.setColumns(columnCount);
			break;
		case CONTROL_BY_ROWS:
			JOptionPane.showMessageDialog(null, "Controlling by rows isn't implemented!");
			break;
		}

		// Revalidate then repaint so the new column count shows on screen.
		container.revalidate();
		container.repaint();

		SwingUtilities.getWindowAncestor(this.getContainer()).pack();
	}

	/**
	 * Picks a column count between 2 and 5 based on how evenly the components
	 * divide into columns.
	 * 
	 * @return The preferable number of columns
	 */
	protected int calculateBestColumnCount() {
		int columnCount = 0;
		
		// Trace: 12 children divide by 2, 3 and 4, so 4 wins. 7 divide by none, so the second loop
		// takes 5, since 7 % 5 = 2. 13 gives 4, since 13 % 5 = 3 but 13 % 4 = 1.
		int componentCount = this.getContainer().getComponents().length;
		
		// Find an even number from 2 <= x <= 5
		for (int i = 2; i <= 5; i++) {
			if (componentCount % i < 1)
				columnCount = i; // Get the highest even number.
		}
		
		// If there were no exact columns...
		if (columnCount <= 0 && componentCount > 1) {
			// Find a number from 5 >= x >= 2
			for (int i = 5; i >= 2; i--) {
				// i = 2 always qualifies because any remainder by 2 is at most 1, so more than one
				// child always ends with 2 to 5 columns.
				if (componentCount % i <= 2) {
					columnCount = i;
					break; // Get the first number. There WILL be a number.
				}
			}
		}
		
		// With zero children every i divides evenly and the first loop yields 5, so this check is
		// what returns one column for 0 or 1 children.
		if (columnCount > 0 && componentCount > 0 && componentCount != 1)
			return columnCount;
		
		// Default value.
		return 1;
	}

	public int getControlMethod() {
		return controlMethod;
	}

	/**
	 * Accepts only the two constants, which the getters' switch statements handle.
	 */
	public void setControlMethod(int controlMethod) throws IllegalArgumentException {
		if (controlMethod != MagicGridLayout.CONTROL_BY_COLUMNS && controlMethod != MagicGridLayout.CONTROL_BY_ROWS ) {
			throw new IllegalArgumentException(
					"controlMethod must be either MagicGridLayout.CONTROL_BY_COLUMNS or MagicGridLayout.CONTROL_BY_ROWS!");
		}

		this.controlMethod = controlMethod;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
	
	/**
	 * Column mode returns the stored count; row mode derives it from the child count and the
	 * stored row count.
	 */
	@Override
	public int getColumns() throws IllegalStateException {
		switch(this.getControlMethod()) {
		case MagicGridLayout.CONTROL_BY_COLUMNS:
			return super.getColumns();
		case MagicGridLayout.CONTROL_BY_ROWS:
			// With no row count set, GridLayout lays the grid out by its column count.
			if (super.getRows() == 0)
				return super.getColumns();
			// Rounds up, so a partly filled last column counts.
			return (this.getContainer().getComponentCount() + super.getRows() - 1) / super.getRows();
		default:
			throw new IllegalStateException("Invalid control method value!");
		}
	}

	@Override
	public int getRows() throws IllegalStateException {
		switch(this.getControlMethod()) {
		case MagicGridLayout.CONTROL_BY_COLUMNS:
			// Rounds up, so a partly filled last row counts: 7 components in 5 columns make 2 rows.
			return (this.getContainer().getComponentCount() + super.getColumns() - 1) / super.getColumns();
		case MagicGridLayout.CONTROL_BY_ROWS:
			return super.getRows();
		default:
			throw new IllegalStateException("Invalid control method value!");
		}
	}
}
