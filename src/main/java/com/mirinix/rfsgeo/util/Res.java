/*
 * Looks up string, integer and string-array resources by id through the application context, so
 * code without an Activity can read them; an unknown id throws Resources.NotFoundException.
 */
package com.mirinix.rfsgeo.util;

public class Res
{

	public static String getString(int idString)
	{
		return AppDemoApplication.getInstance().getApplicationContext().getResources().getString(idString);
	}

	public static int getInteger(int idInteger)
	{
		return AppDemoApplication.getInstance().getApplicationContext().getResources().getInteger(idInteger);
	}

	public static String[] getStringArray(int idArray)
	{
		return AppDemoApplication.getInstance().getApplicationContext().getResources().getStringArray(idArray);
	}


}
