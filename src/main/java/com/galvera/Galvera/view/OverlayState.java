/*
 * Holder for one volatile flag, readable from any thread through isActionHidden or the field
 * itself.
 */
package com.galvera.Galvera.view;

/**
 * Global overlay flag: while actionHidden is set, the top bar never shows its action button.
 */
public final class OverlayState
{
    public static volatile boolean actionHidden = false;

    private OverlayState()
    {}

    public static boolean isActionHidden()
    {
        return actionHidden;
    }
}
