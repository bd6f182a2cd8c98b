/*
 * Runs when the set-password dialog is shown and swaps the positive button's click handler for a
 * ParentalPasswordConfirmListener. The button then validates the two fields held here instead of
 * closing the dialog outright.
 */
package com.hg.cloudsandsheep;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class ParentalPasswordSetupListener implements DialogInterface.OnShowListener
{
	final MainGroup group;
	final EditText passwordEdit;
	final EditText repeatEdit;

	ParentalPasswordSetupListener(MainGroup group, EditText passwordEdit, EditText repeatEdit)
	{
		this.group = group;
		this.passwordEdit = passwordEdit;
		this.repeatEdit = repeatEdit;
	}

	@Override
	public void onShow(final DialogInterface dialog) {
		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ParentalPasswordConfirmListener(this, dialog));
	}
}
