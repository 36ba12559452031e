/*
 * Declares a public class with no fields or methods.
 */
package com.app.batterymon.util;

public class TestClass {
}
