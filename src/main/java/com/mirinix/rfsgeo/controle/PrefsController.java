/*
 * Keeps the signed-in employee's session and some app settings in one private SharedPreferences
 * file, through static getter/setter pairs. Each accessor opens the file by name and reads with a
 * fixed default of false or an empty string. Each setter writes with a synchronous commit. The
 * class holds no state of its own, so every call sees whatever the last commit stored. Logging out
 * through setIsLogado(false) resets the session keys in a single commit. The password is stored
 * wrapped in padding strings and Base64 rather than as typed.
 */
package com.mirinix.rfsgeo.controle;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class PrefsController {


    /**
     * Name of the preferences file. Changing it makes every accessor read a different, empty file,
     * so all stored values would read as unset.
     */
    private static final String PREFS_NAME                  = "configAppRfsv2";
    /**
     * These strings are the keys as written on disk. Renaming one loses the value already saved
     * under the old name.
     */
    private static final String IS_LOGADO                   = "isLogadov2";
    private static final String NOME_EMPREGADO              = "nomeempregadov2";
    private static final String CHAVE_EMPREGADO             = "chaveempregadov2";
    private static final String TOKEN_OFF_EMPREGADO         = "tokenoff";
    private static final String AUTORIZADO_OFFLINE          = "autorizadooff";
    private static final String TIPO_LIBERACAO              = "tipoliberacao";
    private static final String UUID_EQPTO                  = "uuideqpto";
    private static final String REGISTRO_EMPREGADO          = "registroempregadov2";
    /**
     * The password is saved under this key. Besides the two password accessors, only the logout
     * reset in setIsLogado writes to it.
     */
    private static final String SENHA_EMPREGADO             = "tokenv2";
    private static final String IS_FINGER_PRINT_OK          = "isfingerprintokv2";
    private static final String IS_HOME_MULTIUSUARIO        = "isHomeMultiusuariov2";
    private static final String ULTIMA_ATU_CACHE_TODOS      = "ultimaAtuCacheTodos";
    private static final String SOMENTE_MARC_HOJE           = "somenteMarcHoje";

    /**
     * Padding used only by the password accessors. The getter strips it purely by length (lixo1 is
     * 6, lixo2 is 10 and lixo3 is 11 characters), so changing any of these makes passwords saved
     * earlier decode to the wrong text or to an empty string.
     */
    private static final String lixo1                       = "3M6d33";
    private static final String lixo2                       = "ZMVpXZEUx=";
    private static final String lixo3                       = "RmRIZUZoWmE";




    //-------------------------- getters/setters --------------------------


    //--home multiusuario
    public static Boolean getIsHomeMultiusuario(Context context){
        // Every accessor below opens the same private file this way.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A key that was never written reads as false.
        return settings.getBoolean(IS_HOME_MULTIUSUARIO, false);
    }

    public static void setIsHomeMultiusuario(Context context, Boolean valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Unboxing a null Boolean here throws NullPointerException, so callers of every Boolean
        // setter must pass true or false.
        editor.putBoolean(IS_HOME_MULTIUSUARIO, valor);
        // commit() writes to disk before returning, so a read through any accessor right
        // afterwards sees the new value.
        editor.commit();
    }
    //--fim home multiusuario


    //--somente marcacoes de hoje
    public static Boolean getSomenteMarcHoje(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(SOMENTE_MARC_HOJE, false);
    }

    public static void setSomenteMarcHoje(Context context, Boolean valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SOMENTE_MARC_HOJE, valor);
        editor.commit();
    }
    //--fim somente marcacoes de hoje




    //--logado
    public static Boolean getIsLogado(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(IS_LOGADO, false);
    }

    /**
     * Passing true only sets the flag and keeps the employee fields as the caller wrote them.
     * Passing false also blanks the session fields in the same commit.
     */
    public static void setIsLogado(Context context, Boolean valor) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_LOGADO, valor);

        // Logout blanks name, key, offline token, offline flag, release type, registration and
        // password, and resets the three boolean flags. UUID_EQPTO and ULTIMA_ATU_CACHE_TODOS are
        // left as they were. Values are overwritten with empty strings rather than removed, and
        // the getters report an empty string the same way as a missing key.
        if (valor==false) {
            editor.putString(NOME_EMPREGADO,    "");
            editor.putString(CHAVE_EMPREGADO,   "");
            editor.putString(TOKEN_OFF_EMPREGADO,"");
            editor.putString(AUTORIZADO_OFFLINE, "");
            editor.putString(TIPO_LIBERACAO,        "");
            editor.putString(REGISTRO_EMPREGADO,    "");
            editor.putString(SENHA_EMPREGADO,       "");
            editor.putBoolean(IS_FINGER_PRINT_OK,   false);
            editor.putBoolean(IS_HOME_MULTIUSUARIO, false);
            editor.putBoolean(SOMENTE_MARC_HOJE,    false);
        }
        editor.commit();
    }

    //--fim logado


    //--fingerPrintOk
    public static Boolean getFingerPrintOk(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(IS_FINGER_PRINT_OK, false);
    }

    public static void setFingerPrintOk(Context context, Boolean valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_FINGER_PRINT_OK, valor);
        editor.commit();
    }
    //--fim fingerPrintOk


    //--Nome Empregado
    public static String getNomeEmpregado(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Never set and logged out both read back as an empty string, so callers cannot tell these
        // cases apart.
        return settings.getString(NOME_EMPREGADO, "");
    }

    public static void setNomeEmpregado(Context context, String valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(NOME_EMPREGADO, valor);
        editor.commit();
    }
    //--fim Nome Empregado

    //--data ultima atualizacao cache
    public static String getUltimaAtuCacheTodos(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Kept as an opaque string that is never parsed here, and logout does not clear it.
        return settings.getString(ULTIMA_ATU_CACHE_TODOS, "");
    }

    public static void setUltimaAtuCacheTodos(Context context, String valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ULTIMA_ATU_CACHE_TODOS, valor);
        editor.commit();
    }
    //--fim data ultima atualizacao cache






    //--UUID Eqpto
    public static String getUUIDEqpto(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Logout does not clear this key, so the value survives from one session to the next.
        return settings.getString(UUID_EQPTO, "");
    }

    public static void setUUIDEqpto(Context context, String valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UUID_EQPTO, valor);
        editor.commit();
    }
    //--fim UUID Eqpto



    //--CHAVE Empregado
    public static String getChaveEmpregado(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(CHAVE_EMPREGADO, "");
    }

    public static void setChaveEmpregado(Context context, String valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CHAVE_EMPREGADO, valor);
        editor.commit();
    }
    //--fim CHAVE Empregado



    //--getTokenOffEmpregado
    public static String getTokenOffEmpregado(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(TOKEN_OFF_EMPREGADO, "");
    }

    public static void setTokenOffEmpregado(Context context, String valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TOKEN_OFF_EMPREGADO, valor);
        editor.commit();
    }
    //--fim getTokenOffEmpregado





    //--AUTORIZADO_OFFLINE
    public static String getAutorizadoOffline(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(AUTORIZADO_OFFLINE, "");
    }

    public static void setAutorizadoOffline(Context context, String valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(AUTORIZADO_OFFLINE, valor);
        editor.commit();
    }
    //--fim AUTORIZADO_OFFLINE



    //--TIPO_LIBERACAO
    public static String getTipoLiberacao(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(TIPO_LIBERACAO, "");
    }

    public static void setTipoLiberacao(Context context, String valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TIPO_LIBERACAO, valor);
        editor.commit();
    }
    //--fim TIPO_LIBERACAO




    //--Registro Empregado
    public static String getRegistroEmpregado(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(REGISTRO_EMPREGADO, "");
    }

    public static void setRegistroEmpregado(Context context, String valor){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(REGISTRO_EMPREGADO, valor);
        editor.commit();
    }
    //--fim Registro Empregado


    //--Senha Empregado
    public static String getSenhaEmpregado(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored form is lixo3 + Base64(UTF-8 bytes of lixo1 + password + lixo2) + lixo2, as
        // built by setSenhaEmpregado.
        String tokenSalvo = settings.getString(SENHA_EMPREGADO, "");

        String senhaRetornar = "";
        try {
            byte[] decodeBytes;
            // Strips the outer padding by length: 11 characters from the front and 10 from the
            // end. An empty or too-short stored value, such as the plain empty string written at
            // logout, makes substring throw, and the catch turns that into an empty result.
            String tokenSalvoSemSalt1e2 = tokenSalvo.substring((lixo3).length(), tokenSalvo.length()-(lixo2).length());
            decodeBytes = Base64.decode(tokenSalvoSemSalt1e2, Base64.DEFAULT);
            // The decoded text is lixo1 + password + lixo2.
            String tokenSalvoColocandoSalt34 = new String(decodeBytes, "UTF-8");
            // Drops 6 characters from the front and 10 from the end. For example, a 22-character
            // decoded string yields a 6-character password.
            senhaRetornar = tokenSalvoColocandoSalt34.substring((lixo1).length(), tokenSalvoColocandoSalt34.length()-(lixo2).length());
        }
        catch(Exception e){}
        // Any failure along the way returns an empty string, the same result as having no password
        // stored.
        return senhaRetornar;
    }

    /**
     * An empty input still stores non-empty padded text, which the getter decodes back to an empty
     * string.
     */
    public static void setSenhaEmpregado(Context context, String valor){
        byte[] encodeBytes;
        String valorUtf8comSalt1e2 = lixo1+valor+lixo2;
        String valorSalvarComUtfBase64 = "";
        try{
            encodeBytes = valorUtf8comSalt1e2.getBytes("UTF-8");
            // If this throws, the Base64 part stays empty and only the 21 characters of outer
            // padding are saved. The getter's inner substring then fails, so it reads that back as
            // an empty password.
            valorSalvarComUtfBase64 = Base64.encodeToString(encodeBytes, Base64.DEFAULT);
        } catch(Exception e){}

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SENHA_EMPREGADO, lixo3+valorSalvarComUtfBase64+lixo2);
        editor.commit();
    }


    //--fim Senha Empregado





}
