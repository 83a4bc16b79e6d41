/*
 * Subclasses androidx FileProvider unchanged, giving the app its own provider class.
 */
package com.velvolor;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
