package waco.citylife.android;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.CityLifeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void startsOnToTheMainScreen() throws Exception {
		CityLifeActivity main = Host.startToMain();
		assertNotNull(Host.tab(main, 0));
		Host.signIn("start01");
		assertTrue(UserSessionManager.isLogin());
	}
}
