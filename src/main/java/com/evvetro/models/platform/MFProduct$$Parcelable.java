/*
 * Writes every MFProduct field into an Android Parcel and reads the values back into a new
 * MFProduct. The parcel layout is an identity key followed by eighteen values in one fixed order
 * shared by write and read. Inserting, dropping or reordering a value on only one side shifts
 * every later read. An IdentityCollection created for each top-level writeToParcel or
 * createFromParcel call lets a product referenced twice be stored only once.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFProduct$$Parcelable implements Parcelable, ParcelWrapper<MFProduct> {

    /**
     * The wrapped product; getParcel returns it unchanged.
     */
    private MFProduct product;

    public MFProduct$$Parcelable(MFProduct data) {
        product = data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per call, so keys only mean something within this one parcel.
        write(product, parcel, flags, new IdentityCollection());
    }

    public static void write(MFProduct data, Parcel parcel, int parcelFlags, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(data);

        // Instance already written: only its identity key is stored
        if (key != (-1)) {
            parcel.writeInt(key);
        } else {
            // The key goes first, so read can decide whether to rebuild the instance or reuse one
            // it has already built.
            parcel.writeInt(identityCollection.put(data));
            parcel.writeFloat(data.getDiscountRate());
            parcel.writeFloat(data.getAmount());
            parcel.writeString(data.getCode());
            parcel.writeString(data.getNotes());
            parcel.writeFloat(data.getQuantity());
            parcel.writeString(data.getVatRateCode());
            // Stored as 1 or 0; read maps only 1 back to true.
            parcel.writeInt(data.getIsExpense() ? 1 : 0);
            parcel.writeString(data.getDescription());
            parcel.writeString(data.getUnits());
            parcel.writeFloat(data.getDefaultQuantity());
            // This value is taken straight from the private field referenceDeliveryNoteID by name,
            // not through a getter, so that field name must stay as it is.
            parcel.writeLong(InjectionUtil.getField(long.class, MFProduct.class, data, "referenceDeliveryNoteID"));
            parcel.writeFloat(data.getPricePerUnit());
            parcel.writeInt(data.getInverseCalculation() ? 1 : 0);
            parcel.writeFloat(data.getDefaultDiscountRate());
            parcel.writeLong(data.getReferencedProductID());
            parcel.writeString(data.getCurrency());
            parcel.writeInt(data.getId());
            // Last value in the layout, so read must consume it last as well.
            parcel.writeLong(data.getUniqueId());
        }
    }

    @Override
    public MFProduct getParcel() {
        return product;
    }

    /**
     * createFromParcel starts a new IdentityCollection, matching writeToParcel, so keys resolve
     * only against objects read from this parcel.
     */
    public static final Creator<MFProduct$$Parcelable> CREATOR = new Creator<MFProduct$$Parcelable>() {
        @Override
        public MFProduct$$Parcelable createFromParcel(Parcel parcel) {
            return new MFProduct$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MFProduct$$Parcelable[] newArray(int size) {
            return new MFProduct$$Parcelable[size];
        }
    };

    public static MFProduct read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();

        // A key already seen returns the earlier instance without reading further, because write
        // stored nothing but the key for it.
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                // The key is still only reserved, so the object is referenced while it is being
                // built and reading stops.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (MFProduct) identityCollection.get(identity);
            }
        } else {
            int reservation = identityCollection.reserve();
            MFProduct data = new MFProduct();
            // The new instance holds a reserved slot while its fields are filled in.
            identityCollection.put(reservation, data);

            // Fields are assigned by name through InjectionUtil, bypassing setters, in exactly the
            // order write used: discountRate first, uniqueId last.
            InjectionUtil.setField(MFProduct.class, data, "discountRate", parcel.readFloat());
            InjectionUtil.setField(MFProduct.class, data, "amount", parcel.readFloat());
            InjectionUtil.setField(MFProduct.class, data, "code", parcel.readString());
            InjectionUtil.setField(MFProduct.class, data, "notes", parcel.readString());
            InjectionUtil.setField(MFProduct.class, data, "quantity", parcel.readFloat());
            InjectionUtil.setField(MFProduct.class, data, "vatRateCode", parcel.readString());
            // Any int other than 1 gives false.
            InjectionUtil.setField(MFProduct.class, data, "isExpense", parcel.readInt() == 1);
            InjectionUtil.setField(MFProduct.class, data, "description", parcel.readString());
            InjectionUtil.setField(MFProduct.class, data, "units", parcel.readString());
            InjectionUtil.setField(MFProduct.class, data, "defaultQuantity", parcel.readFloat());
            InjectionUtil.setField(MFProduct.class, data, "referenceDeliveryNoteID", parcel.readLong());
            InjectionUtil.setField(MFProduct.class, data, "pricePerUnit", parcel.readFloat());
            InjectionUtil.setField(MFProduct.class, data, "inverseCalculation", parcel.readInt() == 1);
            InjectionUtil.setField(MFProduct.class, data, "defaultDiscountRate", parcel.readFloat());
            InjectionUtil.setField(MFProduct.class, data, "referencedProductID", parcel.readLong());
            InjectionUtil.setField(MFProduct.class, data, "currency", parcel.readString());
            InjectionUtil.setField(MFProduct.class, data, "id", parcel.readInt());
            InjectionUtil.setField(MFProduct.class, data, "uniqueId", parcel.readLong());

            // Only now is the object filed under its key from the parcel, so later references to
            // that key resolve to it.
            identityCollection.put(identity, data);
            return data;
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
}
