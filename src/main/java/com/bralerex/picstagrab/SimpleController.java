package com.bralerex.picstagrab;

/**
 * A controller that MainActivity resumes and pauses with itself.
 */
public interface SimpleController {
    /**
     * Called as the activity resumes; whatever starts here is undone in onPause.
     */
    void onResume();

    void onPause();
}
