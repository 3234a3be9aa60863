package com.mirinix.rfsgeo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;

import java.text.MessageFormat;

/**
 * Static helpers for the package version and device details.
 */
public class AppInfo {

    /**
     * <br/>Metodo para pegar a versionName e a descrição do tipo de ambiente criado.
     */
    public static String getVersaoAmbiente() {
        // The resource pattern receives the version name as {0} and the environment description as
        // {1}.
        return MessageFormat.format(Res.getString(R.string.mensagemVersaoAmbiente), getVersionName(),
                Ambiente.getAmbiente().getDescricao());
    }

    /**
     * <br/>Metodo para pegar a versionName do aplicativo
     */
    public static String getVersionName() {
        PackageInfo pi = AppInfo.getPackageInfo();
        // "-1" means the package info could not be read.
        return pi != null ? pi.versionName : "-1";
    }

    /**
     * <br/>Verifica o package_name e outras informações do aplicativo (pacote) instalado.
     */
    private static PackageInfo getPackageInfo() {
        Context context = Ctx.getInstance().getContext();

        PackageInfo pi = null;
        try {
            // Flags 0 asks only for the basic fields. If the lookup fails, the result is null.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi;
    }

    /**
     * <br/>Metodo para pegar a string que define a versão do SO do dispositivo
     */
    public static String getVersaoSO() {
        return Build.VERSION.RELEASE;
    }

    /*Monta as informações adicionais do dispositivo para o controle do eletrônico*/
    public static String getInfoAdicionalDispositivo(){
        // If counting fails, the count falls back to 0, so the info string is always built.
        Integer qtdEmpregados = 0;
        try{
            qtdEmpregados = ControleAplicativo.getInstance().countEmpregados();
        }catch (Exception e){
            qtdEmpregados = 0;
        }

        String so          = "so:" + getPlataforma();
        String versaoSO    = ";vSO:"   + getVersaoSO();
        String versaoApp   = ";vApp:"  + getVersionName();
        String usaDigital  = ";usaDigital:"   + PrefsController.getFingerPrintOk(Ctx.getInstance().getContext());
        String quantEmpreg = ";qtdEmp:" + qtdEmpregados.toString();
        String homeMulti   = ";homeMulti:" + PrefsController.getIsHomeMultiusuario(Ctx.getInstance().getContext());
        String marcHoje    = ";marcHoje:" + PrefsController.getSomenteMarcHoje(Ctx.getInstance().getContext());
        String uuidEquipto = ";uuid:"   + PrefsController.getUUIDEqpto(Ctx.getInstance().getContext());
        // Result is a fixed sequence of key:value pairs separated by ';', starting with
        // "so:Android;vSO:". Values are appended without escaping.
        return so + versaoSO + versaoApp + usaDigital + quantEmpreg + homeMulti + marcHoje + uuidEquipto;
    }

    /**
     * <br/>Metodo para pegar o versionCode do aplicativo
     */
    public static int getVersionCode() {
        PackageInfo pi = AppInfo.getPackageInfo();
        // 0 means the package info could not be read.
        return pi != null ? pi.versionCode : 0;
    }

    /**
     * <br/>Metodo para pegar a String que identifica que a plataforma do Aplicativo é ANDROID
     */
    public static String getPlataforma() {
        return "Android";
    }
}
