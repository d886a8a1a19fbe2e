/*
 * Wraps an MFInvoice so Android can pass it through a Parcel, writing and reading its fields in
 * one fixed order. write and read share an IdentityCollection with the nested wrappers they call,
 * so an object met again in the same pass goes out as only its integer key. On the write side most
 * fields come from getters and a few by field name through InjectionUtil; on the read side every
 * field is set back by name. Any change to the order in write must be made at the same position in
 * read, or every later value is decoded from the wrong bytes.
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

public class MFInvoice$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFInvoice>
{

    /**
     * The invoice given to the constructor or rebuilt by CREATOR; getParcel returns it as is.
     */
    private com.evvetro.models.platform.MFInvoice invoice;
    /**
     * Android calls this to rebuild the wrapper; each createFromParcel starts a fresh
     * IdentityCollection, so keys from one parcel never resolve to objects from another.
     */
    public static final android.os.Parcelable.Creator<MFInvoice$$Parcelable> CREATOR = new android.os.Parcelable.Creator<MFInvoice$$Parcelable>() {


        public MFInvoice$$Parcelable createFromParcel(Parcel parcel) {
            return new MFInvoice$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public MFInvoice$$Parcelable[] newArray(int size) {
            return new MFInvoice$$Parcelable[size] ;
        }

    }
    ;

    public MFInvoice$$Parcelable(com.evvetro.models.platform.MFInvoice invoice) {
        this.invoice = invoice;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new identity table per top-level write mirrors the fresh table createFromParcel starts
        // with, so no keys carry over from earlier writes.
        write(invoice, parcel, flags, new IdentityCollection());
    }

    public static void write(com.evvetro.models.platform.MFInvoice invoice, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey yields -1 when this invoice has not been written yet in this pass, otherwise the
        // key it got earlier.
        int identity = identityMap .getKey(invoice) ;
        if (identity == (-1)) {
            // put registers the invoice and returns its new key, which goes out first so read can
            // tell a back-reference from a full record.
            parcel .writeInt(identityMap .put(invoice));
            MFDocumentContact$$Parcelable.write(invoice .getSeller(), parcel, flags, identityMap) ;
            parcel .writeSerializable(invoice .getAccountingDate());
            // sectionalID, vatCollectability, id, documentFormat and status are read by field name
            // through reflection, so renaming any of them in MFInvoice breaks parcelling at
            // runtime, not at compile time.
            parcel .writeInt(((Integer) InjectionUtil.getField(int.class, com.evvetro.models.platform.MFInvoice.class, invoice, "sectionalID")));
            parcel .writeString(invoice .getCode());
            parcel .writeString(invoice .getNotes());
            MFTotals$$Parcelable.write(invoice .getTotals(), parcel, flags, identityMap) ;
            parcel .writeInt(invoice .getExportTemplateID());
            MFDocumentContact$$Parcelable.write(invoice .getBuyer(), parcel, flags, identityMap) ;
            parcel .writeInt(invoice .getFiscalAccountRegimeID());
            MFPaymentsData$$Parcelable.write(invoice .getPaymentsData(), parcel, flags, identityMap) ;
            MFFile$$Parcelable.write(invoice .getPdf(), parcel, flags, identityMap) ;
            parcel .writeDouble(invoice .getExchangeRate());
            parcel .writeInt(invoice .getReferenceDocumentID());
            parcel .writeString(invoice .getDocumentNotes());
            MFCurrency$$Parcelable.write(invoice .getExchangeCurrency(), parcel, flags, identityMap) ;
            parcel .writeString(((String) InjectionUtil.getField(String.class, com.evvetro.models.platform.MFInvoice.class, invoice, "vatCollectability")));
            MFCurrency$$Parcelable.write(invoice .getCurrency(), parcel, flags, identityMap) ;
            parcel .writeInt(((Integer) InjectionUtil.getField(int.class, com.evvetro.models.platform.MFInvoice.class, invoice, "id")));
            parcel .writeString(((String) InjectionUtil.getField(String.class, com.evvetro.models.platform.MFInvoice.class, invoice, "documentFormat")));
            MFFatturaPA$$Parcelable.write(invoice .getFatturaPA(), parcel, flags, identityMap) ;
            parcel .writeSerializable(invoice .getIssueDate());
            // The item list goes out as a count and then that many product records, with -1 for a
            // null list so it stays distinct from an empty one: three items write 3 and three
            // records, an empty list writes 0 and nothing more.
            if ((invoice .getItems())==null) {
                parcel .writeInt((-1));
            } else {
                parcel .writeInt(invoice .getItems().size());
                for (com.evvetro.models.platform.MFProduct product : invoice .getItems()) {
                    MFProduct$$Parcelable.write(product, parcel, flags, identityMap) ;
                }
            }
            parcel .writeString(((String) InjectionUtil.getField(String.class, com.evvetro.models.platform.MFInvoice.class, invoice, "status")));
        } else {
            // Already written in this pass, so only the key goes out and read hands back the
            // instance it built before.
            parcel .writeInt(identity);
        }
    }

    public com.evvetro.models.platform.MFInvoice getParcel() {
        return invoice;
    }

    public static com.evvetro.models.platform.MFInvoice read(Parcel parcel, IdentityCollection identityMap) {
        // The first int is the key that write put ahead of the record.
        int identity = parcel .readInt() ;
        if (identityMap .containsKey(identity)) {
            // A known key that is still only reserved belongs to an object whose fields are being
            // read right now, so reading cannot go on and an exception is thrown.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.") ;
            } else {
                return ((com.evvetro.models.platform.MFInvoice) identityMap .get(identity)) ;
            }
        } else {
            // The new invoice is stored under a freshly reserved key before any field is read, so
            // a nested record that refers back to it can resolve to the object still being filled.
            int reservedKey = identityMap .reserve() ;
            com.evvetro.models.platform.MFInvoice invoice = new com.evvetro.models.platform.MFInvoice() ;
            identityMap .put(reservedKey, invoice);
            // Fields are read in exactly the order write emitted them, starting with seller;
            // setField assigns private fields by name, so these names must match the fields
            // declared in MFInvoice.
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "seller", MFDocumentContact$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "accountingDate", ((Date) parcel .readSerializable()));
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "sectionalID", parcel .readInt());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "code", parcel .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "notes", parcel .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "totals", MFTotals$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "exportTemplateID", parcel .readInt());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "buyer", MFDocumentContact$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "fiscalAccountRegimeID", parcel .readInt());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "paymentsData", MFPaymentsData$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "pdf", MFFile$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "exchangeRate", parcel .readDouble());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "referenceDocumentID", parcel .readInt());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "documentNotes", parcel .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "exchangeCurrency", MFCurrency$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "vatCollectability", parcel .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "currency", MFCurrency$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "id", parcel .readInt());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "documentFormat", parcel .readString());
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "fatturaPA", MFFatturaPA$$Parcelable.read(parcel, identityMap));
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "issueDate", ((Date) parcel .readSerializable()));
            // A negative count restores a null list; any other count builds a list of that size,
            // and each product is read through the shared table.
            int itemCount = parcel .readInt() ;
            List<com.evvetro.models.platform.MFProduct> items;
            if (itemCount < 0) {
                items = null;
            } else {
                items = new ArrayList<com.evvetro.models.platform.MFProduct>(itemCount) ;
                for (int index = 0; index < itemCount; index++) {
                    items .add(MFProduct$$Parcelable.read(parcel, identityMap));
                }
            }
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "items", items);
            InjectionUtil.setField(com.evvetro.models.platform.MFInvoice.class, invoice, "status", parcel .readString());
            // Also stores the finished invoice under the key read from the parcel, so later
            // back-references to that key return it.
            identityMap .put(identity, invoice);
            return invoice;
        }
    }

    public int describeContents() {
        // 0 tells Android the parcel carries no file descriptors or other special objects.
        return 0;
    }

}
