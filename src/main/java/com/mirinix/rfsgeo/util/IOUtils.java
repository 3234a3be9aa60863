/*
 * Reads an InputStream to its end into bytes or text and closes it afterwards, turning read errors
 * into a null result or an IOException.
 */
package com.mirinix.rfsgeo.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils
{
	private static final String TAG = IOUtils.class.getSimpleName();

	/**
	 * charset must be a name that String accepts; an unknown name throws
	 * UnsupportedEncodingException.
	 */
	public static String toString(InputStream inputStream, String charset) throws IOException
	{
		byte[] response = toBytes(inputStream);
		if(response == null)
			throw new IOException("Erro ao ler o conteúdo!");
		return new String(response, charset);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 at end of stream, or 0, and returns null on
	 * a read error. The caller's stream is closed in every case, so it cannot be read afterwards.
	 */
	public static byte[] toBytes(InputStream inputStream)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	
		byte[] buffer = new byte[1024]; 
		int read = 0; 
		try
		{
			while((read  = inputStream.read(buffer)) > 0)
				bos.write(buffer, 0, read); 

			return bos.toByteArray();
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
		finally 
		{
			try
			{
				bos.close();
				inputStream.close();
			}
			catch(IOException e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
}
