/*
 * Stand-in (stubs/) do AndroidKeyStore do aparelho, que o Robolectric não tem: um provedor JCA com
 * esse nome que guarda as chaves em memória. Só o que o app usa: KeyStore "AndroidKeyStore" e
 * KeyGenerator "AES" iniciado com um KeyGenParameterSpec (o alias da chave). O início e os testes o
 * instalam, como o aparelho já o teria.
 */
package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class ProvedorAndroidKeyStore extends Provider {

    /**
     * Keys live only in this static map, so they survive instalar() but not the JVM; the device
     * keystore keeps them across app restarts.
     */
    private static final Map<String, Key> CHAVES = new ConcurrentHashMap<>();

    public ProvedorAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "stand-in do AndroidKeyStore (chaves em memória)");
        put("KeyStore.AndroidKeyStore", Armazem.class.getName());
        put("KeyGenerator.AES", GeradorAes.class.getName());
    }

    /** Instala (ou reinstala) o provedor na JVM. */
    public static void instalar() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new ProvedorAndroidKeyStore());
    }

    public static class Armazem extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] senha) { return CHAVES.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] senha, Certificate[] cadeia) { CHAVES.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] cadeia) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { CHAVES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(CHAVES.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return CHAVES.containsKey(alias); }
        @Override public int engineSize() { return CHAVES.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return CHAVES.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Both ignore their arguments here, while the device keystore throws on store and rejects
         * load with a non-null stream.
         */
        @Override public void engineStore(OutputStream out, char[] senha) { }
        @Override public void engineLoad(InputStream in, char[] senha) { }
    }

    /** Gera a chave AES e a guarda no armazém sob o alias do KeyGenParameterSpec. */
    public static class GeradorAes extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("esperava um KeyGenParameterSpec", e);
            }
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("informe o KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int tamanho, SecureRandom random) {
            throw new IllegalStateException("informe o KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // Always a 256-bit, extractable SunJCE key whatever the spec asks; the device
                // keystore applies the spec's size and its keys give null from getEncoded.
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                aes.init(256);
                SecretKey chave = aes.generateKey();
                CHAVES.put(alias, chave);
                return chave;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
