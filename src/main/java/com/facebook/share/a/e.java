package com.facebook.share.a;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two-string value built through a_2 and passed through a Parcel.
 */
public class e
        implements com.facebook.share.b.d {


    public static final Parcelable.Creator<e> CREATOR = new Parcelable.Creator<e>() {

        @Override public e createFromParcel (Parcel parcel) {

            return new e(parcel);
        }


        @Override public e[] newArray (int i) {

            return new e[i];
        }
    };
    private final String a;
    private final String b;

    private e (a_2 builder) {

        a = builder.a;
        b = builder.b;
    }

    /**
     * Reads in the order writeToParcel writes, a then b. Changing only one of the two orders swaps
     * the fields.
     */
    e (Parcel parcel) {

        a = parcel.readString();
        b = parcel.readString();
    }

    public String a () {

        return a;
    }

    public String b () {

        return b;
    }

    @Override public int describeContents () {

        return 0;
    }


    @Override public void writeToParcel (Parcel parcel, int i) {

        parcel.writeString(a);
        parcel.writeString(b);
    }


    public static class a_2 {

        private String a;
        private String b;

        public a_2 a (String text) {

            a = text;
            return this;
        }


        public a_2 b (String text) {

            b = text;
            return this;
        }
        /**
         * The builder's current values are read once here, so later builder calls don't change the
         * built object.
         */
        public e a () {

            return new e(this);
        }
    }
}
