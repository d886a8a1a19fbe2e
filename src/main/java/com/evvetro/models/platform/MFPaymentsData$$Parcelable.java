/*
 * Writes an MFPaymentsData and its instalment list into an Android Parcel and rebuilds it from
 * one. write emits an identity key followed by the fields in a fixed order, and read consumes them
 * in that same order, so the two methods must always change together. Both methods pass a single
 * IdentityCollection down to the MFInstalment wrapper. An object reached twice in the graph is
 * therefore stored once and read back as the same instance.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFPaymentsData$$Parcelable implements Parcelable, ParcelWrapper<MFPaymentsData> {

    /**
     * The wrapped instance; it is set by the constructor, and getParcel returns it after
     * unparcelling.
     */
    private MFPaymentsData payments;

    public MFPaymentsData$$Parcelable(MFPaymentsData data) {
        payments = data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(payments, parcel, flags, new IdentityCollection());
    }

    /**
     * Static, so a caller can write a nested MFPaymentsData into a parcel it is already filling,
     * reusing that caller's IdentityCollection.
     */
    public static void write(MFPaymentsData data, Parcel parcel, int parcelFlags, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(data);

        // Instance already written: only its identity key is stored
        if (key != (-1)) {
            parcel.writeInt(key);
        } else {
            // put registers the instance and returns its new key, which is written before any
            // field so read can recognise later references to it.
            parcel.writeInt(identityCollection.put(data));
            parcel.writeString(data.getTerms());
            parcel.writeSerializable(data.getDueDate());
            parcel.writeString(data.getPostalInvoiceCode());
            // Booleans travel as 1 or 0; read treats any value other than 1 as false.
            parcel.writeInt(data.getPaid() ? 1 : 0);

            if (data.getInstalments() == null) {
                // -1 stands for a null list, so read can tell null apart from an empty list, which
                // writes a size of 0.
                parcel.writeInt((-1));
            } else {
                parcel.writeInt(data.getInstalments().size());

                for (MFInstalment instalment : data.getInstalments()) {
                    MFInstalment$$Parcelable.write(instalment, parcel, parcelFlags, identityCollection);
                }
            }
        }
    }

    @Override
    public MFPaymentsData getParcel() {
        return payments;
    }

    public static final Creator<MFPaymentsData$$Parcelable> CREATOR = new Creator<MFPaymentsData$$Parcelable>() {
        @Override
        public MFPaymentsData$$Parcelable createFromParcel(Parcel parcel) {
            return new MFPaymentsData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MFPaymentsData$$Parcelable[] newArray(int size) {
            return new MFPaymentsData$$Parcelable[size];
        }
    };

    /**
     * Field values are assigned by field name through InjectionUtil, not through setters, so
     * renaming a field in MFPaymentsData breaks reading at runtime.
     */
    public static MFPaymentsData read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();

        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                // The key is known but its object is still only reserved, which means a reference
                // loop that cannot be resolved.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (MFPaymentsData) identityCollection.get(identity);
            }
        } else {
            int reservation = identityCollection.reserve();
            MFPaymentsData data = new MFPaymentsData();
            // The empty instance takes a reserved slot before its nested instalments are read.
            identityCollection.put(reservation, data);

            InjectionUtil.setField(MFPaymentsData.class, data, "terms", parcel.readString());
            InjectionUtil.setField(MFPaymentsData.class, data, "dueDate", (Date) parcel.readSerializable());
            InjectionUtil.setField(MFPaymentsData.class, data, "postalInvoiceCode", parcel.readString());
            InjectionUtil.setField(MFPaymentsData.class, data, "paid", parcel.readInt() == 1);

            int size = parcel.readInt();
            List<MFInstalment> instalments;

            // A negative size marks a null list
            if (size < 0) {
                instalments = null;
            } else {
                instalments = new ArrayList<>(size);

                // Each instalment is read with the same IdentityCollection, so an instalment
                // already seen resolves to the earlier object.
                for (int i = 0; i < size; i++) {
                    instalments.add(MFInstalment$$Parcelable.read(parcel, identityCollection));
                }
            }

            InjectionUtil.setField(MFPaymentsData.class, data, "instalments", instalments);

            // Filed under the key read from the parcel only after every field, including the list,
            // has been set.
            identityCollection.put(identity, data);
            return data;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
