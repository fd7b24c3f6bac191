// Replacement for Firebase Realtime Database (not served here): it serves the JSON tree of the
// local file that the system property "firebase.database.file" names, read afresh at each read.
// With no file named the tree is empty.
package com.google.firebase.database;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    DataSnapshot readTree() throws Exception {
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null) {
            return new DataSnapshot(new JSONObject());
        }
        String json = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        return new DataSnapshot(new JSONObject(json));
    }
}
