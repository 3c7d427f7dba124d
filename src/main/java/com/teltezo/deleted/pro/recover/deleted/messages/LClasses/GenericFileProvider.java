/*
 * Declares an app-specific FileProvider subclass that adds no behaviour of its own.
 */
package com.teltezo.deleted.pro.recover.deleted.messages.LClasses;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
