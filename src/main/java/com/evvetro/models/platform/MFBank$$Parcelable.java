/*
 * Turns an MFBank into Parcel data and back for Android's Parcelable transport. writeToParcel and
 * CREATOR each start a new IdentityCollection. write() and read() hand that same map to the
 * MFAddress and MFContactInfo wrappers for the nested address and contact, so within one parcel an
 * object reached twice is written in full once and read back as one shared instance. read()
 * consumes exactly what write() produced, in sequence.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for MFBank. Parcel data is positional: an int identity key, then only on first
 * sight id, name, agency, iban, swift, notes, bankIsDefault, address, contact, in the same order and types in write() and read(). Fields are reached by their
 * Java names through reflection, so renaming a field in MFBank needs the same change here.
 */
public class MFBank$$Parcelable implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFBank> {

    private com.evvetro.models.platform.MFBank bank;

    /**
     * Keeps the given reference without copying it, so the bank's state at the time of
     * writeToParcel is what gets written.
     */
    public MFBank$$Parcelable(com.evvetro.models.platform.MFBank bank) {
        this.bank = bank;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh map for each call limits identity sharing to this one parcel.
        com.evvetro.models.platform.MFBank$$Parcelable.write(bank, parcel, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFBank bank, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance already written to this parcel (or null, key 0) is sent as its identity
        // number only.
        int identity = identityMap.getKey(bank);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the bank and returns its new key, which goes out before the fields so
            // that read() can tell a full entry from a repeat.
            parcel.writeInt(identityMap.put(bank));
            parcel.writeInt((int) InjectionUtil.getField(int.class, com.evvetro.models.platform.MFBank.class, bank, "id"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFBank.class, bank, "name"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFBank.class, bank, "agency"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFBank.class, bank, "iban"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFBank.class, bank, "swift"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFBank.class, bank, "notes"));
            // bankIsDefault goes out as an int: true writes 1, false writes 0.
            parcel.writeInt(((boolean) InjectionUtil.getField(boolean.class, com.evvetro.models.platform.MFBank.class, bank, "bankIsDefault")) ? 1 : 0);
            // Passing the same identityMap lets an MFAddress already written in this parcel go out
            // as its key only.
            com.evvetro.models.platform.MFAddress$$Parcelable.write(InjectionUtil.getField(com.evvetro.models.platform.MFAddress.class, com.evvetro.models.platform.MFBank.class, bank, "address"), parcel, flags, identityMap);
            // contact comes after address, and read() depends on this order.
            com.evvetro.models.platform.MFContactInfo$$Parcelable.write(InjectionUtil.getField(com.evvetro.models.platform.MFContactInfo.class, com.evvetro.models.platform.MFBank.class, bank, "contact"), parcel, flags, identityMap);
        }
    }

    @Override
    public com.evvetro.models.platform.MFBank getParcel() {
        return bank;
    }

    public static com.evvetro.models.platform.MFBank read(Parcel parcel, IdentityCollection identityMap) {
        // The first int is the key that write() sent, either alone for a repeat or followed by the
        // fields.
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // Reaching an entry that is reserved but not yet built aborts as an instance loop.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most" +
                    " likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // Returns the instance built earlier from this parcel, so references shared before
            // writing stay shared after reading.
            return (com.evvetro.models.platform.MFBank) identityMap.get(identity);
        }
        int key = identityMap.reserve();
        com.evvetro.models.platform.MFBank bank = new com.evvetro.models.platform.MFBank();
        // Registered before the fields are read so back-references resolve to this object.
        identityMap.put(key, bank);
        // Reads follow write()'s order (id, name, agency, iban, swift, notes, flag, address,
        // contact); changing the order on one side only shifts every later value.
        InjectionUtil.setField(com.evvetro.models.platform.MFBank.class, bank, "id", parcel.readInt());
        InjectionUtil.setField(com.evvetro.models.platform.MFBank.class, bank, "name", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFBank.class, bank, "agency", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFBank.class, bank, "iban", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFBank.class, bank, "swift", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFBank.class, bank, "notes", parcel.readString());
        // Only 1 reads as true, matching the 1 or 0 that write() sends: a stored 1 gives true, a
        // stored 0 gives false.
        InjectionUtil.setField(com.evvetro.models.platform.MFBank.class, bank, "bankIsDefault", parcel.readInt() == 1);
        // Nested reads share identityMap, so an address key seen earlier in the parcel resolves to
        // the same MFAddress object.
        InjectionUtil.setField(com.evvetro.models.platform.MFBank.class, bank, "address", com.evvetro.models.platform.MFAddress$$Parcelable.read(parcel, identityMap));
        InjectionUtil.setField(com.evvetro.models.platform.MFBank.class, bank, "contact", com.evvetro.models.platform.MFContactInfo$$Parcelable.read(parcel, identityMap));
        // Also stored under the key read from the parcel, so a later occurrence of that key
        // returns this bank.
        identityMap.put(identity, bank);
        return bank;
    }

    public static final Parcelable.Creator<com.evvetro.models.platform.MFBank$$Parcelable> CREATOR = new
        Parcelable.Creator<com.evvetro.models.platform.MFBank$$Parcelable>() {
        @Override
        public com.evvetro.models.platform.MFBank$$Parcelable createFromParcel(Parcel parcel) {
            // Starts a new IdentityCollection, matching the fresh one that writeToParcel uses, so
            // the keys line up between the two.
            return new com.evvetro.models.platform.MFBank$$Parcelable(com.evvetro.models.platform.MFBank$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.evvetro.models.platform.MFBank$$Parcelable[] newArray(int size) {
            return new com.evvetro.models.platform.MFBank$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
