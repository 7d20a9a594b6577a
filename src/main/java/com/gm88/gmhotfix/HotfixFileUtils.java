/*
 * Static helpers for hotfix files: they read and write a version string as a file's raw bytes,
 * copy single files and directory trees, delete trees, unzip an archive into a directory with a
 * path check, and copy an app asset to a file. The methods share no state and can be called in any
 * order. Most of them log errors and report them through return values; only unzipFile throws.
 */
package com.gm88.gmhotfix;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HotfixFileUtils {
	
	/**
	 * Returns "0" when the file is missing, "" if reading throws, and otherwise the file's bytes
	 * decoded with the platform default charset.
	 */
	public static String readVersionInfoFromFile(File versionFile) {
		Log.d("gmsdk", "[readVersionInfoFromFile] file path:"+versionFile.getAbsolutePath());
		if (!versionFile.exists()) {
			Log.d("gmsdk", "[readVersionInfoFromFile] file is not exist !!!");
			return "0";
		}
		
		String version = "";
		try {
		    FileInputStream input = new FileInputStream(versionFile);
		    
		    // The buffer is sized from available() and filled by a single read call.
		    byte[] data = new byte[input.available()];
	        input.read(data);
		    version = new String(data);
		    input.close();
		} catch (Exception e) {
			Log.e("gmsdk", "[readVersionInfoFromFile] error, ", e);
		}
		
		return version;
	}
	
	/**
	 * 复制单个文件
	 * @param oldPathFile String 原文件路径
	 * @param newPathFile String 复制后路径
	 * @return int 成功返回0，失败返回-1
	 */
	public static int copyFile(String oldPathFile, String newPathFile) {
		// try-with-resources closes both streams even when copying fails; the target file is
		// created or truncated.
		try (InputStream inStream = new FileInputStream(oldPathFile);
				OutputStream outStream = new FileOutputStream(newPathFile)) {
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop; a 2500-byte file is written
			// as 1024, 1024 and 452 bytes.
			while ( (len = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, len);
			}
			return 0;
		} 
		catch(Exception e) {
			Log.e("gmsdk", "copyFile error", e);
			return -1;
		}
	}
	
	/**
	 * 复制整个文件夹内容
	 * @param fromDirectory String 原文件夹路径
	 * @param toDirectory String 复制后路径，以"/"结尾
	 * @return int 源文件夹不存在返回-1，否则返回0
	 */
	public static int copyDirectory(String fromDirectory, String toDirectory) {
		File fromDir=new File(fromDirectory);
		// Returns -1 only for a missing source; the results of the nested copies are ignored, so
		// their failures are not reported.
		if (!fromDir.exists())
			return -1;
		File[] tempF= fromDir.listFiles();
        File fileTarget = new File(toDirectory);
		if ( !fileTarget.exists())
			fileTarget.mkdirs();
		// Recursion appends "/" to both paths, so the toDirectory + name joins stay valid at every
		// level; copying "a/" with a child directory "b" continues into toDirectory + "b/".
		for (int i = 0; i < tempF.length; i++) {
			if (((tempF[i]).isDirectory())) {
				// 如果是子文件夹
				copyDirectory( (tempF[i]).getPath() + "/", toDirectory
						+ (tempF[i]).getName() + "/");
			} else {
				copyFile( (tempF[i]).getPath(), toDirectory + (tempF[i]).getName());
			}
		}
		return 0;
	}
	
	/**
	 * Children are deleted before their directory because File.delete removes only empty
	 * directories; delete results are ignored, and a path that is neither a file nor a directory
	 * is left alone.
	 */
	public static void deleteRecursively(File file) {
	    if (file.isFile()) {
	    	file.delete();
	        return;
	    }

	    if (file.isDirectory()) {
	        File[] files = file.listFiles();
	        if (files == null || files.length == 0) {
	        	file.delete();
	            return;
	        }

	        for (int i = 0; i < files.length; i++) {
	        	deleteRecursively(files[i]);
	        }

	        file.delete();
	    }
	}

	/**
	 * Extracts each entry under dirFile and creates parent directories as needed; the first entry
	 * that fails the path check or whose directory cannot be made throws, and the entries
	 * extracted before it stay on disk.
	 */
	public static void unzipFile(File zipFile, File dirFile) throws IOException {
	    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
	    try {
	        ZipEntry ze;
	        int count;
	        byte[] buffer = new byte[8192];
	        while ((ze = zis.getNextEntry()) != null) {
	            File file = new File(dirFile, ze.getName());
	            // reject entries that would be extracted outside the target directory
	            String dirPath = dirFile.getCanonicalPath();
	            String filePath = file.getCanonicalPath();
	            // Canonical paths resolve ".." and links: with dirPath "/data/x", the entry "../y"
	            // becomes "/data/y" and is rejected, and the separator suffix keeps "/data/xy"
	            // from passing as a child of "/data/x".
	            if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator))
	                throw new IOException("Zip entry outside target directory: " + ze.getName());
	            // A directory entry needs its own path created, and a file entry needs its parent
	            // created.
	            File dir = ze.isDirectory() ? file : file.getParentFile();
	            if (!dir.isDirectory() && !dir.mkdirs())
	                throw new FileNotFoundException("Failed to ensure directory: " +
	                        dir.getAbsolutePath());
	            if (ze.isDirectory())
	                continue;
	            FileOutputStream fout = new FileOutputStream(file);
	            try {
	                // ZipInputStream.read returns -1 at the end of the current entry, so each
	                // output file receives only that entry's bytes.
	                while ((count = zis.read(buffer)) != -1)
	                    fout.write(buffer, 0, count);
	            } finally {
	                fout.close();
	            }
	        }
	    } finally {
	        zis.close();
	    }
	}
	
	/**
	 * The parent directory is created first so the stream can open; the file is overwritten with
	 * the version's default-charset bytes, and errors are only logged.
	 */
	public static void writeVersionInfoToFile(File versionFile, String version) {
		Log.d("gmsdk", "[writeVersionInfoToFile]  file path:"+versionFile.getAbsolutePath() + 
				"   version:" + version);
		if (!versionFile.getParentFile().exists()) {
			versionFile.getParentFile().mkdirs();
		}
		
		try {
			FileOutputStream output = new FileOutputStream(versionFile);
			output.write(version.getBytes());
			output.close();
		} catch (Exception e) {
			Log.e("gmsdk", "[writeVersionInfoToFile] error,", e);
		} 
	}
	
	/**
	 * Copies the named asset into toDex in 2048-byte chunks; it returns true on success and false
	 * on any IOException.
	 */
	public static boolean copyAssetToFile(Context context, File toDex, String readFile) {
		BufferedInputStream bis = null;
		OutputStream dexWriter = null;
    	try {
			bis = new BufferedInputStream(context.getAssets().open(readFile));
			dexWriter = new BufferedOutputStream(new FileOutputStream(toDex));
			
			byte[] buf = new byte[2048];
			int len;
			while ((len = bis.read(buf, 0, 2048)) > 0) {
				dexWriter.write(buf, 0, len);
			}
			
			dexWriter.close();
			bis.close();
			return true;
		} catch (IOException e) {
			Log.e("gmsdk", "prepareDex error", e);
			e.printStackTrace();
			
			// A null stream here means its open call failed, so only the streams that were
			// actually opened are closed.
			if (dexWriter != null) {
				try {
					dexWriter.close();
				} catch (IOException e1) {
					Log.e("gmsdk", "prepareDex error[close writer], ", e);
				}
			}
			
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e1) {
					Log.e("gmsdk", "prepareDex error[close bis], ", e);
				}
			}
			return false;
		}
	}
}
