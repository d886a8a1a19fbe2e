/*
 * Flattens an MFContactInfo into an Android Parcel and rebuilds it, using the same identity-table
 * scheme as the contact wrapper. write emits the identity int. The first time the object is seen,
 * that is followed by the address and telephone-and-email objects, each through its own wrapper,
 * and then name, title and lastname. read consumes these in that exact order and stores them into
 * private fields by name. writeToParcel and CREATOR each start a new IdentityCollection, while the
 * static methods accept one from an enclosing parcel.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFContactInfo$$Parcelable implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFContactInfo> {

    private com.evvetro.models.platform.MFContactInfo contactInfo;

    public MFContactInfo$$Parcelable(com.evvetro.models.platform.MFContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        com.evvetro.models.platform.MFContactInfo$$Parcelable.write(contactInfo, parcel, flags, new IdentityCollection());
    }

    /**
     * Every value comes from a getter, so what is parcelled is whatever those getters return.
     */
    public static void write(com.evvetro.models.platform.MFContactInfo contactInfo, Parcel parcel,
                             int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(contactInfo);
        // A contact info already written in this pass is emitted as its key only.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(contactInfo));
            // address precedes telephoneAndEmail, and both precede the three strings; read expects
            // exactly this order.
            com.evvetro.models.platform.MFAddress$$Parcelable.write(contactInfo.getAddress(), parcel, flags, identityMap);
            com.evvetro.models.platform.MFTelephoneAndEmail$$Parcelable.write(contactInfo.getTelephoneAndEmail(),
                parcel, flags, identityMap);
            parcel.writeString(contactInfo.getName());
            parcel.writeString(contactInfo.getTitle());
            parcel.writeString(contactInfo.getLastname());
        }
    }

    @Override
    public com.evvetro.models.platform.MFContactInfo getParcel() {
        return contactInfo;
    }

    /**
     * Returns the shared instance for a known identity, otherwise a new one filled field by field
     * from the parcel.
     */
    public static com.evvetro.models.platform.MFContactInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most" +
                    " likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.evvetro.models.platform.MFContactInfo) identityMap.get(identity);
        }
        // The empty instance is stored before its nested objects are read, so a reference back to
        // it can resolve to this instance.
        int key = identityMap.reserve();
        com.evvetro.models.platform.MFContactInfo contactInfo = new com.evvetro.models.platform.MFContactInfo();
        identityMap.put(key, contactInfo);
        InjectionUtil.setField(com.evvetro.models.platform.MFContactInfo.class, contactInfo, "address",
            com.evvetro.models.platform.MFAddress$$Parcelable.read(parcel, identityMap));
        InjectionUtil.setField(com.evvetro.models.platform.MFContactInfo.class, contactInfo, "telephoneAndEmail",
            com.evvetro.models.platform.MFTelephoneAndEmail$$Parcelable.read(parcel, identityMap));
        // name, title and lastname follow the order write used, not the class's field order;
        // swapping two of them here would mix up the values without any error.
        InjectionUtil.setField(com.evvetro.models.platform.MFContactInfo.class, contactInfo, "name", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContactInfo.class, contactInfo, "title", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContactInfo.class, contactInfo, "lastname", parcel.readString());
        // Registers the finished object under the parcel's identity so later references to it
        // return this instance.
        identityMap.put(identity, contactInfo);
        return contactInfo;
    }

    public static final Parcelable.Creator<com.evvetro.models.platform.MFContactInfo$$Parcelable> CREATOR = new
        Parcelable.Creator<com.evvetro.models.platform.MFContactInfo$$Parcelable>() {
        @Override
        public com.evvetro.models.platform.MFContactInfo$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read starts its own identity table, matching writeToParcel.
            return new com.evvetro.models.platform.MFContactInfo$$Parcelable(com.evvetro.models
                .platform.MFContactInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.evvetro.models.platform.MFContactInfo$$Parcelable[] newArray(int size) {
            return new com.evvetro.models.platform.MFContactInfo$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares no file descriptors in the flattened object.
        return 0;
    }
}
