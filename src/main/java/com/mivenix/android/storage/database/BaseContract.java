/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.mivenix.android.storage.database;

class BaseContract {
}
