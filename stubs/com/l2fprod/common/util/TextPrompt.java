// Stand-in for STM32CubeMX's copy of TextPrompt (the host program that loads this plug-in):
// a label laid over a text field that shows a prompt while the field is empty.
package com.l2fprod.common.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
public class TextPrompt extends JLabel implements FocusListener, DocumentListener {
	/** When the prompt shows, the field being empty. */
	public enum Show {
		ALWAYS, FOCUS_GAINED, FOCUS_LOST
	}

	private final JTextComponent field;
	private Show show = Show.ALWAYS;

	public TextPrompt(String text, JTextComponent field) {
		super(text);
		this.field = field;
		setFont(field.getFont());
		setForeground(field.getForeground());
		setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		field.addFocusListener(this);
		field.getDocument().addDocumentListener(this);
		field.setLayout(new BorderLayout());
		field.add(this);
		updateVisibility();
	}

	public void changeAlpha(float alpha) {
		Color color = getForeground();
		setForeground(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(alpha * 255)));
	}

	public void changeStyle(int style) {
		setFont(getFont().deriveFont(style));
	}

	public void setShow(Show show) {
		this.show = show;
		updateVisibility();
	}

	private void updateVisibility() {
		boolean empty = field.getDocument().getLength() == 0;
		boolean focused = field.hasFocus();
		setVisible(empty && (show == Show.ALWAYS || (show == Show.FOCUS_GAINED) == focused));
	}

	@Override
	public void focusGained(FocusEvent e) {
		updateVisibility();
	}

	@Override
	public void focusLost(FocusEvent e) {
		updateVisibility();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		updateVisibility();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateVisibility();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}
}
