/*
 * Adds nothing to Parcelable; LikeContent implements it.
 */
package com.facebook.share.model;

import android.os.Parcelable;

public interface ShareModel extends Parcelable {
}
