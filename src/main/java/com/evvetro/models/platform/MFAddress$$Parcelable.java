/*
 * Moves MFAddress objects through Android parcels using the Parceler library. write() emits an
 * identity key and, only for an object not already in the current IdentityCollection, its five
 * strings. read() consumes the same sequence and rebuilds the object, or returns the earlier
 * instance when the key repeats. writeToParcel and CREATOR each start from an empty map, while the
 * static methods accept a map so code parceling a larger object can share one across all its
 * parts.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for MFAddress. Parcel data is positional: an int identity key, then only on first
 * sight street, zipCode, city, state, country, in the same order and types in write() and read(). Fields are reached by their
 * Java names through reflection, so renaming a field in MFAddress needs the same change here.
 */
public class MFAddress$$Parcelable implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFAddress> {

    /**
     * The address being carried; may be null, and getParcel hands back exactly what was passed in.
     */
    private com.evvetro.models.platform.MFAddress address;

    public MFAddress$$Parcelable(com.evvetro.models.platform.MFAddress address) {
        this.address = address;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh map per top-level write numbers identities from scratch for each parcel,
        // matching the empty map that createFromParcel starts with.
        com.evvetro.models.platform.MFAddress$$Parcelable.write(address, parcel, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFAddress address, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance already written to this parcel (or null, key 0) is sent as its identity
        // number only.
        int identity = identityMap.getKey(address);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put() registers the address and returns its new key; the key must precede the fields
            // because read() takes the int first to decide whether any fields follow.
            parcel.writeInt(identityMap.put(address));
            // getField reads the private field directly, not through the getter; a null field goes
            // out as a null string and reads back as null.
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFAddress.class, address, "street"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFAddress.class, address, "zipCode"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFAddress.class, address, "city"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFAddress.class, address, "state"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFAddress.class, address, "country"));
        }
    }

    @Override
    public com.evvetro.models.platform.MFAddress getParcel() {
        return address;
    }

    public static com.evvetro.models.platform.MFAddress read(Parcel parcel, IdentityCollection identityMap) {
        // A key already in the map means this address was rebuilt earlier from the same parcel (or
        // is null under key 0), so no field data follows and the stream stays aligned.
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key belongs to an object still being built, so returning it would hand
            // out a half-filled instance.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most" +
                    " likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.evvetro.models.platform.MFAddress) identityMap.get(identity);
        }
        // reserve() claims the next free key before anything nested could take it; put(key,
        // address) then binds the new object to it.
        int key = identityMap.reserve();
        com.evvetro.models.platform.MFAddress address = new com.evvetro.models.platform.MFAddress();
        // Registered before the fields are read so back-references resolve to this object.
        identityMap.put(key, address);
        InjectionUtil.setField(com.evvetro.models.platform.MFAddress.class, address, "street", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFAddress.class, address, "zipCode", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFAddress.class, address, "city", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFAddress.class, address, "state", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFAddress.class, address, "country", parcel.readString());
        // Also files the object under the key read from the parcel, so a later occurrence of that
        // key takes the containsKey branch and returns this same instance.
        identityMap.put(identity, address);
        return address;
    }

    public static final Parcelable.Creator<com.evvetro.models.platform.MFAddress$$Parcelable> CREATOR = new
        Parcelable.Creator<com.evvetro.models.platform.MFAddress$$Parcelable>() {
        @Override
        public com.evvetro.models.platform.MFAddress$$Parcelable createFromParcel(Parcel parcel) {
            // Starts from an empty map, matching writeToParcel, so keys in this parcel resolve
            // only against objects read from it.
            return new com.evvetro.models.platform.MFAddress$$Parcelable(com.evvetro.models.platform.MFAddress$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.evvetro.models.platform.MFAddress$$Parcelable[] newArray(int size) {
            return new com.evvetro.models.platform.MFAddress$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing in the contents is a file descriptor, so no content flags are set.
        return 0;
    }
}
