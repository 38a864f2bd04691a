/*
 * Parcelable carrier for a method name, a string parameter and a byte payload sent across Binder,
 * as in callGameProcess. writeToParcel and the Parcel constructor must keep the same field order
 * (method, then param, then bytes), or the values are read into the wrong fields.
 */
package com.tencent.estv.livesdk.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class IPCMessage implements Parcelable {
    public String method;
    public String param;
    public byte[] bytes;

    public static final Creator<IPCMessage> CREATOR = new Creator<IPCMessage>() {
        @Override
        public IPCMessage createFromParcel(Parcel in) {
            return new IPCMessage(in);
        }

        @Override
        public IPCMessage[] newArray(int size) {
            return new IPCMessage[size];
        }
    };

    public IPCMessage(String method, String param, byte[] bytes) {
        this.method = method;
        this.param = param;
        this.bytes = bytes;
    }

    protected IPCMessage(Parcel in) {
        method = in.readString();
        param = in.readString();
        // A null array written by writeByteArray is read back as null.
        bytes = in.createByteArray();

    }

    @Override
    public String toString() {
        return "IPCMessage{" +
                "method='" + method + '\'' +
                ", param='" + param + '\'' +
                ", bytes=" + Arrays.toString(bytes) +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeString(param);
        dest.writeByteArray(bytes);
    }
}
