/*
 * Pairs an image string with a name. Two instances are equal only when both image strings are
 * non-null and equal, and the name never counts, so an instance with a null image equals only
 * itself.
 */
package com.evvotec.childjournal.model;

import java.io.Serializable;

public class DownloadedImageModel implements Serializable
{
	private String mImageName;
	private String mImage;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || (getClass() != obj.getClass())) {
			return false;
		}
		DownloadedImageModel toCompare = (DownloadedImageModel) obj;
		if (this.mImage != null && toCompare.mImage != null) {
			if (this.mImage.equals(toCompare.mImage)) {
				return true;
			}
		}
		return false;
	}

	public String getmImageName() {
		return mImageName;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String mImage) {
		this.mImage = mImage;
	}

	public void setmImageName(String mImageName) {
		this.mImageName = mImageName;
	}
}
