/*
 * Loads a remote resource into memory as raw bytes on an AsyncTask worker thread and reports
 * progress and the outcome through an optional CALLBACK. startRead stores the base URL and file
 * name, then starts the task. doInBackground first asks the server for the content length with one
 * connection. It then opens a second connection and copies the body into readed_text, publishing
 * percentage, offset and size. The outcome is recorded in act, RESULT_CODE and RESULT_STR, and
 * onPostExecute hands act to callback.onFinish; any callback hook that fires while callback is
 * still null is silently skipped.
 */
package com.evtatia.tools;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpTextReader extends AsyncTask<String, Integer, Void> {
	/**
	 * Each RESULT_* code from 0 to 7 is also an index into result_str_arr, which is how
	 * setResult(int) finds its text; RESULT_NONE (-1) has no entry.
	 */
	public static  final int RESULT_SUCCESS     = 0;                ///< 성공
	public static  final int RESULT_FAIL        = 1;
	public static  final int RESULT_NONE        = -1;               ///< none
	public static final int RESULT_NOT_FINDED = 2;
	public static final int RESULT_UNKNOWN = 3;
	public static final int RESULT_NETWORK_FAIL_IMMEDIATE = 4;
	public static final int RESULT_WRITE_LOCALDISK = 5;
	public static final int RESULT_CONNECT_FIAL_TO_SERVER = 6;
	public static final int RESULT_DISK_NOT_ENOUGH = 7;
	
	/**
	 * The order must match the RESULT_* values; a new code needs its text appended at the same
	 * index, or setResult(int) will show the wrong message.
	 */
	public static String[] result_str_arr = {
		  "Success"	                          /// 0
		, "Fail"
		, "Can't find.."
		, "Unknown fail.."
		, "Currently Network fail.."
		, "Write fail to local disk.."          /// 5
		, "Fail connect to server.."
		, "Not enough disk space.."
	};
	
	public enum ST{
		NONE
		, UNKNOWN
	  , GET_SIZE
	  , GET_DATA
	  , DOWNLOAD_START
	  , DOWNLOADING
	  , DOWNLOAD_FINISH         ///< 완료
	  , DOWNLOAD_FAIL
	  , DOWNLOAD_CANCEL         ///< 취소 
	  , WRITE_FAIL_TO_DISK
	  , NOT_ENOUGH_DISK
		, CANNOT_CONNECT_TO_SERVER
		, NEED_PERMISSION
	};
	
	private String  DOWN_URL       = "";            ///< 다운로드 받을 서버 경로
	private String  FILE_NAME      = "";            ///< 다운로드 받을 파일 이름
	/**
	 * Written by onPreExecute, doInBackground and onCancelled, and passed to callback.onFinish by
	 * onPostExecute.
	 */
	private ST      act            = ST.NONE;
	public Activity activity = null;     ///< 부모액티비티 변수
	/**
	 * Starts at -1, the RESULT_NONE value, until doInBackground or getFileSize records an outcome.
	 */
	public int RESULT_CODE = -1;
	public String RESULT_STR  = "";

	public String SRC_URL  = "";      ///< 원격 경로 (다운 로드)
	public String SRC_FILE = "";      ///< 원격 파일
	/**
	 * Holds the length from getFileSize; a value of zero or less stops doInBackground before any
	 * body is read.
	 */
	public int    src_file_size = 0;
	public int    progress_percentage = 0;
	public int    current_offet = 0;
	
	/**
	 * Codes outside the table, such as -1 or 8, leave RESULT_STR empty rather than throwing.
	 */
	public void setResult(int code) {
		RESULT_CODE = code;
		if( RESULT_CODE >= 0 && RESULT_CODE < result_str_arr.length )
			RESULT_STR = result_str_arr[RESULT_CODE];
		else
			RESULT_STR = "";
	}
	
	/**
	 * Used where exception text or a built message should replace the table text.
	 */
	public void setResult(int code, String msg) {
		RESULT_CODE = code;
		RESULT_STR  = msg;
	}
	
	/**
	 * Returns the Content-Length of the resource; HttpURLConnection.getContentLength gives -1 when
	 * the header is absent, and this method also returns -1 for a malformed URL or null connection
	 * and -2 for an IOException.
	 */
	private int getFileSize(String url) {
		int file_size = -1;
		try {
			URL conurl     = new URL( url);
			HttpURLConnection con = (HttpURLConnection) conurl.openConnection();
			
			if( con == null ) {
				log.Warnning("[ERROR] HttpTextReader> = URL connection fail,.. =");
				return -1;
			}
			
			con.setRequestProperty("Range", "bytes=0-");
			con.connect();
			file_size = con.getContentLength();
			con.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			setResult(RESULT_FAIL ,e.toString());
			log.Warnning("[ERROR] HttpTextReader> request file  failed... 0000");
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_FAIL, e.toString() );
			log.Warnning("[ERROR] HttpTextReader> check wi-fi or internet on???");
			return -2;
		}
		log.Cat("[SUCCESS] HttpDownloader> request file size ["+file_size);
		return file_size;
	}
	
	public boolean startRead(String in_url, String in_file) {
		SRC_URL = in_url;
		SRC_FILE = in_file;
		execute(SRC_URL+"/"+SRC_FILE);
		return true;
	}

	///< background 작업이 취소 되었을 경우...
	protected void onCancelled() {
		// act is set before the callback runs, so the listener already sees DOWNLOAD_CANCEL.
		act = ST.DOWNLOAD_CANCEL;
		super.onCancelled();
		if( callback != null )
			callback.onCancel();
	}

	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
		if( callback != null )
			callback.onFinish(act);
	}

	protected void onPreExecute() {
		act = ST.DOWNLOAD_START;
		super.onPreExecute();
		if( callback != null )
			callback.onPreExecute();
	}

	/**
	 * doInBackground always publishes three values in this order: percentage, bytes received so
	 * far, and total size.
	 */
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if( callback != null )
			callback.changeProgress(progress[0], progress[1], progress[2]);
	}

	protected Void doInBackground(String... sPath) {
		progress_percentage = 0;
		
		// 파일 사이즈를 먼저 가져 오는 코드
		int total_file_size = getFileSize(sPath[0].toString());
		src_file_size = total_file_size;
		// Covers the -1 and -2 error returns as well as a zero or missing length, so no buffer is
		// ever allocated with a non-positive size.
		if( total_file_size <= 0 ) {
			String errMsg = "[ERROR] HttpTextReader> Failed to get file size! "
				+       total_file_size;
			log.Warnning(errMsg);
			act = ST.DOWNLOAD_FAIL;
			setResult(RESULT_FAIL, errMsg);
			return null;
		}
		
		long startOffset       = 0;     ///< 오프셋, 시작점
		URL url;
		HttpURLConnection con;
		InputStream input = null;

		try {
			url            = new URL( sPath[0].toString());
			con            = (HttpURLConnection) url.openConnection();
			
			if( con == null ) {
				log.Warnning("[ERROR] HttpTextReader> = URL connection fail,.. =");
				act = ST.CANNOT_CONNECT_TO_SERVER;
				setResult(RESULT_CONNECT_FIAL_TO_SERVER);
				return null;
			}
			// startOffset is always 0 here, so this requests the whole body, the same as in
			// getFileSize.
			con.setRequestProperty("Range", "bytes=" + startOffset + "-");
			con.connect();
			input = con.getInputStream();
			// The buffer is sized from the reported length; any bytes the server sends beyond it
			// are dropped by the bounds check in the copy loop.
			readed_text = new byte[src_file_size];

			byte[] buffer  = new byte [2048];
			long downsize_total = 0;

			while (true ) {
				int downsize_pack = input.read(buffer);
				// The loop only leaves normally once the full length has arrived, so an end of
				// stream (-1) before that is reported as RESULT_NETWORK_FAIL_IMMEDIATE.
				if( downsize_pack <= 0 ) {
					log.Warnning("HttpTextReader> continue ["+downsize_total+"/"+src_file_size+"]");
					setResult(RESULT_NETWORK_FAIL_IMMEDIATE);
					act = ST.CANNOT_CONNECT_TO_SERVER;
					input.close();
					con.disconnect();
					return null;
				}
				for(int i=0;i<downsize_pack; ++i) {
					if( ( downsize_total+i ) < readed_text.length ) {
						readed_text[(int)downsize_total + i] = buffer[i];
					}
				}
				downsize_total += downsize_pack;

				// For example, 3000 of 8000 bytes gives 37.5, which the int cast truncates to 37.
				progress_percentage = (int)( ( (double)downsize_total / (double)total_file_size ) * 100.0 );
				current_offet = (int)downsize_total;
				
				publishProgress(progress_percentage, current_offet, src_file_size);
				
				// Receiving at least the reported length is the only path that sets
				// DOWNLOAD_FINISH and RESULT_SUCCESS.
				if( downsize_total >= total_file_size ) {
					act = ST.DOWNLOAD_FINISH;
					setResult(RESULT_SUCCESS);
					input.close();
					con.disconnect();
					log.Cat("HttpTextReader> end of background doing------------------------");
					return null;
				}
			}

		} catch (MalformedURLException e) {
			act = ST.CANNOT_CONNECT_TO_SERVER;
			e.printStackTrace();
			setResult(RESULT_CONNECT_FIAL_TO_SERVER, "M:" + e.toString() );
			log.Warnning("HttpTextReader> MalformedURLException : "+e.toString());
		} catch (IOException e){
			act = ST.UNKNOWN;
			e.printStackTrace();
			setResult(RESULT_FAIL, "E:" + e.toString());
			log.Warnning("HttpTextReader> IOException : "+e.toString());
		}

		return null;
	}

	/**
	 * Only complete when act ends as DOWNLOAD_FINISH; on other outcomes it may be null or partly
	 * filled.
	 */
	public byte[] readed_text = null;

	///< 콜백을 등록 하면 외부 목적에 따라서 인터페이스 연동이 용이함.
	public interface CALLBACK {
		void onPreExecute();

		void onFinish(HttpTextReader.ST finish_val);

		void onCancel();

		/**
		 * Receives, in order, the truncated percentage, bytes received so far, and the length from
		 * getFileSize.
		 */
		void changeProgress(int total_percentage, int current_offset, int total_byte_size);
	}
	
	public CALLBACK	callback = null;
	
}
