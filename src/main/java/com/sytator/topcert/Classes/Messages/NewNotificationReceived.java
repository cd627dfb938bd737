package com.sytator.topcert.Classes.Messages;

/**
 * Posted when a push message arrives, so the drawer's badges refresh.
 */
public class NewNotificationReceived {
}
