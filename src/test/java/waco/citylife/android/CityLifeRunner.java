/*
 * Supplies a Robolectric runner whose per-test class loader leaves org.apache.http to the parent
 * loader; test classes opt in with @RunWith(CityLifeRunner.class).
 */
package waco.citylife.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the tests and the launcher with org.apache.http taken from the class path (httpclient, ahead of android-all in
 * the pom), not from android-all, whose own older SSLSocketFactory breaks the app's https calls.
 */
public class CityLifeRunner extends RobolectricTestRunner {
	public CityLifeRunner(Class<?> c) throws InitializationError {
		super(c);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
		// Starts from the default configuration, so every other package stays instrumented.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m)).doNotAcquirePackage("org.apache.http").build();
	}
}
