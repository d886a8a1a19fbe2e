/*
 * Flattens an MFTotals into an Android Parcel and rebuilds it, keeping shared references as
 * shared. The static write puts an identity id, then the amount to pay as a float, then passes the
 * Entries to MFTotals$Entries$$Parcelable.write with the same IdentityCollection. The static read
 * takes the same values back in the same order. writeToParcel and the CREATOR each start a fresh
 * IdentityCollection, so ids only mean something within one top-level parcel.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFTotals$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFTotals>
{

    private com.evvetro.models.platform.MFTotals totals$$0;
    /**
     * Used by Android to rebuild the wrapper; it reads the whole MFTotals graph with an empty
     * identity map.
     */
    public final static Parcelable.Creator<MFTotals$$Parcelable> CREATOR = new Parcelable.Creator<MFTotals$$Parcelable>() {


        public MFTotals$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new MFTotals$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public MFTotals$$Parcelable[] newArray(int size) {
            return new MFTotals$$Parcelable[size] ;
        }

    }
    ;

    public MFTotals$$Parcelable(com.evvetro.models.platform.MFTotals totals$$2) {
        totals$$0 = totals$$2;
    }

    public int describeContents() {
        // Zero because the parcel holds only numbers and strings, not file descriptors.
        return  0;
    }

    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(totals$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFTotals totals$$1, Parcel parcel$$3, int flags, IdentityCollection identityMap$$1) {
        // getKey gives -1 for an object not yet written in this pass; any other value means this
        // instance is already in the parcel, so only its id is written.
        int identity$$1 = identityMap$$1 .getKey(totals$$1);
        if (identity$$1 != (-1)) {
            parcel$$3 .writeInt(identity$$1);
        } else {
            // put assigns this object its id, and the id is written before the fields so the
            // reader can pair them in the same order.
            identity$$1 = identityMap$$1 .put(totals$$1);
            parcel$$3 .writeInt(identity$$1);
            parcel$$3 .writeFloat(totals$$1.getAmountToPay());
            com.evvetro.models.platform.MFTotals.Entries entries$$0 = totals$$1.getEntries();
            MFTotals$Entries$$Parcelable.write(entries$$0, parcel$$3, flags, identityMap$$1);
        }
    }

    public com.evvetro.models.platform.MFTotals getParcel() {
        return totals$$0;
    }

    public static com.evvetro.models.platform.MFTotals read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
        int identity$$2 = parcel$$4 .readInt();
        if (identityMap$$2 .containsKey(identity$$2)) {
            // isReserved means the object with this id is still being built, so the reference
            // cannot be resolved and reading stops.
            if (identityMap$$2 .isReserved(identity$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.evvetro.models.platform.MFTotals) identityMap$$2 .get(identity$$2));
        }
        com.evvetro.models.platform.MFTotals totals$$3 = null;
        // The new instance is stored under a reserved id before any field is read, so it is
        // already registered when the nested Entries read runs.
        int reservation$$0 = identityMap$$2 .reserve();
        totals$$3 = new com.evvetro.models.platform.MFTotals();
        identityMap$$2 .put(reservation$$0, totals$$3);
        float amountToPay$$0 = parcel$$4 .readFloat();
        com.evvetro.models.platform.MFTotals.Entries entries$$1 = MFTotals$Entries$$Parcelable.read(parcel$$4, identityMap$$2);
        // Fields are set by name through reflection, so these strings must match the field names
        // in MFTotals; a rename there fails only at run time.
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.class, totals$$3, "amountToPay", amountToPay$$0);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.class, totals$$3, "entries", entries$$1);
        // Later occurrences of this id in the same parcel return this same instance.
        identityMap$$2 .put(identity$$2, totals$$3);
        return totals$$3;
    }

}
