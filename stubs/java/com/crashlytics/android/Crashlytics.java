package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit (not served by any registry): the app only creates one to hand
 * to Fabric.with, so it has no members.
 */
public class Crashlytics
{
}
