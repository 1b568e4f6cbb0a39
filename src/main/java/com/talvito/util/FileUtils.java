package com.talvito.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileUtils class
 * 
 */
public class FileUtils {
	// absolute path of SD card
	private static String SD_PATH;

	/**
	 * Static methods that prepend SD_PATH need one instance built first. Until then the prefix is
	 * the text "null".
	 */
	public FileUtils() {
		// get the absolute path of SD CARD
		SD_PATH = Environment.getExternalStorageDirectory() + "/";
	}

	/**
	 * get SDPath
	 * */
	public static String getSDPath() {
		return SD_PATH;
	}

	/**
	 * create file on SD card
	 */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(SD_PATH + fileName);
		// If the file already exists, this returns false and the existing file is returned anyway.
		file.createNewFile();
		return file;
	}

	/**
	 * create directory on SD card
	 */
	public static File createSDDir(String dirName) {
		File dir = new File(SD_PATH + dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * check if file exits
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(SD_PATH + fileName);
		return file.exists();
	}

	/**
	 * write inputStream to sd card
	 */
	public static File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// create directory first
			createSDDir(path);
			// create file on sd card
			file = createSDFile(path + fileName);
			// create OutputStream instance
			output = new FileOutputStream(file);
			// set buffer to 4 kilo byte：1k = 1024->Byte
			byte buffer[] = new byte[4 * 1024];
			int readLen;
			// write to SDCard from output until input finished reading
			while ((readLen = input.read(buffer)) != -1) {
				output.write(buffer, 0, readLen);
			}
			// clear up the data in buffer
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file is removed and not returned, so the caller sees the failure.
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// input is not closed here; the caller owns it.
		return file;
	}
	
	/**
	 * Whether a file exists
	 */
	public static boolean isExist(String path) {
		// isExist, delete and the createFolder methods take paths as given, without the SD_PATH
		// prefix.
		File fp=new File(path);
		return fp.exists();
	}
	
	/**
	 * delete a file
	 * Returns true if it was deleted, otherwise false
	 */
	public static boolean delete(String path) {
		File fp=new File(path);
		return fp.delete();
	}
	
	/**
	 * Create folder
	 */
	public static void createFolder(String path) {
		File fp=new File(path);
		if(!fp.exists()){
			// mkdir creates only the last level, so the parent must already exist.
			fp.mkdir();
		}
	}
	
	/**
	 * Create multi level folder
	 */
	public static void createFolders(String path) {
		File fp=new File(path);
		if(!fp.exists()){
			fp.mkdirs();
		}
	}
	
	/**
	 * Copy file
	 * */
	public static void copyfile(InputStream in,OutputStream out) throws IOException {
	 // Both streams are closed only when copying finishes without an exception.
	 byte[] buffer=new byte[1024];
	 int readLen=0;
	 while((readLen=in.read(buffer))>0){
	  out.write(buffer,0,readLen);
	 }
	 out.flush();
	 out.close();
	 in.close();
	 }
}
