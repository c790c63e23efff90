/*
 * Describes one media item: an image Uri, an optional video string, a file name and an integer
 * file type that defaults to 1, exposed to Gson as img, video, fileName and fileType.
 * android.net.Uri does not implement Serializable, so the private writeObject and readObject hooks
 * replace Java's default field handling and carry the Uri as text. Equality looks only at the
 * image and the video, so the name and type never matter.
 */
package com.evvotec.childjournal.model;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

public class ImageModel implements Serializable
{
	@Expose
	@SerializedName("img")
	private Uri mImage;
	@Expose
	@SerializedName("video")
	private String mVideo;
	@Expose
	@SerializedName("fileName")
	private String mFileName;
	@Expose
	@SerializedName("fileType")
	private int mFileType = 1;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || (getClass() != obj.getClass())) {
			return false;
		}
		ImageModel toCompare = (ImageModel) obj;
		// mImage must be non-null and equal on both sides, and mVideo equal or null on both sides.
		if (this.mImage != null && toCompare.mImage != null) {
			if (this.mImage.equals(toCompare.mImage)) {
			    if (Objects.equals(this.mVideo, toCompare.mVideo)) {
                    return true;
                }
			}
		}
		return false;
	}

	public Uri getImage() {
		return mImage;
	}

	public String getVideo() {
        return mVideo;
    }

    public String getmFileName() {
        return mFileName;
    }

    public int getmFileType() {
        return mFileType;
    }

    public void setImage(Uri mImage) {
		this.mImage = mImage;
	}

	public void setVideo(String mVideo) {
        this.mVideo = mVideo;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setmFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    /**
     * Puts the Uri's toString text, or null, into the mImage slot, so the stream never holds a Uri
     * object; the other three fields are written as they are.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put("mImage", mImage != null ? mImage.toString() : null);
        fields.put("mVideo", mVideo);
        fields.put("mFileName", mFileName);
        fields.put("mFileType", mFileType);
        out.writeFields();
    }

    /**
     * Reverses writeObject: the stored text goes back through Uri.parse, and a stream that lacks
     * mFileType falls back to 1, the same as the field initializer.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream.GetField fields = in.readFields();
        Object image = fields.get("mImage", null);
        mImage = image != null ? Uri.parse(image.toString()) : null;
        mVideo = (String) fields.get("mVideo", null);
        mFileName = (String) fields.get("mFileName", null);
        mFileType = fields.get("mFileType", 1);
    }
}
