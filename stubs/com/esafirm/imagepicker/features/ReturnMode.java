// Small replacement for the esafirm image picker's ReturnMode: the constants this app passes.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE
}
