package com.sytator.topcert.Classes;

/**
 * Asks the main screen to show the Add Certification screen.
 */
public class ShowAddCertification {
}
