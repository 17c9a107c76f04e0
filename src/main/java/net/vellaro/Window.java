/*
 * Builds a Swing window that shows figures read from static fields of Data and lets the user edit
 * three stake amounts that are written back to Data. load() creates the frame, fills the labels
 * through update() and lays out a price row above three columns whose lower parts come from
 * getEntryPanels(). Editing any stake field reparses all three fields, stores them in Data, calls
 * Checker.refreshMises() and redraws the labels with update().
 */
package net.vellaro;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Window extends JFrame {
	/**
	 * Set by load() to the frame that holds the static labels and fields.
	 */
	public static Window current;
	public static JLabel bulls = new JLabel("", SwingConstants.CENTER),
			bears = new JLabel("", SwingConstants.CENTER), mises = new JLabel(),
			timer = new JLabel("", SwingConstants.CENTER),
			price = new JLabel("", SwingConstants.CENTER);
	/**
	 * Assigned in getEntryPanels(). change() reads all three whenever any one of them is edited.
	 */
	public static JFormattedTextField miseMax, miseBull, miseBear;
	private static final long serialVersionUID = -4505411828180224203L;
	public static String windowName = "Prosper Checker";
	public static int width = 1080, height = 720;

	public Window() {
		super(windowName);
		WindowListener l = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				// Closing the window ends the whole JVM, not just this frame.
				System.exit(0);
			}
		};
		this.addWindowListener(l);
		this.setSize(width, height);
		// The frame is already visible when load() sets its layout and adds the panels.
		this.setVisible(true);
	}

	/**
	 * Rebuilds each label's centred HTML text from the current Data values. change() calls it
	 * after storing new stakes so the labels show them.
	 */
	public static void update() {
		bulls.setText("<html><div style='text-align: center;'>Bulls<br>" + Data.rawBulls
				+ "<br>" + Data.cBulls);
		bears.setText("<html><div style='text-align: center;'>Bears<br>" + Data.rawBears
				+ "<br>" + Data.cBears);
		mises.setText("<html><div style='text-align: center;'>Mises suggérées :<br>"
				+ Data.miseBulls + " vs " + Data.miseBears + "<br>"
				+ Data.pourcentage + "%");
		timer.setText("<html><div style='text-align: center;'>" + Data.getStateText()
				+ "<br>" + Data.timeFormat + " ~ " + Data.dist);
		price.setText("<html><div style='text-align: center;'>Prediction : "
				+ Data.predict + "<br>" + Data.symbol + " : " + Data.currentPrice
				+ " / " + Data.predictDistPercent + "%");
	}

	public static void load() {
		current = new Window();
		current.setLayout(new GridBagLayout());
		// The labels get their text before they are laid out.
		update();
		// This one constraints object is reused, so any field left unchanged carries over. For the
		// mid and right columns only gridx changes (0, 20, then 40), while gridy 4, gridwidth 20
		// and weighty 56 stay as set for the left column.
		GridBagConstraints c = new GridBagConstraints();
		c.weighty = 4;
		c.weightx = 1;
		JPanel panPrice = new JPanel();
		price.setVerticalAlignment(SwingConstants.CENTER);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		// The price row spans 60 grid columns, the width of the three 20-column panels below it.
		c.gridwidth = 60;
		c.gridheight = 4;
		panPrice.add(price);
		current.add(panPrice, c);
		JPanel[] pans = getEntryPanels();
		JPanel left = new JPanel(new BorderLayout());
		c.fill = GridBagConstraints.BOTH;
		// With weighty 4 against 56, the price row takes about 4/60 of any extra height.
		c.weighty = 56;
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 20;
		c.gridheight = 56;
		left.add(bulls, BorderLayout.CENTER);
		left.add(pans[0], BorderLayout.SOUTH);
		current.add(left, c);
		JPanel mid = new JPanel(new BorderLayout());
		c.gridx = 20;
		mid.add(timer, BorderLayout.CENTER);
		mid.add(pans[1], BorderLayout.SOUTH);
		current.add(mid, c);
		JPanel right = new JPanel(new BorderLayout());
		c.gridx = 40;
		right.add(bears, BorderLayout.CENTER);
		right.add(pans[2], BorderLayout.SOUTH);
		current.add(right, c);
	}

	private static JPanel[] getEntryPanels() {
		// The format uses a dot as the decimal separator, as Float.valueOf in change() does.
		final NumberFormat format = NumberFormat.getNumberInstance(Locale
				.ROOT);
		format.setGroupingUsed(false);
		miseMax = new JFormattedTextField(format);
		final JPanel miseMaxPanel = new JPanel();
		miseMax.setColumns(15);
		miseMax.setText(Data.miseMax + "");
		miseBull = new JFormattedTextField(format);
		miseBull.setColumns(15);
		miseBull.setText(Data.investedBulls + "");
		miseBear = new JFormattedTextField(format);
		miseBear.setColumns(15);
		miseBear.setText(Data.investedBears + "");
		JPanel modifPanel = new JPanel();
		// The order bull, max, bear matches the names array and the left, middle and right
		// placement in load().
		JFormattedTextField[] tab = new JFormattedTextField[] { miseBull,
				miseMax, miseBear };
		JPanel[] panels = new JPanel[3];
		String[] names = new String[] { "Mise Bulls", "Mise Max", "Mise Bears" };
		for (int i = 0; i < tab.length; i++) {
			final JFormattedTextField field = tab[i];
			JPanel panel = new JPanel(new BorderLayout());
			panels[i] = panel;
			JLabel label = new JLabel(names[i], SwingConstants.CENTER);
			panel.add(field);
			label.setLabelFor(field);
			panel.add(label, BorderLayout.NORTH);
			JPanel p = new JPanel();
			p.add(panel);
			// The FlowLayout wrapper keeps the field at its 15-column preferred width instead of
			// stretching it.
			panels[i] = p;
			field.setHorizontalAlignment(JFormattedTextField.CENTER);
			field.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent de) {
					this.change();
				}

				@Override
				public void removeUpdate(DocumentEvent de) {
					this.change();
				}

				@Override
				public void insertUpdate(DocumentEvent de) {
					this.change();
				}

				public void change() {
					// Empty text counts as 0 and Math.abs turns "-3" into 3.0. A parse failure
					// skips refreshMises() and update(), but any field parsed before it, in the
					// order bulls, bears, max, is already stored in Data.
					try {
						Data.investedBulls = miseBull.getText().equals("") ? 0
								: Math.abs(Float.valueOf(miseBull.getText()));
						Data.investedBears = miseBear.getText().equals("") ? 0
								: Math.abs(Float.valueOf(miseBear.getText()));
						Data.miseMax = miseMax.getText().equals("") ? 0 : Math
								.abs(Float.valueOf(miseMax.getText()));
						Checker.refreshMises();
						update();
					} catch (NumberFormatException e) {
						// parse error
					}
				}
			});
			field.addFocusListener(new FocusListener() {
				@Override
				public void focusGained(FocusEvent e) {
					// Deferred so the caret moves to the end after focus handling has finished.
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							field.setCaretPosition(field.getText().length());
						}
					});
				}

				@Override
				public void focusLost(FocusEvent e) {
					// An emptied field becomes "0.0", and that edit runs change() again through
					// the document listener.
					if (field.getText().equals(""))
						field.setText("0.0");
				}
			});
		}
		miseMaxPanel.add(panels[1]);
		modifPanel.setLayout(new BoxLayout(modifPanel, BoxLayout.Y_AXIS));
		JPanel misep = new JPanel();
		misep.add(mises);
		modifPanel.add(misep);
		modifPanel.add(miseMaxPanel);
		// The middle slot becomes a vertical stack of the suggested-stakes label above the "Mise
		// Max" field.
		panels[1] = modifPanel;
		return panels;
	}
}
