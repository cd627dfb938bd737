package com.sytator.topcert.Classes;

/**
 * Asks the main screen to show the certifications list.
 */
public class ShowCertificationsEvent {
}
