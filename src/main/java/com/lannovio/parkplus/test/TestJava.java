/*
 * Prints a fixed line to standard output when run as a program.
 */
package com.lannovio.parkplus.test;

/**
 * Java 程序入口类
 */
public class TestJava {

    public static void main(String arg[]) {
        System.out.println("test");
    }

}
