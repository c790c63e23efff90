// Stand-in for Firebase Firestore's DocumentSnapshot: a copy of one document's fields at read time.
package com.google.firebase.firestore;

import com.google.firebase.standin.BeanMapper;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {

    private final String mId;
    private final String mPath;
    private final HashMap<String, Object> mData;

    DocumentSnapshot(String id, String path, HashMap<String, Object> data) {
        mId = id;
        mPath = path;
        mData = data;
    }

    HashMap<String, Object> data() {
        return mData;
    }

    public String getId() {
        return mId;
    }

    public boolean exists() {
        return mData != null;
    }

    /** A fresh copy of the fields (HashMap; numbers Long/Double, lists ArrayList), or null if missing. */
    public Map<String, Object> getData() {
        return FsValues.copyDocument(mData);
    }

    /** The value at a (dotted) field path, or null. */
    public Object get(String field) {
        Object v = FsValues.getPath(mData, field);
        return v == FsValues.MISSING ? null : FsValues.deepCopy(v);
    }

    public boolean contains(String field) {
        return FsValues.getPath(mData, field) != FsValues.MISSING;
    }

    /** Maps the fields onto a new valueType through its setters/public fields; null if missing. */
    public <T> T toObject(Class<T> valueType) {
        if (mData == null) {
            return null;
        }
        return valueType.cast(BeanMapper.convert(mData, valueType));
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + mPath + ", data=" + mData + "}";
    }
}
