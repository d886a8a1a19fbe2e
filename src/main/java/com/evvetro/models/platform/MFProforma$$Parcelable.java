/*
 * Writes an MFProforma into an Android Parcel and rebuilds it with Parceler's wrapper pattern.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the static write
 * and read methods, which the nested model wrappers are called with using that same collection.
 * Every object is preceded by an int key: the first time an instance is seen its fields follow,
 * and later references write only the key. read must consume values in exactly the order write
 * produces them, so a field added or moved has to change both methods together.
 */
package com.evvetro.models.platform;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MFProforma$$Parcelable implements Parcelable, ParcelWrapper<com.evvetro.models.platform.MFProforma> {

  /**
   * The wrapped model, returned unchanged by getParcel and serialized by writeToParcel.
   */
  private com.evvetro.models.platform.MFProforma proforma$$0;

  public MFProforma$$Parcelable(com.evvetro.models.platform.MFProforma proforma$$2) {
    proforma$$0 = proforma$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    // A new IdentityCollection per top-level write means the keys only have meaning inside this
    // one parcel payload.
    write(proforma$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Static so that a parent wrapper holding an MFProforma can write it into its own stream with
   * the shared identity map, instead of nesting a separate Parcelable.
   */
  public static void write(com.evvetro.models.platform.MFProforma proforma$$1, android.os.Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    // getKey returns -1 for an instance not yet written; any other value means this same object
    // already went out earlier in the parcel, so only its key is written.
    int identity$$0 = identityMap$$0.getKey(proforma$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      // put assigns a new key and registers the instance before its fields are written, so a child
      // that refers back to this proforma is written as a key rather than recursing again.
      parcel$$1.writeInt(identityMap$$0.put(proforma$$1));
      com.evvetro.models.platform.MFDocumentContact$$Parcelable.write(proforma$$1.getSeller(), parcel$$1, flags, identityMap$$0);
      // Dates go through Java serialization; read casts them back to Date.
      parcel$$1.writeSerializable(proforma$$1.getAccountingDate());
      parcel$$1.writeString(proforma$$1.getCode());
      parcel$$1.writeString(proforma$$1.getNotes());
      com.evvetro.models.platform.MFTotals$$Parcelable.write(proforma$$1.getTotals(), parcel$$1, flags, identityMap$$0);
      parcel$$1.writeInt(proforma$$1.getExportTemplateID());
      com.evvetro.models.platform.MFDocumentContact$$Parcelable.write(proforma$$1.getBuyer(), parcel$$1, flags, identityMap$$0);
      parcel$$1.writeInt(proforma$$1.getFiscalAccountRegimeID());
      com.evvetro.models.platform.MFPaymentsData$$Parcelable.write(proforma$$1.getPaymentsData(), parcel$$1, flags, identityMap$$0);
      com.evvetro.models.platform.MFFile$$Parcelable.write(proforma$$1.getPdf(), parcel$$1, flags, identityMap$$0);
      parcel$$1.writeDouble(proforma$$1.getExchangeRate());
      parcel$$1.writeString(proforma$$1.getDocumentNotes());
      com.evvetro.models.platform.MFCurrency$$Parcelable.write(proforma$$1.getExchangeCurrency(), parcel$$1, flags, identityMap$$0);
      com.evvetro.models.platform.MFCurrency$$Parcelable.write(proforma$$1.getCurrency(), parcel$$1, flags, identityMap$$0);
      parcel$$1.writeInt(proforma$$1.getId());
      parcel$$1.writeSerializable(proforma$$1.getIssueDate());
      // -1 marks a null list, which stays distinct from an empty list: that writes 0 and reads
      // back as an empty ArrayList. Three items, for example, write 3 followed by the three
      // products.
      if (proforma$$1.getItems() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(proforma$$1.getItems().size());
        for (com.evvetro.models.platform.MFProduct mFProduct$$1 : proforma$$1.getItems()) {
          com.evvetro.models.platform.MFProduct$$Parcelable.write(mFProduct$$1, parcel$$1, flags, identityMap$$0);
        }
      }
    }
  }

  @Override
  public com.evvetro.models.platform.MFProforma getParcel() {
    return proforma$$0;
  }

  public static final Parcelable.Creator<MFProforma$$Parcelable> CREATOR = new Parcelable.Creator<MFProforma$$Parcelable>() {
    @Override
    public MFProforma$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
      return new MFProforma$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public MFProforma$$Parcelable[] newArray(int size) {
      return new MFProforma$$Parcelable[size];
    }
  };

  /**
   * Mirror of write: reads the leading key, and if that key was already produced in this payload
   * it returns the existing instance without reading any fields.
   */
  public static com.evvetro.models.platform.MFProforma read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      // A key that is reserved but not yet filled belongs to an object still being built, so
      // reaching it again is a loop this reader cannot resolve and it aborts.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.evvetro.models.platform.MFProforma) identityMap$$1.get(identity$$1);
    }
    // Reserving a key and storing the new, still empty proforma before any child is read registers
    // it in the identity map while its fields are being filled in.
    int key$$0 = identityMap$$1.reserve();
    com.evvetro.models.platform.MFProforma proforma$$3 = new com.evvetro.models.platform.MFProforma();
    identityMap$$1.put(key$$0, proforma$$3);
    proforma$$3.setSeller(com.evvetro.models.platform.MFDocumentContact$$Parcelable.read(parcel$$3, identityMap$$1));
    proforma$$3.setAccountingDate((java.util.Date) parcel$$3.readSerializable());
    proforma$$3.setCode(parcel$$3.readString());
    proforma$$3.setNotes(parcel$$3.readString());
    proforma$$3.setTotals(com.evvetro.models.platform.MFTotals$$Parcelable.read(parcel$$3, identityMap$$1));
    proforma$$3.setExportTemplateID(parcel$$3.readInt());
    proforma$$3.setBuyer(com.evvetro.models.platform.MFDocumentContact$$Parcelable.read(parcel$$3, identityMap$$1));
    proforma$$3.setFiscalAccountRegimeID(parcel$$3.readInt());
    proforma$$3.setPaymentsData(com.evvetro.models.platform.MFPaymentsData$$Parcelable.read(parcel$$3, identityMap$$1));
    proforma$$3.setPdf(com.evvetro.models.platform.MFFile$$Parcelable.read(parcel$$3, identityMap$$1));
    proforma$$3.setExchangeRate(parcel$$3.readDouble());
    proforma$$3.setDocumentNotes(parcel$$3.readString());
    proforma$$3.setExchangeCurrency(com.evvetro.models.platform.MFCurrency$$Parcelable.read(parcel$$3, identityMap$$1));
    proforma$$3.setCurrency(com.evvetro.models.platform.MFCurrency$$Parcelable.read(parcel$$3, identityMap$$1));
    proforma$$3.setId(parcel$$3.readInt());
    proforma$$3.setIssueDate((java.util.Date) parcel$$3.readSerializable());
    // Any negative count, such as the -1 written for a null list, yields null; otherwise the list
    // is presized and filled with exactly count products.
    int count$$0 = parcel$$3.readInt();
    java.util.ArrayList<com.evvetro.models.platform.MFProduct> list$$0;
    if (count$$0 < 0) {
      list$$0 = null;
    } else {
      list$$0 = new java.util.ArrayList<com.evvetro.models.platform.MFProduct>(count$$0);
      for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
        list$$0.add(com.evvetro.models.platform.MFProduct$$Parcelable.read(parcel$$3, identityMap$$1));
      }
    }
    proforma$$3.setItems(list$$0);
    // Registers the finished instance under the key read from the parcel, so later references to
    // that key in the same payload return this object.
    identityMap$$1.put(identity$$1, proforma$$3);
    return proforma$$3;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }
}
