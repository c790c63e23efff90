// Small replacement for the robertlevonyan picker's close listener: gets the chosen item type and the picked or captured Uri.
package com.robertlevonyan.components.picker;

import android.net.Uri;

public interface OnPickerCloseListener {

    void onPickerClosed(int type, Uri uri);
}
