/*
 * Keeps the current indefinite Snackbar in a static field. makeSnackbar dismisses any earlier one
 * and stores the new one, setTopGravity can be chained before show(), and dismiss() hides the bar
 * and clears the field.
 */
package com.dradator.shopcore.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * A hint bar that stays until dismissed; one is current at a time, shown and dismissed statically.
 */
public final class SnackbarHelper {
    private static SnackbarHelper current;
    private final Snackbar snackbar;

    private SnackbarHelper(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static SnackbarHelper makeSnackbar(View view, String text) {
        // Only one bar is kept, so the earlier bar is closed before it is replaced.
        dismiss();
        current = new SnackbarHelper(Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE));
        return current;
    }

    public SnackbarHelper setTopGravity() {
        View view = snackbar.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a FrameLayout parent's params carry gravity; under any other layout the bar keeps
        // its default bottom position.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
            view.setLayoutParams(params);
        }
        return this;
    }

    public static void show() {
        if (current != null) {
            current.snackbar.show();
        }
    }

    public static void dismiss() {
        if (current != null) {
            current.snackbar.dismiss();
            // Cleared so a later show() does nothing until makeSnackbar runs again.
            current = null;
        }
    }
}
