/*
 * Flattens an MFCreditnote into an Android Parcel and rebuilds it from one. The static write and
 * read methods are the two halves of a single byte layout. write emits an identity number and then
 * each field in a fixed order, handing nested models to the matching $$Parcelable classes. read
 * must consume exactly that sequence. One IdentityCollection is shared by a whole write or read
 * call tree, so an object that appears twice is stored once and restored as a single instance.
 */
package com.evvetro.models.platform;

import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

/**
 * Wraps one MFCreditnote; Android rebuilds the wrapper through CREATOR, and getParcel hands back
 * the model.
 */
public class MFCreditnote$$Parcelable
    implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFCreditnote> {

  private com.evvetro.models.platform.MFCreditnote creditnote$$0;

  public MFCreditnote$$Parcelable(com.evvetro.models.platform.MFCreditnote creditnote$$2) {
    creditnote$$0 = creditnote$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    // A new identity map per top-level write means repeats are only detected within this one
    // credit note's object graph.
    write(creditnote$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.evvetro.models.platform.MFCreditnote creditnote$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
    // getKey yields -1 for an object not yet written; an object already written is recorded only
    // by its identity number, which cuts out repeats and cycles.
    int identity$$0 = identityMap$$0.getKey(creditnote$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      // On a first visit, put assigns the identity and the fields follow it. This order must match
      // read step for step, because the parcel holds no field names.
      parcel$$1.writeInt(identityMap$$0.put(creditnote$$1));
      MFDocumentContact$$Parcelable.write(creditnote$$1.getSeller(), parcel$$1, flags$$0, identityMap$$0);
      parcel$$1.writeSerializable(creditnote$$1.getAccountingDate());
      parcel$$1.writeString(creditnote$$1.getCode());
      parcel$$1.writeString(creditnote$$1.getNotes());
      MFTotals$$Parcelable.write(creditnote$$1.getTotals(), parcel$$1, flags$$0, identityMap$$0);
      parcel$$1.writeInt(creditnote$$1.getExportTemplateID());
      MFDocumentContact$$Parcelable.write(creditnote$$1.getBuyer(), parcel$$1, flags$$0, identityMap$$0);
      parcel$$1.writeInt(creditnote$$1.getFiscalAccountRegimeID());
      MFFile$$Parcelable.write(creditnote$$1.getPdf(), parcel$$1, flags$$0, identityMap$$0);
      parcel$$1.writeDouble(creditnote$$1.getExchangeRate());
      parcel$$1.writeInt(creditnote$$1.getReferenceDocumentID());
      parcel$$1.writeString(creditnote$$1.getDocumentNotes());
      // If currency and exchangeCurrency are the same instance, the second call writes only its
      // identity, and read restores both fields as one object.
      MFCurrency$$Parcelable.write(creditnote$$1.getExchangeCurrency(), parcel$$1, flags$$0, identityMap$$0);
      MFCurrency$$Parcelable.write(creditnote$$1.getCurrency(), parcel$$1, flags$$0, identityMap$$0);
      parcel$$1.writeInt(creditnote$$1.getId());
      parcel$$1.writeSerializable(creditnote$$1.getIssueDate());
      if (creditnote$$1.getItems() == null) {
        // -1 marks a null list, so read can tell null apart from an empty list, which writes 0 and
        // no items.
        parcel$$1.writeInt(-1);
      } else {
        // Example: three products write 3 and then three product records, each of which may be
        // just an identity if that product was already written.
        parcel$$1.writeInt(creditnote$$1.getItems().size());
        for (com.evvetro.models.platform.MFProduct mFProduct$$5 : creditnote$$1.getItems()) {
          MFProduct$$Parcelable.write(mFProduct$$5, parcel$$1, flags$$0, identityMap$$0);
        }
      }
    }
  }

  @Override
  public com.evvetro.models.platform.MFCreditnote getParcel() {
    return creditnote$$0;
  }

  /**
   * Reads back one credit note, or returns the instance already built for an identity seen earlier
   * in the same read.
   */
  public static com.evvetro.models.platform.MFCreditnote read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      // A slot that is reserved but holds no instance cannot be returned, so reading aborts rather
      // than yield a half-built object.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (com.evvetro.models.platform.MFCreditnote) identityMap$$1.get(identity$$1);
      }
    } else {
      // The empty note is stored in the map before any field is read, so nested reads that look up
      // this slot find an object rather than a reserved placeholder.
      int id$$0 = identityMap$$1.reserve();
      com.evvetro.models.platform.MFCreditnote creditnote$$3 = new com.evvetro.models.platform.MFCreditnote();
      identityMap$$1.put(id$$0, creditnote$$3);
      // setField assigns the private field by its name string, so renaming a field in MFCreditnote
      // without changing the matching string breaks reading at runtime.
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "seller", MFDocumentContact$$Parcelable.read(parcel$$2, identityMap$$1));
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "accountingDate", (Date) parcel$$2.readSerializable());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "code", parcel$$2.readString());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "notes", parcel$$2.readString());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "totals", MFTotals$$Parcelable.read(parcel$$2, identityMap$$1));
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "exportTemplateID", parcel$$2.readInt());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "buyer", MFDocumentContact$$Parcelable.read(parcel$$2, identityMap$$1));
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "fiscalAccountRegimeID", parcel$$2.readInt());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "pdf", MFFile$$Parcelable.read(parcel$$2, identityMap$$1));
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "exchangeRate", parcel$$2.readDouble());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "referenceDocumentID", parcel$$2.readInt());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "documentNotes", parcel$$2.readString());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "exchangeCurrency", MFCurrency$$Parcelable.read(parcel$$2, identityMap$$1));
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "currency", MFCurrency$$Parcelable.read(parcel$$2, identityMap$$1));
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "id", parcel$$2.readInt());
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "issueDate", (Date) parcel$$2.readSerializable());
      int int$$0 = parcel$$2.readInt();
      java.util.List list$$0;
      // A negative count is the null marker from write; a count of 0 gives an empty list.
      if (int$$0 < 0) {
        list$$0 = null;
      } else {
        list$$0 = new java.util.ArrayList(int$$0);
        for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
          com.evvetro.models.platform.MFProduct mFProduct$$4 = MFProduct$$Parcelable.read(parcel$$2, identityMap$$1);
          list$$0.add(mFProduct$$4);
        }
      }
      org.parceler.InjectionUtil.setField(com.evvetro.models.platform.MFCreditnote.class, creditnote$$3, "items", list$$0);
      // The finished note is also filed under the identity read from the stream, and later
      // references to that identity in the same parcel resolve to it.
      identityMap$$1.put(identity$$1, creditnote$$3);
      return creditnote$$3;
    }
  }

  @Override
  public int describeContents() {
    // 0 declares that the parcelled contents carry no file descriptors.
    return 0;
  }

  public static final android.os.Parcelable.Creator<MFCreditnote$$Parcelable> CREATOR = new Creator<MFCreditnote$$Parcelable>() {


    @Override
    public MFCreditnote$$Parcelable[] newArray(int size) {
      return new MFCreditnote$$Parcelable[size];
    }

    @Override
    public MFCreditnote$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
      // Each incoming parcel gets its own identity map, matching the fresh map used in
      // writeToParcel.
      return new MFCreditnote$$Parcelable(read(parcel$$3, new org.parceler.IdentityCollection()));
    }
  };
}
