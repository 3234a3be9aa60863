/*
 * Static helpers for blank checks, number and yes/no conversions, phone masking, accent removal,
 * date validation, connectivity checks and SHA-256 hashing. Several of them, such as
 * valueIfInteger, isValidDate and gerarToken, catch their own errors and return a fallback value
 * instead of throwing, and several rely on isNullOrEmpty.
 */
package com.mirinix.rfsgeo.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * Classe utilitária da aplicação
 *
 */

public class AppDemoUtil {	
	
	/**
	 * Método que valida se o objeto é nulo ou está vazio
	 * @param object Objeto à ser validado
	 * @return boolean
	 */
	public static boolean isNullOrEmpty(Object object){
		if("".equals(object)){
			return true;
		}
		
		if(object == null){
			return true;
		}
		
		// Objects of any type are judged by their toString() text, and trim() makes
		// whitespace-only text such as "  " empty, while a Date gives false because its text is
		// not blank.
		if((object.toString().trim()).equals("")){
			return true;
		}
		
		return false;
	}
	
	@SuppressWarnings({ "unused"})
	public static int valueIfInteger(String s, int defaultValue) {
		int retorno = defaultValue;
		try
		{
			// Any parse failure, including null or text like "12a", leaves the default in place;
			// for example valueIfInteger("12a", 0) returns 0.
			retorno = Integer.parseInt(s);
		}
		catch( Exception e)
		{
			
		}
		return retorno;
	}

	/**
	 * Método que coloca mascara no número do telefone passado
	 * @param numero Número do telefone
	 * @return Número do telefone com mascara ou sem mascara, dependendo do tamanho
	 */
	public static String colocaMascaraTelefone(String numero){
		if(!AppDemoUtil.isNullOrEmpty(numero)){
			// Ten digits turn "1134567890" into "(11)3456-7890"; eleven put five digits before the
			// dash, so "11934567890" becomes "(11)93456-7890". Other lengths, null and blank input
			// come back unchanged.
			if(numero.length() == 10){
				numero = "(" + numero.substring(0, 2) + ")" + numero.substring(2, 6) + "-" + numero.substring(6, 10);
			}else if(numero.length() == 11){
				numero = "(" + numero.substring(0, 2) + ")" + numero.substring(2, 7) + "-" + numero.substring(7, 11);
			}
		}
		return numero;
	}

	public static String removerAcentos(String str) {
		// NFD splits each accented letter into its base letter plus combining marks, which the
		// pattern then strips, so "ção" becomes "cao".
		String normalized = Normalizer.normalize(str, Normalizer.Form.NFD);
		// Remove as marcas diacríticas combinantes geradas pela normalização NFD
		Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		return pattern.matcher(normalized).replaceAll("");
	}

	public static String removerAcentos2(String str) {
		return str.replaceAll("[\ufffd\ufffd\ufffd\ufffd\ufffd]", "A").replaceAll("[\ufffd\ufffd\ufffd\ufffd\ufffd]", "a").replaceAll("[\ufffd\ufffd\ufffd\ufffd]", "E").replaceAll("[\ufffd\ufffd\ufffd\ufffd]", "e")
				.replaceAll("\ufffd\ufffd\ufffd\ufffd", "I").replaceAll("\ufffd\ufffd\ufffd\ufffd", "i").replaceAll("[\ufffd\ufffd\ufffd\ufffd\ufffd]", "O").replaceAll("[\ufffd\ufffd\ufffd\ufffd\ufffd]", "o")
				.replaceAll("[\ufffd\ufffd\ufffd\ufffd]", "U").replaceAll("[\ufffd\ufffd\ufffd\ufffd]", "u").replaceAll("\ufffd", "C").replaceAll("\ufffd", "c")
				.replaceAll("[\ufffd\ufffd]", "y").replaceAll("\ufffd", "Y").replaceAll("\ufffd", "n").replaceAll("\ufffd", "N");
	}

	
	public static boolean simNaoToBoolean(String valor) {
		// Only "S" or "s" gives true; null and any other text give false.
		return "S".equalsIgnoreCase(valor);
	}
	
	public static Integer booleanToNumber(boolean valor) {
		Integer i = 0;
		if (valor) {
			i = 1;
		} else {
			i = 0;
		}
		return i;
	}
	
	public static Boolean numberToBoolean(Integer numero){
		// True only for 1; a null argument throws NullPointerException.
		return numero.equals(1);
	}
	public static Boolean numberToBoolean(String numero){
		return numero.equals("1");
	}
	
	public static boolean isValidDate(String date){
		if(isNullOrEmpty(date)==false){
			try{
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				// Strict parsing rejects out-of-range fields such as "31/02/2020" instead of
				// rolling them into March; blank input skips parsing and returns false.
				format.setLenient(false);
				format.parse(date);
				return true;
			}catch(Exception e){
			}
		}
		return false;
	}	

	/**
	 * Método que verifica se há uma conexão ativa via rede ou wifi
	 * devolve true se houver uma conexão e false se não houver nenhuma
	 * @param activity
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
        	return false;
        } else {
            // Returns true as soon as any reported network is CONNECTED; a missing service or info
            // array counts as no connection.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info == null)
            	return false;
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED)  {
                	return true;
                }
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean isConnectingToInternet(Context ctx){
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// From API 21 each Network is queried; older releases use getAllNetworkInfo and log the
		// connected network's type name. Both branches end in the log line and false when nothing
		// is connected.
		if (Build.VERSION.SDK_INT >= 21) 
		{
	        Network[] networks = connectivity.getAllNetworks();
	        for ( Network network : networks ) {
	  
	            if ( connectivity.getNetworkInfo( network ).getState().equals( NetworkInfo.State.CONNECTED ) ) {
	                return true;
	            }
	        }
		} 
		else 
		{
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo anInfo : info)
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED)
                    {
                        Log.i("Network", "NETWORK NAME: " + anInfo.getTypeName());
                        return true;
                    }

		    }
		}
		Log.i("Network", "Nenhuma conexao de rede dispoivel...");

    return false;
	}
	
	
	public static String gerarToken(String text){
		try {
		    MessageDigest digest = MessageDigest.getInstance("SHA-256");
		    byte[] hash = digest.digest(text.getBytes("UTF-8"));
		 
		    StringBuilder h = new StringBuilder();
		    for (byte b : hash) {
		        // Masking with 0xFF turns the signed byte into 0 to 255, so -1 prints as "FF"; the
		        // 32-byte digest yields 64 uppercase hex characters. Any exception, including one
		        // from a null text, returns "".
		        h.append(String.format("%02X", 0xFF & b));
		    }
		     
		    return h.toString();
		}catch (Exception ex) {
			return "";
		}
	}

	public static String booleanToSimNao(boolean b) {
		if (b)
			return "S";
		else
			return "N";
	}

	public static String ifNull(String valor, String valorSeNull) {
		return (valor == null ? valorSeNull : valor);
	}	

}
