/*
 * Handles the OK press of the set-password dialog: it checks that the two entries match and are
 * not blank, then stores the password in memory and in the options preferences and closes the
 * dialog. Because this replaces the button's own click handling, a failed check leaves the dialog
 * open with a toast.
 */
package com.hg.cloudsandsheep;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.hg.cloudsandsheep.offline.pid.R;

class ParentalPasswordConfirmListener implements View.OnClickListener
{
	final ParentalPasswordSetupListener setupListener;
	final DialogInterface dialog;

	ParentalPasswordConfirmListener(ParentalPasswordSetupListener setupListener, DialogInterface dialog)
	{
		this.setupListener = setupListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (!setupListener.passwordEdit.getText().toString().equals(setupListener.repeatEdit.getText().toString()))
		{
			Toast.makeText(setupListener.group, R.string.T_PARENTAL_LOCK_PASSWORD_NO_MATCH, Toast.LENGTH_LONG).show();
			return;
		}

		// Checked after the match test, so two blank or whitespace-only entries that agree still
		// fail here.
		if (setupListener.passwordEdit.getText().toString().trim().isEmpty())
		{
			Toast.makeText(setupListener.group, R.string.T_PARENTAL_LOCK_PASSWORD_FAIL, Toast.LENGTH_LONG).show();
			return;
		}

		// The untrimmed text is stored, so surrounding spaces must be typed again to unlock.
		setupListener.group.parentalPassword = setupListener.passwordEdit.getText().toString();
		SharedPreferences pref = setupListener.group.getSharedPreferences("cloudsandsheep_options", MainGroup.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString("ParentalPassword", setupListener.group.parentalPassword);
		ed.commit();

		Toast.makeText(setupListener.group, R.string.T_PARENTAL_LOCK_ACTIVATED, Toast.LENGTH_LONG).show();

		dialog.dismiss();
	}
}
