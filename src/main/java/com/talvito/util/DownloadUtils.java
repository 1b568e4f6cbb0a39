package com.talvito.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * DownloadUtils class
 *
 */
public class DownloadUtils {
	/* last requested url */
	private URL url = null;

	/**
	 * Get data from specified url
	 * 
	 * @param urlStr
	 * @return data returned
	 */
	public String download(String urlStr) {
		// Lines are joined without their terminators and decoded with the default charset. On any
		// failure, the text read so far is returned, possibly empty.
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// create a url object
			url = new URL(urlStr);
			// get the url connection
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// get input stream, and read it by buffer
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			// read contents from buffer
			while ((line = buffer.readLine()) != null) {
				// add the contents of every single line to the result
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * file downloader
	 * 
	 * @param urlStr
	 * @param path
	 * @param fileName
	 * @return 1 means file exits,0 means download successfully and other
	 *         means wrong
	 */
	public int downFile(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		try {
			// Constructing FileUtils sets the static SD_PATH that isFileExist and
			// write2SDFromInput prepend, so path is relative to external storage.
			FileUtils FileUtil = new FileUtils();
			// if file already exists
			if (FileUtil.isFileExist(path + fileName)) {
				return 1;
			} else {
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = FileUtil.write2SDFromInput(path, fileName,inputStream);
				// Null means the file was not written whole.
				if (resultFile == null) {
					return -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * get data from url
	 * 
	 * @param urlStr
	 * @return InputStream
	 */
	public InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException {
		// The caller owns the returned stream and must close it.
		InputStream inputStream = null;
		// create url
		url = new URL(urlStr);
		// get connection
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// get inputStream
		inputStream = urlConn.getInputStream();
		return inputStream;
	}
}
