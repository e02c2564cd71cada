/*
 * Resolves file names against the external storage root, and creates that root folder when the
 * object is built if it is missing.
 */
package cc.dornelia.cloudterracelibary.util;

import android.os.Environment;

import java.io.File;

public class ExternalStorageFiles {

	private String rootPath;

	public ExternalStorageFiles(){
		rootPath = Environment.getExternalStorageDirectory().getPath() + "/";
		File file = new File(rootPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public File getFile(String name){
		return new File(rootPath, name);
	
	}
	


}
