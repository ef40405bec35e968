/*
 * Contract for anything that supplies a key and a name.
 */
package com.mivenix.android.model;

public interface SpanInformation {

    String getKey();

    String getName();

}
