/*
 * Shows the activity_alreadyhavecode layout in BaseActivity's content area and adds no behavior of
 * its own.
 */
package com.ixvilia.dsjy.activity;

import android.os.Bundle;

import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.R;

public class AlreadyHaveCode extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_alreadyhavecode);

	}

}
