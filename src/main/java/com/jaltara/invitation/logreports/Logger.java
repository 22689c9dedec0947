/*
 * Sends each message to Android's logcat and also appends it, with a timestamp, to the file named
 * by Constants.logFileName. d and writeLog add one line per message. e adds the exception message
 * and then one line per stack frame. Every write opens the file in append mode and closes it
 * again, and exceptions from logging are printed and never passed on to the caller.
 */
package com.jaltara.invitation.logreports;

import android.util.Log;

import com.jaltara.invitation.Commons;
import com.jaltara.invitation.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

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

	// Lets Commons trim the log file once it exceeds 26000 lines, otherwise appends the entry.
	public static void removeLines( String TAG,  String Message){

		Log.d(TAG, Message);

		try{
			// The file's lines are counted again on every call. Above 26000 lines this method
			// writes nothing itself and passes the message to Commons.removeLines instead.
			if(Commons.countLines(Constants.logFileName)>26000){
				Commons.removeLines(Constants.logFileName,TAG,Message);
			}
			else
			{
				writeLog(TAG,Message);
			}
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

			// A written line is the local time as dd-MM-yyyy HH:mm:ss, then five spaces, the tag,
			// two spaces and the message.
			DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");		
			Date date = new Date();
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
			// Logcat output has its own try block, so an exception here does not skip the file
			// write below.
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
			// A message-less exception prints as "null" here, because string concatenation turns a
			// null into that text; stack frames follow on separate lines with no timestamp.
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
