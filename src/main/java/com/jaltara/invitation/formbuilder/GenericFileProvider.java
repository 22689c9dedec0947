/*
 * Subclasses the support FileProvider unchanged, so it can be declared under its own class name.
 */
package com.jaltara.invitation.formbuilder;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
