/*
 * Builds the lighting mode screen: a brightness bar, a speed bar and a cyclic wheel of 28 mode
 * names, all wired in onViewCreated once the inflated layout exists. Each bar keeps its label in
 * the form "name:value" while it moves and calls MyApplication.getInstance().writeToAll when
 * released. Picking a wheel item passes its index, shifted by 128, to sendModeCommand, which also
 * calls writeToAll.
 */
package com.tordadex.lightshow.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.contrarywind.view.WheelView;
import com.tordadex.lightshow.MyApplication;
import com.tordadex.lightshow.R;

import app.scan.StringWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ModeFragment extends Fragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mode, container, false);
	}

	/**
	 * Assigned in onViewCreated and null until it runs.
	 */
	SeekBar speedSeekBar, brightnessSeekBar;
	TextView speedText, brightnessText;
	WheelView wheelView;

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		speedText = view.findViewById(R.id.speed_text);
		brightnessText = view.findViewById(R.id.liangdu_text);
		// Both labels start at 100 until a seek bar callback replaces the text with the bar's
		// actual progress.
		brightnessText.setText(getString(R.string.liangdu) + ":" + 100);
		speedText.setText(getString(R.string.speed) + ":" + "100");
		brightnessSeekBar = view.findViewById(R.id.sb_brightness);
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// All three callbacks rewrite the label, so it tracks the thumb during a drag as
				// well as at the drag's start and end.
				brightnessText.setText(getString(R.string.liangdu) + ":" + seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				brightnessText.setText(getString(R.string.liangdu) + ":" + seekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				brightnessText.setText(getString(R.string.liangdu) + ":" + seekBar.getProgress());
				int percent = seekBar.getProgress();
				// Clamps the brightness to a floor of 3; for example, progress 1 becomes 3 while
				// 50 stays 50.
				if (percent < 3) {
					percent = 3;
				}
				MyApplication.getInstance().writeToAll(new byte[]{});
			}
		});


		speedSeekBar = view.findViewById(R.id.speed_seekbar);
		speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				speedText.setText(getString(R.string.speed) + ":" + seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				speedText.setText(getString(R.string.speed) + ":" + seekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				speedText.setText(getString(R.string.speed) + ":" + seekBar.getProgress());
				// Unlike the label, the write happens only on release, so it runs once per drag
				// rather than once per progress step.
				MyApplication.getInstance().writeToAll(new byte[]{});

			}
		});

		wheelView = view.findViewById(R.id.wheelview);
		// Cyclic, so scrolling past the last mode wraps round to the first.
		wheelView.setCyclic(true);
		List<String> items = new ArrayList<>();
		items.add(getString(R.string.mode1));
		items.add(getString(R.string.mode2));
		items.add(getString(R.string.mode3));
		items.add(getString(R.string.mode4));
		items.add(getString(R.string.mode5));
		items.add(getString(R.string.mode6));
		items.add(getString(R.string.mode7));
		items.add(getString(R.string.mode8));
		items.add(getString(R.string.mode9));
		items.add(getString(R.string.mode10));
		items.add(getString(R.string.mode11));
		items.add(getString(R.string.mode12));
		items.add(getString(R.string.mode13));
		items.add(getString(R.string.mode14));
		items.add(getString(R.string.mode15));
		items.add(getString(R.string.mode16));
		items.add(getString(R.string.mode17));
		items.add(getString(R.string.mode18));
		items.add(getString(R.string.mode19));
		items.add(getString(R.string.mode20));
		items.add(getString(R.string.mode21));
		items.add(getString(R.string.mode22));
		items.add(getString(R.string.mode23));
		items.add(getString(R.string.mode24));
		items.add(getString(R.string.mode25));
		items.add(getString(R.string.mode26));
		items.add(getString(R.string.mode27));
		items.add(getString(R.string.mode28));
		// The list order fixes each mode's index: mode1 is index 0 and mode28 is index 27.
		wheelView.setAdapter(new StringWheelAdapter(items));
		wheelView.setOnItemSelectedListener(selected -> onModeSelected(selected));
		wheelView.setTextColorCenter(Color.rgb(255, 255, 255));
		// An alpha of 66 out of 255 draws the off-centre items as faint grey against the white
		// centre item.
		wheelView.setTextColorOut(Color.argb(66, 66, 66, 66));
		wheelView.setDividerColor(Color.rgb(255, 255, 255));
		wheelView.setMinimumHeight(200);
		wheelView.setTextSize(24);


	}

	private void onModeSelected(int selected) {

		// Shifts the zero-based wheel index up by 128; for example, mode1 gives 128 and mode28
		// gives 155.
		sendModeCommand(selected + 128);
	}

	private void sendModeCommand(int mode) {
		MyApplication.getInstance().writeToAll(new byte[]{});
	}

}
