// Replacement for Firebase Realtime Database (not served here): a read of one path of the JSON
// tree that FirebaseDatabase serves, handed to the listener on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class Query {
    final String path;

    Query(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        DataSnapshot read = null;
        DatabaseError failed = null;
        try {
            read = FirebaseDatabase.getInstance().readTree().child(path);
        } catch (Exception e) {
            failed = new DatabaseError(e.toString());
        }
        final DataSnapshot snapshot = read;
        final DatabaseError error = failed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onDataChange(snapshot);
                } else {
                    listener.onCancelled(error);
                }
            }
        });
        return listener;
    }
}
