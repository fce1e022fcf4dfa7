package waco.citylife.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.LoadingActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void startsOnToTheMainScreen() {
		Activity loading = Host.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity next = Host.next(loading);
		System.out.println("NEXT " + next);
		if (!(next instanceof CityLifeActivity)) {
			next.findViewById(R.id.enter_text).performClick();
			next = Host.next(next);
		}
		assertTrue(next instanceof CityLifeActivity);
	}
}
