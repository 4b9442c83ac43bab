/*
 * Mutable holder pairing a lookup name and an int colour with a string resource id; ColorScheme
 * keeps one per colour setting.
 */
package x19.xlive.messenger.settings;

import x19.xlive.R;

public class ColorElement {
    public int color = 0;
    public String name = "";
    public int resName = R.string.color_background;

    public ColorElement(final String _name, final int _color, int _resName) {
        color = _color;
        name = _name;
        resName = _resName;
    }
}
