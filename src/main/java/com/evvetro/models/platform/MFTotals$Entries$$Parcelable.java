/*
 * Writes and reads the MFTotals.Entries part of the parcel, which holds eight MFTotals.Amounts.
 * Each Amounts is handed to MFTotals$Amounts$$Parcelable with the same IdentityCollection. The
 * order is withholding, taxable, VAT, social security fund, social insurance withholding,
 * non-taxable, social insurance fund, expenses. read calls the Amounts reader in that same order
 * and only then assigns the results. Because the identity map is shared, one Amounts instance
 * referenced from two fields is written once and comes back as a single shared object.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFTotals$Entries$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFTotals.Entries>
{

    private com.evvetro.models.platform.MFTotals.Entries entries$$2;
    /**
     * Android uses this to rebuild the wrapper from a parcel, starting a new identity map for that
     * read.
     */
    public final static Parcelable.Creator<MFTotals$Entries$$Parcelable> CREATOR = new Parcelable.Creator<MFTotals$Entries$$Parcelable>() {


        public MFTotals$Entries$$Parcelable createFromParcel(Parcel parcel$$17) {
            return new MFTotals$Entries$$Parcelable(read(parcel$$17, new IdentityCollection()));
        }

        public MFTotals$Entries$$Parcelable[] newArray(int size) {
            return new MFTotals$Entries$$Parcelable[size] ;
        }

    }
    ;

    public MFTotals$Entries$$Parcelable(com.evvetro.models.platform.MFTotals.Entries entries$$4) {
        entries$$2 = entries$$4;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$16, int flags) {
        // A fresh identity map here means the ids restart for this parcel and do not depend on
        // earlier writes.
        write(entries$$2, parcel$$16, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFTotals.Entries entries$$3, Parcel parcel$$18, int flags, IdentityCollection identityMap$$1) {
        int identity$$1 = identityMap$$1 .getKey(entries$$3);
        // This Entries was already written in this pass, so only its id is emitted.
        if (identity$$1 != (-1)) {
            parcel$$18 .writeInt(identity$$1);
        } else {
            identity$$1 = identityMap$$1 .put(entries$$3);
            // The id is written first so the reader can register the Entries before it reads the
            // nested Amounts.
            parcel$$18 .writeInt(identity$$1);
            com.evvetro.models.platform.MFTotals.Amounts withholding$$0 = entries$$3.getWithholding();
            // If two fields point to the same Amounts, say vat and taxable, the second write sends
            // only its id. On reading, both fields then receive one instance.
            MFTotals$Amounts$$Parcelable.write(withholding$$0, parcel$$18, flags, identityMap$$1);
            com.evvetro.models.platform.MFTotals.Amounts taxable$$0 = entries$$3.getTaxable();
            MFTotals$Amounts$$Parcelable.write(taxable$$0, parcel$$18, flags, identityMap$$1);
            com.evvetro.models.platform.MFTotals.Amounts vat$$0 = entries$$3.getVat();
            MFTotals$Amounts$$Parcelable.write(vat$$0, parcel$$18, flags, identityMap$$1);
            // Unlike the other seven, this field is read directly by name through reflection
            // rather than through its getter.
            com.evvetro.models.platform.MFTotals.Amounts socialSecurityFund$$0 = InjectionUtil.getField(com.evvetro.models.platform.MFTotals.Amounts.class, com.evvetro.models.platform.MFTotals.Entries.class, entries$$3, "socialSecurityFund");
            MFTotals$Amounts$$Parcelable.write(socialSecurityFund$$0, parcel$$18, flags, identityMap$$1);
            com.evvetro.models.platform.MFTotals.Amounts socialInsuranceWithholding$$0 = entries$$3.getSocialInsuranceWithholding();
            MFTotals$Amounts$$Parcelable.write(socialInsuranceWithholding$$0, parcel$$18, flags, identityMap$$1);
            com.evvetro.models.platform.MFTotals.Amounts nonTaxable$$0 = entries$$3.getNonTaxable();
            MFTotals$Amounts$$Parcelable.write(nonTaxable$$0, parcel$$18, flags, identityMap$$1);
            com.evvetro.models.platform.MFTotals.Amounts socialInsuranceFund$$0 = entries$$3.getSocialInsuranceFund();
            MFTotals$Amounts$$Parcelable.write(socialInsuranceFund$$0, parcel$$18, flags, identityMap$$1);
            com.evvetro.models.platform.MFTotals.Amounts expenses$$0 = entries$$3.getExpenses();
            // The position of each write defines the wire format. Read must call the Amounts
            // reader in exactly this sequence, or the values land in the wrong fields.
            MFTotals$Amounts$$Parcelable.write(expenses$$0, parcel$$18, flags, identityMap$$1);
        }
    }

    public com.evvetro.models.platform.MFTotals.Entries getParcel() {
        return entries$$2;
    }

    public static com.evvetro.models.platform.MFTotals.Entries read(Parcel parcel$$19, IdentityCollection identityMap$$2) {
        int identity$$2 = parcel$$19 .readInt();
        if (identityMap$$2 .containsKey(identity$$2)) {
            // A reserved id here means the object is still being built, so the reference cannot be
            // resolved and reading stops.
            if (identityMap$$2 .isReserved(identity$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.evvetro.models.platform.MFTotals.Entries) identityMap$$2 .get(identity$$2));
        }
        com.evvetro.models.platform.MFTotals.Entries entries$$5 = null;
        // Reserving the id and storing the empty instance before the nested reads registers it
        // while its Amounts are still being read.
        int reservation$$0 = identityMap$$2 .reserve();
        entries$$5 = new com.evvetro.models.platform.MFTotals.Entries();
        identityMap$$2 .put(reservation$$0, entries$$5);
        // These eight reads mirror the writes one for one. Reordering them shifts every later
        // field.
        com.evvetro.models.platform.MFTotals.Amounts withholding$$1 = MFTotals$Amounts$$Parcelable.read(parcel$$19, identityMap$$2);
        com.evvetro.models.platform.MFTotals.Amounts taxable$$1 = MFTotals$Amounts$$Parcelable.read(parcel$$19, identityMap$$2);
        com.evvetro.models.platform.MFTotals.Amounts vat$$1 = MFTotals$Amounts$$Parcelable.read(parcel$$19, identityMap$$2);
        com.evvetro.models.platform.MFTotals.Amounts socialSecurityFund$$1 = MFTotals$Amounts$$Parcelable.read(parcel$$19, identityMap$$2);
        com.evvetro.models.platform.MFTotals.Amounts socialInsuranceWithholding$$1 = MFTotals$Amounts$$Parcelable.read(parcel$$19, identityMap$$2);
        com.evvetro.models.platform.MFTotals.Amounts nonTaxable$$1 = MFTotals$Amounts$$Parcelable.read(parcel$$19, identityMap$$2);
        com.evvetro.models.platform.MFTotals.Amounts socialInsuranceFund$$1 = MFTotals$Amounts$$Parcelable.read(parcel$$19, identityMap$$2);
        com.evvetro.models.platform.MFTotals.Amounts expenses$$1 = MFTotals$Amounts$$Parcelable.read(parcel$$19, identityMap$$2);
        // Fields are set by reflection using these exact names, so renaming a field in
        // MFTotals.Entries breaks only this step, and only at run time.
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Entries.class, entries$$5, "withholding", withholding$$1);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Entries.class, entries$$5, "taxable", taxable$$1);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Entries.class, entries$$5, "vat", vat$$1);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Entries.class, entries$$5, "socialSecurityFund", socialSecurityFund$$1);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Entries.class, entries$$5, "socialInsuranceWithholding", socialInsuranceWithholding$$1);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Entries.class, entries$$5, "nonTaxable", nonTaxable$$1);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Entries.class, entries$$5, "socialInsuranceFund", socialInsuranceFund$$1);
        InjectionUtil.setField(com.evvetro.models.platform.MFTotals.Entries.class, entries$$5, "expenses", expenses$$1);
        // The finished instance is stored under the id read from the parcel, so later references
        // return it.
        identityMap$$2 .put(identity$$2, entries$$5);
        return entries$$5;
    }

}
