/*
 * Shows two sets of red, green and blue buttons from an inflated layout and passes a colour to a
 * single optional listener. Callers push a colour in with setColors, which writes each channel's
 * value and tint onto the r2, g2 and b2 buttons. Clicking the container or any of the six buttons
 * reads those three button texts back as integers and reports them together with the clicked view.
 * The constructor finds the views before it binds the click handlers.
 */
package com.tordadex.lightshow.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tordadex.lightshow.R;

public class RGBSelector extends LinearLayout {
	LinearLayout colorLayout;
	Button r1Button, g1Button, b1Button;
	Button r2Button, g2Button, b2Button;
	/**
	 * Stays null until setCustomCallBack is called; while it is null, every click handler does
	 * nothing.
	 */
	private OnColorSelectedListener listener;

	public interface OnColorSelectedListener {
		void onColorSelected(View view, int r, int g, int b);
	}
	
	public RGBSelector(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.layout_rgb_selector, this);
		findViews();
		// Must follow findViews, because binding calls setOnClickListener on the fields that
		// findViews fills and would throw on null ones.
		bindClickListeners();
	}

	void findViews() {
		colorLayout = findViewById(R.id.ll_color);

		r1Button = findViewById(R.id.btn_r1);
		g1Button = findViewById(R.id.btn_g1);
		b1Button = findViewById(R.id.btn_b1);

		r2Button = findViewById(R.id.btn_r2);
		g2Button = findViewById(R.id.btn_g2);
		b2Button = findViewById(R.id.btn_b2);
	}

	/**
	 * For example, setColors(255, 128, 0) gives the texts "255", "128" and "0" and the backgrounds
	 * Color.rgb(255,0,0), Color.rgb(0,128,0) and black.
	 */
	public void setColors(int r, int g, int b) {
		r2Button.setText("" + r);
		g2Button.setText("" + g);
		b2Button.setText("" + b);

		r2Button.setBackgroundColor(Color.rgb(r, 0, 0));
		g2Button.setBackgroundColor(Color.rgb(0, g, 0));
		b2Button.setBackgroundColor(Color.rgb(0, 0, b));
	}

	private void bindClickListeners() {
		// Every listener below forwards the same three values, so a click reports one colour
		// whichever target was pressed.
		colorLayout.setOnClickListener(view -> onLayoutClick(view));
		
		r2Button.setOnClickListener(view -> onR2Click(view));

		g2Button.setOnClickListener(view -> onG2Click(view));
		
		b2Button.setOnClickListener(view -> onB2Click(view));

		r1Button.setOnClickListener(view -> onR1Click(view));
		

		g1Button.setOnClickListener(view -> onG1Click(view));
		
		b1Button.setOnClickListener(view -> onB1Click(view));
	}

	/**
	 * Integer.parseInt throws NumberFormatException if a button's text is not a plain integer, for
	 * example before setColors has replaced the text from the layout.
	 */
	private void onLayoutClick(View view) {
		if (listener != null) {
			listener.onColorSelected(
					view, 
					Integer.parseInt(r2Button.getText().toString()), 
					Integer.parseInt(g2Button.getText().toString()), 
					Integer.parseInt(b2Button.getText().toString())
				);
		}
	}

	private void onR2Click(View view) {
		if (listener != null) {
			listener.onColorSelected(
					view, 
					Integer.parseInt(r2Button.getText().toString()), 
					Integer.parseInt(g2Button.getText().toString()), 
					Integer.parseInt(b2Button.getText().toString())
				);
		}
	}

	private void onG2Click(View view) {
		if (listener != null) {
			listener.onColorSelected(
					view, 
					Integer.parseInt(r2Button.getText().toString()), 
					Integer.parseInt(g2Button.getText().toString()), 
					Integer.parseInt(b2Button.getText().toString())
				);
		}
	}

	private void onB2Click(View view) {
		if (listener != null) {
			listener.onColorSelected(
					view, 
					Integer.parseInt(r2Button.getText().toString()), 
					Integer.parseInt(g2Button.getText().toString()), 
					Integer.parseInt(b2Button.getText().toString())
				);
		}
	}

	/**
	 * The r1, g1 and b1 handlers also read the r2, g2 and b2 texts, not their own buttons.
	 */
	private void onR1Click(View view) {
		if (listener != null) {
			listener.onColorSelected(
					view, 
					Integer.parseInt(r2Button.getText().toString()), 
					Integer.parseInt(g2Button.getText().toString()), 
					Integer.parseInt(b2Button.getText().toString())
				);
		}
	}

	private void onG1Click(View view) {
		if (listener != null) {
			listener.onColorSelected(
					view, 
					Integer.parseInt(r2Button.getText().toString()), 
					Integer.parseInt(g2Button.getText().toString()), 
					Integer.parseInt(b2Button.getText().toString())
				);
		}
	}

	private void onB1Click(View view) {
		if (listener != null) {
			listener.onColorSelected(
					view, 
					Integer.parseInt(r2Button.getText().toString()), 
					Integer.parseInt(g2Button.getText().toString()), 
					Integer.parseInt(b2Button.getText().toString())
				);
		}
	}

	/**
	 * Replaces any earlier listener; passing null turns click reporting off.
	 */
	public void setCustomCallBack (OnColorSelectedListener onColorSelectedListener) {
		this.listener = onColorSelectedListener;
	}
}
