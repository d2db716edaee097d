/*
 * Reads a raw resource, given by its id, as UTF-8 text and joins the lines with their line breaks
 * removed, so a JSON resource comes back as one string.
 */
package com.solreren.setting.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileUtils {
	
	public static String readJsonFile(Context context, int fileId){
		StringBuilder sb = new StringBuilder();
		InputStream io = context.getResources().openRawResource(fileId);
		InputStreamReader inputReader = null;
		BufferedReader buffReader = null;
		try {
			inputReader = new InputStreamReader(io,"UTF-8");
			buffReader = new BufferedReader(inputReader);  
			String line;  
			//分行读取  
			while (( line = buffReader.readLine()) != null) {  
			    sb.append(line);  
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				io.close();
				inputReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
