/*
 * Declares a public class with no fields or methods of its own.
 */
package com.example.viking.zxinglibrary;

public class MyZxing{


}
