/*
 * Moves MFTelephoneAndEmail objects through Android parcels using the Parceler library. On the
 * write side an identity key goes out, followed by the four contact strings only when the object
 * is new to the IdentityCollection in use. The read side takes that key, either returns the
 * instance already rebuilt under it or creates a new one and fills it from the next four strings.
 * Top-level calls through writeToParcel and CREATOR each get their own empty map; the static
 * methods take a map so an enclosing object can reuse its own while writing or reading.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for MFTelephoneAndEmail. Parcel data is positional: an int identity key, then only on first
 * sight phone, mobile, fax, email, in the same order and types in write() and read(). Fields are reached by their
 * Java names through reflection, so renaming a field in MFTelephoneAndEmail needs the same change here.
 */
public class MFTelephoneAndEmail$$Parcelable implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFTelephoneAndEmail> {

    /**
     * Wrapped phone and e-mail data; null is allowed and is returned as is by getParcel.
     */
    private com.evvetro.models.platform.MFTelephoneAndEmail telephoneAndEmail;

    public MFTelephoneAndEmail$$Parcelable(com.evvetro.models.platform.MFTelephoneAndEmail telephoneAndEmail) {
        this.telephoneAndEmail = telephoneAndEmail;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Starting a new map here keeps the numbering local to this parcel, which is what
        // createFromParcel expects when it also starts empty.
        com.evvetro.models.platform.MFTelephoneAndEmail$$Parcelable.write(telephoneAndEmail, parcel, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFTelephoneAndEmail telephoneAndEmail, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance already written to this parcel (or null, key 0) is sent as its identity
        // number only.
        int identity = identityMap.getKey(telephoneAndEmail);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key put() returns must be written ahead of the strings, since read() inspects
            // that int before deciding to read any fields.
            parcel.writeInt(identityMap.put(telephoneAndEmail));
            // Private fields are read by reflection, not through getters; a null value is written
            // as a null string and restored as null.
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFTelephoneAndEmail.class, telephoneAndEmail, "phone"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFTelephoneAndEmail.class, telephoneAndEmail, "mobile"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFTelephoneAndEmail.class, telephoneAndEmail, "fax"));
            parcel.writeString(InjectionUtil.getField(String.class, com.evvetro.models.platform.MFTelephoneAndEmail.class, telephoneAndEmail, "email"));
        }
    }

    @Override
    public com.evvetro.models.platform.MFTelephoneAndEmail getParcel() {
        return telephoneAndEmail;
    }

    public static com.evvetro.models.platform.MFTelephoneAndEmail read(Parcel parcel, IdentityCollection identityMap) {
        // Every entry, new or repeated, starts with this int, so it is always read before anything
        // else.
        int identity = parcel.readInt();
        // Seeing a known key means the object was already rebuilt from this parcel, or is the null
        // entry at key 0, and no strings follow it.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                // A reserved key whose object is not yet complete signals a construction loop, so
                // reading stops rather than return an unfinished instance.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most" +
                    " likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.evvetro.models.platform.MFTelephoneAndEmail) identityMap.get(identity);
        }
        // Taking the key up front and binding the empty object to it lets anything read afterwards
        // refer back to this instance.
        int key = identityMap.reserve();
        com.evvetro.models.platform.MFTelephoneAndEmail telephoneAndEmail = new com.evvetro.models.platform.MFTelephoneAndEmail();
        // Registered before the fields are read so back-references resolve to this object.
        identityMap.put(key, telephoneAndEmail);
        InjectionUtil.setField(com.evvetro.models.platform.MFTelephoneAndEmail.class, telephoneAndEmail, "phone", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFTelephoneAndEmail.class, telephoneAndEmail, "mobile", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFTelephoneAndEmail.class, telephoneAndEmail, "fax", parcel.readString());
        InjectionUtil.setField(com.evvetro.models.platform.MFTelephoneAndEmail.class, telephoneAndEmail, "email", parcel.readString());
        // Files the instance under the key from the parcel too, so the next appearance of that key
        // resolves to this object instead of expecting fields.
        identityMap.put(identity, telephoneAndEmail);
        return telephoneAndEmail;
    }

    public static final Parcelable.Creator<com.evvetro.models.platform.MFTelephoneAndEmail$$Parcelable> CREATOR = new
        Parcelable.Creator<com.evvetro.models.platform.MFTelephoneAndEmail$$Parcelable>() {
        @Override
        public com.evvetro.models.platform.MFTelephoneAndEmail$$Parcelable createFromParcel(Parcel parcel) {
            // An empty map per top-level read pairs with the one writeToParcel uses.
            return new com.evvetro.models.platform.MFTelephoneAndEmail$$Parcelable(com.evvetro.models.platform.MFTelephoneAndEmail$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.evvetro.models.platform.MFTelephoneAndEmail$$Parcelable[] newArray(int size) {
            // Array slots start out null.
            return new com.evvetro.models.platform.MFTelephoneAndEmail$$Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }
}
