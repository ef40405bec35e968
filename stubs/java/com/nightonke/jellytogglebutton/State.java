// Stand-in for JellyToggleButton (com.nightonke): the side the thumb of the toggle rests on.
package com.nightonke.jellytogglebutton;

public enum State {
    LEFT,
    RIGHT
}
