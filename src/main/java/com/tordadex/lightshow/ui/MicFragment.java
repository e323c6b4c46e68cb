/*
 * Drives a microphone screen whose audio capture runs through the SoundVisualizer singleton. When
 * the view is created, the fragment checks the audio permissions for the device's API level and
 * either requests them or wires up its views. onResume checks again and, if the permissions are
 * missing, shows a dialog that can open the app's system settings page. The micOn flag, toggled by
 * the mic button, decides whether initViews starts sampling, and onPause always stops it. A
 * sensitivity seek bar is kept in step with the static Prefs.sensitivity value.
 */
package com.tordadex.lightshow.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.tordadex.lightshow.R;

import app.audio.Prefs;
import app.audio.SoundVisualizer;
import app.permission.PermissionChecker;

public class MicFragment extends Fragment implements View.OnClickListener {

	/**
	 * These permissions are requested below API 33, where audio files are reached through general
	 * storage access; hasMicPermission requires all three to be granted.
	 */
	String[] legacyPermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * On API 33 and up, READ_MEDIA_AUDIO replaces the storage permissions, so this shorter set is
	 * requested and checked instead.
	 */
	String[] mediaPermissions = {
			Manifest.permission.READ_MEDIA_AUDIO,
			Manifest.permission.RECORD_AUDIO
	};
	private View rootView;
	private SeekBar sensitivitySeekBar;
	/**
	 * Starts true so the first initViews call begins sampling; onPause leaves it unchanged, so a
	 * resumed screen restarts capture only if the user had it switched on.
	 */
	private boolean micOn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState
	) {

		rootView = inflater
				.inflate(R.layout.fragment_mic, container, false);


		// requireActivity inside hasMicPermission needs the fragment to be attached, which holds
		// by the time onCreateView runs.
		if (!hasMicPermission()) {
			requestMicPermission();
		} else {
			initViews();
		}

		return rootView;
	}
	@Override
	public void onPause() {
		super.onPause();
		stopMicCapture();

	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void requestMicPermission() {
		// Below API 23 nothing is requested, because permissions there are granted at install
		// time; both branches use request code 1.
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= Build.VERSION_CODES.TIRAMISU){
			requestPermissions(mediaPermissions, 1);
		}else if (sdkInt >= Build.VERSION_CODES.M) {
			requestPermissions(legacyPermissions, 1);
		}

	}

	public boolean hasMicPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return PermissionChecker.checkCurrentProcessPermission(requireActivity(), Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED  && PermissionChecker.checkCurrentProcessPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		} else {
			return PermissionChecker.checkCurrentProcessPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& PermissionChecker.checkCurrentProcessPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
					&& PermissionChecker.checkCurrentProcessPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		}
	}

	private void openAppSettings(DialogInterface dialog, int which) {
		if (!hasMicPermission()) {
			// Opens this app's details page in system settings, where the user can grant the
			// permissions by hand; the check is repeated in case they were granted after the
			// dialog was built.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
					.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
			startActivity(intent);
		}
	}


	private static void ignoreDialog(DialogInterface dialog, int which) {
	}

	private void initViews() {
		rootView.findViewById(R.id.btn_mic).setOnClickListener(this);
		sensitivitySeekBar = rootView
				.findViewById(R.id.sb_sensitivity);
		sensitivitySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar sb, int sensitivity, boolean touch) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar sb) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar sb) {
						// Prefs is written only when the finger lifts, so positions passed through
						// during a drag are not stored.
						Prefs.sensitivity = sb.getProgress();
					}
				});
		int sensitivity = sensitivitySeekBar.getProgress();

		// Restores the stored sensitivity into a freshly inflated bar; for example, a bar showing
		// 0 with Prefs at 40 is moved to 40.
		if (sensitivity != Prefs.sensitivity) {
			sensitivitySeekBar
					.setProgress(Prefs.sensitivity);
		}

		if (micOn) {
			startMicCapture();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// If permission is already held on first open, both onCreateView and this call run
		// initViews, so the listeners are set again and startSampling is called again.
		if (hasMicPermission()) {
			initViews();
		} else {
			final AlertDialog dialog = new AlertDialog.Builder(requireContext())
					.setTitle(getResources()
							.getString(R.string.dialog_mic_title))
					.setMessage(getResources()
							.getString(R.string.dialog_mic_message))
					.setIcon(R.drawable.ic_icon)
					.setPositiveButton(R.string.yes,
							(dlg, arg) -> openAppSettings(dlg, arg)
					)
					.setNegativeButton(R.string.cancel,
							(dlg, arg) -> ignoreDialog(dlg, arg)
					)
					.create();
			dialog.show();

			// AlertDialog buttons exist only after show, so their text colour is set afterwards.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setTextColor(getResources().getColor(R.color.black));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
					.setTextColor(getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_mic) {
			if (micOn) {
				micOn = false;
				stopMicCapture();
			} else {
				micOn = true;
				startMicCapture();
			}
		}
	}




	private void startMicCapture() {
		SoundVisualizer.getInstance().startSampling();
		// While sampling runs, the button shows the ic_mic_off drawable; stopMicCapture swaps in
		// ic_mic_on.
		rootView.findViewById(R.id.btn_mic).setBackground(getResources().getDrawable(R.drawable.ic_mic_off));

	}

	private void stopMicCapture() {
		SoundVisualizer.getInstance().stopRecording();

		rootView.findViewById(R.id.btn_mic).setBackground(getResources().getDrawable(R.drawable.ic_mic_on));

	}
}
