package com.valviria.bx.prasadiklib;

/**
 * The registration screen its callers (SplashScreen, DesignDetailsActivity, LoadDesignActivity and
 * WhatsNewWebviewActivity) open by this name. PrasadikRegistrationActivity is that screen; this
 * name stands for it.
 */
public class RegistrationActivity extends PrasadikRegistrationActivity {
}
