/*
 * Finds certificate files under the fixed /sdcard/NPKI tree, which has one folder per CA with a
 * USER folder inside, and turns each readable entry into a CertEntry. Both loaders first check the
 * external storage state and create the expected folders. They then walk every top-level folder
 * under NPKI and gather certificates from its USER folder through listCerts. loadCertsWithPolicy
 * also rereads each certificate found and keeps it only when matchPolicy accepts it against the
 * acceptable list held by the KSHsmNet object.
 */
package com.dalleria.mvaccine.crypto;

import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class NpkiCertStore implements CryptoModule {
    /**
     * Each directory is created only if absent. mkdir makes one level at a time, so every parent
     * appears before its USER child. A failed mkdir is ignored.
     */
    public static void createDirectories() {
        File file = new File("/sdcard/NPKI");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/KISA");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/yessign");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/yessign/USER");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/SignKorea");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/SignKorea/USER");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/KICA");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/KICA/USER");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/CrossCert");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/CrossCert/USER");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/TradeSign");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/TradeSign/USER");
        if (!file.exists()) { file.mkdir(); }

        file = new File("");
        if (!file.exists()) { file.mkdir(); }

        file = new File("/sdcard/NPKI/NCASign/USER");
        if (!file.exists()) { file.mkdir(); }
    }

    /**
     * A policy count of zero accepts every certificate. Otherwise the certificate matches when
     * some acceptable entry's name equals the readValidUntil result plus a decoded suffix, and its
     * value matches the certificate's config key.
     */
    private static boolean matchPolicy(byte[] certBytes, KSHsmNet hsmNet) throws CryptoException, UnsupportedEncodingException {
        int policyCount = hsmNet.getNumberOfPolicy();
        Logger.log(AesCipher.decode("") + policyCount);
        if (policyCount == 0) {
            return true;
        }

        LicenseFile license = new LicenseFile(certBytes);
        byte[] key = license.config.settings.key;
        String policyKey = license.readValidUntil() + Constants2.decode("");
        byte[][] acceptableList = hsmNet.getAcceptablelist();
        for (int i = 0; i < policyCount; ++i) {
            int separator = 0;
            byte[] entry;
            // Each acceptable entry is split at the first ';' into a name and a value.
            while (true) {
                entry = acceptableList[i];
                // 59 is ';'. An entry with no ';' leaves separator at entry.length, so the next
                // allocation gets a length of -1 and throws NegativeArraySizeException.
                if (separator >= entry.length || entry[separator] == 59) {
                    break;
                }
                ++separator;
            }
            byte[] name = new byte[separator];
            // For the entry "ab;xyz" (length 6), separator is 2, giving a 2-byte name "ab" and a
            // 3-byte value "xyz".
            byte[] value = new byte[entry.length - separator - 1];
            System.arraycopy(entry, 0, name, 0, separator);
            byte[] source = acceptableList[i];
            System.arraycopy(source, separator + 1, value, 0, source.length - separator - 1);
            // The first entry matching on both name and value ends the search.
            if (new String(name).compareTo(policyKey) == 0 && ByteUtils.matches(value, key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Treats every name in the directory as a certificate folder and reads a fixed file inside it.
     * A directory that does not exist gives an empty Vector.
     */
    public static Vector listCerts(String dirPath) {
        File dir = new File(dirPath);
        Vector certs = new Vector();
        if (dir.exists()) {
            String[] names = dir.list();
            int count = names.length;
            for (int i = 0; i < count; ++i) {
                String certPath = dirPath + "/" + names[i];

                try {
                    byte[] certBytes = ByteUtils.readFile(certPath + AesCipher.decode(""));
                    certs.addElement(new CertEntry(certBytes, certPath));
                }
                catch (Exception e) {
                    System.out.println(e);
                }
            }
        }

        return certs;
    }

    public static Vector loadAllCerts() throws CryptoException {
        // Any storage state other than the decoded expected one stops loading with a
        // CryptoException.
        if (!Environment.getExternalStorageState().equals(AesCipher.decode(""))) {
            throw new CryptoException(Constants2.decode(""));
        }
        // The folders are created before listing, so root.list() sees at least the standard CA
        // folders.
        NpkiCertStore.createDirectories();
        Vector<CertEntry> allCerts = new Vector<CertEntry>();
        File root = new File("/sdcard/NPKI");
        String[] caDirs = root.list();
        int i = 0;

        while (i < caDirs.length) {
            // Each CA's USER folder is listed in turn, and its certificates are appended in the
            // order listCerts returned them.
            Vector<CertEntry> caCerts = NpkiCertStore.listCerts(AesCipher.decode("") + caDirs[i] + "/" + "USER");
            int j = 0;
            while (j < caCerts.size()) {
                allCerts.addElement(caCerts.elementAt(j));
                ++j;
            }
            ++i;
        }

        return allCerts;
    }

    public static Vector loadCertsWithPolicy(KSHsmNet hsmNet) throws CryptoException {
        if (!Environment.getExternalStorageState().equals(Constants2.decode(""))) {
            throw new CryptoException(AesCipher.decode(""));
        }
        NpkiCertStore.createDirectories();
        Vector<CertEntry> allCerts = new Vector<CertEntry>();
        Vector<CertEntry> matched = new Vector<CertEntry>();
        File root = new File("/sdcard/NPKI");
        String[] caDirs = root.list();

        int i = 0;
        while (i < caDirs.length) {
            Vector<CertEntry> caCerts = NpkiCertStore.listCerts(Constants2.decode("") + caDirs[i] + "/" + "USER");
            int j = 0;
            while (j < caCerts.size()) {
                allCerts.addElement(caCerts.elementAt(j));
                ++j;
            }
            ++i;
        }

        // Second pass: each certificate found is reread for the policy check. A match is stored as
        // a fresh CertEntry built from the file named by a second decoded suffix.
        i = 0;
        while (i < allCerts.size()) {
            String certPath = ((CertEntry) allCerts.elementAt(i)).getPath();
            try {
                if (NpkiCertStore.matchPolicy(ByteUtils.readFile(certPath + AesCipher.decode("")), hsmNet)) {
                    matched.addElement(new CertEntry(ByteUtils.readFile(certPath + Constants2.decode("")), certPath));
                }
            } catch (Exception e) {
                // A failure on one certificate is printed and that certificate is left out of the
                // result.
                e.printStackTrace();
            }
            ++i;
        }
        return matched;
    }
}
