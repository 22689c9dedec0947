/*
 * d writes a debug entry to logcat and then to the file through writeLog. e writes the exception's
 * message to logcat, and the message plus every stack frame to the file. Each call opens the file
 * in append mode, writes timestamped lines and closes it again, so no handle is held between
 * calls. Failures are printed and swallowed, so logging never throws to its caller.
 */
package com.synenix.notifications;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static logging helpers that write each entry both to logcat and appended to the module's own
 * log file, Constants.logFileName (the file SendLogs zips). It reads no setting from the database,
 * because the database code logs through it.
 */
public class Logger {

	public static void d( String TAG,  String Message)
	{
		Log.d(TAG, Message);

			try
			{
				writeLog(TAG,Message);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

	}

	public static void writeLog(String TAG,String Message)
	{
		try
		{
			FileWriter fw=new FileWriter(new File(Constants.logFileName),true);
			PrintWriter pw=new PrintWriter(fw);

			// A new SimpleDateFormat on each call avoids sharing that non-thread-safe class
			// between threads.
			DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date date = new Date();
			// Line layout: "dd-MM-yyyy HH:mm:ss", five spaces, tag, two spaces, message.
			pw.println(format.format(date)+"     "+TAG+"  "+Message);
			pw.flush();
			pw.close();
			fw.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void  e(String TAG,Throwable ex)
	{
		try
		{
			// Guarded separately, so a failure in logcat still lets the file entry be written.
			Log.e(TAG, ex.getMessage());
		}
		catch(Exception tex)
		{
			tex.printStackTrace();
		}

		try
		{
			FileWriter fw=new FileWriter(new File(Constants.logFileName),true);
			PrintWriter pw=new PrintWriter(fw);
			DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date date = new Date();
			StackTraceElement[] traces=ex.getStackTrace();
			pw.println(format.format(date)+"     "+TAG+"  "+ex.getMessage());

			for(StackTraceElement specTrace:traces)
			{
				pw.println(specTrace.toString());
			}
			pw.flush();
			pw.close();
			fw.close();
		}
		catch(Exception wex)
		{
			wex.printStackTrace();
		}
	}
}
