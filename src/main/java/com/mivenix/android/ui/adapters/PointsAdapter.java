/*
 * Declares a package-private class with no fields or methods.
 */
package com.mivenix.android.ui.adapters;

class PointsAdapter {
}
