/*
 * Wraps an MFFiscalParameters so it can cross an Android Parcel. Writing checks a shared
 * IdentityCollection: an object met before in the same pass becomes only its integer key, and
 * otherwise a new key is written followed by the six rates as doubles. Reading takes the key first
 * and returns the known instance for a key already seen. For a new key it builds an empty object
 * and fills its private fields by name, in the order they were written.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFFiscalParameters$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFFiscalParameters>
{

    /**
     * Set by the constructor, or by the CREATOR after read, and returned by getParcel.
     */
    private com.evvetro.models.platform.MFFiscalParameters parameters$$0;

    public MFFiscalParameters$$Parcelable(com.evvetro.models.platform.MFFiscalParameters parameters$$2) {
        parameters$$0 = parameters$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // A fresh identity map on each call means nothing written here can refer back to another
        // parcel's objects.
        write(parameters$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFFiscalParameters parameters$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$1) {
        int identity0 = identityMap$$1 .getKey(parameters$$1);
        if (identity0!= -1) {
            parcel$$1 .writeInt(identity0);
        } else {
            parcel$$1 .writeInt(identityMap$$1 .put(parameters$$1));
            // Wire order, which read must mirror: withholdingTaxMaxTaxableAmountRate,
            // withholdingTaxRate, socialSecurityRate, vatRateForExpenses,
            // socialInsuranceWithholdingRate, socialInsuranceFundRate. It differs from the field
            // order in the model class.
            parcel$$1 .writeDouble(parameters$$1 .getWithholdingTaxMaxTaxableAmountRate());
            parcel$$1 .writeDouble(parameters$$1 .getWithholdingTaxRate());
            parcel$$1 .writeDouble(parameters$$1 .getSocialSecurityRate());
            parcel$$1 .writeDouble(parameters$$1 .getVatRateForExpenses());
            parcel$$1 .writeDouble(parameters$$1 .getSocialInsuranceWithholdingRate());
            parcel$$1 .writeDouble(parameters$$1 .getSocialInsuranceFundRate());
        }
    }

    @Override
    public int describeContents() {
        // Zero, because the contents hold no file descriptors.
        return 0;
    }

    @Override
    public com.evvetro.models.platform.MFFiscalParameters getParcel() {
        return parameters$$0;
    }

    public static com.evvetro.models.platform.MFFiscalParameters read(Parcel parcel$$2, IdentityCollection identityMap$$2) {
        int token0 = parcel$$2 .readInt();
        int identity1 = token0;
        if (identityMap$$2 .containsKey(identity1)) {
            // A key still marked reserved has no finished instance behind it, so reading stops
            // with ParcelerRuntimeException.
            if (identityMap$$2 .isReserved(identity1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((com.evvetro.models.platform.MFFiscalParameters) identityMap$$2 .get(identity1));
            }
        } else {
            int token1 = identityMap$$2 .reserve();
            com.evvetro.models.platform.MFFiscalParameters parameters$$3 = new com.evvetro.models.platform.MFFiscalParameters();
            // The empty object is registered under the reserved key before its fields are filled,
            // and under the parcel's key only after all six reads.
            identityMap$$2 .put(token1, parameters$$3);
            // Each name must match a private field of MFFiscalParameters, because setField finds
            // the field by that string.
            InjectionUtil.setField(com.evvetro.models.platform.MFFiscalParameters .class, parameters$$3, "withholdingTaxMaxTaxableAmountRate", parcel$$2 .readDouble());
            InjectionUtil.setField(com.evvetro.models.platform.MFFiscalParameters .class, parameters$$3, "withholdingTaxRate", parcel$$2 .readDouble());
            InjectionUtil.setField(com.evvetro.models.platform.MFFiscalParameters .class, parameters$$3, "socialSecurityRate", parcel$$2 .readDouble());
            InjectionUtil.setField(com.evvetro.models.platform.MFFiscalParameters .class, parameters$$3, "vatRateForExpenses", parcel$$2 .readDouble());
            InjectionUtil.setField(com.evvetro.models.platform.MFFiscalParameters .class, parameters$$3, "socialInsuranceWithholdingRate", parcel$$2 .readDouble());
            InjectionUtil.setField(com.evvetro.models.platform.MFFiscalParameters .class, parameters$$3, "socialInsuranceFundRate", parcel$$2 .readDouble());
            identityMap$$2 .put(identity1, parameters$$3);
            return parameters$$3;
        }
    }

    public final static Parcelable.Creator<MFFiscalParameters$$Parcelable > CREATOR = new Parcelable.Creator<MFFiscalParameters$$Parcelable >() {


        @Override
        public MFFiscalParameters$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new MFFiscalParameters$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public MFFiscalParameters$$Parcelable[] newArray(int size) {
            return new MFFiscalParameters$$Parcelable[size] ;
        }

    }
    ;

}
