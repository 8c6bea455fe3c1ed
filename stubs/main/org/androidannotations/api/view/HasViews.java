package org.androidannotations.api.view;

import android.view.View;

/**
 * Replacement for AndroidAnnotations 3.0.1's HasViews, compiled ahead of the api jar. Since API 26
 * View.findViewById is final and generic, so the generated view groups can only implement it in
 * this form; its bytecode signature is the same as the original's.
 */
public interface HasViews {

    <T extends View> T findViewById(int id);

}
