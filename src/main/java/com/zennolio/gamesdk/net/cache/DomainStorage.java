/*
 * Persists the domain list as a Java-serialized object in gamesdkDomain.ini, under a directory
 * named after the package on external storage. loadDomains and saveDomains build the same path and
 * create the directory and an empty file when the directory is missing. Reads go through a stream
 * that refuses any class outside a fixed allow-list. Every failure is logged and becomes an empty
 * list rather than an exception.
 */
package com.zennolio.gamesdk.net.cache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DomainStorage {

    /**
     * Allows only the list types and String payloads that a domain list needs; any other class
     * name in the stream stops the read.
     */
    private static final Set<String> DOMAIN_LIST_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.ArrayList",
            "java.util.LinkedList",
            "java.util.Arrays$ArrayList",
            "java.lang.String",
            "[Ljava.lang.String;"));

    private static ObjectInputStream openDomainStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Runs for each class descriptor before that class is loaded; the
                // InvalidClassException is caught in loadDomains, which returns an empty list.
                if (!DOMAIN_LIST_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in domain file");
                }
                return super.resolveClass(desc);
            }
        };
    }

    public static List<String> loadDomains(Context context) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
        File dir = new File(path);
        File file = new File(path + "/gamesdkDomain.ini");
        // The file is created only together with a new directory; if the directory exists but the
        // file does not, the FileInputStream below throws and an empty list is returned.
        if (!dir.exists()) {
            dir.mkdirs();
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //从文件中读取
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream oi = openDomainStream(fis)) {
            // A newly created empty file fails while the stream header is read, with an
            // EOFException, which also ends in the empty-list branch.
            return (List<String>) oi.readObject();
        } catch (Exception e) {
            Log.e("gamesdk", String.valueOf(e.getMessage()));
            return new ArrayList<String>();
        }
    }


    public static void saveDomains(Context context, List<String> domains) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
        File dir = new File(path);
        File file = new File(path + "/gamesdkDomain.ini");
        if (!dir.exists()) {
            dir.mkdirs();
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Opening the output stream truncates the file, so each save replaces the previous list
        // entirely.
        try (FileOutputStream fos = new FileOutputStream(file);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(domains);
        } catch (Exception e) {
            Log.e("gamesdk", String.valueOf(e.getMessage()));
        }
    }
}
