// A small replacement written for this project (not the library's code): only the WHEEL_TYPE enum of
// the QuadFlask colour picker's ColorPickerView, which the project passes to the dialog builder.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER
    }
}
