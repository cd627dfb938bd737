package com.sytator.topcert.Classes.Messages;

/**
 * Asks the main screen to show the Terms & Conditions.
 */
public class ShowTermsEvent {
}
