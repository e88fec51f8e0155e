// Stand-in for the QuadFlask colour picker (com.flask.colorpicker), which no registry here serves:
// the listener told of each colour the user taps in the picker.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
