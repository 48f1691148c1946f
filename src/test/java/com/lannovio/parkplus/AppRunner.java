package com.lannovio.parkplus;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/** The host's part: Fresco's SoLoader runs in test mode, since Robolectric has no native library folder. */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.getRobolectricClassLoader().loadClass("com.facebook.soloader.SoLoader")
                .getMethod("setInTestMode").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
