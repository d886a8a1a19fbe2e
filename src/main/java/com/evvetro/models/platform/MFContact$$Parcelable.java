/*
 * Flattens an MFContact into an Android Parcel and rebuilds it from one, so a contact can travel
 * between components as a Parcelable. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and then call the static write and read. Those static methods also accept a
 * table passed in by an enclosing parcel. Each contact is written as an int identity. The first
 * time the contact is seen, that identity is followed by its fields; a repeated reference writes
 * the identity alone. read must consume values in exactly the order write produces them. Nested
 * addresses, bank and avatar go through their own wrappers with the same identity table.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps a single contact; getParcel hands back the instance given to the constructor or rebuilt by
 * CREATOR.
 */
public class MFContact$$Parcelable implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFContact> {

    private com.evvetro.models.platform.MFContact contact;

    public MFContact$$Parcelable(com.evvetro.models.platform.MFContact contact) {
        this.contact = contact;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per top-level write means identity keys only deduplicate
        // objects within this one parcel write.
        com.evvetro.models.platform.MFContact$$Parcelable.write(contact, parcel, flags, new IdentityCollection());
    }

    /**
     * identityMap must be the same table used for every object already written into this parcel,
     * because the keys it hands out are what the reader sees first for each object.
     */
    public static void write(com.evvetro.models.platform.MFContact contact, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this contact has not been written yet in this pass; any other value is the key
        // assigned on its first write.
        int identity = identityMap.getKey(contact);
        if (identity != -1) {
            // A repeated reference writes only its key, and read then returns the instance it
            // already built for that key rather than a second copy.
            parcel.writeInt(identity);
        } else {
            // put registers the contact and returns its new key, which is written ahead of the
            // fields so read meets it first.
            parcel.writeInt(identityMap.put(contact));
            parcel.writeString(contact.getLegalPhone());
            parcel.writeLong(contact.getCode());
            parcel.writeString(contact.getNotes());
            parcel.writeString(contact.getLegalFax());
            parcel.writeString(contact.getCompanyName());
            parcel.writeString(contact.geteFatturaCode());
            // fatturaPABureauCode is taken straight from the private field through reflection
            // rather than through a getter.
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro
                .models.platform.MFContact.class, contact, "fatturaPABureauCode"));
            parcel.writeString(contact.getType());
            // Read from the field, not the getter, which substitutes companyName when
            // workCompanyName is null. read() stores that value straight into the field.
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro
                .models.platform.MFContact.class, contact, "workCompanyName"));
            parcel.writeString(contact.getTitle());
            // The address is written by its own wrapper using the same identityMap, so identities
            // stay consistent across the whole object graph of this parcel.
            com.evvetro.models.platform.MFAddress$$Parcelable.write(InjectionUtil.getField(com.evvetro.models.platform
                .MFAddress.class, com.evvetro.models.platform.MFContact.class,
                contact, "legalAddress"), parcel, flags, identityMap);
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro
                .models.platform.MFContact.class, contact, "pec"));
            com.evvetro.models.platform.MFBank$$Parcelable.write(InjectionUtil.getField(com.evvetro.models.platform
                .MFBank.class, com.evvetro.models.platform.MFContact.class,
                contact, "bank"), parcel, flags, identityMap);
            parcel.writeString(contact.getFiscalCode());
            // Longs and strings are written with different calls, so each write here must match
            // the read call at the same position in read or every later value shifts.
            parcel.writeLong(contact.getId());
            parcel.writeString(contact.getLegalMobile());
            parcel.writeString(contact.getFax());
            parcel.writeString(contact.getEmail());
            parcel.writeString(contact.getMobile());
            com.evvetro.models.platform.MFFile$$Parcelable.write(InjectionUtil.getField(com.evvetro.models.platform
                .MFFile.class, com.evvetro.models.platform.MFContact.class,
                contact, "avatar"), parcel, flags, identityMap);
            com.evvetro.models.platform.MFAddress$$Parcelable.write(InjectionUtil.getField(com.evvetro.models.platform
                .MFAddress.class, com.evvetro.models.platform.MFContact.class,
                contact, "workAddress"), parcel, flags, identityMap);
            parcel.writeString(contact.getLastname());
            parcel.writeString(contact.getPhone());
            parcel.writeString(contact.getLegalEmail());
            parcel.writeString(contact.getName());
            parcel.writeString(contact.getVatNumber());
        }
    }

    @Override
    public com.evvetro.models.platform.MFContact getParcel() {
        return contact;
    }

    /**
     * Reads one contact at the current parcel position and returns one of two things: the instance
     * already built for the same identity, or a new one filled from the parcel.
     */
    public static com.evvetro.models.platform.MFContact read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known identity is either a finished object, which is returned as is, or a reserved
        // slot.
        if (identityMap.containsKey(identity)) {
            // A reserved identity has a slot but no instance yet; the reader cannot resolve it and
            // stops with ParcelerRuntimeException.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most" +
                    " likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.evvetro.models.platform.MFContact) identityMap.get(identity);
        }
        // The empty instance is reserved and stored before any field is read, so nested reads that
        // refer back to this contact can resolve to it.
        int key = identityMap.reserve();
        com.evvetro.models.platform.MFContact contact = new com.evvetro.models.platform.MFContact();
        identityMap.put(key, contact);
        // Field order from here down mirrors write one for one: legalPhone string, code long,
        // notes string and so on. InjectionUtil sets private fields by name, so renaming a field
        // in MFContact breaks this only when the code runs.
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "legalPhone", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "code", parcel.readLong());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "notes", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "legalFax", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "companyName", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "eFatturaCode", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "fatturaPABureauCode", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "type", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "workCompanyName", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "title", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "legalAddress", com.evvetro.models.platform.MFAddress$$Parcelable.read(parcel, identityMap));
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "pec", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "bank", com.evvetro.models.platform.MFBank$$Parcelable.read(parcel, identityMap));
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "fiscalCode", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "id", parcel.readLong());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "legalMobile", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "fax", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "email", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "mobile", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "avatar", com.evvetro.models.platform.MFFile$$Parcelable.read(parcel, identityMap));
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "workAddress", com.evvetro.models.platform.MFAddress$$Parcelable.read(parcel, identityMap));
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "lastname", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "phone", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "legalEmail", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "name", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFContact.class, contact,
            "vatNumber", parcel.readString());
        // Registers the finished contact under the identity read from the parcel, so later
        // references carrying that identity return this instance.
        identityMap.put(identity, contact);
        return contact;
    }

    /**
     * Rebuilds the wrapper from a parcel; each call starts a new IdentityCollection, matching
     * writeToParcel.
     */
    public static final Parcelable.Creator<com.evvetro.models.platform.MFContact$$Parcelable>
    CREATOR = new Parcelable.Creator<com.evvetro.models.platform.MFContact$$Parcelable>() {

        @Override
        public com.evvetro.models.platform.MFContact$$Parcelable createFromParcel(Parcel parcel) {
            return new com.evvetro.models.platform.MFContact$$Parcelable(com.evvetro
                .models.platform.MFContact$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.evvetro.models.platform.MFContact$$Parcelable[] newArray(int size) {
            // Only allocates an array of the given length; its elements stay null.
            return new com.evvetro.models.platform.MFContact$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares no special objects such as file descriptors in the flattened contact.
        return 0;
    }
}
