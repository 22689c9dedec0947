/*
 * A FileProvider subclass that adds nothing to the library's behaviour.
 */
package com.jaltara.invitation;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
