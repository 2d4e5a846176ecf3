/*
 * Callback receiving both the saved file's path string and its File object.
 */
package com.synelix.vume.callbacks;

import java.io.File;

public interface FileCallback {

	void onFileSaved(String filePath, File file);

}
