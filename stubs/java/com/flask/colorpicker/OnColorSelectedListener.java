// A small replacement written for this project (not the library's code): the QuadFlask colour
// picker's listener, called each time a colour is picked in the dialog.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
