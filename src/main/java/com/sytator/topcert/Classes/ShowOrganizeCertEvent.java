package com.sytator.topcert.Classes;

/**
 * Asks the main screen to show the Organize screen.
 */
public class ShowOrganizeCertEvent {
}
