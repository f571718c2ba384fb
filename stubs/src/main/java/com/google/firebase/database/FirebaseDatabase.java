// Stand-in for Firebase Realtime Database: one in-memory tree loaded from <stubs.dir>/firebase/*.json, one top-level node per file.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.FileServer;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final JSONObject root = new JSONObject();

    /** Loads the seed on first use; "{server}" in the seed becomes FileServer.baseUrl(). */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            File[] files = new File(FileServer.dir(), "firebase").listFiles((d, n) -> n.endsWith(".json"));
            if (files != null) {
                for (File f : files) {
                    try {
                        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                        instance.root.put(f.getName().replaceAll("\\.json$", ""), new JSONObject(text.replace("{server}", FileServer.baseUrl())));
                    } catch (IOException | JSONException e) {
                        throw new RuntimeException("bad seed " + f, e);
                    }
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(root, path);
    }
}
