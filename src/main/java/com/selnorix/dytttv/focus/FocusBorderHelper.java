/*
 * Declares one accessor through which an implementer exposes its FocusBorder.
 */
package com.selnorix.dytttv.focus;

public interface FocusBorderHelper {
    FocusBorder getFocusBorder();
}
