package com.garremex.checkin.activity;

import android.os.Bundle;

import com.garremex.checkin.R;
import com.garremex.checkin.fragment.ClubInfoFragment;

/**
 * 俱乐部：显示俱乐部页(ClubInfoFragment)
 */
public class ClubActivity extends XBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club);
		// After recreation the fragment manager restores the fragment itself; adding it again
		// would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, new ClubInfoFragment()).commit();
		}
	}
}
