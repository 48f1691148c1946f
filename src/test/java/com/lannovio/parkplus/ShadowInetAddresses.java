package com.lannovio.parkplus;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric's InetAddresses.isNumericAddress resolves the name, so it calls a host name such as
 * "localhost" numeric, where a phone says so of IP literals alone. The OSS client asks it of its endpoint's host.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}") || address.contains(":");
    }
}
