package com.lannovio.parkplus;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * The host's part: Fresco's SoLoader runs in test mode, since Robolectric has no native library folder; the pay SDK's
 * native 3DES class is loaded once for all sandboxes, as the JVM lets a native library load into one class loader only.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("framework.threeDes.ThreeDesUtil").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.getRobolectricClassLoader().loadClass("com.facebook.soloader.SoLoader")
                .getMethod("setInTestMode").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
