/*
 * An immutable pair, an object id and an object type, that is built through Builder and passed
 * between components as a Parcelable. CREATOR rebuilds it from a Parcel by reading the two strings
 * in the same order that writeToParcel writes them.
 */
package com.facebook.share.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two-string value built through its Builder and passed through a Parcel.
 */
public class LikeContent
        implements com.facebook.share.model.ShareModel {


    /**
     * The Parcelable contract needs a public static field with exactly this name; the platform
     * looks it up to unparcel the type.
     */
    public static final Parcelable.Creator<LikeContent> CREATOR = new Parcelable.Creator<LikeContent>() {

        @Override public LikeContent createFromParcel (Parcel parcel) {

            return new LikeContent(parcel);
        }


        // Returns an array of the requested length with every slot null.
        @Override public LikeContent[] newArray (int i) {

            return new LikeContent[i];
        }
    };
    /**
     * Either value may be null, because Builder requires neither.
     */
    private final String objectId;
    private final String objectType;

    private LikeContent (Builder builder) {

        objectId = builder.objectId;
        objectType = builder.objectType;
    }

    /**
     * Reads in the order writeToParcel writes, objectId then objectType. Changing only one of the
     * two orders swaps the fields.
     */
    LikeContent (Parcel parcel) {

        objectId = parcel.readString();
        objectType = parcel.readString();
    }

    public String getObjectId () {

        return objectId;
    }

    public String getObjectType () {

        return objectType;
    }

    @Override public int describeContents () {

        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }


    @Override public void writeToParcel (Parcel parcel, int i) {

        parcel.writeString(objectId);
        parcel.writeString(objectType);
    }


    public static class Builder {

        /**
         * Fields never set stay null and go into build as null.
         */
        private String objectId;
        private String objectType;

        public Builder setObjectId (String text) {

            objectId = text;
            return this;
        }


        public Builder setObjectType (String text) {

            objectType = text;
            return this;
        }
        /**
         * The builder's current values are read once here, so later builder calls don't change the
         * built object.
         */
        public LikeContent build () {

            return new LikeContent(this);
        }
    }
}
