/*
 * Converts the app_env string resource into an AmbienteEnum value.
 */
package com.mirinix.rfsgeo.util;

import com.mirinix.rfsgeo.R;

public class Ambiente {
	
	public static AmbienteEnum getAmbiente() {
		return AmbienteEnum.toEnum(Res.getString(R.string.app_env));
	}

}
