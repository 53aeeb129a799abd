/*
 * Runs the tests under Robolectric but leaves the com.ixvilia.standin package out of the sandbox's
 * class loader. The server started here and the one SdkTestBase refers to are therefore the same
 * class with the same statics.
 */
package com.ixvilia;

import com.ixvilia.standin.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the server stand-in outside its sandbox: one server for every test, started
 * before Robolectric installs its own TLS provider, which the JDK's server side cannot use.
 */
public class SdkTestRunner extends RobolectricTestRunner {
    public SdkTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Java requires super() to come first, but this still runs before any test body.
        StandInServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.ixvilia.standin").build();
    }
}
