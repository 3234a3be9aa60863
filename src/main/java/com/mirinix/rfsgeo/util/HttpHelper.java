/*
 * Sends JSON requests over HttpURLConnection with a fixed Basic authorization header and reads the
 * response body as text; a separate plain GET decodes an image. doGet, doPut and doPost share the
 * same steps: configure the connection, write the body, read the status with one retry, choose the
 * input or error stream by status and read it through IOUtils. Timeouts, unknown hosts and other
 * failures become exceptions with Portuguese messages. doGet and doPost also throw on status 400
 * and above, using the server's detail text, while doPut returns the status in an HttpRetorno for
 * the caller to check.
 */
package com.mirinix.rfsgeo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper
{
	private static final String TAG = HttpHelper.class.getSimpleName();
	/**
	 * In milliseconds, applied to both the connect and the read phase, so each phase can wait up
	 * to 15 seconds.
	 */
	private static int TIMEOUT = 15000;

	public static String doGet(String url, String charset) throws Exception
	{
		Log.i(TAG, ">> Http.doGet: " + url);
		HttpURLConnection conn = null;
		try
		{
			// conecta
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			// Basic scheme: the user:password literal Base64-encoded with NO_WRAP, because a
			// header value must stay on one line.
			conn.setRequestProperty("Authorization", "Basic " + new String(Base64.encode("USUARIO:SENHA".getBytes(), Base64.NO_WRAP)));
			conn.connect();

			int responseCode;
			// If the first getResponseCode call throws an IOException it is asked once more; a
			// second failure reaches the outer catch and becomes a communication error.
			try
			{
				responseCode = conn.getResponseCode();
			}
			catch(IOException e)
			{
				// retry once
				responseCode = conn.getResponseCode();
			}
			Log.i(TAG, "<< Http.doGet: response code: " + responseCode);

			// abre o inputStream
			InputStream in = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();

			// ler o conteudo
			String ret = IOUtils.toString(in, charset);

			// se >= 400 --> exception
			if(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST)
			{
				// From status 400 upward the body came from getErrorStream. For example, a 404
				// with body {"detail":"not found"} ends as AppDemoException "Falha de comunicação:
				// status 404 - not found", while 401 and 403 carry only the detail text.
				String msg = parserErrorDetail(ret);

				if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
					throw new AppDemoException(msg);

				if(responseCode == HttpURLConnection.HTTP_FORBIDDEN)
					throw new AppDemoException(msg);

				throw new AppDemoException("Falha de comunicação: status " + responseCode + " - " + msg);
			}
			else
				Log.d(TAG, "<< Http.doGet: " + ret);

			// fecha o stream
			if(in != null)
				in.close();

			return ret;
		}
		catch(Exception e)
		{
			// nooo... timeout
			if(e instanceof SocketTimeoutException)
			{
				throw new AppDemoException("Falha de comunicação: timeout!");
			}

			// nooo... no connection
			if(e instanceof UnknownHostException)
			{
				throw new AppDemoException("Falha de comunicação: unknownHost!");
			}

			// Rethrown unchanged so the status and detail message built above are not replaced by
			// the generic text below.
			if(e instanceof AppDemoException)
			{
				throw e;
			}

			// outro problema
			throw new AppDemoException("Falha de comunicação!");
		}
		finally
		{
			// Runs on success and on failure, so the connection is released even when an exception
			// is thrown; a failed disconnect is only logged.
			if(!AppDemoUtil.isNullOrEmpty(conn))
				try
				{
					conn.disconnect();
				}
				catch(Exception e)
				{
					Log.e(TAG, "Http conn.disconnect(): " +e.getMessage());
				}
		}
	}

	/**
	 * There is no status check or exception mapping: getInputStream throws an IOException for
	 * error codes, and that exception reaches the caller unwrapped. No authorization header is
	 * sent. Returns null when the body cannot be read or is not a decodable image.
	 */
	public static Bitmap doGetBitmap(String url) throws IOException
	{
		Log.d(TAG, ">> Http.doGet: " +url);
		HttpURLConnection conn = null;
		InputStream in = null;
		byte[] response = null;
		Bitmap bmp = null;
		
		URL uri = new URL(url);
		conn = (HttpURLConnection) uri.openConnection();
		conn.setReadTimeout(TIMEOUT);
		conn.setConnectTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		conn.setDoInput(true);
		conn.connect();

		in = conn.getInputStream();
		response = IOUtils.toBytes(in);
		
		Log.d(TAG, "<< Http.doGet: " +response);
		if(in != null)
			in.close();
		
		if(conn != null)
			conn.disconnect();
		
		if(response != null)
			bmp = BitmapFactory.decodeByteArray(response, 0, response.length);

		return bmp;
	}


	/**
	 * params must not be null, since its text form is taken before anything is sent.
	 */
	public static HttpRetorno doPut(String url, JSONObject params, String charset) throws Exception
	{
		return doPut(url, params.toString(), charset);
	}

	/**
	 * The map is sent as a JSON object, matching the Content-Type header, e.g. {a=1, b="x y"} gives
	 * {"a":"1","b":"x y"}.
	 */
	public static HttpRetorno doPut(String url, Map<String, String> params, String charset) throws Exception
	{
		return doPut(url, new JSONObject(params), charset);
	}

	/**
	 * Never throws on an HTTP error status. For 400 and above, the error body and the code are
	 * returned in the HttpRetorno, so callers must check the code themselves. A null params sends
	 * no body.
	 */
	public static HttpRetorno doPut(String url, String params, String charset) throws Exception
	{
		Log.i(TAG, "Http.doPut: " + url + "?" + params);
		HttpURLConnection conn = null;
		InputStream in = null;

		try
		{
			// conecta
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setRequestProperty("Authorization", "Basic " + new String(Base64.encode("USUARIO:SENHA".getBytes(), Base64.NO_WRAP)));
			conn.connect();

			// envia
			if(params != null)
			{
				OutputStream out = conn.getOutputStream();
				// The body is encoded with the caller's charset while the header declares UTF-8,
				// so callers pass "UTF-8" to keep the two in step.
				out.write(params.getBytes(charset));
				out.flush();
				out.close();
			}

			int responseCode;
			try
			{
				responseCode = conn.getResponseCode();
			}
			catch(IOException e)
			{
				// retry once
				responseCode = conn.getResponseCode();
			}
			Log.i(TAG, "<< Http.doPut: response code: " + responseCode);

			// abre o inputStream
			in = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();

			// ler o conteudo
			String ret = IOUtils.toString(in, charset);

			// busca o retorno
			Log.i(TAG, "["+conn.getResponseCode() +" - " +conn.getResponseMessage() +"]");
			Log.i(TAG, "["+ret +"]");

			HttpRetorno retorno = new HttpRetorno();
			retorno.setRetorno(ret);
			retorno.setResponseCode(responseCode);

			// fecha o stream
			if(in != null)
				try
				{
					in.close();
				}
				catch(Exception e)
				{
					Log.e(TAG, "Http in.close(): " + e.getMessage());
				}

			return retorno;
		}
		catch(Exception e)
		{
			// nooo... timeout
			if(e instanceof SocketTimeoutException)
				throw new AppDemoException("Falha de comunicação: timeout!");

			// nooo... no connection
			if(e instanceof UnknownHostException)
				throw new AppDemoException("Falha de comunicação: unknownHost!");

			if(e instanceof AppDemoException)
				throw e;

			// outro problema
			throw new AppDemoException("Falha de comunicação!");
		}
		finally
		{
			if(!AppDemoUtil.isNullOrEmpty(conn))
				try
				{
					conn.disconnect();
				}
				catch(Exception e)
				{
					Log.e(TAG, "Http conn.disconnect(): " + e.getMessage());
				}
		}
	}

	/**
	 * params must not be null, since its text form is taken before anything is sent.
	 */
	public static String doPost(String url, JSONObject params, String charset) throws Exception
	{
		return doPost(url, params.toString(), charset);
	}
	
	public static String doPost(String url, Map<String, String> params, String charset) throws Exception
	{
		return doPost(url, new JSONObject(params), charset);
	}

	/**
	 * Returns the response body for codes below 400. Code 401 becomes UserNotAuthorizedException
	 * and 403 becomes UserForbiddenException, both with the server's detail text. Other error
	 * codes become an AppDemoException with the status and detail. A failure that matches none of
	 * the checks below ends as a plain Exception.
	 */
	public static String doPost(String url, String params, String charset) throws Exception
	{
		Log.i(TAG, "Http.doPost: " + url + "?" + params);
		HttpURLConnection conn = null;
		InputStream in = null;
		
		String strResposta = null;

		try
		{
			// conecta
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setRequestProperty("Authorization", "Basic " + new String(Base64.encode("USUARIO:SENHA".getBytes(), Base64.NO_WRAP)));
			conn.connect();

			// envia
			if(params != null)
			{
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes(charset));
				out.flush();
				out.close();
			}

			int responseCode;
			try
			{
				responseCode = conn.getResponseCode();
			}
			catch(IOException e)
			{
				// retry once
				responseCode = conn.getResponseCode();
			}
			Log.i(TAG, "<< Http.doPost: response code: " + responseCode);

			// abre o inputStream
			in = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();

			// ler o conteudo
			strResposta = IOUtils.toString(in, charset);

			// se >= 400 --> exception
			if(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST)
			{
				String msg = parserErrorDetail(strResposta);

				if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
					throw new UserNotAuthorizedException(msg);

				if(responseCode == HttpURLConnection.HTTP_FORBIDDEN)
					throw new UserForbiddenException(msg);

				throw new AppDemoException("Falha de comunicação: status " + responseCode + " - " + msg);
			}
			else
			{// busca o retorno
				Log.i(TAG, "["+conn.getResponseCode() +" - " +conn.getResponseMessage() +"]");
				Log.i(TAG, "["+strResposta +"]");
			}
		}
		catch(Exception e)
		{
			// nooo... timeout
			if(e instanceof SocketTimeoutException)
			{
				throw new AppDemoException("Falha de comunicação: timeout!");
			}

			// nooo... no connection
			if(e instanceof UnknownHostException)
			{
				throw new AppDemoException("Falha de comunicação: unknownHost!");
			}

			if(e instanceof AppDemoException)
			{
				throw e;
			}
			
			if(e instanceof UserNotAuthorizedException)
			{
				throw e;
			}
			
			if(e instanceof UserForbiddenException)
			{
				throw e;
			}

			throw new Exception("Falha de comunicação!");// outro problema
		}
		finally
		{
			// Runs on every path; close and disconnect failures are only logged, so they cannot
			// hide the result or the exception already being thrown.
			if(in != null)// fecha o stream
				try
				{
					in.close();
				}
				catch(Exception e)
				{
					Log.e(TAG, "Http in.close(): " + e.getMessage());
				}
			if(!AppDemoUtil.isNullOrEmpty(conn))
				try
				{
					conn.disconnect();
				}
				catch(Exception e)
				{
					Log.e(TAG, "Http conn.disconnect(): " + e.getMessage());
				}
		}

		return strResposta;
	}
	
	/**
	 * Reads the "detail" field of a JSON error body, so {"detail":"token expired"} gives "token
	 * expired". A null body, a body that is not JSON or one without that key yields "...". Every
	 * parse problem is swallowed, so despite its throws clause it never throws.
	 */
	private static String parserErrorDetail(String str) throws JSONException
	{
		String msg = "...";
		try
		{
			JSONObject jobj = new JSONObject(str);
			msg = jobj.getString("detail");
		}
		catch(Exception e)
		{
			// nada...
		}

		return msg;
	}

	private static String getQueryString(Map<String, String> params, String charset) throws java.io.IOException
	{
		if(params == null || params.size() == 0)
			return null;

		String ret = null;

		Set<String> keys = params.keySet();
		for(String k : keys)
		{
			Object obj = params.get(k);
			if(obj != null)
			{
				String v = obj.toString();
				if(charset != null)
					v = URLEncoder.encode(v, charset);

				ret = (ret == null ? "" : ret + "&") + k + "=" + v;
			}
		}

		return ret;
	}
	
	/**
	 * Joins k=v pairs with "&" in the map's iteration order and URL-encodes the values, but not
	 * the keys, when a charset is given. For example, {a=1, b="x y"} with UTF-8 gives "a=1&b=x+y".
	 * Null values are skipped, and an empty map, or one whose values are all null, returns null.
	 */
	public static String getQueryStringSignal(Map<String, String> params, String charset) throws java.io.IOException
	{
		if(params == null || params.size() == 0)
			return null;

		String ret = null;

		Set<String> keys = params.keySet();
		for(String k : keys)
		{
			Object obj = params.get(k);
			if(obj != null)
			{
				String v = obj.toString();
				if(charset != null)
					v = URLEncoder.encode(v, charset);

				ret = (ret == null ? "" : ret + "&") + k + "=" + v;
			}
		}

		return ret;
	}
}
