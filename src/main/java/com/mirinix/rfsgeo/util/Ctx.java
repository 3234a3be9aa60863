package com.mirinix.rfsgeo.util;

import android.content.Context;

/**
 * Singleton que guarda o Context da aplicação, para uso onde não há Activity.
 */
public class Ctx {

	private static Ctx instance = null;

	private Context context;

	public static Ctx getInstance() {
		if (instance == null)
			instance = new Ctx();
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
