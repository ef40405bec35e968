/*
 * Declares an empty class with no fields or methods.
 */
package com.mivenix.android.activity.support;

public class ThreadActivity {
}
