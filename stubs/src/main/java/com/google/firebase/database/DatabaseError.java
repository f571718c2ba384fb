// Stand-in for Firebase Realtime Database's DatabaseError: a read refused by the in-memory tree.
package com.google.firebase.database;

public class DatabaseError {
}
