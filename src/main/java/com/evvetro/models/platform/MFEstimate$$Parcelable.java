/*
 * Flattens an MFEstimate into an Android Parcel and rebuilds it for Parceler. The static write and
 * read methods walk the same fields in the same fixed order. Nested objects go to the matching
 * $$Parcelable writers and readers, and one IdentityCollection is shared through the whole call
 * tree. Each object's fields are written once, and later references to it become just its integer
 * identity, so a shared sub-object comes back as one instance. The instance methods and CREATOR
 * only open a fresh IdentityCollection and hand off to write or read.
 */
package com.evvetro.models.platform;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFEstimate$$Parcelable
    implements Parcelable, ParcelWrapper<MFEstimate>
{

    private MFEstimate estimate;
    /**
     * Android calls this to rebuild the wrapper from a parcel. Each call starts an empty
     * IdentityCollection, so identity sharing only spans a single parcel.
     */
    public static final Creator<MFEstimate$$Parcelable> CREATOR = new Creator<MFEstimate$$Parcelable>() {


        public MFEstimate$$Parcelable createFromParcel(Parcel parcel) {
            return new MFEstimate$$Parcelable(read(parcel, (new IdentityCollection())));
        }

        public MFEstimate$$Parcelable[] newArray(int size) {
            return new MFEstimate$$Parcelable[size] ;
        }

    };

    public MFEstimate$$Parcelable(MFEstimate estimate) {
        this.estimate = estimate;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(estimate, parcel, flags, new IdentityCollection());
    }

    /**
     * The field order here is the wire format. read consumes values in exactly this sequence, so
     * adding, removing or moving a field must be mirrored there, or every later value is read from
     * the wrong position.
     */
    public static void write(MFEstimate estimate, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(estimate);
        if (identity != -1) {
            // Already written in this parcel, so only its identity is emitted. read resolves that
            // identity back to the same instance, which also stops reference cycles from recursing
            // forever.
            parcel.writeInt(identity);
        } else {
            // The new identity must come before the fields so that read can register the object
            // before it reads nested members that may point back to it.
            parcel .writeInt(identityMap.put(estimate));
            // Dates go through Java serialization, and a null date reads back as null.
            parcel.writeSerializable((estimate.getConfirmationDate()));
            MFDocumentContact$$Parcelable.write((estimate.getSeller()), parcel, flags, identityMap);
            parcel.writeSerializable((estimate.getAccountingDate()));
            parcel.writeString((estimate.getCode()));
            parcel.writeString((estimate.getNotes()));
            MFTotals$$Parcelable.write((estimate.getTotals()), parcel, flags, identityMap);
            // This writes getConfirmed, not the raw field. An estimate with confirmed false but a
            // confirmation date set is therefore read back with confirmed true.
            parcel .writeInt(((estimate .getConfirmed() == true) ? 1 : 0));
            parcel.writeInt((estimate.getExportTemplateID()));
            MFDocumentContact$$Parcelable.write((estimate.getBuyer()), parcel, flags, identityMap);
            parcel.writeInt((estimate.getFiscalAccountRegimeID()));
            MFPaymentsData$$Parcelable.write((estimate.getPaymentsData()), parcel, flags, identityMap);
            MFFile$$Parcelable.write((estimate.getPdf()), parcel, flags, identityMap);
            parcel.writeDouble((estimate.getExchangeRate()));
            parcel.writeInt((estimate.getReferenceDocumentID()));
            parcel.writeString((estimate.getDocumentNotes()));
            MFCurrency$$Parcelable.write((estimate.getExchangeCurrency()), parcel, flags, identityMap);
            MFCurrency$$Parcelable.write((estimate.getCurrency()), parcel, flags, identityMap);
            parcel.writeInt((estimate.getId()));
            parcel.writeSerializable((estimate.getIssueDate()));
            // Length prefix: -1 for a null list, otherwise the count. For example, two products
            // write 2 followed by two product records, and an empty list writes 0.
            if ((estimate.getItems() == null)) {
                parcel.writeInt(-1);
            } else {
                parcel .writeInt((estimate .getItems().size()));
                MFProduct product;
                for (Iterator iterator = (estimate .getItems().iterator()); iterator .hasNext(); ) {
                    product = ((MFProduct) iterator .next());
                    MFProduct$$Parcelable.write(product, parcel, flags, identityMap);
                }
            }
            // getExpirationDateDate returns the expirationDate field, which read restores under
            // that field name.
            parcel.writeSerializable((estimate.getExpirationDateDate()));
        }
    }

    public int describeContents() {
        return 0;
    }

    public MFEstimate getParcel() {
        return estimate;
    }

    /**
     * Reads one estimate laid out by write. If the identity was already seen in this parcel, it
     * returns the instance already built.
     */
    public static MFEstimate read(Parcel parcel, IdentityCollection identityMap) {
        MFEstimate estimate;
        int identity = parcel.readInt();
        if (identityMap .containsKey(identity)) {
            // A reserved identity whose object is not yet stored means that object is still being
            // built higher up this call chain, so it cannot be returned.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException(("An instance loop was detected whild building Parcelable and " + ("deseralization cannot continue.  This error is most likely due to using " + "@ParcelConstructor or @ParcelFactory.")));
            } else {
                return ((MFEstimate) identityMap .get(identity));
            }
        } else {
            // The empty estimate is registered under its reserved key before any field is read, so
            // a nested reference to it resolves to this object.
            int key = identityMap .reserve();
            estimate = new MFEstimate();
            identityMap .put(key, estimate);
            // InjectionUtil sets private fields by their declared name, so renaming a field in
            // MFEstimate breaks this only at run time.
            InjectionUtil.setField(MFEstimate.class, estimate, "confirmationDate", ((Date) parcel .readSerializable()));
            InjectionUtil.setField(MFEstimate.class, estimate, "seller", MFDocumentContact$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(MFEstimate.class, estimate, "accountingDate", ((Date) parcel .readSerializable()));
            InjectionUtil.setField(MFEstimate.class, estimate, "code", parcel .readString());
            InjectionUtil.setField(MFEstimate.class, estimate, "notes", parcel .readString());
            InjectionUtil.setField(MFEstimate.class, estimate, "totals", MFTotals$$Parcelable.read(parcel, identityMap));
            boolean confirmed;
            boolean readConfirmed = ((parcel .readInt() == 1) ? true : false);
            if (readConfirmed == true) {
                confirmed = true;
            } else {
                confirmed = false;
            }
            InjectionUtil.setField(MFEstimate.class, estimate, "confirmed", confirmed);
            InjectionUtil.setField(MFEstimate.class, estimate, "exportTemplateID", parcel .readInt());
            InjectionUtil.setField(MFEstimate.class, estimate, "buyer", MFDocumentContact$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(MFEstimate.class, estimate, "fiscalAccountRegimeID", parcel .readInt());
            InjectionUtil.setField(MFEstimate.class, estimate, "paymentsData", MFPaymentsData$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(MFEstimate.class, estimate, "pdf", MFFile$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(MFEstimate.class, estimate, "exchangeRate", parcel .readDouble());
            InjectionUtil.setField(MFEstimate.class, estimate, "referenceDocumentID", parcel .readInt());
            InjectionUtil.setField(MFEstimate.class, estimate, "documentNotes", parcel .readString());
            InjectionUtil.setField(MFEstimate.class, estimate, "exchangeCurrency", MFCurrency$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(MFEstimate.class, estimate, "currency", MFCurrency$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(MFEstimate.class, estimate, "id", parcel .readInt());
            InjectionUtil.setField(MFEstimate.class, estimate, "issueDate", ((Date) parcel .readSerializable()));
            int n;
            ArrayList items;
            MFProduct product;
            // a negative size marks a null list
            int size = parcel .readInt();
            if (size < 0) {
                items = null;
            } else {
                // The list is sized to the count, so a count of 0 yields an empty list rather than
                // null.
                items = new ArrayList(size);
                for (n = 0; (n < size); n ++) {
                    product = MFProduct$$Parcelable.read(parcel, identityMap);
                    items .add(product);
                }
            }
            InjectionUtil.setField(MFEstimate.class, estimate, "items", items);
            InjectionUtil.setField(MFEstimate.class, estimate, "expirationDate", ((Date) parcel .readSerializable()));
            // Stores the finished estimate under the identity read from the parcel, so later
            // occurrences of that identity return it.
            identityMap .put(identity, estimate);
            return estimate;
        }
    }

}
