// Small replacement for the esafirm image picker's Image model: the file path, as this app uses it.
package com.esafirm.imagepicker.model;

public class Image {

    private final String path;

    public Image(long id, String name, String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Two images are the same when they point at the same file. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Image)) {
            return false;
        }
        Image other = (Image) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
