/*
 * Declares an empty class with no fields or methods.
 */
package com.lannovio.parkplus.nethelper;

public class HandlerErrorCode
{
}
