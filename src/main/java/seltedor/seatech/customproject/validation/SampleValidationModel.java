/*
 * Supplies the app's display name, read from the app_name string resource, to the
 * SMValidationModel base.
 */
package seltedor.seatech.customproject.validation;

import android.content.Context;

import seltedor.seatech.customproject.R;

public class SampleValidationModel extends SMValidationModel {

	public SampleValidationModel(Context context) {
		super(context);
	}

	@Override
	protected String getApplicationName() {
		return getContext().getString(R.string.app_name);
	}
}
