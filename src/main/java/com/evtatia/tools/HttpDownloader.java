/*
 * Downloads one file over HTTP into external storage on a background thread, resuming from a
 * partial copy. startDownload fixes the source URL and target path and executes the task;
 * doInBackground asks the server for the size, checks free disk space, skips or deletes an
 * existing target, then appends to name.tmp from its current length using a Range header and
 * renames it to the final name once the full size is written. Progress goes to an optional
 * ProgressBar and TextView through the Activity's UI thread and to CALLBACK.changeProgress, and
 * the final ST state reaches onFinish or onCancel. Result code, text and state are per instance,
 * and an AsyncTask runs only once, so each download needs a new instance.
 */
package com.evtatia.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader extends AsyncTask<String, Integer, Void> {

    /**
     * Codes 0 to 7 index result_str_arr in order; they are kept per instance, apart from
     * FileUtil's static result.
     */
    public static final int RESULT_NONE = -1;  // none message
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_NOT_FINDED = 2;
    public static final int RESULT_UNKNOWN = 3;
    public static final int RESULT_NETWORK_FAIL_IMMEDIATE = 4;
    public static final int RESULT_WRITE_LOCALDISK = 5;
    public static final int RESULT_CONNECT_FIAL_TO_SERVER = 6;
    public static final int RESULT_DISK_NOT_ENOUGH = 7;


    public static String[] result_str_arr = {"Success", "Fail", "Can't find..", "Unknown fail..", "Currently Network fail..",
                                             "Write fail to local disk..", "Fail connect to server..", "Not enough disk space.."};


    public enum ST
    {
        NONE,
        GET_SIZE,

        GET_DATA,

        DOWNLOAD_START,
        DOWNLOADING,
        DOWNLOAD_FINISH,
        DOWNLOAD_FAIL,
        DOWNLOAD_CANCEL,

        WRITE_FAIL_TO_DISK,
        NOT_ENOUGH_DISK,
        CANNOT_CONNECT_TO_SERVER,
        NEED_PERMISSION,
    }


    /**
     * Every method runs on the UI thread from the matching AsyncTask hook; after a cancel,
     * onCancel is called and onFinish is not, because AsyncTask then skips onPostExecute.
     */
    public static interface CALLBACK
    {
        void onPreExecute();
        void onCancel();
        void changeProgress(int precentage, int current_size, int max_size);
        void onFinish(ST download_state);
    }



   private String DOWN_URL  = "";
   private String FILE_NAME = "";

    /**
     * doInBackground leaves its outcome here for onFinish; onCancelled sets DOWNLOAD_CANCEL.
     */
    private ST downloadState = ST.NONE;

    /**
     * Needed only for view updates: without it the progress bar and text stay untouched, while the
     * callback still fires.
     */
    public Activity activity=null;

    public int RESULT_CODE = -1;
    public String RESULT_STR = "";


    public String SRC_URL = "";
    public String SRC_FILE = "";
    public String TAR_PATH = "";
    public String TAR_FILE = "";

    public void setResult(int result_code)
    {
        RESULT_CODE = result_code;
        if(RESULT_CODE>=0 && RESULT_CODE<result_str_arr.length)
            RESULT_STR = result_str_arr[RESULT_CODE];
        else RESULT_STR = "";
    }

    public void setResult(int result_code, String result_str)
    {
        RESULT_CODE = result_code;
        RESULT_STR = result_str;
    }

    private int getFileSize(String url)
    {
        HttpURLConnection conn = null;
        try
        {
            URL cur_url = new URL(url);
            conn = (HttpURLConnection)cur_url.openConnection();

            if(conn == null)
            {
                log.Warnning("[ERROR] HttpDownloader> = URL connection fail,.. =");
                return -1;
            }

            // The size comes from Content-Length of a ranged request from byte 0; getContentLength
            // gives -1 when the length is unknown or above Integer.MAX_VALUE, so such files end as
            // a failed size lookup.
            conn.setRequestProperty("Range", "bytes=0-");
            conn.connect();
            int total_size = conn.getContentLength();
            conn.disconnect();

            log.Cat("[SUCCESS] HttpDownloader> request file size ["+total_size);
            return total_size;
        }
        catch (MalformedURLException e)
        {
            // Malformed URLs return -1 and I/O failures -2; the caller treats any value of zero or
            // less as failure.
            e.printStackTrace();
            setResult(RESULT_FAIL, e.toString());

            log.Warnning("[ERROR] HttpDownloader> request file  failed... 0000");

            return -1;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setResult(RESULT_FAIL, e.toString());

            log.Warnning("[ERROR] HttpDownloader> check wi-fi or internet on???");

            return -2;
        }
    }


        public boolean startDownload(String src_url, String src_file, String tar_dir, String file_name)
        {
            SRC_URL = src_url;
            SRC_FILE = src_file;

            // With no tar_dir the file goes to the external storage root, otherwise to that
            // subfolder of it.
            if(tar_dir==null || tar_dir.length()<=0) TAR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
            else TAR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+tar_dir;
            TAR_FILE = file_name;

            execute(SRC_URL+"/"+SRC_FILE);

            return true;
        }

        /**
         * When true, an existing target is deleted and downloaded again; when false, an existing
         * target counts as already finished. The four-argument startDownload leaves it as it was.
         */
        private boolean delete_existing_file = false;
        public boolean startDownload(String src_url, String src_file, String tar_dir, String file_name, boolean delete_exist_file)
        {
            SRC_URL = src_url;
            SRC_FILE = src_file;
            delete_existing_file = delete_exist_file;

            if(tar_dir==null || tar_dir.length()<=0) TAR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
            else TAR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+tar_dir;
            TAR_FILE = file_name;

            execute(SRC_URL+"/"+SRC_FILE);

            return true;
        }





        protected void onCancelled()
        {
            downloadState = ST.DOWNLOAD_CANCEL;
            super.onCancelled();
            if(callback!=null)
                callback.onCancel();
        }

        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if(callback!=null)
                callback.onFinish(downloadState);

        }

        protected void onPreExecute()
        {
            // Runs on the UI thread before the background work, so the views start at 0 percent
            // and "0 / 0" before the size is known.
            downloadState = ST.DOWNLOAD_START;
            super.onPreExecute();

            setUiView();

            if(callback!=null)
                callback.onPreExecute();
        }

        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
            if(callback!=null)
                callback.changeProgress(progress[0], progress[1], progress[2]);
        }



    public ProgressBar prog_bar=null;
    public TextView prog_info_text=null;
    public HttpDownloader.CALLBACK callback=null;


        public int src_file_size = 0;

        public int progress_percentage = 0;
        public int current_offet = 0;

        protected Void doInBackground(String... url)
        {
            progress_percentage=0;

            src_file_size = getFileSize(url[0].toString());

            // Free space is compared with the whole remote size, even when part of it already sits
            // in the .tmp file; for example a 100 MB file with 80 MB free ends as NOT_ENOUGH_DISK.
            long available_size = FileUtil.availableDiskSpace();

            if(src_file_size<=0)
            {
                String result_str = "[ERROR] HttpDownloader> Failed to get file size! "+src_file_size;
                log.Warnning(result_str);

                downloadState = ST.DOWNLOAD_FAIL;
                setResult(RESULT_FAIL, result_str);

                return null;
            }

            if(available_size<src_file_size)
            {
                String result_str = "[ERROR] HttpDownloader> Disk space not enough, "+src_file_size+"/"+available_size;
                log.Warnning(result_str);

                downloadState = ST.NOT_ENOUGH_DISK;
                setResult(RESULT_DISK_NOT_ENOUGH, result_str);

                return null;
            }



            String tar_path = TAR_PATH+"/"+TAR_FILE;
            if(delete_existing_file)
            {
                FileUtil.deleteFile(tar_path);
                log.Cat("[INFO] HttpDownloader>  This file is deleted now : "+tar_path);
            }
            else if(FileUtil.checkFileExist(tar_path))
            {
                downloadState = ST.DOWNLOAD_FINISH;
                setResult(RESULT_SUCCESS);

                log.Cat("##########################################################################");
                log.Cat("[INFO] HttpDownloader>  This file already exist : "+tar_path);
                log.Cat("##########################################################################");

                return null;
            }

            // From here on tar_path names the partial file, whose length decides where the
            // download resumes.
            tar_path+=".tmp";

            String str_url = url[0].toString();


            int total_file_size = src_file_size;

            if(total_file_size<=0)
            {
                downloadState = ST.CANNOT_CONNECT_TO_SERVER;
                setResult(RESULT_CONNECT_FIAL_TO_SERVER);

                return null;
            }


            InputStream in = null;
            HttpURLConnection conn = null;
            try
            {
                URL cur_url = new URL(str_url);
                conn = (HttpURLConnection)cur_url.openConnection();

                if(conn == null)
                {
                    log.Warnning("[ERROR] HttpDownloader> = URL connection fail,.. =");

                    downloadState = ST.CANNOT_CONNECT_TO_SERVER;
                    setResult(RESULT_CONNECT_FIAL_TO_SERVER);

                    return null;
                }

                // resume from the size of the partial .tmp file
                RandomAccessFile file = new RandomAccessFile(tar_path, "rw");
                long total = file.length();
                file.seek(total);

                // A .tmp already at least as long as the remote size is renamed without a network
                // request; e.g. size 5000 with a 5000-byte .tmp finishes at once.
                if(total_file_size<=total)
                {
                    file.close();
                    FileUtil.renameFile(tar_path, TAR_PATH+"/"+TAR_FILE);

                    downloadState = ST.DOWNLOAD_FINISH;
                    setResult(RESULT_SUCCESS);

                    return null;
                }

                // Asks only for the missing tail: a .tmp of 3000 bytes sends "bytes=3000-", and an
                // empty one "bytes=0-".
                conn.setRequestProperty("Range", "bytes=" + String.valueOf(total) + "-");

                conn.connect();

                // A server that ignores the Range header sends the whole file, so start over.
                if(total > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    file.setLength(0);
                    file.seek(0);
                    total = 0;
                }

                log.Cat("HttpDownloader> connect------------");

                in = conn.getInputStream();

                // Working in double keeps the percentage from truncating to 0 in integer division;
                // 1536 of 2048 bytes gives 75.
                double d_total_file_size = (double)total_file_size;

                byte data[] = new byte[2048];
                int offset = 0;
                // read returns -1 at end of stream, which ends the loop.
                while((offset = in.read(data)) > 0)
                {
                    try
                    {
                        // On a write error everything is closed and the .tmp keeps what was
                        // written, so a later run resumes from there.
                        file.write(data, 0, offset);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();

                        setResult(RESULT_WRITE_LOCALDISK, e.toString());
                        log.Warnning("HttpDownloader> data write to disk fail..  "+e.toString());

                        downloadState = ST.WRITE_FAIL_TO_DISK;

                        in.close();

                        file.close();
                        conn.disconnect();

                        return null;
                    }

                    total += offset;
                    double d_tot = (double)total;
                    progress_percentage = (int)(d_tot/d_total_file_size*100.0);
                    current_offet = (int)total;

                    // Both the direct view update and publishProgress run once per chunk of up to
                    // 2048 bytes.
                    setUiView();
                    publishProgress(progress_percentage, current_offet, src_file_size);

                    // Stops at the reported size even if the server sends more.
                    if(total >= total_file_size)
                    {
                        break;
                    }
                }

                // A stream that ended early keeps the .tmp for a later resume and reports
                // CANNOT_CONNECT_TO_SERVER with RESULT_NETWORK_FAIL_IMMEDIATE.
                if(total < total_file_size)
                {
                    //continue
                    log.Warnning("HttpDownloader> continue ["+total+"/"+total_file_size+"]");
                    setResult(RESULT_NETWORK_FAIL_IMMEDIATE);

                    downloadState = ST.CANNOT_CONNECT_TO_SERVER;
                }
                else
                {
                    // Only a complete file gets the final name.
                    FileUtil.renameFile(tar_path, TAR_PATH+"/"+TAR_FILE);

                    downloadState = ST.DOWNLOAD_FINISH;
                    setResult(RESULT_SUCCESS);
                }

                in.close();

                file.close();
                conn.disconnect();

                if(total >= total_file_size)
                    log.Cat("HttpDownloader> end of background doing------------------------");

            }
            catch (MalformedURLException e)
            {
                // A URL that cannot be parsed is reported as a connection failure.
                downloadState = ST.CANNOT_CONNECT_TO_SERVER;
                e.printStackTrace();

                setResult(RESULT_CONNECT_FIAL_TO_SERVER, "M:"+e.toString());
                log.Warnning("HttpDownloader> MalformedURLException : "+e.toString());

            }

            catch (IOException e)
            {
                // maybe this error occurs.... when we don't have a permission of storage...

                downloadState = ST.NEED_PERMISSION;

                // Every other I/O error, network failures included, ends here and is reported as
                // NEED_PERMISSION with RESULT_FAIL.
                e.printStackTrace();

                setResult(RESULT_FAIL, "E:"+e.toString());
                log.Warnning("HttpDownloader> IOException : "+e.toString());

            }

            return null;
        }


    private void setUiView()
    {
        setProgbarView();
        setProgInfoText();
    }

    private void setProgbarView()
    {
        // Posting through runOnUiThread is needed because views may only be changed on the UI
        // thread, and this is also called from the background loop.
        if(prog_bar!=null && activity!=null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The maximum is fixed at 100, so progress is the percentage itself.
                    prog_bar.setMax(100);
                    prog_bar.setProgress(progress_percentage);
                }
            });
        }
    }

    private void setProgInfoText()
    {
        if(prog_info_text!=null && activity!=null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Shows bytes received over total, e.g. "3000 / 5000".
                    prog_info_text.setText(current_offet+" / "+src_file_size);
                }
            });
        }
    }

}
