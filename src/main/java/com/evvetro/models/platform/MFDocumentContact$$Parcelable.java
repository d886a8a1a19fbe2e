/*
 * Turns an MFDocumentContact into an Android Parcel and builds it back, following the Parceler
 * wrapper contract so the object can go anywhere a Parcelable is accepted. write first emits an
 * identity key. For an instance not yet seen in the current IdentityCollection, it then writes
 * every field in a fixed order, passing nested MFFile, MFContactInfo, MFAddress and MFBank values
 * to their own wrappers with the same collection. read consumes that exact sequence in the same
 * order, so the two field lists must always change together. The shared collection lets an object
 * reached twice be written once and restored as one instance.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one MFDocumentContact. Android rebuilds the wrapper through CREATOR, and callers take the
 * object back out with getParcel.
 */
public class MFDocumentContact$$Parcelable implements Parcelable, ParcelWrapper<MFDocumentContact>
{
    private MFDocumentContact mFDocumentContact$$0;

    public MFDocumentContact$$Parcelable(MFDocumentContact mFDocumentContact$$2)
    {
        this.mFDocumentContact$$0 = mFDocumentContact$$2;
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Each top-level write starts a fresh IdentityCollection, so identity keys only mean something
     * within this one parcel. The flags are passed on to the nested writers.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        write(this.mFDocumentContact$$0, out, flags, new IdentityCollection());
    }

    public static void write(MFDocumentContact mFDocumentContact$$2, Parcel parcel$$1, int parcelableFlags$$0, IdentityCollection identityMap$$0)
    {
        // getKey returns -1 for an object not yet recorded in this pass. For one already written,
        // only its key goes out, which stops shared or looping references from recursing forever.
        int identity$$0 = identityMap$$0.getKey(mFDocumentContact$$2);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            // put records the object and returns its new key, and that key comes before the field
            // data. Example: writing the same contact twice in one pass emits the key plus all
            // fields the first time, then only that key the second time.
            parcel$$1.writeInt(identityMap$$0.put(mFDocumentContact$$2));
            // Values fetched with InjectionUtil.getField are read by reflection from the class
            // that declares the field, not through a getter. That class is MFDocumentContact for
            // these two and MFContact for the later ones.
            MFFile$$Parcelable.write(InjectionUtil.getField(MFFile.class, MFDocumentContact.class, mFDocumentContact$$2, "invoiceContactDocumentsLogo"), parcel$$1, parcelableFlags$$0, identityMap$$0);
            MFContactInfo$$Parcelable.write(InjectionUtil.getField(MFContactInfo.class, MFDocumentContact.class, mFDocumentContact$$2, "invoiceContactContactInfo"), parcel$$1, parcelableFlags$$0, identityMap$$0);
            // From here on, a value's position is its only identity in the parcel. read expects
            // exactly this sequence of types, so adding, dropping or reordering a write without
            // the same change in read shifts every later field.
            parcel$$1.writeString(mFDocumentContact$$2.getLegalPhone());
            // code and id go out as longs, and read takes them back with readLong at the matching
            // positions.
            parcel$$1.writeLong(mFDocumentContact$$2.getCode());
            parcel$$1.writeString(mFDocumentContact$$2.getNotes());
            parcel$$1.writeString(mFDocumentContact$$2.getLegalFax());
            parcel$$1.writeString(mFDocumentContact$$2.getCompanyName());
            parcel$$1.writeString(mFDocumentContact$$2.geteFatturaCode());
            parcel$$1.writeString(((String) InjectionUtil.getField(String.class, MFContact.class, mFDocumentContact$$2, "fatturaPABureauCode")));
            parcel$$1.writeString(mFDocumentContact$$2.getType());
            parcel$$1.writeString(mFDocumentContact$$2.getWorkCompanyName());
            parcel$$1.writeString(mFDocumentContact$$2.getTitle());
            MFAddress$$Parcelable.write(InjectionUtil.getField(MFAddress.class, MFContact.class, mFDocumentContact$$2, "legalAddress"), parcel$$1, parcelableFlags$$0, identityMap$$0);
            parcel$$1.writeString(((String) InjectionUtil.getField(String.class, MFContact.class, mFDocumentContact$$2, "pec")));
            MFBank$$Parcelable.write(InjectionUtil.getField(MFBank.class, MFContact.class, mFDocumentContact$$2, "bank"), parcel$$1, parcelableFlags$$0, identityMap$$0);
            parcel$$1.writeString(mFDocumentContact$$2.getFiscalCode());
            parcel$$1.writeLong(mFDocumentContact$$2.getId());
            parcel$$1.writeString(mFDocumentContact$$2.getLegalMobile());
            parcel$$1.writeString(mFDocumentContact$$2.getFax());
            parcel$$1.writeString(mFDocumentContact$$2.getEmail());
            parcel$$1.writeString(mFDocumentContact$$2.getMobile());
            MFFile$$Parcelable.write(InjectionUtil.getField(MFFile.class, MFContact.class, mFDocumentContact$$2, "avatar"), parcel$$1, parcelableFlags$$0, identityMap$$0);
            MFAddress$$Parcelable.write(InjectionUtil.getField(MFAddress.class, MFContact.class, mFDocumentContact$$2, "workAddress"), parcel$$1, parcelableFlags$$0, identityMap$$0);
            parcel$$1.writeString(mFDocumentContact$$2.getLastname());
            parcel$$1.writeString(mFDocumentContact$$2.getPhone());
            parcel$$1.writeString(mFDocumentContact$$2.getLegalEmail());
            parcel$$1.writeString(mFDocumentContact$$2.getName());
            parcel$$1.writeString(mFDocumentContact$$2.getVatNumber());
        }
    }

    public static MFDocumentContact read(Parcel parcel$$2, IdentityCollection identityMap$$1)
    {
        // The first int is either a key already seen in this pass or a new key followed by the
        // object's fields.
        int identity$$1 = parcel$$2.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            // A key still marked reserved points to an object whose building has not finished, so
            // it cannot be handed back and reading stops with ParcelerRuntimeException.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((MFDocumentContact) identityMap$$1.get(identity$$1));
        }
        // The empty instance is put into the collection before any nested read. A nested value
        // that refers back to this contact therefore finds this same object instead of starting
        // another one.
        int reservation$$0 = identityMap$$1.reserve();
        MFDocumentContact mFDocumentContact$$7 = new MFDocumentContact();
        identityMap$$1.put(reservation$$0, mFDocumentContact$$7);
        // Fields are set by reflection on their declaring class, in the same order write emitted
        // them. Only the first two belong to MFDocumentContact; the rest are declared on
        // MFContact.
        InjectionUtil.setField(MFDocumentContact.class, mFDocumentContact$$7, "invoiceContactDocumentsLogo", MFFile$$Parcelable.read(parcel$$2, identityMap$$1));
        InjectionUtil.setField(MFDocumentContact.class, mFDocumentContact$$7, "invoiceContactContactInfo", MFContactInfo$$Parcelable.read(parcel$$2, identityMap$$1));
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "legalPhone", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "code", parcel$$2.readLong());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "notes", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "legalFax", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "companyName", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "eFatturaCode", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "fatturaPABureauCode", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "type", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "workCompanyName", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "title", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "legalAddress", MFAddress$$Parcelable.read(parcel$$2, identityMap$$1));
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "pec", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "bank", MFBank$$Parcelable.read(parcel$$2, identityMap$$1));
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "fiscalCode", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "id", parcel$$2.readLong());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "legalMobile", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "fax", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "email", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "mobile", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "avatar", MFFile$$Parcelable.read(parcel$$2, identityMap$$1));
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "workAddress", MFAddress$$Parcelable.read(parcel$$2, identityMap$$1));
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "lastname", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "phone", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "legalEmail", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "name", parcel$$2.readString());
        InjectionUtil.setField(MFContact.class, mFDocumentContact$$7, "vatNumber", parcel$$2.readString());
        // Stores the finished object under the key read from the parcel, so any later appearance
        // of that key in the same pass returns this instance.
        identityMap$$1.put(identity$$1, mFDocumentContact$$7);
        return mFDocumentContact$$7;
    }

    /**
     * Android needs this public static CREATOR to rebuild the wrapper. Each createFromParcel
     * starts its own IdentityCollection, matching the fresh one used by writeToParcel.
     */
    public static final Creator<MFDocumentContact$$Parcelable> CREATOR = new Creator<MFDocumentContact$$Parcelable>()
    {
            public MFDocumentContact$$Parcelable createFromParcel(Parcel parcel$$3)
            {
                return new MFDocumentContact$$Parcelable(read(parcel$$3, new IdentityCollection()));
            }


            // Allocates an array of the requested size whose elements stay null until filled.
            public MFDocumentContact$$Parcelable[] newArray(int size)
            {
                return new MFDocumentContact$$Parcelable[size];
            }

    }
    ;

    /**
     * Returns the object given to the constructor or rebuilt by CREATOR itself, not a copy.
     */
    public MFDocumentContact getParcel()
    {
        return this.mFDocumentContact$$0;
    }

}
