/*
 * Holds a single shared string constant.
 */
package com.a35.a35permissionsproj.utils;

public class Globals {

    public static final String SEARCH_STRING = "_a35_permissions";

}
