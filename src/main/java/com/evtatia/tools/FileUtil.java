/*
 * Static file helpers for app storage: free-space checks, deleting single files and trees,
 * renaming, reading text, copying a bundled asset to disk, and asking the media scanner to index a
 * path or hiding a folder from it with a .nomedia marker. Status goes to the static RESULT_CODE
 * and RESULT_STR through setResult, which here only copyFileFromAsset calls. copyFileFromAsset is
 * the one instance method and reads assets through the Activity given to setActivity, so that call
 * must come first.
 */
package com.evtatia.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {

    /**
     * Starts at RESULT_NONE; codes 0 to 3 index result_str_arr in order, and codes with no entry
     * give an empty RESULT_STR.
     */
    public static int RESULT_CODE = -1;

	final public static int RESULT_NONE = -1;
    final public static int RESULT_SUCCESS = 0;
    final public static int RESULT_FAIL = 1;
    final public static int RESULT_NOT_FINDED = 2;
    final public static int RESULT_NOT_MAKED = 3;

    public static String RESULT_STR = "";
    public static String[] result_str_arr = {"Success", "Fail", "Can't find..", "Can't make.."};

    /**
     * Reset by each deleteFiles call and raised by deleteRecursive once per entry it tries to
     * remove, whether or not that delete succeeds.
     */
    private static int _count_deleted_files;

	private Activity activity = null;

    public static void setResult(int result_code)
    {
        RESULT_CODE = result_code;
        if(RESULT_CODE>=0 && RESULT_CODE<result_str_arr.length)
            RESULT_STR = result_str_arr[RESULT_CODE];
        else RESULT_STR = "";
    }

    public static void setResult(int result_code, String result_str)
    {
        RESULT_CODE = result_code;
        RESULT_STR = result_str;
    }

	public static long availableDiskSpace()
	{
        long data;
        String storage_path = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Measures the external storage root; API 18 added the long-returning StatFs methods,
        // older versions use the int ones. Four blocks are held back, so 1000 free blocks of 4096
        // bytes report 996 * 4096 = 4,079,616 bytes, and fewer than four free blocks give a
        // negative number.
        if (Build.VERSION.SDK_INT >= 18)
        {
            StatFs statFs = new StatFs(storage_path);
            data = statFs.getAvailableBlocksLong()-4;
            return data * statFs.getBlockSizeLong();
        }
        else
        {
            StatFs statFs = new StatFs(storage_path);
            data = statFs.getAvailableBlocks()-4;
            return data * statFs.getBlockSize();
        }
	}

	// removes a non-empty folder with the rm command
	public static void deletefolder(String path)
    {
        File f = new File(path);

        if(f.exists()) {
            String[] delete={"rm", "-r", path};

            Runtime run=Runtime.getRuntime();

            try
            {
                // exec starts rm and returns without waiting, so the folder may still exist when
                // this returns and the log only means the process started; if rm cannot be started
                // the exception is dropped without a log line.
                run.exec(delete);
                log.Cat("deleteFiles >>>>>>>> success!"+path);
            }
            catch (IOException e)
            {
            }
        }
    }


    static void deleteRecursive(File fileOrDirectory) {
        // Children go first so each directory is already empty when its own delete runs.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        log.Cat(fileOrDirectory.getName() + "> delete!");

        fileOrDirectory.delete();
        ++_count_deleted_files;
    }


    // Remove directory recursively, returns the number of deleted entries
    public static int deleteFiles(String path, boolean remove_root)
    {
        _count_deleted_files=0;

        File file = new File(path);
        if(file.exists()) {
            log.Cat("deleteFiles >>>>>>>> success!"+path);
            // deleteRecursive removes and counts the root itself, so only the children are passed
            // to it when the root is kept.
            if(remove_root)
            {
                deleteRecursive(file);
            }
            else if(file.isDirectory())
            {
                for (File child : file.listFiles())
                    deleteRecursive(child);
            }
        }

        // A missing path returns 0, and so does a kept root that is a plain file, since it is left
        // alone.
        return _count_deleted_files;
    }


    public static boolean checkFileExist(String path)
	{
		File file = new File(path);
        return file.exists();
	}

	public static boolean renameFile(String a, String b)
	{
		File file_from = new File(a);
		
		// A missing source returns false without trying; otherwise the result is exactly what
		// renameTo reports.
		if (!file_from.exists()) return false;
		
		File file_to = new File(b);
		

		if(file_from.renameTo(file_to))
			return true;
		else
			return false;
		
	}
	
	public static boolean deleteFile(String a)
	{
		File file_from = new File(a);
		// False when the path is missing or is a directory that still has entries.
		return file_from.delete();
	}
	
	public static String getStringFromFile (String filePath) throws Exception {
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret = convertStreamToString(fin);
		//Make sure you close all streams.
		fin.close();		
		return ret;
	}

	/**
	 * readLine drops line breaks, so a newline is appended after each line read.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Decoding uses the platform default charset; CRLF and CR line ends come out as LF,
			// and the text always ends in a newline unless it is empty.
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}
	
	
	public void setActivity(Activity in_activity)
	{
		activity = in_activity;
	}

	// Set Activity first before you execute this
	public boolean copyFileFromAsset(String asset_name, String tar_path, String outputname)
	{
		// Without an Activity there is no asset access, so the copy fails with RESULT_FAIL before
		// anything is created on disk.
		if(activity==null)
		{
			log.Warnning("[NEED] Set activity!");
			setResult(RESULT_FAIL);
			return false;
		}

		String filename = asset_name;
		int filesize = 0;
		boolean except = false;
		
        try
        {
        	File path_out = new File(tar_path);
        	// The result is not checked; if the folder cannot be made, opening the output throws
        	// and the catch below reports it.
        	path_out.mkdirs();
        	
        	InputStream myInput = activity.getAssets().open(filename);

            // available() is taken as the asset's size, and the loop copies exactly that many
            // bytes one at a time through buffer[0], so a 10-byte asset makes 10 read and write
            // pairs.
            filesize = myInput.available();
        	// Output goes to a .tmp name and is renamed only after the full copy, so with
        	// outputname "db" the data lands in tar_path/db.tmp and appears as tar_path/db only
        	// when complete.
        	File file = new File(tar_path+"/"+outputname+".tmp");
        	FileOutputStream myOutput = new FileOutputStream(file);

            byte[] buffer = new byte[256];
            for(int offset=0; offset<filesize; offset++)
            {
            	int get_size = myInput.read(buffer, 0, 1);
            	// A zero-byte read stops the copy with RESULT_FAIL and leaves the partial .tmp
            	// file behind.
            	if(get_size==0)
                {
                    setResult(RESULT_FAIL);
                    myInput.close();
                    myOutput.close();
                    return false;
                }
            	else
            	{
            		myOutput.write(buffer, 0, 1);
            	}
            }
            
            //Close the streams
            myInput.close();
            myOutput.close();
            
        } 
        catch (IOException e)
        {
            e.printStackTrace();

            // The message is " : " plus the exception text; except then skips the rename, so any
            // .tmp stays.
            setResult(RESULT_FAIL, " : "+e.toString());
            
            except = true;
        }	
        
        
        if(!except)
        {
        	File from = new File(tar_path+"/"+outputname+".tmp");
        	File to   = new File(tar_path+"/"+outputname);
        	if(from.renameTo(to))
        	{
                setResult(RESULT_SUCCESS);
        		return true;
        	}
        	else
            {
                setResult(RESULT_FAIL);
            }
        }
        
		return false;
	}
	
	
	static public void refreshGallery(Context context, String path)
	{
	    log.Cat("[INFO] refresh Gallery : "+path);
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri contentUri = Uri.parse("file://"+path);
	    mediaScanIntent.setData(contentUri);
	    context.sendBroadcast(mediaScanIntent);
	}
	
	static public void refreshGallery(Context context, File path)
	{
		Uri contentUri = Uri.fromFile(path);
	    log.Cat("[INFO] refresh Gallery : "+contentUri);
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    mediaScanIntent.setData(contentUri);
	    context.sendBroadcast(mediaScanIntent);
	}
	
	static public boolean createNoMediaFile(String path)
	{
		File file = new File(path);
	    if (!file.exists()) 
	    {
	        file.mkdirs();
	    }
	    
	    // Opening the stream creates the marker empty or truncates an existing one; the mkdirs
	    // result is not checked, so a folder that could not be made surfaces as
	    // FileNotFoundException and false.
	    File file_nomedia = new File(path+"/.nomedia");
	    
	    try 
	    {
			FileOutputStream fops = new FileOutputStream(file_nomedia);
			
			fops.close();
			
			log.Cat("createNoMediaFile   success");
		} 
	    catch (FileNotFoundException e) 
	    {
			e.printStackTrace();
			
			log.Error("createNoMediaFile   FileNotFoundException:"+e.toString());
			return false;
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
			
			log.Error("createNoMediaFile   IOException:"+e.toString());
			return false;
		}
		
		return true;
	}
}
