/*
 * Holds a request query prefix; callers append a value after "imei=".
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

public class AppConfig {
	public static final String loginList = "act=list&imei=";
}
