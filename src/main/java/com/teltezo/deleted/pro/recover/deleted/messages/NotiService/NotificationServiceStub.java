/*
 * An empty class with no fields or methods.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.NotiService;

public class NotificationServiceStub {
}
