package com.facebook.share.b;

import android.os.Parcelable;

public interface d extends Parcelable {
}
