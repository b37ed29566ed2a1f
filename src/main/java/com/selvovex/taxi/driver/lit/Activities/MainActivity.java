package com.selvovex.taxi.driver.lit.Activities;

/**
 * The main screen, opened after login. Its screen is not written yet.
 */
public class MainActivity extends SelvovexActivity {

    @Override
    protected void updateStatusOnline() {
        // filled by the main screen's issue
    }

    @Override
    public void preConnectionReset() {
        // filled by the main screen's issue
    }

    @Override
    protected void updateMap() {
        // filled by the main screen's issue
    }

    @Override
    public void postConnectionSuccessful() {
        // filled by the main screen's issue
    }

    @Override
    public void quitApplication() {
        // filled by the main screen's issue
    }
}
