package com.mirinix.rfsgeo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Classe utilitária para data da aplicação
 *
 */

public class DateUtil {
	
	/**
	 * Retorna uma data formatada em String
	 * @param objeto Objeto para ser transformado em data
	 * @return Data formatada
	 */
	public static String dateTimeToString(Object objeto, String pattern){	
		// Null or blank input gives "". If nothing parses or formats, the input's toString is
		// returned in upper case.
		String dataFormatada = "";		
		if(AppDemoUtil.isNullOrEmpty(objeto) == false){
			dataFormatada = objeto.toString();
			
			// A Date (a Timestamp too) is taken as it is, so its time is kept.
			Date data = objeto instanceof Date ? (Date)objeto : null;
			
			if(AppDemoUtil.isNullOrEmpty(data)){				
				try{
					SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
					// parse reads only a prefix, so the text "2020-05-03 10:15" matches here and
					// its time part is dropped.
					data = dt.parse(objeto.toString());
				}catch (Exception e) {
				}
			}
			
			if(AppDemoUtil.isNullOrEmpty(data)){				
				try{
					SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
					data = dt.parse(objeto.toString());
				}catch (Exception e) {
				}
			}
			
			if(AppDemoUtil.isNullOrEmpty(data)){	
				try{
					// Types other than Date throw ClassCastException, which is caught.
					data = (Date)objeto;
				}catch (Exception e) {
				}							
			}
						
			try{				
				// An invalid pattern throws IllegalArgumentException. It is caught and the
				// toString value is kept.
				SimpleDateFormat df = new SimpleDateFormat(pattern);
				
				if(AppDemoUtil.isNullOrEmpty(data) == false)
					dataFormatada = df.format(data);
				else
					dataFormatada = df.format((Date)objeto);
			}catch (Exception e) {
			}						
		}
		// Upper-casing also affects month and day names produced by patterns such as "MMM".
		return dataFormatada.toUpperCase();
	}
	
	/**
	 * Retorna uma data formatada em String
	 * @param objeto Objeto para ser transformado em data
	 * @return Data formatada
	 */
	public static String dateTime2ToString(Object objeto, String pattern){	
		// Same steps and same result as dateTimeToString.
		String dataFormatada = "";		
		if(AppDemoUtil.isNullOrEmpty(objeto) == false){
			dataFormatada = objeto.toString();
			
			Date data = objeto instanceof Date ? (Date)objeto : null;
			
			if(AppDemoUtil.isNullOrEmpty(data)){				
				try{
					SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
					data = dt.parse(objeto.toString());
				}catch (Exception e) {
				}
			}
			
			if(AppDemoUtil.isNullOrEmpty(data)){				
				try{
					SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
					data = dt.parse(objeto.toString());
				}catch (Exception e) {
				}
			}
			
			if(AppDemoUtil.isNullOrEmpty(data)){	
				try{
					data = (Date)objeto;
				}catch (Exception e) {
				}							
			}
						
			try{				
				SimpleDateFormat df = new SimpleDateFormat(pattern);
				
				if(AppDemoUtil.isNullOrEmpty(data) == false)
					dataFormatada = df.format(data);
				else
					dataFormatada = df.format((Date)objeto);
			}catch (Exception e) {
			}						
		}
		return dataFormatada.toUpperCase();
	}

	/**
	 * Retorna uma String como Date
	 * @param strDate String que será formatada
	 * @param format Formato utilizado
	 * @return Data formatada
	 * @throws Exception
	 */
	public static Date stringToDate(String strDate, String format) throws Exception{		
		 Date retorno = null;		 
		 // Null or "" gives null. Blank text such as " " still reaches parse and throws
		 // ParseException.
		 if(strDate != null && strDate.equals("") == false){ 
			 try {
				 SimpleDateFormat dt = new SimpleDateFormat(format);
				 retorno = dt.parse(strDate);				 
			 }catch (ParseException e) {
				throw e;				
			 }
		 }			 
		 return retorno;
	}


	public static String dataPorExtenso(Date data, Boolean diasEmPortugues) {
		// "---" is returned for a null date, because setTime throws and the exception is caught.
		String retorno = "---";
		GregorianCalendar gc = new GregorianCalendar();
		try {
			gc.setTime(data);
			
			switch (gc.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					retorno = ("DOM");
					break;
				case Calendar.MONDAY:
					retorno = ("SEG");
					break;
				case Calendar.TUESDAY:
					retorno = ("TER");
					break;
				case Calendar.WEDNESDAY:
					retorno = ("QUA");
					break;
				case Calendar.THURSDAY:
					retorno = ("QUI");
					break;
				case Calendar.FRIDAY:
					retorno = ("SEX");
					break;
				case Calendar.SATURDAY:
					retorno = ("SAB");
					break;
			}
					
			SimpleDateFormat formatadorMes = new SimpleDateFormat("MMMM");
			SimpleDateFormat formatadorDia = new SimpleDateFormat("dd");
			SimpleDateFormat formatadorAno = new SimpleDateFormat("yyyy");
			// "hh" is a 12-hour clock with no AM/PM marker, so 14:30 prints as "02:30".
			SimpleDateFormat formatadorHoras = new SimpleDateFormat("hh:mm");
			
			// Example: a Sunday the 3rd at 14:30 gives "DOM, 03 DE <MONTH> DE <YEAR>  02:30". The
			// month name follows the default locale.
			String hoje = (retorno + ", "+formatadorDia.format(data)+" DE "+formatadorMes.format(data)+" DE "+formatadorAno.format(data)+"  "+formatadorHoras.format(data));
			
			retorno = hoje;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retorno.toUpperCase();
	}	

	public static Date addHora(Date dataAdicao, Integer countHora){
		Calendar cal = Calendar.getInstance();
		cal.setTime(dataAdicao);
		// A negative count subtracts hours. Calendar normalizes any overflow into the day, month
		// and year.
		cal.add(Calendar.HOUR_OF_DAY, countHora);
		
		return cal.getTime();
	}
	
	
	public static Date addDia(Date dataAdicao, Integer countDia){
		Calendar cal = Calendar.getInstance();
		cal.setTime(dataAdicao);
		// Adding days keeps the local wall-clock time, so across a daylight-saving change one day
		// can be 23 or 25 hours.
		cal.add(Calendar.DAY_OF_MONTH, countDia);
		
		return cal.getTime();
	}
	
	/**
		@param dataMenor data/hora menor
		@param dataMaior data/hora maior
		@return diferenca entre as duas datas em minutos
	 */
	public static Double diferencaEntreDatasEmMinutos(Date dataMenor, Date dataMaior) {
		// The result is negative when dataMaior is earlier, and fractions are kept: 90,000 ms
		// gives 1.5.
		double diff = (dataMaior.getTime() - dataMenor.getTime());		
		return (diff / 1000 / 60);
	}

	/**
		@param dataMenor data/hora menor
		@param dataMaior data/hora maior
		@return diferenca entre as duas datas em dias
	 */
	public static Double diferencaEntreDatasEmDias(Date dataMenor, Date dataMaior) {
		// This is elapsed milliseconds, not calendar days: 36 hours gives 1.5, and a
		// daylight-saving day gives about 0.96 or 1.04.
		double diff = dataMaior.getTime() - dataMenor.getTime();
		return (diff / 1000 / 60 / 60 / 24);
	}
	
	/**
		@param data1 data/hora menor
		@param data2 data/hora maior
		@return diferenca absoluta entre as duas datas em minutos
	 */
	public static double diferencaAbsolutaEntreDatasEmMinutos(Date data1, Date data2) {
		// Taking the absolute value makes the argument order irrelevant.
		double diff = diferencaEntreDatasEmMinutos(data1, data2);
		return Math.abs(diff);
	}

	/**
	 * Zera a hora da data informada
	 * @param data
	 */
	public static Date zerarHora(Date data){
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		
		// Midnight is computed in the default time zone.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		Date dataRetorno = cal.getTime();
		
		return dataRetorno;
	}	
	
	/**
	 * Verifica se as datas são do mesmo dia
	 * @param date1 Data 01
	 * @param date2 Data 02
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("isSameDay Date: as datas nao podem ser nulas");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}
	
	/**
	 * Verifica se as datas são do mesmo dia
	 * @param cal1 Data 01
	 * @param cal2 Data 02
	 * @return Um booleano onde true significa que as datas são do mesmo dia e false senão
	 */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("isSameDay Calendar: as datas nao podem ser nulas");
        }
        // Comparing ERA keeps year 1 AD and year 1 BC apart. Day of year is read in each
        // calendar's own time zone.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                          cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                          cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }	
    
	
    /**
     * Retorna um booleano onde true significa que a data informada é igual a data atual do sistema.
     * @param date Data que sera comparada
     * @return Um booleano onde true significa que a data informada é igual a data atual do sistema e false senão
     */
	public static boolean isToday(Date date) {
		// Throws IllegalArgumentException on null, like isSameDay.
		return isSameDay(date, Calendar.getInstance().getTime());
	}

	/**
	 * Retorna um booleano onde true significa que a calendar é igual a data atual do sistema.
	 * @param cal Calendar que sera comparado
	 * @return Um booleano onde true significa que a calendar é igual a data atual do sistema e false senão
	 */
	public static boolean isToday(Calendar cal) {
		return isSameDay(cal, Calendar.getInstance());
	}
	
}
