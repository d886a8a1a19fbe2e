/*
 * Wraps an MFInstalment so it can cross an Android Parcel, using the same key-then-fields scheme
 * as the other wrappers. write consults an IdentityCollection and sends either a known key, or a
 * new key followed by six values. read rebuilds the instance by setting private fields by name in
 * that same order. The values use mixed encodings: the paid flag as an int, the amount as a float
 * and the due date as a Serializable.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFInstalment$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFInstalment>
{

    /**
     * The wrapped instalment, returned as-is by getParcel.
     */
    private com.evvetro.models.platform.MFInstalment instalment$$0;

    public MFInstalment$$Parcelable(com.evvetro.models.platform.MFInstalment instalment$$2) {
        instalment$$0 = instalment$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(instalment$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFInstalment instalment$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$1) {
        int identity0 = identityMap$$1 .getKey(instalment$$1);
        if (identity0!= -1) {
            parcel$$1 .writeInt(identity0);
        } else {
            parcel$$1 .writeInt(identityMap$$1 .put(instalment$$1));
            // Encoded as 1 for true and 0 for false.
            parcel$$1 .writeInt(instalment$$1 .getWasPaid()?1 :0);
            // Read through the getter, so a null terms value type is written as "None" and comes
            // back as "None", not null.
            parcel$$1 .writeString(instalment$$1 .getTermsValueType());
            parcel$$1 .writeFloat((float)instalment$$1 .getAmount());
            parcel$$1 .writeString(instalment$$1 .getPaymentterms());
            parcel$$1 .writeInt(instalment$$1 .getTermsValue());
            // Date is Serializable, so the whole object is written; read casts it back to Date.
            parcel$$1 .writeSerializable(instalment$$1 .getDueDate());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.evvetro.models.platform.MFInstalment getParcel() {
        return instalment$$0;
    }

    public static com.evvetro.models.platform.MFInstalment read(Parcel parcel$$2, IdentityCollection identityMap$$2) {
        int token0 = parcel$$2 .readInt();
        int identity1 = token0;
        if (identityMap$$2 .containsKey(identity1)) {
            // A key still marked reserved has no finished instance behind it, so deserialisation
            // stops.
            if (identityMap$$2 .isReserved(identity1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((com.evvetro.models.platform.MFInstalment) identityMap$$2 .get(identity1));
            }
        } else {
            int token1 = identityMap$$2 .reserve();
            com.evvetro.models.platform.MFInstalment instalment$$3 = new com.evvetro.models.platform.MFInstalment();
            // Registered under the reserved key before the six reads, and under the parcel's key
            // after them.
            identityMap$$2 .put(token1, instalment$$3);
            // Any int other than 1, including corrupt input, yields false.
            boolean waspaid$$0 = (parcel$$2 .readInt() == 1);
            // These strings are the model's lowercase private field names, not the getter names,
            // and must match them exactly.
            InjectionUtil.setField(com.evvetro.models.platform.MFInstalment .class, instalment$$3, "waspaid", waspaid$$0);
            InjectionUtil.setField(com.evvetro.models.platform.MFInstalment .class, instalment$$3, "termsvaluetype", parcel$$2 .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFInstalment .class, instalment$$3, "amount", parcel$$2 .readFloat());
            InjectionUtil.setField(com.evvetro.models.platform.MFInstalment .class, instalment$$3, "paymentterms", parcel$$2 .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFInstalment .class, instalment$$3, "termsvalue", parcel$$2 .readInt());
            InjectionUtil.setField(com.evvetro.models.platform.MFInstalment .class, instalment$$3, "dueDate", ((Date)parcel$$2 .readSerializable()));
            identityMap$$2 .put(identity1, instalment$$3);
            return instalment$$3;
        }
    }

    public final static Parcelable.Creator<MFInstalment$$Parcelable > CREATOR = new Parcelable.Creator<MFInstalment$$Parcelable >() {


        @Override
        public MFInstalment$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Every unparcel starts with an empty identity map.
            return new MFInstalment$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public MFInstalment$$Parcelable[] newArray(int size) {
            return new MFInstalment$$Parcelable[size] ;
        }

    }
    ;

}
